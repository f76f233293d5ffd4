/*
 * Strips a Presto. prefix from the alias of each child catalog element of DS.Presto whose id
 * starts with DS.Presto., keeping the element's name. A null or empty child list leaves everything
 * unchanged.
 */
package quararix.composite.postupgrade;

import java.util.List;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.net.sf.json.JSONObject;

public class PostTask_0_0_101 extends BasePostTask {
	@Override
	public boolean doUpgrade() {
		String prestoId = "DS.Presto";
		CatalogTreeModule catalogTreeModule = CatalogTreeModule.getInstance();
		List<CatalogElement> allChildElements = catalogTreeModule.getAllChildElements(prestoId);
		if (allChildElements != null && allChildElements.size() > 0) {
			for (CatalogElement element : allChildElements) {
					if (element.getAlias().startsWith("Presto.") && 
							element.getId().startsWith("DS.Presto.")) {
					JSONObject obj = new JSONObject();
					obj.put("name", element.getName());
				    // Seven is the length of "Presto.", so an alias of Presto.orders becomes
				    // orders.
				    obj.put("alias", element.getAlias().substring(7));
				    catalogTreeModule.updateCatalogNode(element.getId(), obj.toString(), null);
				}
			}
		}
		return true;
	}
	
	public String getNewVersion() {
		return "0.0.102";
	}
}
