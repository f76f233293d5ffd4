/*
 * Stand-in for the platform's quararix.freequery.catalogtree.FreeQueryCatalogTreeHelper: creates the
 * catalog nodes of data sources, and names the folders a data source holds.
 */
package quararix.freequery.catalogtree;

import quararix.catalogtree.CatalogTreeModule;
import quararix.freequery.repository.DataSource;

public class FreeQueryCatalogTreeHelper {
	private static final FreeQueryCatalogTreeHelper instance = new FreeQueryCatalogTreeHelper();

	public static FreeQueryCatalogTreeHelper getInstance() {
		return instance;
	}

	public void createDataSource(String parentId, DataSource ds, String type) {
		CatalogTreeModule.getInstance().createResourceNode(parentId, ds, type);
	}

	/** The table relationship views of a data source. */
	public static class LinkViews {
	}

	/** The calculated fields of a data source. */
	public static class CalcFields {
	}

	/** The filters of a data source. */
	public static class Filters {
	}

	/** The business views of a data source. */
	public static class BusinessViews {
	}
}
