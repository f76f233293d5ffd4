/* Stand-in for the platform's quararix.freequery.metadata.JavaQueryParameter: a parameter of a Java query. */
package quararix.freequery.metadata;

import quararix.util.ValueType;

public class JavaQueryParameter {
	private final String id;
	private final String name;
	private final String alias;
	private final String desc;
	private final ValueType dataType;

	public JavaQueryParameter(String id, String name, String alias, String desc, ValueType dataType, boolean allowNull) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.desc = desc;
		this.dataType = dataType;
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

	public String getDesc() {
		return desc;
	}

	public ValueType getDataType() {
		return dataType;
	}
}
