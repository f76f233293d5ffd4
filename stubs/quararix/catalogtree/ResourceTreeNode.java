/* Stand-in for the platform's quararix.catalogtree.ResourceTreeNode: a row of t_restree. */
package quararix.catalogtree;

public class ResourceTreeNode {
	private String id;
	private String name;
	private String alias;
	private String desc;
	private String type;
	private String parentId;
	private int order;
	private String permission;
	private String extended;
	private String customImage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public ResourceTreeNode getParentNode() {
		return parentId == null ? null : ResourceTreeNodeDAO.getInstance().load(parentId);
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	/** The permissions XML: {@code <Permissions inherited="true"><Permission role="R" perm="READ" descend="FOLDER_FILE"/></Permissions>}. */
	public String getPermission() {
		return permission;
	}

	public void setPermission(String permission) {
		this.permission = permission;
	}

	/** The resource's definition, a JSON text. */
	public String getExtended() {
		return extended;
	}

	public void setExtended(String extended) {
		this.extended = extended;
	}

	public String getCustomImage() {
		return customImage;
	}

	public void setCustomImage(String customImage) {
		this.customImage = customImage;
	}
}
