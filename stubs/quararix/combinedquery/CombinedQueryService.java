/*
 * Stand-in for the platform's CombinedQueryService (RMI): combined queries. A COMBINED_QUERY node's c_extended JSON:
 *   {"bizViewId": "...", "params": [ReportParameterBO definitions: the query's parameter panel],
 *    "conditions": [{"id": "c1", "field": "...", "operator": "=", "param": "id of a parameter", "value": "saved value",
 *                    "displayValue": "..."}, ...],
 *    "expression": "c1 and c2" (none: the conditions are not joined), "report": {the simple report's definition}}
 */
package quararix.combinedquery;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.combinedquery.ConditionPanelService.ConditionPanel;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.ClientReportView;
import quararix.freequery.report.ReportParameterBO;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.param.ParameterPanelService;
import quararix.state.StateModule;
import quararix.util.CatalogElementType;
import quararix.util.UUIDGenerator;

public class CombinedQueryService {
	private static final CombinedQueryService instance = new CombinedQueryService();

	public static CombinedQueryService getInstance() {
		return instance;
	}

	/** An opened combined query. */
	static class CombinedQuery {
		String id;
		String pageId;
		JSONObject define;
		IParameterPanel panel;
		String simpleReportClientId;
		ConditionPanel conditionPanel;
	}

	/** Opens the combined query (in the page, when one is given): {client id, business view id, parameter panel id}. */
	public Object[] openCombinedQuery(String queryId, String pageId) {
		CombinedQuery q = new CombinedQuery();
		q.id = queryId;
		q.pageId = pageId;
		q.define = ClientReportService.loadDefine(queryId, CatalogElementType.COMBINED_QUERY);
		q.panel = ParameterPanelService.getInstance().createParameterPanel(params(q));
		String clientId = UUIDGenerator.generate();
		StateModule.getInstance().setSessionAttribute(clientId, q);
		return new Object[] { clientId, q.define.optString("bizViewId", null), q.panel.getClientId() };
	}

	private CombinedQuery query(String clientId) {
		Object q = clientId == null ? null : StateModule.getInstance().getSessionAttribute(clientId);
		if (!(q instanceof CombinedQuery))
			throw new IllegalArgumentException("No opened combined query " + clientId);
		return (CombinedQuery) q;
	}

	private static JSONArray params(CombinedQuery q) {
		JSONArray params = q.define.optJSONArray("params");
		return params == null ? new JSONArray() : params;
	}

	private static JSONArray conditions(CombinedQuery q) {
		JSONArray conditions = q.define.optJSONArray("conditions");
		return conditions == null ? new JSONArray() : conditions;
	}

	/** Opens the query's simple report through the simple report engine, on the query's business view unless it names one. */
	public ClientReportView createSimpleReport(String clientId) {
		CombinedQuery q = query(clientId);
		JSONObject report = q.define.optJSONObject("report");
		report = report == null ? new JSONObject() : report;
		if (!report.has("businessViewId"))
			report.put("businessViewId", q.define.optString("bizViewId", null));
		return ClientReportService.getInstance().openReport(q.id, report);
	}

	/**
	 * Joins the simple report to the query on its business view: the view and the report's fields on it,
	 * with those of the conditions when asked.
	 */
	public Map<String, Object> initFromBizViewEx(String clientId, String simpleReportClientId, String bizViewId, boolean withConditions) {
		CombinedQuery q = query(clientId);
		if (!String.valueOf(bizViewId).equals(q.define.optString("bizViewId", null)))
			throw new IllegalArgumentException("The combined query " + q.id + " is not on the business view " + bizViewId);
		setSimpleReportClientId(clientId, simpleReportClientId);
		List<Object> fields = ClientReportService.getInstance().getAvailableFieldList(simpleReportClientId, bizViewId);
		for (int i = 0; withConditions && i < conditions(q).length(); i++)
			if (!fields.contains(conditions(q).getJSONObject(i).optString("field")))
				fields.add(conditions(q).getJSONObject(i).optString("field"));
		Map<String, Object> view = new LinkedHashMap<String, Object>();
		view.put("bizViewId", bizViewId);
		view.put("fields", fields);
		return view;
	}

	public void setSimpleReportClientId(String clientId, String simpleReportClientId) {
		query(clientId).simpleReportClientId = simpleReportClientId;
	}

	/** Makes the condition panel: {its client id, the conditions, the expression defined (or null)}. */
	public Object[] initConditionPanel(String clientId) {
		CombinedQuery q = query(clientId);
		Map<String, JSONObject> params = new LinkedHashMap<String, JSONObject>();
		List<String> ids = new ArrayList<String>();
		for (int i = 0; i < conditions(q).length(); i++) {
			JSONObject c = conditions(q).getJSONObject(i);
			ids.add(c.getString("id"));
			for (int j = 0; j < params(q).length(); j++) {
				JSONObject p = new JSONObject(params(q).getJSONObject(j).toString());
				if (p.getString("id").equals(c.optString("param")) && !params.containsKey(p.getString("id"))) {
					if (c.has("value"))
						p.put("defaultValue", c.get("value")).put("defaultDisplayValue", c.opt("displayValue"));
					params.put(p.getString("id"), p);
				}
			}
		}
		q.conditionPanel = new ConditionPanel(new JSONArray(params.values()), ids);
		return new Object[] { q.conditionPanel.getClientId(), conditions(q, q.conditionPanel), q.define.optString("expression", null) };
	}

	/** The conditions, each with the value its parameter holds on the condition panel. */
	private static List<Map<String, Object>> conditions(CombinedQuery q, ConditionPanel panel) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < conditions(q).length(); i++) {
			Map<String, Object> c = conditions(q).getJSONObject(i).toMap();
			IParameter p = panel.getParams().get(c.get("param"));
			c.put("value", p == null ? null : p.getValue());
			c.put("displayValue", p == null ? null : p.getDisplayValue());
			list.add(c);
		}
		return list;
	}

	/**
	 * {the parameters of the query that no condition names, those of the condition panel}. On the first
	 * sync the condition panel goes back to the values the conditions were saved with.
	 */
	public Object[] syncConditionPanelParams(String clientId, boolean isFirst) {
		CombinedQuery q = query(clientId);
		if (q.conditionPanel == null)
			initConditionPanel(clientId);
		List<IParameter> conditionParams = new ArrayList<IParameter>(q.conditionPanel.getParams().values());
		for (IParameter p : conditionParams) {
			List<String> saved = ((ReportParameterBO) p).getDefaultValue();
			if (isFirst)
				((ReportParameterBO) p).setValue(saved.get(0), saved.get(1));
		}
		return new Object[] { panelParams(q), conditionParams };
	}

	private static List<IParameter> panelParams(CombinedQuery q) {
		List<Object> named = new ArrayList<Object>();
		for (int i = 0; i < conditions(q).length(); i++)
			named.add(conditions(q).getJSONObject(i).opt("param"));
		List<IParameter> params = new ArrayList<IParameter>();
		for (IParameter p : q.panel.getParams().values())
			if (!named.contains(p.getId()))
				params.add(p);
		return params;
	}

	/** Gives the condition panel the values of the query's parameter panel; returns the conditions. */
	public List<Map<String, Object>> updateConditionPanel(String clientId, String conditionPanelId) {
		CombinedQuery q = query(clientId);
		if (q.conditionPanel == null || !q.conditionPanel.getClientId().equals(conditionPanelId))
			throw new IllegalArgumentException("No condition panel " + conditionPanelId + " in " + clientId);
		for (IParameter p : q.conditionPanel.getParams().values()) {
			IParameter from = q.panel.getParams().get(p.getId());
			((ReportParameterBO) p).setValue(from.getValue(), from.getDisplayValue());
		}
		return conditions(q, q.conditionPanel);
	}

	/** The ids of the parameters the parameter panel shows: those no condition names. */
	public List<String> getParamLayout(String clientId) {
		List<String> ids = new ArrayList<String>();
		for (IParameter p : panelParams(query(clientId)))
			ids.add(p.getId());
		return ids;
	}
}
