/* Stand-in for the platform's quararix.decisionpanel.dashboard.DashboardBO: an opened dashboard, kept in the session. */
package quararix.decisionpanel.dashboard;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import quararix.param.IParameterPanel;

public class DashboardBO {
	private final String id;
	private final JSONObject define;
	private final IParameterPanel parameterPanel;
	private Map<String, List<String>> pendingDefaults;

	public DashboardBO(String id, JSONObject define, IParameterPanel parameterPanel) {
		this.id = id;
		this.define = define;
		this.parameterPanel = parameterPanel;
	}

	public String getName() {
		return define.optString("name", id);
	}

	public IParameterPanel getParameterPanel() {
		return parameterPanel;
	}

	/** The default values set and not yet taken by the client, or null. */
	public Map<String, List<String>> getPendingDefaults() {
		return pendingDefaults;
	}

	public void setPendingDefaults(Map<String, List<String>> pendingDefaults) {
		this.pendingDefaults = pendingDefaults;
	}
}
