/* Stand-in for the platform's quararix.freequery.metadata.JavaQueryOutputField: a column of a Java query. */
package quararix.freequery.metadata;

import quararix.util.ValueType;

public class JavaQueryOutputField {
	private final String id;
	private final String name;
	private final String alias;
	private final ValueType dataType;
	private final String dataFormat;

	public JavaQueryOutputField(String id, String name, String alias, String desc, ValueType dataType, String dataFormat) {
		this.id = id;
		this.name = name;
		this.alias = alias;
		this.dataType = dataType;
		this.dataFormat = dataFormat;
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

	public ValueType getDataType() {
		return dataType;
	}

	public String getDataFormat() {
		return dataFormat;
	}
}
