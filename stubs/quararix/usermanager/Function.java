/* Stand-in for the platform's quararix.usermanager.Function: a row of t_funclist. */
package quararix.usermanager;

import quararix.user.IFunction;

public class Function implements IFunction {
	private final String id;
	private final String name;
	private final String alias;
	private final String parentId;

	public Function(String id, String name, String alias, String parentId) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.parentId = parentId;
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

	public String getParentId() {
		return parentId;
	}
}
