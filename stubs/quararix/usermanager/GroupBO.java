/* Stand-in for the platform's quararix.usermanager.GroupBO: a user group (department), a row of t_group. */
package quararix.usermanager;

import java.util.ArrayList;
import java.util.List;

import quararix.repository.DAOModule;
import quararix.user.IDepartment;

public class GroupBO implements IDepartment {
	private final String id;
	private final String name;
	private final String parentId;

	public GroupBO(String id, String name, String parentId) {
		this.id = id;
		this.name = name;
		this.parentId = parentId;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}

	/** The users assigned to this group, in id order. */
	public List<User> getAssignedUsers() {
		List<User> users = new ArrayList<User>();
		for (Object[] r : DAOModule.getInstance().query("select u.c_userid, u.c_username, u.c_useralias from t_user u "
				+ "join t_group_user g on g.c_userid=u.c_userid where g.c_groupid=? order by u.c_userid", id))
			users.add(new User((String) r[0], (String) r[1], (String) r[2]));
		return users;
	}
}
