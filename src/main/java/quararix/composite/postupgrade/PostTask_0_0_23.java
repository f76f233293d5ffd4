/*
 * Before the 0.0.24 upgrade, removes one parameter, three transform rules and two catalog elements
 * named in fixed lists. The catalog elements are deleted only when isCatalogElementAccessible
 * reports REF access for them. Nothing here catches exceptions, so one failing delete aborts all
 * the steps after it.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.PurviewType;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.freequery.repository.TransformRuleDAO;

public class PostTask_0_0_23 extends BasePostTask {
	@Override
	protected void doPreUpgrade() {
		//删除SYSTEM资源审核类型参数
		FreeQueryDAOFactory.getParameterDAO().deleteById("PARAM.SYSTEM知识库.SYSTEM资源审核类型");
		TransformRuleDAO transformRuleDAO = FreeQueryDAOFactory.getTransformRuleDAO();
		String[] transformRuleIds = new String[]{
				"SYSTEM资源类型",
				"SYSTEM资源审核类型",
				"SYSTEM资源审核状态"
		};
		// Rules are deleted by id in array order.
		for(String transformRuleId : transformRuleIds) {
			transformRuleDAO.deleteById(transformRuleId);
		}
        // 删除资源审核查询和报表
        CatalogTreeModule catalogTreeModule = CatalogTreeModule.getInstance();
        String[] deleteElementIds = new String[]{
        		"SYSTEM资源审核查询报表",
                "SYSTEM资源审核查询",
    	};
        // An element that fails the REF access check is left in place and raises no error.
        for(String elementId : deleteElementIds) {
            if(catalogTreeModule.isCatalogElementAccessible(elementId, PurviewType.REF.getName()))
            	catalogTreeModule.deleteCatalogElement(elementId);
        }
	}

	@Override
	public String getNewVersion() {
		return "0.0.24";
	}
}
