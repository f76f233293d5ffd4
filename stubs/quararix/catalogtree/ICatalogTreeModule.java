/* Stand-in for the platform's quararix.catalogtree.ICatalogTreeModule. */
package quararix.catalogtree;

public interface ICatalogTreeModule {
	ICatalogElement getCatalogElementById(String id);

	void deleteCatalogElement(String id);
}
