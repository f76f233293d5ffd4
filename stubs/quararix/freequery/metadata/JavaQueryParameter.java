/* Stand-in for the platform's quararix.freequery.metadata.JavaQueryParameter: a parameter of a Java query. */
package quararix.freequery.metadata;

import quararix.util.ValueType;

public class JavaQueryParameter {
	private final String id;
	private final String alias;

	public JavaQueryParameter(String id, String name, String alias, String desc, ValueType dataType, boolean allowNull) {
		this.id = id;
		this.alias = alias;
	}

	public String getId() {
		return id;
	}

	public String getAlias() {
		return alias;
	}
}
