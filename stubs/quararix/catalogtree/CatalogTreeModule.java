/* Stand-in for the platform's quararix.catalogtree.CatalogTreeModule: the catalog tree in t_restree. */
package quararix.catalogtree;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import quararix.composite.CompositeModule;
import quararix.composite.ICompositeModule;
import quararix.freequery.repository.DataSource;
import quararix.state.StateModule;

public class CatalogTreeModule implements ICatalogTreeModule {
	private static final CatalogTreeModule instance = new CatalogTreeModule();
	private final ResourceTreeNodeDAO dao = ResourceTreeNodeDAO.getInstance();

	public static CatalogTreeModule getInstance() {
		return instance;
	}

	public StateModule getStateModule() {
		return StateModule.getInstance();
	}

	public ICompositeModule getCompositeModule() {
		return CompositeModule.getInstance();
	}

	public CatalogElement getCatalogElementById(String id) {
		ResourceTreeNode node = id == null ? null : dao.load(id);
		return node == null ? null : new CatalogElement(node);
	}

	public CatalogElement getParentCatalogElement(String id) {
		ResourceTreeNode node = dao.load(id);
		return node == null ? null : getCatalogElementById(node.getParentId());
	}

	public List<CatalogElement> getRootElements() {
		return elements(dao.getRoots());
	}

	public List<CatalogElement> getAllElements() {
		return elements(dao.findAll());
	}

	public List<CatalogElement> getChildElements(String id) {
		return elements(dao.getChildren(id));
	}

	/** Every element below the one given, depth first. */
	public List<CatalogElement> getAllChildElements(String id) {
		List<CatalogElement> all = new ArrayList<CatalogElement>();
		for (CatalogElement child : getChildElements(id)) {
			all.add(child);
			all.addAll(getAllChildElements(child.getId()));
		}
		return all;
	}

	public CatalogElement getChildElementByName(String parentId, String name) {
		for (CatalogElement child : getChildElements(parentId))
			if (name.equals(child.getName()))
				return child;
		return null;
	}

	public boolean hasDuplicateName(String parentId, String name, String alias) {
		return !dao.getSameNameOrAliasNodes(parentId, name, alias).isEmpty();
	}

	public boolean isCatalogElementAccessible(String id, String purviewType) {
		return ResourcePermissionBO.getInstance().isAccessible(id, PurviewType.valueOf(purviewType));
	}

	/** A new node inherits the permissions of its parent. */
	public CatalogElement createCatalogElement(String parentId, String id, String name, String alias, String desc, int order,
			String type) {
		ResourceTreeNode node = new ResourceTreeNode();
		node.setId(id);
		node.setParentId(parentId);
		node.setName(name);
		node.setAlias(alias);
		node.setDesc(desc);
		node.setOrder(order);
		node.setType(type);
		dao.save(node);
		return new CatalogElement(node);
	}

	public CatalogElement createResourceNode(String parentId, Object resource, String type) {
		return createResourceNode(parentId, resource, type, 0);
	}

	/**
	 * A node for a data source takes its id, name, alias and description. A node for one of the
	 * folders of FreeQueryCatalogTreeHelper is named after its type, with the id and alias of its
	 * parent before it ("DS.x.LINK_VIEWS", "x.LINK_VIEWS").
	 */
	public CatalogElement createResourceNode(String parentId, Object resource, String type, int order) {
		if (resource instanceof DataSource) {
			DataSource ds = (DataSource) resource;
			return createCatalogElement(parentId, ds.getId(), ds.getName(), ds.getAlias(), ds.getDesc(), order, type);
		}
		CatalogElement parent = getCatalogElementById(parentId);
		return createCatalogElement(parentId, parentId + "." + type, type, parent.getName() + "." + type, type, order, type);
	}

	/** Deletes the element and everything below it; an unknown id deletes nothing. */
	public void deleteCatalogElement(String id) {
		for (ResourceTreeNode child : dao.getChildren(id))
			deleteCatalogElement(child.getId());
		dao.delete(id);
	}

	public void moveCatalogElement(String id, String newParentId) {
		ResourceTreeNode node = dao.load(id);
		if (node != null) {
			node.setParentId(newParentId);
			dao.update(node);
		}
	}

	public void updateCatalogElementNameAndAlias(String id, String name, String alias) {
		ResourceTreeNode node = dao.load(id);
		node.setName(name);
		node.setAlias(alias);
		dao.update(node);
	}

	public void updateCatalogElement(String id, String alias, String desc) {
		ResourceTreeNode node = dao.load(id);
		node.setAlias(alias);
		node.setDesc(desc);
		dao.update(node);
	}

	public void updateCatalogElementType(String id, String type) {
		ResourceTreeNode node = dao.load(id);
		node.setType(type);
		dao.update(node);
	}

	public void changeOrder(String id, int order) {
		ResourceTreeNode node = dao.load(id);
		node.setOrder(order);
		dao.update(node);
	}

	/** Sets the name, alias and description the JSON holds, and the definition when one is given. */
	public void updateCatalogNode(String id, String nodeJson, String extended) {
		ResourceTreeNode node = dao.load(id);
		JSONObject json = new JSONObject(nodeJson);
		node.setName(json.optString("name", node.getName()));
		node.setAlias(json.optString("alias", node.getAlias()));
		node.setDesc(json.optString("desc", node.getDesc()));
		if (extended != null)
			node.setExtended(extended);
		dao.update(node);
	}

	/** Grants the role the permission on the element (granted false takes it back). */
	public void setAssignedPermissionByRole(String id, String roleId, String purviewType, boolean granted, String descend) {
		ResourceTreeNode node = dao.load(id);
		List<String[]> grants = ResourcePermissionBO.parse(node.getPermission());
		for (int i = grants.size() - 1; i >= 0; i--)
			if (roleId.equals(grants.get(i)[0]) && purviewType.equals(grants.get(i)[1]))
				grants.remove(i);
		if (granted)
			grants.add(new String[] { roleId, purviewType, descend });
		node.setPermission(ResourcePermissionBO.format(ResourcePermissionBO.isInherited(node.getPermission()), grants));
		dao.update(node);
	}

	private List<CatalogElement> elements(List<ResourceTreeNode> nodes) {
		List<CatalogElement> list = new ArrayList<CatalogElement>();
		for (ResourceTreeNode node : nodes)
			list.add(new CatalogElement(node));
		return list;
	}
}
