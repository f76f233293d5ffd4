/*
 * Stand-in for the platform's quararix.freequery.client.simplereport.ClientReportService: the simple report
 * engine's service. A report is built from its definition (the c_extended JSON of its SIMPLE_REPORT node,
 * keys in the README), kept in the session under a new client id; its data is its "sql" run on its
 * "dataSource" with the values of the parameters "sqlParams" names, paged by its rows per page.
 */
package quararix.freequery.client.simplereport;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.QuararixException;
import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.catalogtree.PurviewType;
import quararix.catalogtree.ResourcePermissionBO;
import quararix.connectionpool.ConnectionPool;
import quararix.decisionpanel.portal.DPPortalService;
import quararix.freequery.metadata.BusinessViewBO;
import quararix.freequery.querydata.store.DBSQLResultStore;
import quararix.freequery.report.ReportParameterBO;
import quararix.freequery.report.SimpleReportBO;
import quararix.param.IParameter;
import quararix.param.IParameterPanel;
import quararix.param.ParameterPanelService;
import quararix.pool.BusinessViewBOPool;
import quararix.pool.DBSQLResultStorePool;
import quararix.state.StateModule;
import quararix.user.IUser;
import quararix.usermanager.GroupBO;
import quararix.usermanager.UserManagerModule;
import quararix.util.CatalogElementType;
import quararix.util.CommonErrorCode;
import quararix.util.UUIDGenerator;

public class ClientReportService {
	private static final ClientReportService instance = new ClientReportService();

	public static ClientReportService getInstance() {
		return instance;
	}

	/**
	 * The definition of a node of the type that the current user may refer to; its "name" is the node's
	 * alias when it has none. A missing node or a refused one is a QuararixException.
	 */
	public static JSONObject loadDefine(String id, CatalogElementType type) {
		CatalogElement element = CatalogTreeModule.getInstance().getCatalogElementById(id);
		if (element == null || !type.name().equalsIgnoreCase(element.getType()))
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR).setDetail("No " + type + " " + id);
		if (!ResourcePermissionBO.getInstance().isAccessible(id, PurviewType.REF))
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR).setDetail("No permission on " + id);
		JSONObject define = new JSONObject(element.getExtended() == null ? "{}" : element.getExtended());
		if (!define.has("name"))
			define.put("name", element.getAlias());
		return define;
	}

	/** The value of a function of the current user, or the name of the opened resource. */
	public static String functionValue(String function, String resourceName) {
		IUser user = StateModule.getInstance().getCurrentUser();
		if ("CurrentReportName()".equals(function))
			return resourceName;
		if (user == null)
			throw new IllegalStateException("Nobody is logged in");
		if ("CurrentUserID()".equals(function))
			return user.getId();
		if ("CurrentUserName()".equals(function))
			return user.getName();
		if ("CurrentUserAlias()".equals(function))
			return user.getAlias();
		if ("CurrentUserGroupName()".equals(function)) {
			List<GroupBO> groups = UserManagerModule.getInstance().getAllDepartmentsOfUser(user.getId());
			return groups.isEmpty() ? "" : groups.get(0).getName();
		}
		throw new IllegalArgumentException("Unknown function " + function);
	}

	/** Opens the SIMPLE_REPORT node: {its view, the HTML of its first page}. */
	public Object[] openReportHTML(String reportId) {
		ClientReportView view = openReport(reportId, loadDefine(reportId, CatalogElementType.SIMPLE_REPORT));
		Map<String, Object> data = getReportData(view.getClientId(), 0);
		StringBuilder html = new StringBuilder("<table><tr>");
		for (Object column : (List<?>) data.get("columns"))
			html.append("<th>").append(escape(column)).append("</th>");
		html.append("</tr>");
		for (Object row : (List<?>) data.get("rows")) {
			html.append("<tr>");
			for (Object cell : (List<?>) row)
				html.append("<td>").append(escape(cell)).append("</td>");
			html.append("</tr>");
		}
		return new Object[] { view, html.append("</table>").toString() };
	}

	private static String escape(Object value) {
		return String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Opens a simple report from its definition: a parameter panel of its "params", its business view
	 * in the pool; the page being opened takes it when it holds the report.
	 */
	public ClientReportView openReport(String reportId, JSONObject define) {
		IParameterPanel panel = ParameterPanelService.getInstance().createParameterPanel(define.optJSONArray("params"));
		String clientId = UUIDGenerator.generate();
		StateModule.getInstance().setSessionAttribute(clientId, new SimpleReportBO(reportId, define, panel));
		String viewId = define.optString("businessViewId", null);
		if (viewId != null) {
			BusinessViewBO view = BusinessViewBOPool.getInstance().get(viewId);
			BusinessViewBOPool.getInstance().put(viewId, view != null ? view : new BusinessViewBO());
		}
		DPPortalService.getInstance().addDashlet(reportId, clientId, panel.getClientId());
		return new ClientReportView(clientId, panel.getClientId(), getReportBean(clientId));
	}

	public Object getReportObject(String clientId) {
		return StateModule.getInstance().getSessionAttribute(clientId);
	}

	private SimpleReportBO report(String clientId) {
		Object report = clientId == null ? null : getReportObject(clientId);
		if (!(report instanceof SimpleReportBO))
			throw new IllegalArgumentException("No simple report " + clientId);
		return (SimpleReportBO) report;
	}

	public ClientReportBean getReportBean(String clientId) {
		SimpleReportBO report = report(clientId);
		ArrayList<ReportParameterBO> params = new ArrayList<ReportParameterBO>();
		for (IParameter param : report.getParameterPanel().getParams().values())
			params.add((ReportParameterBO) param);
		JSONObject config = report.getDefine().optJSONObject("clientConfig");
		return new ClientReportBean(report.getId(), report.getDefine().optString("businessViewId", null),
				config == null ? null : config.toString(), params);
	}

	/** The definition's "fields" when the business view is the report's, else none. */
	public List<Object> getAvailableFieldList(String clientId, String bizViewId) {
		JSONObject define = report(clientId).getDefine();
		JSONArray fields = define.optJSONArray("fields");
		if (fields == null || bizViewId == null || !bizViewId.equals(define.optString("businessViewId", null)))
			return new ArrayList<Object>();
		return fields.toList();
	}

	public String getFunctionValue(String clientId, String function) {
		return functionValue(function, report(clientId).getName());
	}

	public List<Object> getJumpRules(String clientId) {
		JSONArray rules = report(clientId).getDefine().optJSONArray("jumpRules");
		return rules == null ? new ArrayList<Object>() : rules.toList();
	}

	public void setParamValue(String clientId, String paramId, String value, String displayValue) {
		ParameterPanelService.getInstance().setParamValue(report(clientId).getParameterPanel().getClientId(), paramId, value,
				displayValue);
	}

	/** Sets the value as the parameter panel does: the parameters that follow it go back to their defaults; gives their ids. */
	public List<String> setParamValueByParamPanel(String clientId, String paramId, String value, String displayValue) {
		ParameterPanelService service = ParameterPanelService.getInstance();
		String panelId = report(clientId).getParameterPanel().getClientId();
		service.setParamValue(panelId, paramId, value, displayValue);
		List<String> ids = service.getIterationRelatedOutputParameterIdList(panelId, paramId);
		for (String id : ids) {
			List<String> defaults = service.getParamDefaultValue(panelId, id);
			service.setParamValue(panelId, id, defaults.get(0), defaults.get(1));
		}
		return ids;
	}

	/** Every parameter of the report back to its default; the values set, by parameter id. */
	public Map<String, List<String>> setAndGetDefaultParamValuesWithFuture(String clientId) {
		return ParameterPanelService.getInstance().setDefaultValues(report(clientId).getParameterPanel().getClientId());
	}

	public void setRowsPerPage(String clientId, int rowsPerPage) {
		report(clientId).setRowsPerPage(rowsPerPage);
	}

	/** Refuses to run a report of the catalog that the current user may not refer to. */
	public void beforeExecute(String reportId) {
		if (CatalogTreeModule.getInstance().getCatalogElementById(reportId) != null
				&& !ResourcePermissionBO.getInstance().isAccessible(reportId, PurviewType.REF))
			throw new QuararixException(CommonErrorCode.UNKOWN_ERROR).setDetail("No permission on " + reportId);
	}

	/** One page (from 0) of the report's data: {"page", "columns", "rows"}; every row when the report has no rows per page. */
	public Map<String, Object> getReportData(String clientId, int page) {
		SimpleReportBO report = report(clientId);
		List<List<Object>> rows = new ArrayList<List<Object>>();
		List<String> columns = execute(report, rows);
		int size = report.getRowsPerPage() > 0 ? report.getRowsPerPage() : Math.max(rows.size(), 1);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("page", page);
		data.put("columns", columns);
		data.put("rows", new ArrayList<List<Object>>(
				rows.subList(Math.min(page * size, rows.size()), Math.min((page + 1) * size, rows.size()))));
		return data;
	}

	/** The number of rows of the report's query (a simple report has one, index 0). */
	public int getTotalRowsCount(String clientId, int queryIndex) {
		List<List<Object>> rows = new ArrayList<List<Object>>();
		execute(report(clientId), rows);
		return rows.size();
	}

	/** Runs the report's query into rows and gives its column labels; its result store is kept in the pool under the query. */
	private List<String> execute(SimpleReportBO report, List<List<Object>> rows) {
		JSONObject define = report.getDefine();
		List<String> columns = new ArrayList<String>();
		String sql = define.optString("sql", null);
		if (sql == null)
			return columns;
		List<String> values = new ArrayList<String>();
		JSONArray bound = define.optJSONArray("sqlParams");
		for (int i = 0; bound != null && i < bound.length(); i++) {
			IParameter param = report.getParameterPanel().getParams().get(bound.getString(i));
			if (param == null)
				throw new IllegalArgumentException("No parameter " + bound.getString(i) + " in report " + report.getId());
			values.add(param.getValue());
		}
		try {
			Connection conn = ConnectionPool.getInstance().getConnection(define.optString("dataSource", ConnectionPool.REPOSITORY));
			try {
				PreparedStatement prep = conn.prepareStatement(sql);
				for (int i = 0; i < values.size(); i++)
					prep.setString(i + 1, values.get(i));
				ResultSet rs = prep.executeQuery();
				for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++)
					columns.add(rs.getMetaData().getColumnLabel(i));
				while (rs.next()) {
					List<Object> row = new ArrayList<Object>();
					for (int i = 1; i <= columns.size(); i++)
						row.add(rs.getObject(i));
					rows.add(row);
				}
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e).setDetail(report.getId());
		}
		String key = sql + " " + values;
		DBSQLResultStore store = DBSQLResultStorePool.getInstance().get(key);
		DBSQLResultStorePool.getInstance().put(key, store != null ? store : new DBSQLResultStore());
		return columns;
	}
}
