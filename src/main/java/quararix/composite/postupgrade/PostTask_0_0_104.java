/*
 * Runs two independent changes on the DS.QuararixMpp data source, each skipped when its target is
 * missing. It sets the order of the child element named TEMPORARY_TABLE_SPACE to 1000 and gives
 * the data source a new name with a localized alias and description. It returns true whether or
 * not anything was found.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.ICatalogElement;
import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.oltp.FreeQueryModule;
import quararix.util.StringUtil;

/**
 * 临时表空间节点排到最后，DS.QuararixMpp 数据源更名为 QuararixCache
 * */
public class PostTask_0_0_104 extends BasePostTask {
	@Override
	public boolean doUpgrade() {
		String parentNodeId = "DS.QuararixMpp";
        ICatalogElement element = FreeQueryModule.getInstance().getCatalogTreeModule().getChildElementByName(parentNodeId, "TEMPORARY_TABLE_SPACE");
        // Loaded by id, which still matches here because this task does not change the id.
        DataSource ds = FreeQueryDAOFactory.getDataSourceDAO().load(parentNodeId);
        if (element != null) {
            FreeQueryModule.getInstance().getCatalogTreeModule().changeOrder(element.getId(),1000);
        }
        // Only the name, alias and description change here; the id stays DS.QuararixMpp until task
        // 0.0.105 rewrites it.
        if (ds != null) {
            ds.setAlias(StringUtil.getLanguageValue("quararixCache"));
            ds.setName("QuararixCache");
            ds.setDesc(StringUtil.getLanguageValue("quararixCache"));
            FreeQueryDAOFactory.getDataSourceDAO().update(ds);
        }
		 return true;
	}
	
	public String getNewVersion() {
		return "0.0.105";
	}
}
