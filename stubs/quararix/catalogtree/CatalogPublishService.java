/*
 * Stand-in for the platform's CatalogPublishService (RMI): the catalogs published to the current user,
 * the elements right under the root PUBLISH_THEMES that the user may see.
 */
package quararix.catalogtree;

import java.util.List;

public class CatalogPublishService {
	private static final CatalogPublishService instance = new CatalogPublishService();

	public static CatalogPublishService getInstance() {
		return instance;
	}

	public List<CatalogElement> getPublishCatalogsOfCurrentUser() {
		return CatalogService.getInstance().getChildElements("PUBLISH_THEMES");
	}
}
