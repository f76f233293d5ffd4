/* Stand-in for the platform's quararix.config.ConfigDataBean: the server configuration, from the settings. */
package quararix.config;

import java.util.Map;

public class ConfigDataBean {
	private final String dbType;
	private final Map<String, Object> extension;

	public ConfigDataBean(String dbType, Map<String, Object> extension) {
		this.dbType = dbType;
		this.extension = extension;
	}

	/** The repository's database type. */
	public String getDbType() {
		return dbType;
	}

	/** Every setting, by its key. */
	public Map<String, Object> getExtension() {
		return extension;
	}
}
