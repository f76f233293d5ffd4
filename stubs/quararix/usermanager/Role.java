/* Stand-in implementation of the platform's quararix.user.IRole: a row of t_role. */
package quararix.usermanager;

import quararix.user.IRole;

public class Role implements IRole {
	private final String id;

	public Role(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
