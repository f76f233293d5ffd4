/* Stand-in implementation of the platform's quararix.decisionpanel.portal.IUserStyleConfig: one row of t_userconfig. */
package quararix.decisionpanel.portal;

public class UserStyleConfig implements IUserStyleConfig {
	private final String key;
	private final String value;

	public UserStyleConfig(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}
}
