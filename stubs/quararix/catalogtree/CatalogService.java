/* Stand-in for the platform's CatalogService (RMI): the catalog tree as the client browses it. */
package quararix.catalogtree;

import java.util.List;

public class CatalogService {
	private static final CatalogService instance = new CatalogService();

	public static CatalogService getInstance() {
		return instance;
	}

	public boolean isCatalogElementAccessible(String id, String purviewType) {
		return CatalogTreeModule.getInstance().isCatalogElementAccessible(id, purviewType);
	}

	public CatalogElement getCatalogElementById(String id) {
		return CatalogTreeModule.getInstance().getCatalogElementById(id);
	}

	public List<CatalogElement> getChildElements(String id) {
		return CatalogTreeModule.getInstance().getChildElements(id);
	}

	/** The aliases from the root down to the element, each after a "/". */
	public String getCatalogElementPath(String id) {
		String path = "";
		for (ResourceTreeNode node = ResourceTreeNodeDAO.getInstance().load(id); node != null; node = node.getParentNode())
			path = "/" + node.getAlias() + path;
		return path;
	}
}
