/*
 * Replaces the whole inherited flow, so no XML is imported. It renames the DS.QuararixUnionbase
 * tree node's alias, then, if a DS.Presto catalog element exists, sets that node's name and
 * localized alias and gives the Presto data source the same alias. Exceptions are not caught here
 * and propagate to the caller; a normal finish returns true.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.ResourceTreeNode;
import quararix.catalogtree.ResourceTreeNodeDAO;
import quararix.freequery.client.datasource.DataSourceService;
import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.DataSourceDAO;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.net.sf.json.JSONObject;
import quararix.util.StringUtil;

public class PostTask_0_0_100 extends BasePostTask {
	@SuppressWarnings("deprecation")
	@Override
	public boolean doUpgrade() {
		String prestoId = "DS.Presto";
		CatalogTreeModule catalogTreeModule = CatalogTreeModule.getInstance();
		DataSourceService dataSourceService = DataSourceService.getInstance();
		DataSource ds = dataSourceService.getDataSource(prestoId);
		DataSourceDAO dataSourceDAO = FreeQueryDAOFactory.getDataSourceDAO();
		// Both the data source and the catalog element are looked up before any change is made, so
		// they reflect the state at the start of the step.
		CatalogElement element = catalogTreeModule.getCatalogElementById(prestoId);
		// Renames the alias of the DS.QuararixUnionbase tree node only when that node exists.
		ResourceTreeNode oldNode = (ResourceTreeNode) ResourceTreeNodeDAO.getInstance().load("DS.QuararixUnionbase");
		if (oldNode != null) {
			oldNode.setAlias("Unionbase");
			ResourceTreeNodeDAO.getInstance().update(oldNode);
		}
		// The data source alias is only updated inside this check, so a Presto data source with no
		// catalog element keeps its old alias.
		if (element != null) {
			JSONObject obj = new JSONObject();
			obj.put("name", "Presto");
		    obj.put("alias", StringUtil.getLanguageValue("CrossDBFederateddatasource"));
		    catalogTreeModule.updateCatalogNode(prestoId, obj.toString(), null);
		    if (ds != null) {
		    	ds.setAlias(StringUtil.getLanguageValue("CrossDBFederateddatasource"));
		    	dataSourceDAO.update(ds);
		    }
		}
		
		return true;
	}
	
	public String getNewVersion() {
		return "0.0.101";
	}
}
