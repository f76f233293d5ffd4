/*
 * Stand-in for the platform's CatalogService (RMI): the catalog tree of t_restree as the current user
 * browses it. The user sees an element when holding at least REF on it (ResourcePermissionBO; an
 * administrator holds everything), and the folders on the way to it; the permission calls read the
 * c_perm XML of a node and of the nodes above it.
 */
package quararix.catalogtree;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quararix.state.StateModule;
import quararix.user.IUser;
import quararix.usermanager.UserManagerModule;
import quararix.usermanager.UserService;
import quararix.util.StringUtil;

public class CatalogService {
	private static final CatalogService instance = new CatalogService();
	private final CatalogTreeModule tree = CatalogTreeModule.getInstance();

	public static CatalogService getInstance() {
		return instance;
	}

	/** The elements right under the one given ("": the roots) that the current user may see. */
	public List<CatalogElement> getChildElements(String id) {
		return getChildElementsWithPurviewType(id, PurviewType.REF.name());
	}

	/**
	 * The elements right under the one given ("": the roots) on which the current user holds the
	 * permission, or on an element below them (the folders on the way to it).
	 */
	public List<CatalogElement> getChildElementsWithPurviewType(String id, String purviewType) {
		List<CatalogElement> children = new ArrayList<CatalogElement>();
		for (CatalogElement e : StringUtil.isNullOrEmpty(id) ? tree.getRootElements() : tree.getChildElements(id))
			if (reaches(e.getId(), purviewType))
				children.add(e);
		return children;
	}

	private boolean reaches(String id, String purviewType) {
		if (isCatalogElementAccessible(id, purviewType))
			return true;
		for (CatalogElement child : tree.getChildElements(id))
			if (reaches(child.getId(), purviewType))
				return true;
		return false;
	}

	public boolean isCatalogElementAccessible(String id, String purviewType) {
		return tree.isCatalogElementAccessible(id, purviewType);
	}

	/** The element, when the current user may see it; else null. */
	public CatalogElement getCatalogElementById(String id) {
		return isCatalogElementAccessible(id, PurviewType.REF.name()) ? tree.getCatalogElementById(id) : null;
	}

	public CatalogElement getElementById(String id) {
		return getCatalogElementById(id);
	}

	/** The elements from the root down to the one given, when the current user may see it; else null. */
	public List<CatalogElement> getCatalogElementPath(String id) {
		if (getCatalogElementById(id) == null)
			return null;
		LinkedList<CatalogElement> path = new LinkedList<CatalogElement>();
		for (CatalogElement e = tree.getCatalogElementById(id); e != null && !path.contains(e); e = tree.getParentCatalogElement(e.getId()))
			path.addFirst(e);
		return path;
	}

	/** The aliases (else names) of getCatalogElementPath, joined by "/". */
	public String getCatalogElementFullPath(String id) {
		List<CatalogElement> path = getCatalogElementPath(id);
		if (path == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (CatalogElement e : path)
			sb.append('/').append(e.getAlias() != null ? e.getAlias() : e.getName());
		return sb.substring(1);
	}

	/** Whether the element has a parent to inherit permissions from. */
	public boolean canInherited(String id) {
		return tree.getParentCatalogElement(id) != null;
	}

	/**
	 * The permissions the current user may grant on the element: all for an administrator; for a user
	 * holding GRANT there, GRANT and the permissions the user holds, with those they include; else none.
	 */
	public List<PurviewType> getCurrentUserGrantablePurviewTypes(String id) {
		List<PurviewType> types = new ArrayList<PurviewType>();
		IUser user = StateModule.getInstance().getCurrentUser();
		if (user == null || tree.getCatalogElementById(id) == null)
			return types;
		if (UserService.getInstance().isCurrentUserAdmin()) {
			for (PurviewType t : PurviewType.values())
				types.add(t);
			return types;
		}
		UserManagerModule um = UserManagerModule.getInstance();
		Set<PurviewType> held = ResourcePermissionBO.getInstance().getUserPurviewTypes(user,
				um.getAllDepartmentsOfUser(user.getId()), um.getAllRolesOfUser(user.getId()), id);
		if (!held.contains(PurviewType.GRANT))
			return types;
		for (PurviewType t : PurviewType.values())
			for (PurviewType h : held)
				if (h.covers(t) && !types.contains(t))
					types.add(t);
		return types;
	}

	/** The role's grants stored on the element itself, each {purviewType, descend}. */
	public List<Map<String, String>> getAssignedPermissionItemsByRole(String roleId, String id) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		ResourceTreeNode node = ResourceTreeNodeDAO.getInstance().load(id);
		if (node != null)
			addGrants(items, node, roleId, null);
		return items;
	}

	/** The role's grants the element inherits from the nodes above it, each {purviewType, descend, from}. */
	public List<Map<String, String>> getInheritedPermissionsByRole(String id, String roleId) {
		List<Map<String, String>> items = new ArrayList<Map<String, String>>();
		Set<String> seen = new HashSet<String>();
		ResourceTreeNode node = ResourceTreeNodeDAO.getInstance().load(id);
		while (node != null && seen.add(node.getId()) && ResourcePermissionBO.isInherited(node.getPermission())) {
			node = node.getParentNode();
			if (node != null)
				addGrants(items, node, roleId, node.getId());
		}
		return items;
	}

	private void addGrants(List<Map<String, String>> items, ResourceTreeNode node, String roleId, String from) {
		for (String[] g : ResourcePermissionBO.parse(node.getPermission())) {
			if (!roleId.equals(g[0]))
				continue;
			Map<String, String> item = new LinkedHashMap<String, String>();
			item.put("purviewType", g[1]);
			item.put("descend", g[2]);
			if (from != null)
				item.put("from", from);
			items.add(item);
		}
	}
}
