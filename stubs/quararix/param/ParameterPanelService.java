/* Stand-in for the platform's quararix.param.ParameterPanelService: the parameter panels of the session. */
package quararix.param;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

import quararix.freequery.report.ReportParameterBO;
import quararix.state.StateModule;

public class ParameterPanelService {
	private static final ParameterPanelService instance = new ParameterPanelService();

	public static ParameterPanelService getInstance() {
		return instance;
	}

	/** Creates a panel of the parameter definitions and keeps it in the session. */
	public ParameterPanel createParameterPanel(JSONArray defines) {
		ParameterPanel panel = new ParameterPanel(defines);
		StateModule.getInstance().setSessionAttribute(panel.getClientId(), panel);
		return panel;
	}

	public IParameterPanel getParameterPanel(String clientId) {
		Object panel = clientId == null ? null : StateModule.getInstance().getSessionAttribute(clientId);
		if (!(panel instanceof IParameterPanel))
			throw new IllegalArgumentException("No parameter panel " + clientId);
		return (IParameterPanel) panel;
	}

	private ReportParameterBO param(String panelId, String paramId) {
		IParameter param = getParameterPanel(panelId).getParams().get(paramId);
		if (param == null)
			throw new IllegalArgumentException("No parameter " + paramId + " in " + panelId);
		return (ReportParameterBO) param;
	}

	public void setParamValue(String panelId, String paramId, String value, String displayValue) {
		param(panelId, paramId).setValue(value, displayValue);
	}

	/** {value, display value}. */
	public List<String> getParamDefaultValue(String panelId, String paramId) {
		return param(panelId, paramId).getDefaultValue();
	}

	public List<List<String>> getParamStandbyValue(String panelId, String paramId) {
		return param(panelId, paramId).getStandbyValues();
	}

	/** Sets every parameter of the panel to its default; gives the values set ({value, display value}) by parameter id. */
	public Map<String, List<String>> setDefaultValues(String panelId) {
		Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
		for (IParameter p : getParameterPanel(panelId).getParams().values()) {
			List<String> value = ((ReportParameterBO) p).getDefaultValue();
			((ReportParameterBO) p).setValue(value.get(0), value.get(1));
			values.put(p.getId(), value);
		}
		return values;
	}

	/** The parameters of the panel that follow the one given directly. */
	public List<String> getRelatedOutputParameterIdList(String panelId, String paramId) {
		param(panelId, paramId);
		List<String> ids = new ArrayList<String>();
		for (IParameter p : getParameterPanel(panelId).getParams().values())
			if (((ReportParameterBO) p).getDependsOn().contains(paramId))
				ids.add(p.getId());
		return ids;
	}

	/** The parameters that follow the one given, directly or through others, nearest first. */
	public List<String> getIterationRelatedOutputParameterIdList(String panelId, String paramId) {
		List<String> ids = new ArrayList<String>();
		List<String> next = getRelatedOutputParameterIdList(panelId, paramId);
		while (!next.isEmpty()) {
			List<String> after = new ArrayList<String>();
			for (String id : next) {
				if (!ids.contains(id) && !id.equals(paramId)) {
					ids.add(id);
					after.addAll(getRelatedOutputParameterIdList(panelId, id));
				}
			}
			next = after;
		}
		return ids;
	}
}
