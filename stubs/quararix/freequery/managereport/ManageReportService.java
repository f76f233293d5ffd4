/*
 * Stand-in for the platform's quararix.freequery.managereport.ManageReportService: the metric and complex
 * report engine's service. A METRIC_REPORT or COMPLEX_REPORT node's c_extended JSON defines the report:
 *   "params"       a metric report's parameters (ReportParameterBO definitions); the names Organization (a
 *                  department, a t_group id), Time (yyyy-MM-dd) and Interval (DAY, WEEK, MONTH, QUARTER, YEAR) have a meaning
 *   "reports"      a complex report's simple reports, [{"id": "...", "alias": "...", ...}], each a simple report definition
 *                  (keys in the README) opened through ClientReportService, with its own client id and panel
 *   "cells"        the template, [{"id": "B3", "text": "... ${parameter name} ...", "param": "id of a parameter shown there"}]
 *   "rowsPerPage"  template rows a page (50); "readOnly" (false); "dynamicDims" ([dimension, ...]); "dataLimitGroupExp"
 * Opening keeps the definition in FixedReportPool (by report id), the opened report in the session and in
 * ExecutedReportPool (by client id).
 */
package quararix.freequery.managereport;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.complexreport.report.CellElement;
import quararix.config.SystemConfigService;
import quararix.freequery.client.simplereport.ClientReportService;
import quararix.freequery.client.simplereport.ClientReportView;
import quararix.freequery.managereport.metric.Param;
import quararix.freequery.report.SimpleReportBean;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.param.ParameterPanelService;
import quararix.pool.ExecutedReportPool;
import quararix.pool.ExecutedReportPoolFactory;
import quararix.pool.FixedReportPool;
import quararix.pool.FixedReportPoolFactory;
import quararix.repository.DAOModule;
import quararix.state.StateModule;
import quararix.util.CatalogElementType;
import quararix.util.UUIDGenerator;

public class ManageReportService {
	private static final ManageReportService instance = new ManageReportService();
	private static final Pattern FIELD = Pattern.compile("\\$\\{([^}]*)\\}");

	/** An opened metric or complex report. */
	static class Report {
		final CatalogElement element;
		final JSONObject define;
		final IParameterPanel panel;
		final List<SimpleReportBean> beans = new ArrayList<SimpleReportBean>();
		final List<CellElement> cells = new ArrayList<CellElement>();

		Report(CatalogElement element, JSONObject define) {
			this.element = element;
			this.define = define;
			panel = ParameterPanelService.getInstance().createParameterPanel(define.optJSONArray("params"));
			JSONArray reports = define.optJSONArray("reports");
			for (int i = 0; reports != null && i < reports.length(); i++) {
				JSONObject r = reports.getJSONObject(i);
				ClientReportView view = ClientReportService.getInstance().openReport(r.getString("id"), r);
				beans.add(new SimpleReportBean(r.getString("id"), r.optString("alias", r.getString("id")), view.getClientId(),
						ParameterPanelService.getInstance().getParameterPanel(view.getParameterPanelId())));
			}
			JSONArray defines = define.optJSONArray("cells");
			for (int i = 0; defines != null && i < defines.length(); i++)
				cells.add(new CellElement(defines.getJSONObject(i).getString("id")));
		}

		List<IParameterPanel> panels() {
			List<IParameterPanel> panels = new ArrayList<IParameterPanel>();
			panels.add(panel);
			for (SimpleReportBean bean : beans)
				panels.add(ParameterPanelService.getInstance().getParameterPanel(bean.getParameterPanelId()));
			return panels;
		}

		/** The parameters of all its panels, by name. */
		Map<String, IParameter> paramsByName() {
			Map<String, IParameter> params = new LinkedHashMap<String, IParameter>();
			for (IParameterPanel p : panels())
				for (IParameter param : p.getParams().values())
					params.put(param.getName(), param);
			return params;
		}
	}

	public static ManageReportService getInstance() {
		return instance;
	}

	/** Opens the metric or complex report of the catalog node and gives its client id. */
	public String openReport(String id) {
		CatalogElement element = CatalogTreeModule.getInstance().getCatalogElementById(id);
		if (element == null || !"METRIC_REPORT".equals(element.getType()) && !"COMPLEX_REPORT".equals(element.getType()))
			throw new IllegalArgumentException("No metric or complex report " + id);
		String text = ClientReportService.loadDefine(id, CatalogElementType.valueOf(element.getType())).toString();
		Object[] fixed = (Object[]) FixedReportPool.getInstance().get(id);
		if (fixed == null || !text.equals(fixed[0])) {
			fixed = new Object[] { text, new JSONObject(text) };
			FixedReportPoolFactory.getInstance().made(id, fixed);
		}
		FixedReportPool.getInstance().put(id, fixed);
		Report report = new Report(element, (JSONObject) fixed[1]);
		String clientId = UUIDGenerator.generate();
		StateModule.getInstance().setSessionAttribute(clientId, report);
		ExecutedReportPoolFactory.getInstance().made(clientId, report);
		ExecutedReportPool.getInstance().put(clientId, report);
		return clientId;
	}

	private Report report(String clientId) {
		Object report = clientId == null ? null : StateModule.getInstance().getSessionAttribute(clientId);
		if (!(report instanceof Report))
			throw new IllegalArgumentException("No opened report " + clientId);
		return (Report) report;
	}

	public boolean isReadOnly(String clientId) {
		return report(clientId).define.optBoolean("readOnly");
	}

	public String getReportId(String clientId) {
		return report(clientId).element.getId();
	}

	/** Valid when every ${name} of the template and every parameter a cell shows is one of the report's. */
	public boolean isTemplateValidate(String clientId) {
		Report report = report(clientId);
		Map<String, IParameter> byName = report.paramsByName();
		JSONArray cells = report.define.optJSONArray("cells");
		for (int i = 0; cells != null && i < cells.length(); i++) {
			JSONObject cell = cells.getJSONObject(i);
			for (Matcher m = FIELD.matcher(cell.optString("text")); m.find();)
				if (!byName.containsKey(m.group(1)))
					return false;
			if (cell.has("param") && panelOf(report, cell.getString("param")) == null)
				return false;
		}
		return true;
	}

	private IParameterPanel panelOf(Report report, String paramId) {
		for (IParameterPanel p : report.panels())
			if (p.getParams().containsKey(paramId))
				return p;
		return null;
	}

	/** The template's cells, each text with the display values of the parameters it names; a cell without text shows its parameter. */
	public Map<String, Object> getCurrentReport(String clientId) {
		Report report = report(clientId);
		Map<String, IParameter> byName = report.paramsByName();
		List<Map<String, String>> cells = new ArrayList<Map<String, String>>();
		JSONArray defines = report.define.optJSONArray("cells");
		for (int i = 0; defines != null && i < defines.length(); i++) {
			JSONObject define = defines.getJSONObject(i);
			IParameterPanel shown = define.has("param") ? panelOf(report, define.getString("param")) : null;
			Map<String, String> cell = new LinkedHashMap<String, String>();
			cell.put("id", report.cells.get(i).getId());
			cell.put("text", define.has("text") || shown == null ? fill(define.optString("text"), byName)
					: shown.getParams().get(define.getString("param")).getDisplayValue());
			cells.add(cell);
		}
		Map<String, Object> current = new LinkedHashMap<String, Object>();
		current.put("id", report.element.getId());
		current.put("alias", report.element.getAlias());
		current.put("cells", cells);
		return current;
	}

	private static String fill(String template, Map<String, IParameter> byName) {
		StringBuffer text = new StringBuffer();
		Matcher m = FIELD.matcher(template);
		while (m.find()) {
			IParameter p = byName.get(m.group(1));
			m.appendReplacement(text, Matcher.quoteReplacement(p == null || p.getDisplayValue() == null ? "" : p.getDisplayValue()));
		}
		return m.appendTail(text).toString();
	}

	/** The template's last row (the number in its cell ids) over the rows a page. */
	public int getTotalPageNumber(String clientId) {
		Report report = report(clientId);
		int rows = 0;
		for (CellElement cell : report.cells)
			rows = Math.max(rows, Integer.parseInt("0" + cell.getId().replaceAll("^\\D*", "")));
		int perPage = report.define.optInt("rowsPerPage", 50);
		return Math.max(1, (rows + perPage - 1) / perPage);
	}

	public String getSystemConfig(String key) {
		return SystemConfigService.getInstance().getValue(key);
	}

	/** Whether the department the Organization parameter holds has departments below it. */
	public boolean isHaveSubDepartments(String clientId) {
		IParameter org = report(clientId).paramsByName().get("Organization");
		return org != null && isHaveSubDepartmentsByCode(org.getValue());
	}

	public boolean isHaveSubDepartmentsByCode(String code) {
		return !DAOModule.getInstance().query("select c_groupid from t_group where c_parentid=?", code).isEmpty();
	}

	public boolean hasDynamicDims(String clientId) {
		JSONArray dims = report(clientId).define.optJSONArray("dynamicDims");
		return dims != null && dims.length() > 0;
	}

	public String getDataLimitGroupExp(String clientId) {
		return report(clientId).define.optString("dataLimitGroupExp", null);
	}

	public Map<String, Object> getReportProperty(String clientId) {
		Report report = report(clientId);
		Map<String, Object> property = new LinkedHashMap<String, Object>();
		property.put("id", report.element.getId());
		property.put("name", report.element.getName());
		property.put("alias", report.element.getAlias());
		property.put("desc", report.element.getDesc());
		property.put("type", report.element.getType());
		property.put("readOnly", isReadOnly(clientId));
		return property;
	}

	public List<SimpleReportBean> getSimpleReportBeanList(String clientId) {
		return report(clientId).beans;
	}

	/** The template cells that show a parameter: cell id, parameter id and the panel that holds it. */
	public List<Map<String, String>> getComplexReportParamLayoutCells(String clientId) {
		Report report = report(clientId);
		List<Map<String, String>> layout = new ArrayList<Map<String, String>>();
		JSONArray cells = report.define.optJSONArray("cells");
		for (int i = 0; cells != null && i < cells.length(); i++) {
			JSONObject cell = cells.getJSONObject(i);
			IParameterPanel panel = cell.has("param") ? panelOf(report, cell.getString("param")) : null;
			if (panel != null) {
				Map<String, String> item = new LinkedHashMap<String, String>();
				item.put("id", cell.getString("id"));
				item.put("paramId", cell.getString("param"));
				item.put("parameterPanelId", panel.getClientId());
				layout.add(item);
			}
		}
		return layout;
	}

	public List<Map<String, String>> getMetricReportParamLayoutCells(String clientId) {
		return getComplexReportParamLayoutCells(clientId);
	}

	/** A metric report's parameters: id and name. */
	public List<Param> getCurrentParams(String clientId) {
		List<Param> params = new ArrayList<Param>();
		for (IParameterPanel panel : report(clientId).panels())
			for (IParameter p : panel.getParams().values()) {
				Param param = new Param();
				param.setId(p.getId());
				param.setName(p.getName());
				params.add(param);
			}
		return params;
	}

	public String getParamPanelClientId(String clientId) {
		return report(clientId).panel.getClientId();
	}

	private IParameterPanel needPanel(String clientId, String paramId) {
		IParameterPanel panel = panelOf(report(clientId), paramId);
		if (panel == null)
			throw new IllegalArgumentException("No parameter " + paramId + " in " + clientId);
		return panel;
	}

	public IParameter getOutputParameter(String clientId, String paramId) {
		return needPanel(clientId, paramId).getParams().get(paramId);
	}

	/** {value, display value}. */
	public List<String> getParamDefaultValue(String paramId, String clientId) {
		return ParameterPanelService.getInstance().getParamDefaultValue(needPanel(clientId, paramId).getClientId(), paramId);
	}

	/** The time types the report may turn to: the values the Interval parameter offers. */
	public List<String> getExtendTimeTypeList(String clientId) {
		List<String> types = new ArrayList<String>();
		IParameter interval = report(clientId).paramsByName().get("Interval");
		if (interval != null)
			for (List<String> v : ParameterPanelService.getInstance().getParamStandbyValue(needPanel(clientId, interval.getId()).getClientId(),
					interval.getId()))
				types.add(v.get(0));
		return types;
	}
}
