/* Stand-in for the platform's quararix.freequery.repository.JavaQueryDefineField: a row of t_javaqueryfield. */
package quararix.freequery.repository;

import quararix.util.ValueType;

public class JavaQueryDefineField {
	private String id;
	private String name;
	private String alias;
	private String desc;
	private String queryId;
	private String dataFormat;
	private ValueType dataType;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getQueryId() {
		return queryId;
	}

	public void setQueryDefine(JavaQueryDefine define) {
		this.queryId = define.getId();
	}

	public void setQueryId(String queryId) {
		this.queryId = queryId;
	}

	public String getDataFormat() {
		return dataFormat;
	}

	public void setDataFormat(String dataFormat) {
		this.dataFormat = dataFormat;
	}

	public ValueType getDataType() {
		return dataType;
	}

	public void setDataType(ValueType dataType) {
		this.dataType = dataType;
	}
}
