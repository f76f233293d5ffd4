/*
 * Before the 0.0.25 upgrade, deletes the catalog element SYSTEM资源审核查询报表, but only when
 * isCatalogElementAccessible grants REF access to it.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.PurviewType;

public class PostTask_0_0_24 extends BasePostTask {
	@Override
	protected void doPreUpgrade() {
        // 删除资源审核查询报表
        CatalogTreeModule catalogTreeModule = CatalogTreeModule.getInstance();
        String[] deleteElementIds = new String[]{
        		"SYSTEM资源审核查询报表",
    	};
        // An element without REF access is skipped silently, so the task still completes.
        for(String elementId : deleteElementIds) {
            if(catalogTreeModule.isCatalogElementAccessible(elementId, PurviewType.REF.getName()))
            	catalogTreeModule.deleteCatalogElement(elementId);
        }
	}

	@Override
	public String getNewVersion() {
		return "0.0.25";
	}
}
