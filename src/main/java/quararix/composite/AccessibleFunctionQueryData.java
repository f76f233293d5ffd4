/*
 * Builds a paged grid of the functions assigned to one user or, when no user is set, to each user
 * of a required group, with user name, user alias, function id and function alias in each row.
 * getGridData checks the group and resets the skip counter. It then either lists the current user
 * or makes each assigned user current in turn. getUserAccessibleGridData reads that user's
 * function list and appends rows to the shared grid until count is reached. Setting Department
 * clears the user, so UserName has to follow it.
 */
package quararix.composite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quararix.QuararixException;
import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.freequery.FreeQueryErrorCode;
import quararix.freequery.metadata.IJavaQueryData;
import quararix.freequery.metadata.JavaQueryConfig;
import quararix.freequery.metadata.JavaQueryOutputField;
import quararix.freequery.metadata.JavaQueryParameter;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;
import quararix.user.IUser;
import quararix.usermanager.Function;
import quararix.usermanager.GroupBO;
import quararix.usermanager.User;
import quararix.usermanager.UserBO;
import quararix.usermanager.UserManager;
import quararix.util.StringUtil;
import quararix.util.ValueType;

public class AccessibleFunctionQueryData implements IJavaQueryData, IJavaQueryData.ISimpleData {

	@Override
	public void close() {
	}

	public List<JavaQueryConfig> getConfigs() {
		return new ArrayList<JavaQueryConfig>();
	}

	private IUser user;
	// 用户组
	private GroupBO dept;

	/**
	 * Functions dropped so far toward from; it is reset once per getGridData and shared by every
	 * user that call visits.
	 */
	private int skip;

	public GridData getGridData(int from, int count) {
		// Department is required even when a user is set; the error detail uses the alias of
		// parameter 0, so Department must stay first in getParameters.
		if (dept == null) {
			throw new QuararixException(FreeQueryErrorCode.EXPR_PARAME_NULL_VALUE).setDetail(this.getParameters()
					.get(0).getAlias());
		}
		skip = 0;
		// 所有目录级元素
		List<CatalogElement> roots = CatalogTreeModule.getInstance().getRootElements();
		GridData grid = new GridData();
		List<String> headers = new ArrayList<String>();
		for (JavaQueryOutputField f : getOutputFields()) {
			headers.add(f.getId());
		}
		grid.setStringHeaders(headers);
		
		grid.setData(new ArrayList<List<CellData>>());
		if (this.user != null) {
			// 当前用户
			return getUserAccessibleGridData(from, count, roots, grid);
		} else {
			try {
				// Each assigned user becomes current for one call; rows from all users go into the
				// same grid, and the loop stops once the page is full.
				for (User user : dept.getAssignedUsers()) {
					UserBO userBO = UserManager.getInstance().getUserById(user.getId());
					this.user = userBO.toUser();
					getUserAccessibleGridData(from, count, roots, grid);
					if (grid.getRowsCount() >= count)
						break;
				}
			} finally {
				// Resetting the user in finally means a later call without a new UserName lists
				// the whole group again.
				this.user = null;
			}
		}
		return grid;
	}

	private GridData getUserAccessibleGridData(int from, int count, List<CatalogElement> roots, GridData grid) {
		// The user is looked up again by id to read its function list; a null list adds no rows
		// for that user.
		List<Function> func = UserManager.getInstance().getUserById(user.getId()).getFuncList();
		if (func == null)
			return grid;
		for (Function f : func) {
			// Functions before offset from are counted in skip and dropped, and skip keeps growing
			// across users within a call, so from applies to the combined list. For example, with from = 3 and
			// user A having 2 functions, user B's first function is dropped and its second becomes
			// the first row.
			if (from > skip) {
				skip++;
				continue;
			}
			List<CellData> row = new ArrayList<CellData>();
			// Username
			CellData cell = new CellData();
			cell.setStringValue(user.getName());
			row.add(cell);
			// UserAlias
			cell = new CellData();
			cell.setStringValue(user.getAlias());
			row.add(cell);
			// functionid
			cell = new CellData();
			cell.setStringValue(f.getId());
			row.add(cell);
			// functionalias
			cell = new CellData();
			cell.setStringValue(f.getAlias());
			row.add(cell);

			grid.getData().add(row);
			// Returning at exactly count rows hands getGridData a full page, and it then skips the
			// remaining users.
			if (grid.getData().size() == count) {
				return grid;
			}
		}
		return grid;
	}

	@Override
	public List<JavaQueryOutputField> getOutputFields() {
		List<JavaQueryOutputField> result = new ArrayList<JavaQueryOutputField>();
		result.add(new JavaQueryOutputField("UserName", "UserName", StringUtil.getLanguageValue("Username"), "", ValueType.STRING, ""));
		result.add(new JavaQueryOutputField("UserAlias", "UserAlias", StringUtil.getLanguageValue("Useralias"), "", ValueType.STRING, ""));

		result.add(new JavaQueryOutputField("FunctionId", "FunctionId", StringUtil.getLanguageValue("FunctionId"), "", ValueType.STRING, ""));
		result.add(new JavaQueryOutputField("FunctionAlias", "FunctionAlias", StringUtil.getLanguageValue("Functionalias"), "", ValueType.STRING, ""));
		return result;
	}

	public List<JavaQueryParameter> getParameters() {
		List<JavaQueryParameter> result = new ArrayList<JavaQueryParameter>();
		result.add(new JavaQueryParameter("Department", "Department",StringUtil.getLanguageValue("Usergroup"), "", ValueType.STRING, false));
		result.add(new JavaQueryParameter("UserName", "UserName", StringUtil.getLanguageValue("Username"), "", ValueType.STRING, true));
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
		if (id.equals("UserName")) {
			// One pair of surrounding single quotes is stripped, e.g. 'u1' becomes u1; an unknown
			// id leaves the user unset.
			if (value != null && value.startsWith("'") && value.endsWith("'"))
				value = value.substring(1, value.length() - 1);
			UserBO userBO = UserManager.getInstance().getUserById(value);
			if(userBO == null) {
				this.user = null;
			} else {
				user = userBO.toUser();
			}
		} else if (id.equals("Department")) {
			if (StringUtil.isNullOrEmpty(value)) {
				this.dept = null;
			} else {
				if (value != null && value.startsWith("'") && value.endsWith("'"))
					value = value.substring(1, value.length() - 1);

				dept = UserManager.getInstance().getGroupById(value);
			}
			// Choosing a group drops any user set earlier.
			this.user = null;
		}
	}

}
