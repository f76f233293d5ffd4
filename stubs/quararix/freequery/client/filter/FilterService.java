/* Stand-in for the platform's FilterService (RMI): filters, whose catalog node's c_extended JSON may hold "hidden": true. */
package quararix.freequery.client.filter;

import org.json.JSONObject;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.util.StringUtil;

public class FilterService {
	private static final FilterService instance = new FilterService();

	public static FilterService getInstance() {
		return instance;
	}

	/** Whether the filter is hidden from the user's choice; an unknown filter is not. */
	public boolean isHiddenFilter(String filterId) {
		CatalogElement e = CatalogTreeModule.getInstance().getCatalogElementById(filterId);
		return e != null && !StringUtil.isNullOrEmpty(e.getExtended()) && new JSONObject(e.getExtended()).optBoolean("hidden");
	}
}
