/*
 * Stand-in for the platform's OlapQueryClientService (RMI): the OLAP engine. An OLAP_REPORT node's c_extended
 * JSON defines the report, its CUBE node's the data:
 *   report: {"cube": "id of the CUBE node", "rows": [dimension, ...], "measures": [measure, ...],
 *            "params": [ReportParameterBO definitions; one named after a dimension keeps the facts of its value],
 *            "customMembers": [{"name": "...", "dimension": "...", "members": [member, ...]}], "paramColumns": 3,
 *            "clientConfig": {...}}
 *   cube:   {"facts": [{dimension: member, ..., measure: number, ...}, ...]}
 * refreshData sums the measures of the facts by the row dimensions; a custom member of a row dimension
 * stands for the members it groups.
 */
package quararix.olap.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.decisionpanel.portal.DPPortalService;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.param.IParameter;
import quararix.param.ParameterPanelService;
import quararix.state.StateModule;
import quararix.util.CatalogElementType;
import quararix.util.StringUtil;
import quararix.util.UUIDGenerator;

public class OlapQueryClientService {
	private static final OlapQueryClientService instance = new OlapQueryClientService();

	public static OlapQueryClientService getInstance() {
		return instance;
	}

	public OlapQueryBean openOlapReport(String id) {
		JSONObject define = ClientReportService.loadDefine(id, CatalogElementType.OLAP_REPORT);
		String cubeId = define.optString("cube", null);
		JSONObject cube = ClientReportService.loadDefine(cubeId, CatalogElementType.CUBE);
		OlapQueryBean bean = new OlapQueryBean(UUIDGenerator.generate(), id, cubeId, define, cube.optJSONArray("facts"),
				ParameterPanelService.getInstance().createParameterPanel(define.optJSONArray("params")));
		StateModule.getInstance().setSessionAttribute(bean.getClientId(), bean);
		DPPortalService.getInstance().addDashlet(id, bean.getClientId(), bean.panel.getClientId());
		return bean;
	}

	public OlapQueryBean openOlapReportInPage(String id, String pageId) {
		OlapQueryBean bean = openOlapReport(id);
		bean.setPageId(pageId);
		return bean;
	}

	private OlapQueryBean bean(String clientId) {
		Object bean = clientId == null ? null : StateModule.getInstance().getSessionAttribute(clientId);
		if (!(bean instanceof OlapQueryBean))
			throw new IllegalArgumentException("No opened OLAP report " + clientId);
		return (OlapQueryBean) bean;
	}

	public List<IParameter> getOutputParamemters(String clientId) {
		return new ArrayList<IParameter>(bean(clientId).panel.getParams().values());
	}

	/** The parameters, and their ids laid out in rows of paramColumns. */
	public Map<String, Object> getOutputParamemtersAndLayout(String clientId) {
		List<IParameter> params = getOutputParamemters(clientId);
		int columns = Math.max(1, bean(clientId).define.optInt("paramColumns", 3));
		List<List<String>> layout = new ArrayList<List<String>>();
		for (int i = 0; i < params.size(); i++) {
			if (i % columns == 0)
				layout.add(new ArrayList<String>());
			layout.get(layout.size() - 1).add(params.get(i).getId());
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("params", params);
		result.put("layout", layout);
		return result;
	}

	/** The custom members of the dimensions on the rows. */
	public List<Object> getUsedCustomMembers(String clientId) {
		OlapQueryBean bean = bean(clientId);
		List<Object> used = new ArrayList<Object>();
		JSONArray members = bean.define.optJSONArray("customMembers");
		for (int i = 0; members != null && i < members.length(); i++)
			if (list(bean.define, "rows").contains(members.getJSONObject(i).optString("dimension")))
				used.add(members.getJSONObject(i).toMap());
		return used;
	}

	private static List<Object> list(JSONObject define, String key) {
		JSONArray arr = define.optJSONArray(key);
		return arr == null ? new ArrayList<Object>() : arr.toList();
	}

	/** The members the parameters keep, by dimension (the parameter's name). */
	private Map<String, String> filters(String clientId) {
		Map<String, String> filters = new LinkedHashMap<String, String>();
		for (IParameter p : getOutputParamemters(clientId))
			if (!StringUtil.isNullOrEmpty(p.getValue()))
				filters.put(p.getName(), p.getValue());
		return filters;
	}

	/** The query the report runs now: cube, rows, measures and the filters of the parameters. */
	public Map<String, Object> refreshDefine(String clientId) {
		OlapQueryBean bean = bean(clientId);
		Map<String, Object> query = new LinkedHashMap<String, Object>();
		query.put("cube", bean.getCubeId());
		query.put("rows", list(bean.define, "rows"));
		query.put("measures", list(bean.define, "measures"));
		query.put("filters", filters(clientId));
		return query;
	}

	/** The grid: the row dimensions, then the measures summed over the facts the filters keep. */
	public Map<String, Object> refreshData(String clientId) {
		OlapQueryBean bean = bean(clientId);
		List<Object> rows = list(bean.define, "rows");
		List<Object> measures = list(bean.define, "measures");
		Map<String, String> filters = filters(clientId);
		Map<String, String> custom = new LinkedHashMap<String, String>();
		JSONArray members = bean.define.optJSONArray("customMembers");
		for (int i = 0; members != null && i < members.length(); i++) {
			JSONObject c = members.getJSONObject(i);
			for (Object member : list(c, "members"))
				custom.put(c.optString("dimension") + "\n" + member, c.optString("name"));
		}
		Map<List<Object>, double[]> sums = new LinkedHashMap<List<Object>, double[]>();
		for (int i = 0; bean.facts != null && i < bean.facts.length(); i++) {
			JSONObject fact = bean.facts.getJSONObject(i);
			boolean kept = true;
			for (Map.Entry<String, String> f : filters.entrySet())
				kept &= !fact.has(f.getKey()) || f.getValue().equals(fact.optString(f.getKey()));
			if (!kept)
				continue;
			List<Object> key = new ArrayList<Object>();
			for (Object dim : rows) {
				String member = fact.optString((String) dim);
				String group = custom.get(dim + "\n" + member);
				key.add(group != null ? group : member);
			}
			if (!sums.containsKey(key))
				sums.put(key, new double[measures.size()]);
			for (int m = 0; m < measures.size(); m++)
				sums.get(key)[m] += fact.optDouble((String) measures.get(m), 0);
		}
		List<Object> data = new ArrayList<Object>();
		for (Map.Entry<List<Object>, double[]> e : sums.entrySet()) {
			List<Object> row = new ArrayList<Object>(e.getKey());
			for (double v : e.getValue())
				row.add(v);
			data.add(row);
		}
		List<Object> headers = new ArrayList<Object>(rows);
		headers.addAll(measures);
		Map<String, Object> grid = new LinkedHashMap<String, Object>();
		grid.put("headers", headers);
		grid.put("rows", data);
		return grid;
	}

	public Map<String, Object> refreshDataInPage(String clientId, String pageId) {
		bean(clientId).setPageId(pageId);
		return refreshData(clientId);
	}

	public Map<String, Object> getClientConfig(String clientId) {
		JSONObject config = bean(clientId).define.optJSONObject("clientConfig");
		return config == null ? new LinkedHashMap<String, Object>() : config.toMap();
	}
}
