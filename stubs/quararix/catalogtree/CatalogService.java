/* Stand-in for the platform's CatalogService (RMI): the catalog tree as the client browses it. */
package quararix.catalogtree;

import java.util.ArrayList;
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

	/** The elements from the root down to the one given. */
	public List<CatalogElement> getCatalogElementPath(String id) {
		List<CatalogElement> path = new ArrayList<CatalogElement>();
		for (CatalogElement e = getCatalogElementById(id); e != null; e = CatalogTreeModule.getInstance().getParentCatalogElement(e.getId()))
			path.add(0, e);
		return path;
	}

	/** The aliases from the root down to the element, each after a "/". */
	public String getCatalogElementFullPath(String id) {
		StringBuilder path = new StringBuilder();
		for (CatalogElement e : getCatalogElementPath(id))
			path.append('/').append(e.getAlias());
		return path.toString();
	}
}
