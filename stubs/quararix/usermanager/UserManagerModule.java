/*
 * Stand-in for the platform's quararix.usermanager.UserManagerModule: users, their groups and roles from
 * the repository. No licence is ever granted.
 */
package quararix.usermanager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quararix.repository.DAOModule;
import quararix.user.IUser;

public class UserManagerModule {
	private static final UserManagerModule instance = new UserManagerModule();

	public static UserManagerModule getInstance() {
		return instance;
	}

	public IUser getUserById(String id) {
		UserBO bo = UserManager.getInstance().getUserById(id);
		return bo == null ? null : bo.toUser();
	}

	/** The groups the user is assigned to, and every group above them. */
	public List<GroupBO> getAllDepartmentsOfUser(String userId) {
		Map<String, GroupBO> groups = new LinkedHashMap<String, GroupBO>();
		for (Object[] r : DAOModule.getInstance().query("select c_groupid from t_group_user where c_userid=?", userId)) {
			GroupBO group = UserManager.getInstance().getGroupById((String) r[0]);
			while (group != null && !groups.containsKey(group.getId())) {
				groups.put(group.getId(), group);
				group = group.getParentId() == null ? null : UserManager.getInstance().getGroupById(group.getParentId());
			}
		}
		return new ArrayList<GroupBO>(groups.values());
	}

	/** The roles assigned to the user and to each of its groups. */
	public List<Role> getAllRolesOfUser(String userId) {
		Map<String, Role> roles = new LinkedHashMap<String, Role>();
		String sql = "select r.c_roleid from t_role r where r.c_roleid in "
				+ "(select c_roleid from t_user_role where c_userid=?)";
		for (Object[] r : DAOModule.getInstance().query(sql, userId))
			roles.put((String) r[0], new Role((String) r[0]));
		for (GroupBO group : getAllDepartmentsOfUser(userId)) {
			for (Object[] r : DAOModule.getInstance().query("select r.c_roleid from t_role r "
					+ "where r.c_roleid in (select c_roleid from t_group_role where c_groupid=?)", group.getId()))
				roles.put((String) r[0], new Role((String) r[0]));
		}
		return new ArrayList<Role>(roles.values());
	}

	public boolean hasLicense(String module) {
		return false;
	}
}
