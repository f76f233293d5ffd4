/* Stand-in for the platform's quararix.freequery.repository.JavaQueryDefine: a row of t_javaquerydefine. */
package quararix.freequery.repository;

import java.util.ArrayList;
import java.util.List;

public class JavaQueryDefine {
	private String id;
	private String name;
	private String className;
	private String configs;
	private List<JavaQueryDefineField> fields = new ArrayList<JavaQueryDefineField>();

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

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getConfigs() {
		return configs;
	}

	public void setConfigs(String configs) {
		this.configs = configs;
	}

	public List<JavaQueryDefineField> getFields() {
		return fields;
	}

	public void setFields(List<JavaQueryDefineField> fields) {
		this.fields = fields;
	}
}
