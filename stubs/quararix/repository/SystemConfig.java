/* Stand-in for the platform's quararix.repository.SystemConfig: a row of t_sysconfig. */
package quararix.repository;

import quararix.config.ISystemConfig;

public class SystemConfig implements ISystemConfig {
	private String key;
	private String value;
	private String longValue;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLongValue() {
		return longValue;
	}

	public void setLongValue(String longValue) {
		this.longValue = longValue;
	}
}
