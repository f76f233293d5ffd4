/* Stand-in for the platform's quararix.catalogtree.CatalogElement: a node of the catalog tree. */
package quararix.catalogtree;

import org.json.JSONPropertyIgnore;

import quararix.util.CatalogElementType;

public class CatalogElement implements ICatalogElement {
	private final ResourceTreeNode node;

	public CatalogElement(ResourceTreeNode node) {
		this.node = node;
	}

	public String getId() {
		return node.getId();
	}

	public String getName() {
		return node.getName();
	}

	public String getAlias() {
		return node.getAlias();
	}

	public String getDesc() {
		return node.getDesc();
	}

	public String getType() {
		return node.getType();
	}

	public int getOrder() {
		return node.getOrder();
	}

	public String getExtended() {
		return node.getExtended();
	}

	public String getCustomImage() {
		return node.getCustomImage();
	}

	public boolean isFolder() {
		return CatalogElementType.isFolder(node.getType());
	}

	@JSONPropertyIgnore
	public ResourceTreeNode getNode() {
		return node;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof CatalogElement && getId().equals(((CatalogElement) o).getId());
	}

	@Override
	public int hashCode() {
		return getId().hashCode();
	}
}
