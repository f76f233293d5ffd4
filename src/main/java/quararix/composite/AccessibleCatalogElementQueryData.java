/*
 * Builds a paged grid of the catalog resources that a user, or each user of a required group,
 * holds permissions on, with one row per user and resource. getGridData indexes the permitted
 * catalog elements by parent id. For each user it walks, depth first, the roots of four fixed
 * types, then the user's personal and personal-page directories, then the parameter catalog, and
 * toRowData turns each non-folder element into a row. The user, admin flag, groups and roles
 * fields describe the user being listed, and readUserInfo swaps them as the group is iterated.
 * Department must be set before UserName, because setting Department clears the user.
 */
package quararix.composite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quararix.QuararixException;
import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.PurviewType;
import quararix.catalogtree.ResourcePermissionBO;
import quararix.catalogtree.ResourceTreeNode;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.metadata.IJavaQueryData;
import quararix.freequery.metadata.JavaQueryConfig;
import quararix.freequery.metadata.JavaQueryOutputField;
import quararix.freequery.metadata.JavaQueryParameter;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;
import quararix.net.sf.json.JSONObject;
import quararix.user.IDepartment;
import quararix.user.IRole;
import quararix.user.IUser;
import quararix.usermanager.GroupBO;
import quararix.usermanager.User;
import quararix.usermanager.UserBO;
import quararix.usermanager.UserManager;
import quararix.usermanager.UserManagerModule;
import quararix.util.StringUtil;
import quararix.util.ValueType;

/**
 * 获得用户或组在目录树分类和资源中的权限
 * 
 */
public class AccessibleCatalogElementQueryData implements IJavaQueryData, IJavaQueryData.ISimpleData {
	@Override
	public void close() {
	}

	public List<JavaQueryConfig> getConfigs() {
		return new ArrayList<JavaQueryConfig>();
	}

	/**
	 * Read by toRowData for the current row's user; readUserInfo fills these four fields together,
	 * and isAdmin makes toRowData skip the permission lookup.
	 */
	private IUser user;
	private List<? extends IDepartment> groups;
	private List<? extends IRole> roles;
	private boolean isAdmin;
	// 用户组
	private GroupBO dept;
	// 筛选资源类型
	private Set<String> resourceTypes;

	/**
	 * Count of qualifying rows dropped so far; one counter spans the whole recursion and every
	 * user visited in one getGridData call, so from offsets the combined list.
	 */
	private int skip;

	/**
	 * Pages rows across the catalog tree. Rows before offset from are counted in skip, which each
	 * call starts at 0, and dropped, and at most count rows are kept. If a user is set, only that user is listed. Otherwise each
	 * user assigned to the group is listed in turn into the same grid.
	 */
	public GridData getGridData(int from, int count) {
		// The group is required even when a single user is given, and the error detail takes the
		// alias of parameter 0, so Department must stay first in getParameters.
		if (dept == null) {
			throw new QuararixException(FreeQueryErrorCode.EXPR_PARAME_NULL_VALUE).setDetail(this.getParameters()
					.get(0).getAlias());
		}
		skip = 0;
		// 所有目录级元素
		Map<String, List<CatalogElement>> maps = new HashMap<String, List<CatalogElement>>();
		for (CatalogElement element : ResourcePermissionBO.getInstance().filterCatalogs(
				CatalogTreeModule.getInstance().getAllElements(), PurviewType.REF)) {
			// Top-level elements go under the null key, which getUserAccessibleGridData reads as
			// the list of roots; children keep the order of the filtered list.
			ResourceTreeNode parent = element.getNode().getParentNode();
			String pid = parent == null ? null : parent.getId();
			List<CatalogElement> children = maps.get(pid);
			if (children == null) {
				children = new ArrayList<CatalogElement>();
				maps.put(pid, children);
			}
			children.add(element);
		}

		GridData grid = new GridData();
		List<String> headers = new ArrayList<String>();
		// Headers use the output field ids in the same order that toRowData fills cells, so the
		// two must change together.
		for (JavaQueryOutputField f : getOutputFields()) {
			headers.add(f.getId());
		}
		grid.setStringHeaders(headers);

		grid.setData(new ArrayList<List<CellData>>());
		if (this.user != null) {
			// 当前用户
			return getUserAccessibleGridData(from, count, maps, grid);
		} else {
			try {
				// Each assigned user is reloaded by id and made current, so toRowData sees that
				// user's own admin flag, groups and roles; rows for all users collect in the same
				// grid.
				for (User user : dept.getAssignedUsers()) {
					UserBO userBO = UserManager.getInstance().getUserById(user.getId());
					readUserInfo(userBO);
					getUserAccessibleGridData(from, count, maps, grid);
					if (grid.getRowsCount() >= count)
						break;
				}
			} finally {
				// Clearing the user in finally makes the next call list the whole group again
				// rather than only the last user visited, even when a lookup throws.
				this.user = null;
			}
		}
		return grid;
	}

	private GridData getUserAccessibleGridData(int from, int count, Map<String, List<CatalogElement>> maps, GridData grid) {
		List<CatalogElement> roots = maps.get(null);
		List<String> paths = new ArrayList<String>();
		// Only roots whose type is in this set are walked in this loop; the personal and parameter
		// trees are fetched by id below.
		Set<String> rootTypes = new HashSet<String>(Arrays.asList(
				"DEFAULT_TREENODE", "PUBLIC_PAGES", "DATASOURCES", "BUSINESS_THEMES"));
		for (CatalogElement root : roots) {
			if (!rootTypes.contains(root.getType())
					|| root.getType().equals("SELF_TREENODE")
					|| root.getType().equals("SELF_PORTAL_PAGE"))
				continue;
			toGridData(paths, root, maps, from, count, grid);

			// Returning on a full page means that, once this loop ends, the grid still has room
			// for the personal directory walked next.
			if (grid.getRowsCount() == count)
				return grid;
		}
		// 个人目录
		CatalogElement elementSelf = CatalogTreeModule.getInstance().getCatalogElementById("SELF_" + user.getId());
		if (elementSelf != null) {
			toGridData(paths, elementSelf, maps, from, count, grid);
		}
		// 个人门户页目录
		if (grid.getRowsCount() < count) {
			CatalogElement element = CatalogTreeModule.getInstance().getCatalogElementById("SELFPAGES_" + user.getId());
			if (element != null) {
				toGridData(paths, element, maps, from, count, grid);
			}
		}

		// 参数
		if (grid.getRowsCount() < count) {
			CatalogElement element = CatalogTreeModule.getInstance().getCatalogElementById("PARAMS");
			if (element != null) {
				toGridData(paths, element, maps, from, count, grid);
			}
		}
		return grid;
	}

	private void toGridData(List<String> paths, CatalogElement element, Map<String, List<CatalogElement>> maps, int from, int count,
			GridData gridData) {
		// The element's own row is built before its children, which gives a pre-order walk; a null
		// row means a folder, a filtered-out type or no permission, and such an element uses up no
		// offset.
		List<CellData> row = toRowData(paths, element);
		if (row != null) {
			if (from > skip) {
				skip++;
			} else {
				gridData.getData().add(row);
			}
		}

		// Once count rows are held, the walk stops here and the parent loops stop as well, so the
		// rest of the tree is not visited.
		if (gridData.getRowsCount() == count)
			return;
		// 子元素
		List<CatalogElement> childs = maps.get(element.getId());
		if (childs == null)
			return;
		String alias = element.getAlias();
		if (StringUtil.isNullOrEmpty(alias))
			alias = element.getName();
		// The alias, or the name when the alias is empty, is pushed as the path for the
		// descendants, so a row's path lists its ancestors only and never the resource itself.
		paths.add(alias);
		try {
			for (CatalogElement child : childs) {
				toGridData(paths, child, maps, from, count, gridData);
				if (gridData.getRowsCount() == count)
					break;
			}
		} finally {
			// Popping in finally keeps paths correct for the next sibling, even when a child walk
			// throws.
			paths.remove(paths.size() - 1);
		}
	}

	private List<CellData> toRowData(List<String> paths, CatalogElement element) {
		//过滤掉不需要的节点，然后再算权限,提高效率
		if (!element.isFolder()
				&& (resourceTypes == null || resourceTypes.size() == 0 || resourceTypes.contains(element.getType()))) {
			// Admins skip the lookup and keep types null; the permission cell then writes the
			// localized Administrator label instead of iterating the set.
			Set<PurviewType> types = isAdmin ? null
					: ResourcePermissionBO.getInstance().getUserPurviewTypes(this.user, groups, roles, element.getId());
			// A non-admin with no permission on this element gets no row.
			if (!isAdmin&&types.size() == 0)
				return null;
			List<CellData> row = new ArrayList<CellData>();
			// Username
			CellData cell = new CellData();
			cell.setStringValue(user.getName());
			row.add(cell);
			// UserAlias
			cell = new CellData();
			cell.setStringValue(user.getAlias());
			row.add(cell);
			// resourceId
			cell = new CellData();
			cell.setStringValue(element.getId());
			row.add(cell);
			// resourceAlias
			cell = new CellData();
			String alias = element.getAlias();
			if (StringUtil.isNullOrEmpty(alias))
				alias = element.getName();
			cell.setStringValue(alias);
			row.add(cell);
			// resource Type
			cell = new CellData();
			String type = element.getType();
			String extended = element.getExtended();
			if (!StringUtil.isNullOrEmpty(extended)) {
				// A subResourceType key in the element's extended JSON replaces the plain type in
				// the type column.
				JSONObject jo = JSONObject.fromString(extended);
				if (jo.has("subResourceType")) {
					type = jo.getString("subResourceType");
				}
			}
			cell.setStringValue(type);
			row.add(cell);
			// Resource Path
			cell = new CellData();
			StringBuilder buff = new StringBuilder();
			// Ancestor names are joined with backslashes and the trailing one is cut, e.g. paths
			// Reports and Sales give Reports\Sales; an element directly under a walked root gets
			// an empty path.
			for (String p : paths) {
				buff.append(p).append('\\');
			}
			if (buff.length() > 0)
				buff.setLength(buff.length() - 1);
			cell.setStringValue(buff.toString());
			row.add(cell);

			// customImage
			String customImage = element.getCustomImage();
			if (customImage == null) // 填空字符串
				customImage = "";
			cell = new CellData();
			cell.setStringValue(customImage);
			row.add(cell);
			// Purview
			cell = new CellData();
			buff = new StringBuilder();
			if (!isAdmin) {
				// Permission aliases are joined with commas in the set's iteration order.
				for (PurviewType p : types) {
					buff.append(p.getAlias()).append(',');
				}
				if (buff.length() > 0) {
					buff.setLength(buff.length() - 1);
				}
			} else {
				buff.append(StringUtil.getLanguageValue("Administrator"));
			}
			cell.setStringValue(buff.toString());
			row.add(cell);

			return row;
		} else {
			return null;
		}
	}

	@Override
	public List<JavaQueryOutputField> getOutputFields() {
		List<JavaQueryOutputField> result = new ArrayList<JavaQueryOutputField>();
		result.add(new JavaQueryOutputField("UserName", "UserName", StringUtil.getLanguageValue("Username"), "", ValueType.STRING, ""));
		result.add(new JavaQueryOutputField("UserAlias", "UserAlias", StringUtil.getLanguageValue("Useralias"), "", ValueType.STRING, ""));

		result.add(new JavaQueryOutputField("ResourceID", "ResourceID", StringUtil.getLanguageValue("ResourceID"), "", ValueType.STRING, ""));
		result.add(new JavaQueryOutputField("ResourceAlias", "ResourceAlias", StringUtil.getLanguageValue("Resourcesaliases"), "", ValueType.STRING, ""));
		result.add(new JavaQueryOutputField("ResourceType", "ResourceType", StringUtil.getLanguageValue("Resourcetype"), "", ValueType.STRING, ""));
		result.add(new JavaQueryOutputField("ResourcePath", "ResourcePath", StringUtil.getLanguageValue("Resourcepath"), "", ValueType.STRING, ""));
		result.add(new JavaQueryOutputField("ResourceImage", "ResourceImage", StringUtil.getLanguageValue("Customicon"), "", ValueType.STRING, ""));
		result.add(new JavaQueryOutputField("Purview", "Purview", StringUtil.getLanguageValue("Permission"), "", ValueType.STRING, ""));
		return result;
	}

	public List<JavaQueryParameter> getParameters() {
		List<JavaQueryParameter> result = new ArrayList<JavaQueryParameter>();
		result.add(new JavaQueryParameter("Department", "Department", StringUtil.getLanguageValue("Usergroup"), "", ValueType.STRING, false));
		result.add(new JavaQueryParameter("UserName", "UserName", StringUtil.getLanguageValue("Username"), "", ValueType.STRING, true));
		result.add(new JavaQueryParameter("ResourceTypes", "ResourceTypes", StringUtil.getLanguageValue("Resourcetype"), "", ValueType.STRING, true));
		return result;
	}

	public int getRowCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public void init() {
	}

	@Override
	public void loadConfigs(String configs) {
	}

	public String saveConfigs() {
		return "";
	}

	public void setConfigValue(String key, String value) {
	}

	public void setConfigValues(Map<String, String> configValues) {
	}

	public void setParameterValue(String id, String value, String displayValue) {
		// One pair of surrounding single quotes is stripped, e.g. 'u1' becomes u1; an unknown id
		// leaves no user, and getGridData then lists the group.
		if (id.equals("UserName")) {
			if (value != null && value.startsWith("'") && value.endsWith("'"))
				value = value.substring(1, value.length() - 1);
			UserBO userBO = UserManager.getInstance().getUserById(value);
			if (userBO == null) {
				this.user = null;
			} else {
				readUserInfo(userBO);
			}
		} else if (id.equals("Department")) {
			if (StringUtil.isNullOrEmpty(value)) {
				this.dept = null;
			} else {
				if (value != null && value.startsWith("'") && value.endsWith("'"))
					value = value.substring(1, value.length() - 1);

				dept = UserManager.getInstance().getGroupById(value);
			}
			// This clears any user set earlier, so a UserName value takes effect only if it is set
			// after Department.
			this.user = null;
		} else if (id.equals("ResourceTypes")) {
			// The comma-separated types become the filter that toRowData applies; repeated types
			// collapse into one entry in the set.
			this.resourceTypes = new HashSet<String>(StringUtil.split(value, ","));
		}
	}

	private void readUserInfo(UserBO userBO) {
		// Sets every field that toRowData reads for the current user, so no value is carried over
		// from a previous user.
		this.user = userBO.toUser();
		this.isAdmin = userBO.isAdmin();

		groups = UserManagerModule.getInstance().getAllDepartmentsOfUser(this.user.getId());
		this.roles = UserManagerModule.getInstance().getAllRolesOfUser(this.user.getId());
	}
}
