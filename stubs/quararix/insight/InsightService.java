/*
 * Stand-in for the platform's InsightService (RMI): insight reports. An INSIGHT node's c_extended JSON:
 *   {"fields": [field, ...], "rows": [[value, ...], ...], "params": [ReportParameterBO definitions; one named
 *    after a field keeps the rows holding its value], "refreshTime": seconds between refreshes (0: none)}
 */
package quararix.insight;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.freequery.client.simplereport.ClientReportService;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.param.ParameterPanelService;
import quararix.state.StateModule;
import quararix.util.CatalogElementType;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;

public class InsightService {
	private static final InsightService instance = new InsightService();

	public static InsightService getInstance() {
		return instance;
	}

	/** Opens the insight report (in the page, when one is given): its client id, fields, panel and the rows its parameters keep. */
	public Map<String, Object> openQuery(String reportId, String pageId) {
		JSONObject define = ClientReportService.loadDefine(reportId, CatalogElementType.INSIGHT);
		JSONArray params = define.optJSONArray("params");
		IParameterPanel panel = params == null || params.length() == 0 ? null : ParameterPanelService.getInstance().createParameterPanel(params);
		JSONArray fields = define.optJSONArray("fields");
		List<Object> names = fields == null ? new ArrayList<Object>() : fields.toList();
		List<Object> rows = new ArrayList<Object>();
		JSONArray data = define.optJSONArray("rows");
		for (int i = 0; data != null && i < data.length(); i++) {
			boolean kept = true;
			for (IParameter p : panel == null ? new ArrayList<IParameter>() : panel.getParams().values()) {
				int field = names.indexOf(p.getName());
				kept &= field < 0 || StringUtil.isNullOrEmpty(p.getValue()) || p.getValue().equals(data.getJSONArray(i).optString(field));
			}
			if (kept)
				rows.add(data.getJSONArray(i).toList());
		}
		Map<String, Object> query = new LinkedHashMap<String, Object>();
		query.put("clientId", UUIDGenerator.generate());
		query.put("reportId", reportId);
		query.put("pageId", pageId);
		query.put("paramPanelId", panel == null ? null : panel.getClientId());
		query.put("fields", names);
		query.put("rows", rows);
		StateModule.getInstance().setSessionAttribute((String) query.get("clientId"), query);
		return query;
	}

	public int getInsightRefreshTimeByReportId(String reportId) {
		return ClientReportService.loadDefine(reportId, CatalogElementType.INSIGHT).optInt("refreshTime");
	}
}
