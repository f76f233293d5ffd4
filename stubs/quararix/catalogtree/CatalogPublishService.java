/* Stand-in for the platform's CatalogPublishService (RMI): the catalogs published to the current user. */
package quararix.catalogtree;

public class CatalogPublishService {
	private static final CatalogPublishService instance = new CatalogPublishService();

	public static CatalogPublishService getInstance() {
		return instance;
	}
}
