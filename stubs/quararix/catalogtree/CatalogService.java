/* Stand-in for the platform's CatalogService (RMI): the catalog tree as the client browses it. */
package quararix.catalogtree;

public class CatalogService {
	private static final CatalogService instance = new CatalogService();

	public static CatalogService getInstance() {
		return instance;
	}
}
