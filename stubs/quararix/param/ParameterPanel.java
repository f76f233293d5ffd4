/*
 * Stand-in implementation of the platform's quararix.param.IParameterPanel: the parameters of one
 * opened resource, kept in the session under its client id.
 */
package quararix.param;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;

import quararix.freequery.report.ReportParameterBO;
import quararix.util.UUIDGenerator;

public class ParameterPanel implements IParameterPanel {
	private final String clientId = "PANEL" + UUIDGenerator.generate();
	private final Map<String, IParameter> params = new LinkedHashMap<String, IParameter>();

	/** A panel of the parameters the definitions give (see ReportParameterBO). */
	public ParameterPanel(JSONArray defines) {
		for (int i = 0; defines != null && i < defines.length(); i++) {
			ReportParameterBO param = new ReportParameterBO(defines.getJSONObject(i));
			params.put(param.getId(), param);
		}
	}

	public String getClientId() {
		return clientId;
	}

	public Map<String, IParameter> getParams() {
		return params;
	}
}
