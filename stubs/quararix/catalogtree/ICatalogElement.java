/* Stand-in for the platform's quararix.catalogtree.ICatalogElement: a catalog node as other modules see it. */
package quararix.catalogtree;

public interface ICatalogElement {
	String getId();

	String getType();
}
