/*
 * Stand-in for the platform's DashboardService (RMI): the dashboard engine. A dashboard is built from the
 * c_extended JSON of its Dashboard node (its "params" make its parameter panel) and kept in the session
 * under a new client id.
 */
package quararix.decisionpanel.dashboard;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import quararix.decisionpanel.portal.DPPortalService;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.param.IParameterPanel;
import quararix.param.ParameterPanelService;
import quararix.state.StateModule;
import quararix.util.CatalogElementType;
import quararix.util.UUIDGenerator;

public class DashboardService {
	private static final DashboardService instance = new DashboardService();

	public static DashboardService getInstance() {
		return instance;
	}

	/**
	 * Opens the dashboard: {"clientId", "paramPanelId", "id", "name", "define" (its definition)}. A missing
	 * dashboard, or one the current user may not refer to, is a QuararixException.
	 */
	public Map<String, Object> getDashboard(String dashboardId) {
		JSONObject define = ClientReportService.loadDefine(dashboardId, CatalogElementType.Dashboard);
		IParameterPanel panel = ParameterPanelService.getInstance().createParameterPanel(define.optJSONArray("params"));
		DashboardBO dashboard = new DashboardBO(dashboardId, define, panel);
		String clientId = UUIDGenerator.generate();
		StateModule.getInstance().setSessionAttribute(clientId, dashboard);
		DPPortalService.getInstance().addDashlet(dashboardId, clientId, panel.getClientId());
		Map<String, Object> view = new LinkedHashMap<String, Object>();
		view.put("clientId", clientId);
		view.put("paramPanelId", panel.getClientId());
		view.put("id", dashboardId);
		view.put("name", dashboard.getName());
		view.put("define", define.toMap());
		return view;
	}

	private DashboardBO dashboard(String clientId) {
		Object dashboard = clientId == null ? null : StateModule.getInstance().getSessionAttribute(clientId);
		if (!(dashboard instanceof DashboardBO))
			throw new IllegalArgumentException("No dashboard " + clientId);
		return (DashboardBO) dashboard;
	}

	public String getFunctionValue(String clientId, String function) {
		return ClientReportService.functionValue(function, dashboard(clientId).getName());
	}

	public void setParamValue(String clientId, String paramId, String value, String displayValue) {
		ParameterPanelService.getInstance().setParamValue(dashboard(clientId).getParameterPanel().getClientId(), paramId, value,
				displayValue);
	}

	/** Every parameter back to its default; the values set, by parameter id, wait for removeBlockingQueue. */
	public Map<String, List<String>> setAndGetDefaultParamValuesWithFuture(String clientId) {
		DashboardBO dashboard = dashboard(clientId);
		dashboard.setPendingDefaults(ParameterPanelService.getInstance().setDefaultValues(dashboard.getParameterPanel().getClientId()));
		return dashboard.getPendingDefaults();
	}

	/** Drops the default values waiting; whether some were. */
	public boolean removeBlockingQueue(String clientId) {
		DashboardBO dashboard = dashboard(clientId);
		boolean waiting = dashboard.getPendingDefaults() != null;
		dashboard.setPendingDefaults(null);
		return waiting;
	}
}
