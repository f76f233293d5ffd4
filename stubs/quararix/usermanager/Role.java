/* Stand-in implementation of the platform's quararix.user.IRole: a row of t_role. */
package quararix.usermanager;

import quararix.user.IRole;

public class Role implements IRole {
	private final String id;
	private final String name;
	private final String alias;

	public Role(String id, String name, String alias) {
		this.id = id;
		this.name = name;
		this.alias = alias;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAlias() {
		return alias;
	}
}
