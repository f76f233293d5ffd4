/*
 * Stand-in for the platform's CommonService (RMI): the licence check, which always refuses, the
 * address of the BI3 server (the setting "bi3.server.address") and session attributes.
 */
package quararix.framework;

import quararix.state.StateModule;

public class CommonService {
	private static final CommonService instance = new CommonService();

	public static CommonService getInstance() {
		return instance;
	}

	/** Whether the licence is valid: never, here. */
	public boolean checkLicenseExpiration() {
		return false;
	}

	public String getBI3ServerAddress() {
		return FrameworkConfiguration.getInstance().getProperty("bi3.server.address");
	}

	public void setSessionAttribute(String name, String value) {
		StateModule.getInstance().setSessionAttribute(name, value);
	}
}
