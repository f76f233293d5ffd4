/* Stand-in for the platform's quararix.usermanager.UserBO: a user with its roles and functions. */
package quararix.usermanager;

import java.util.ArrayList;
import java.util.List;

import quararix.repository.DAOModule;
import quararix.user.IRole;

public class UserBO {
	public static final String ADMIN_ROLE = "ADMINS";
	private final User user;
	private final String password;

	public UserBO(User user, String password) {
		this.user = user;
		this.password = password;
	}

	public User toUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}

	/** A user holding the ADMINS role, directly or through a group, is an administrator. */
	public boolean isAdmin() {
		for (IRole role : UserManagerModule.getInstance().getAllRolesOfUser(user.getId()))
			if (ADMIN_ROLE.equals(role.getId()))
				return true;
		return false;
	}

	/** Every function for an administrator, else those granted to the user's roles; by order, highest first. */
	public List<Function> getFuncList() {
		String sql = "select c_funcid, c_funcname, c_funcalias, c_pfuncid from t_funclist";
		List<Object> args = new ArrayList<Object>();
		if (!isAdmin()) {
			StringBuilder in = new StringBuilder();
			for (IRole role : UserManagerModule.getInstance().getAllRolesOfUser(user.getId())) {
				in.append(in.length() == 0 ? "?" : ",?");
				args.add(role.getId());
			}
			if (in.length() == 0)
				return new ArrayList<Function>();
			sql += " where c_funcid in (select c_funcid from t_role_func where c_roleid in (" + in + "))";
		}
		List<Function> funcs = new ArrayList<Function>();
		for (Object[] r : DAOModule.getInstance().query(sql + " order by c_order desc, c_funcid", args.toArray()))
			funcs.add(new Function((String) r[0], (String) r[1], (String) r[2], (String) r[3]));
		return funcs;
	}
}
