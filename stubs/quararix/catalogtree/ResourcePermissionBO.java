/*
 * Stand-in for the platform's quararix.catalogtree.ResourcePermissionBO. A node's c_perm XML grants
 * permissions to roles; a node whose permissions are inherited (or that has none stored) also has
 * those of its parent. Administrators may do everything.
 */
package quararix.catalogtree;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import quararix.state.StateModule;
import quararix.user.IDepartment;
import quararix.user.IRole;
import quararix.user.IUser;
import quararix.usermanager.UserBO;
import quararix.usermanager.UserManager;
import quararix.usermanager.UserManagerModule;

public class ResourcePermissionBO {
	private static final ResourcePermissionBO instance = new ResourcePermissionBO();
	private static final Pattern PERMISSION = Pattern.compile("<Permission\\b([^>]*?)/?>");
	private static final Pattern DEFAULT_ROLE = Pattern.compile("<Permissions\\b[^>]*?\\srole=\"([^\"]*)\"");

	public static ResourcePermissionBO getInstance() {
		return instance;
	}

	public static boolean isInherited(String xml) {
		return xml == null || !xml.matches("(?s).*<Permissions\\b[^>]*\\binherited=\"false\".*");
	}

	/** The grants of a c_perm XML, each {role, permission, descend}. */
	public static List<String[]> parse(String xml) {
		List<String[]> grants = new ArrayList<String[]>();
		if (xml == null)
			return grants;
		Matcher m = DEFAULT_ROLE.matcher(xml);
		String defaultRole = m.find() ? m.group(1) : null;
		for (m = PERMISSION.matcher(xml); m.find();) {
			String role = attribute(m.group(1), "role");
			grants.add(new String[] { role == null ? defaultRole : role, attribute(m.group(1), "perm"),
					attribute(m.group(1), "descend") });
		}
		return grants;
	}

	public static String format(boolean inherited, List<String[]> grants) {
		StringBuilder sb = new StringBuilder("<Permissions inherited=\"").append(inherited).append("\">");
		for (String[] g : grants) {
			sb.append("<Permission role=\"").append(g[0]).append("\" perm=\"").append(g[1]).append('"');
			if (g[2] != null)
				sb.append(" descend=\"").append(g[2]).append('"');
			sb.append("/>");
		}
		return sb.append("</Permissions>").toString();
	}

	private static String attribute(String attrs, String name) {
		Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attrs);
		return m.find() ? m.group(1) : null;
	}

	/** The permissions the roles hold on the element, stored on it or inherited from above. */
	public Set<PurviewType> getUserPurviewTypes(IUser user, List<? extends IDepartment> groups, List<? extends IRole> roles,
			String elementId) {
		Set<String> roleIds = new HashSet<String>();
		for (IRole role : roles)
			roleIds.add(role.getId());
		Set<PurviewType> types = EnumSet.noneOf(PurviewType.class);
		Set<String> seen = new HashSet<String>();
		ResourceTreeNode node = ResourceTreeNodeDAO.getInstance().load(elementId);
		while (node != null && seen.add(node.getId())) {
			for (String[] g : parse(node.getPermission()))
				if (roleIds.contains(g[0]) && g[1] != null)
					types.add(PurviewType.valueOf(g[1]));
			node = isInherited(node.getPermission()) ? node.getParentNode() : null;
		}
		return types;
	}

	/** Whether the current user may do what the permission asks on the element. */
	public boolean isAccessible(String elementId, PurviewType wanted) {
		IUser user = StateModule.getInstance().getCurrentUser();
		if (user == null || ResourceTreeNodeDAO.getInstance().load(elementId) == null)
			return false;
		UserBO bo = UserManager.getInstance().getUserById(user.getId());
		if (bo == null)
			return false;
		if (bo.isAdmin())
			return true;
		UserManagerModule um = UserManagerModule.getInstance();
		for (PurviewType held : getUserPurviewTypes(user, um.getAllDepartmentsOfUser(user.getId()),
				um.getAllRolesOfUser(user.getId()), elementId))
			if (held.covers(wanted))
				return true;
		return false;
	}

	/** The elements the current user may use as the permission asks, and the folders on the way to them. */
	public List<CatalogElement> filterCatalogs(List<CatalogElement> elements, PurviewType wanted) {
		Set<String> kept = new HashSet<String>();
		for (CatalogElement element : elements)
			if (isAccessible(element.getId(), wanted))
				for (ResourceTreeNode node = element.getNode(); node != null && kept.add(node.getId());)
					node = node.getParentNode();
		List<CatalogElement> result = new ArrayList<CatalogElement>();
		for (CatalogElement element : elements)
			if (kept.contains(element.getId()))
				result.add(element);
		return result;
	}
}
