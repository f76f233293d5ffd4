/* Stand-in for the platform's quararix.usermanager.UserManager: users and groups from the repository. */
package quararix.usermanager;

import java.util.List;

import quararix.repository.DAOModule;

public class UserManager {
	private static final UserManager instance = new UserManager();

	public static UserManager getInstance() {
		return instance;
	}

	public UserBO getUserById(String id) {
		return first(DAOModule.getInstance().query(
				"select c_userid, c_username, c_useralias, c_password from t_user where c_userid=?", id));
	}

	public UserBO getUserByName(String name) {
		return first(DAOModule.getInstance().query(
				"select c_userid, c_username, c_useralias, c_password from t_user where c_username=?", name));
	}

	private UserBO first(List<Object[]> rows) {
		if (rows.isEmpty())
			return null;
		Object[] r = rows.get(0);
		return new UserBO(new User((String) r[0], (String) r[1], (String) r[2]), (String) r[3]);
	}

	public GroupBO getGroupById(String id) {
		List<Object[]> rows = DAOModule.getInstance().query(
				"select c_groupid, c_groupname, c_parentid from t_group where c_groupid=?", id);
		if (rows.isEmpty())
			return null;
		Object[] r = rows.get(0);
		return new GroupBO((String) r[0], (String) r[1], (String) r[2]);
	}
}
