/*
 * Drives the CompositeService calls for metric, complex, OLAP, insight and combined-query reports
 * through the launcher and checks the batches they answer: the method names in order, their
 * parameters and their results. Before each test TestSupport.start gives a framework and admin
 * logs in; each test then inserts report nodes whose definitions are JSON in c_extended. Helpers
 * turn single quotes into double ones so JSON fits in Java strings, parse answers of any JSON kind
 * and pick invokers out of a batch by method name.
 */
package quararix.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import quararix.framework.Framework;

/** The composite calls of metric and complex reports, OLAP, insight and combined queries, through the launcher. */
public class ReportEngineCallsTest {
	private Framework framework;

	@Before
	public void start() {
		framework = TestSupport.start();
		// Each test starts logged in as admin.
		call("UserService.login ['admin','admin']");
	}

	/** Runs a line (single quotes stand for double ones) and gives its JSON answer. */
	private Object call(String line) {
		// Every single quote becomes a double quote, so no value written through this helper can
		// hold a single quote.
		String out = framework.call(line.replace('\'', '"'));
		// An error answer is text starting with error:, and the check shows it when it fails.
		assertFalse(out, out.startsWith("error:"));
		// Wrapping the answer in an array lets one parser take an object, array, string or number:
		// an answer of 3 gives the Integer 3.
		return new JSONArray("[" + out + "]").get(0);
	}

	private JSONArray invokers(String line) {
		return (JSONArray) call(line);
	}

	private static void node(String id, String type, String extended) {
		// The id doubles as name and alias; the node sits under DEFAULT_TREENODE at order 0, with
		// the definition's single quotes turned into double ones.
		TestSupport.sql("insert into t_restree (c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_extended) values ('" + id
				+ "', '" + id + "', '" + id + "', 'DEFAULT_TREENODE', '" + type + "', 0, '" + extended.replace('\'', '"') + "')");
	}

	private static List<String> methods(JSONArray invokers) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < invokers.length(); i++)
			names.add(invokers.getJSONObject(i).getString("methodName"));
		return names;
	}

	/** The first invoker of the method, from the end when last is true. */
	private static JSONObject find(JSONArray invokers, String method, boolean last) {
		for (int i = 0; i < invokers.length(); i++) {
			// With last true the index runs from the end, so i of 0 reads the last invoker.
			JSONObject inv = invokers.getJSONObject(last ? invokers.length() - 1 - i : i);
			if (inv.getString("methodName").equals(method))
				return inv;
		}
		return null;
	}

	/** The value the last setParamValue of the batch gave the parameter. */
	private static String lastSet(JSONArray invokers, String paramId) {
		// Walking back from the end finds the latest setParamValue for the parameter, whose second
		// parameter is the parameter id and third the value set.
		for (int i = invokers.length() - 1; i >= 0; i--) {
			JSONObject inv = invokers.getJSONObject(i);
			if (inv.getString("methodName").equals("setParamValue") && inv.getJSONArray("params").getString(1).equals(paramId))
				return inv.getJSONArray("params").getString(2);
		}
		return null;
	}

	/**
	 * Three parameters, org, t and iv, with standby values MONTH and QUARTER for iv; cell A1
	 * refers to two of them by name, B2 binds t and A120 is empty.
	 */
	private static final String METRIC = "{'params': [{'id': 'org', 'name': 'Organization', 'defaultValue': 'G1'},"
			+ " {'id': 't', 'name': 'Time', 'defaultValue': '2024-05-17'},"
			+ " {'id': 'iv', 'name': 'Interval', 'defaultValue': 'QUARTER', 'standbyValues': [['MONTH'], ['QUARTER']]}],"
			+ " 'cells': [{'id': 'A1', 'text': '${Organization} by ${Interval}'}, {'id': 'B2', 'param': 't'}, {'id': 'A120'}]}";

	@Test
	public void openBizReportChecksTheTemplateOfMetricReportsOnly() {
		node("M1", "METRIC_REPORT", METRIC);
		node("M2", "METRIC_REPORT", "{'cells': [{'id': 'A1', 'text': '${Nobody}'}]}");
		node("X1", "COMPLEX_REPORT", "{}");
		JSONArray metric = invokers("CompositeService.openBizReport ['M1']");
		// A metric report gets four calls, the third validating its template; a complex report
		// gets only the first two.
		assertEquals("[isCatalogElementAccessible, openReport, isTemplateValidate, getSystemConfig]", methods(metric).toString());
		assertTrue(metric.getJSONObject(2).getBoolean("result"));
		// M2's template names a parameter it does not define, so validation fails.
		assertFalse(invokers("CompositeService.openBizReport ['M2']").getJSONObject(2).getBoolean("result"));
		assertEquals("[isCatalogElementAccessible, openReport]", methods(invokers("CompositeService.openBizReport ['X1']")).toString());
		// openReport answers the client id, and the pool info lists the opened report under it.
		String clientId = metric.getJSONObject(1).getString("result");
		assertTrue(call("CompositeService.getPoolsInfo []").toString().contains(clientId));

		// Child group G2 under G1 and the CAN_FORCE_ARCHIVE setting are added before the report's
		// opening calls.
		TestSupport.sql("insert into t_group (c_groupid, c_parentid) values ('G2', 'G1')",
				"insert into t_sysconfig values ('CAN_FORCE_ARCHIVE', 'true', null)");
		JSONArray opened = invokers("CompositeService.afterBizReportOpened ['" + clientId + "']");
		// Defaults fill the template: ${Organization} becomes G1 and ${Interval} becomes QUARTER.
		assertEquals("G1 by QUARTER", opened.getJSONObject(0).getJSONObject("result").getJSONArray("cells").getJSONObject(0).get("text"));
		assertEquals(3, opened.getJSONObject(1).getInt("result"));
		// The third call answers no result.
		assertFalse(opened.getJSONObject(2).has("result"));
		assertEquals("true", opened.getJSONObject(3).get("result"));
		assertTrue(opened.getJSONObject(4).getBoolean("result"));
	}

	@Test
	public void showMetricParameterPanelTurnsTheDefaultTimeToTheDefaultInterval() {
		node("M3", "METRIC_REPORT", METRIC);
		TestSupport.sql("insert into t_group (c_groupid, c_parentid) values ('G3', 'G1')");
		String clientId = invokers("CompositeService.openBizReport ['M3']").getJSONObject(1).getString("result");
		JSONArray panel = invokers("CompositeService.showMetricParameterPanel ['" + clientId + "']");
		JSONObject byCode = find(panel, "isHaveSubDepartmentsByCode", false);
		// isHaveSubDepartmentsByCode gets org's default G1 and answers true because G3 lies under
		// G1.
		assertEquals("[\"G1\"]", byCode.getJSONArray("params").toString());
		assertTrue(byCode.getBoolean("result"));
		JSONObject date = find(panel, "getDateByIntervalAndOldDate", false);
		assertEquals("[\"QUARTER\",\"2024-05-17\"]", date.getJSONArray("params").toString());
		// The default interval QUARTER turns 2024-05-17 into the start of its quarter, 2024-04-01;
		// WEEK gives Monday 2024-05-13 and YEAR gives 2024-01-01.
		assertEquals("2024-04-01", date.get("result"));
		// The last call lists iv's standby values.
		assertEquals("[\"MONTH\",\"QUARTER\"]", panel.getJSONObject(panel.length() - 1).getJSONArray("result").toString());
		assertEquals("2024-05-13", call("FreeQueryManageReportService.getDateByIntervalAndOldDate ['WEEK', '2024-05-17']"));
		assertEquals("2024-01-01", call("FreeQueryManageReportService.getDateByIntervalAndOldDate ['YEAR', '2024-05-17']"));
		// HOUR is not an interval this call accepts.
		assertTrue(framework.call("FreeQueryManageReportService.getDateByIntervalAndOldDate [\"HOUR\", \"2024-05-17\"]").startsWith("error:"));

		// a report without parameters shows its empty panel
		node("M4", "METRIC_REPORT", "{'cells': [{'id': 'A1', 'text': 'total'}, {'id': 'A2'}]}");
		String plain = invokers("CompositeService.openBizReport ['M4']").getJSONObject(1).getString("result");
		JSONArray empty = invokers("CompositeService.showMetricParameterPanel ['" + plain + "']");
		// With no parameters the panel still runs its six calls, the first answering an empty
		// list.
		assertEquals("[getCurrentParams, getMetricReportParamLayoutCells, isHaveSubDepartments, getParamPanelClientId,"
				+ " getDateByIntervalAndOldDate, getExtendTimeTypeList]", methods(empty).toString());
		assertEquals(0, empty.getJSONObject(0).getJSONArray("result").length());
	}

	@Test
	public void openComplexReportSetsDefaultsUnlessTheReportIsReadOnly() {
		// t_nums holds 1, 2 and 3 for the two reports' SQL.
		TestSupport.sql("create table t_nums (n int)", "insert into t_nums values (1), (2), (3)");
		// s1 lists n from a upward and makes b depend on a; s2 lists n below c; cell A1 shows b.
		// C1 and C2 share this and differ only by readOnly.
		String reports = "'reports': [{'id': 's1', 'sql': 'select n from t_nums where n >= ? order by n', 'sqlParams': ['a'],"
				+ " 'params': [{'id': 'a', 'defaultValue': '1'}, {'id': 'b', 'defaultValue': '2', 'dependsOn': ['a']}]},"
				+ " {'id': 's2', 'sql': 'select n from t_nums where n < ? order by n', 'sqlParams': ['c'],"
				+ " 'params': [{'id': 'c', 'defaultValue': '2'}]}], 'cells': [{'id': 'A1', 'param': 'b'}]}";
		node("C1", "COMPLEX_REPORT", "{'readOnly': true, " + reports);
		node("C2", "COMPLEX_REPORT", "{" + reports);
		for (String id : new String[] { "C1", "C2" }) {
			String clientId = invokers("CompositeService.openBizReport ['" + id + "']").getJSONObject(1).getString("result");
			JSONArray opened = invokers("CompositeService.openComplexReport ['" + clientId + "']");
			List<String> names = methods(opened);
			// Read-only C1 gets no setParamValue call; C2 has it as its fourth call.
			assertEquals(id.equals("C1") ? -1 : 3, names.indexOf("setParamValue"));
			// b, which depends on a, is the one related output parameter.
			assertEquals("[\"b\"]", find(opened, "getRelatedOutputParameterIdList", false).getJSONArray("result").toString());
			assertEquals("b", opened.getJSONObject(0).getJSONArray("result").getJSONObject(0).get("paramId"));
			assertEquals(id, find(opened, "getReportId", false).get("result"));
		}

		// the client sets the parameters of each simple report under the client id its bean gives
		String clientId = invokers("CompositeService.openBizReport ['C2']").getJSONObject(1).getString("result");
		// Each simple report bean carries its own client id, which addresses its parameters.
		JSONArray beans = find(invokers("CompositeService.openComplexReport ['" + clientId + "']"), "getSimpleReportBeanList", false)
				.getJSONArray("result");
		String s1 = beans.getJSONObject(0).getString("clientId"), s2 = beans.getJSONObject(1).getString("clientId");
		invokers("CompositeService.complexReportSetParams [[{'clientId': '" + s1 + "', 'id': 'a', 'value': '3'},"
				+ " {'clientId': '" + s2 + "', 'id': 'c', 'value': '3'}]]");
		// a of 3 leaves n >= 3, giving [[3]]; c of 3 leaves n < 3, giving [[1],[2]].
		assertEquals("[[3]]", rows(s1));
		assertEquals("[[1],[2]]", rows(s2));
		JSONArray related = invokers("CompositeService.complexReportSetParamsByParamPanel [[{'clientId': '" + s1 + "', 'id': 'a', 'value': '2'}]]");
		// Setting a through the parameter panel answers the parameters related to it, here b, and
		// a of 2 gives [[2],[3]].
		assertEquals("[\"b\"]", related.getJSONObject(0).getJSONArray("result").toString());
		assertEquals("[[2],[3]]", rows(s1));
	}

	private String rows(String reportClientId) {
		// getReportData answers an object whose rows are compared as JSON text.
		return ((JSONObject) call("ClientReportService.getReportData ['" + reportClientId + "', 0]")).getJSONArray("rows").toString();
	}

	@Test
	public void olapReportsSumTheirCubeByRowsWithinTheParameters() {
		// Four facts; with Year at 2023, the 2022 sale of 100 drops out.
		node("CUBE1", "CUBE", "{'facts': [{'City': 'E1', 'Year': '2023', 'Sales': 10}, {'City': 'E2', 'Year': '2023', 'Sales': 5},"
				+ " {'City': 'W1', 'Year': '2023', 'Sales': 7}, {'City': 'W1', 'Year': '2022', 'Sales': 100}]}");
		// O1 puts City on rows with Sales, and defines East over E1 and E2 plus a custom member Q
		// on a Quarter dimension.
		node("O1", "OLAP_REPORT", "{'cube': 'CUBE1', 'rows': ['City'], 'measures': ['Sales'],"
				+ " 'params': [{'id': 'y', 'name': 'Year', 'defaultValue': '2023'}],"
				+ " 'customMembers': [{'name': 'East', 'dimension': 'City', 'members': ['E1', 'E2']}, {'name': 'Q', 'dimension': 'Quarter'}]}");
		node("O2", "OLAP_REPORT", "{'cube': 'NONE'}");
		JSONArray opened = invokers("CompositeService.openOlapReportInPage ['O1', 'P1']");
		assertEquals("[openOlapReportInPage, getCatalogElementPath, getCatalogElementById, getChildElements, getOutputParamemters,"
				+ " getUsedCustomMembers, getOutputParamemtersAndLayout]", methods(opened).toString());
		JSONObject bean = opened.getJSONObject(0).getJSONObject("result");
		assertEquals("CUBE1", bean.get("cubeId"));
		assertEquals("P1", bean.get("pageId"));
		assertEquals("O1", opened.getJSONObject(1).getJSONArray("result").getJSONObject(1).get("id"));
		// Only one of the two custom members comes back as used.
		assertEquals(1, opened.getJSONObject(5).getJSONArray("result").length());
		JSONArray refreshed = invokers("CompositeService.refreshOlapReport ['" + bean.get("clientId") + "']");
		// For 2023, East sums E1 and E2 to 10 + 5 = 15, and W1 keeps its 7.
		assertEquals("[[\"East\",15],[\"W1\",7]]", refreshed.getJSONObject(0).getJSONObject("result").getJSONArray("rows").toString());
		assertEquals("{\"Year\":\"2023\"}", refreshed.getJSONObject(2).getJSONObject("result").getJSONObject("filters").toString());
		// O2 names a cube that does not exist, so opening it fails.
		assertTrue(framework.call("CompositeService.openOlapReport [\"O2\"]").startsWith("error:"));
	}

	@Test
	public void openInsightReportKeepsTheRowsOfItsParameters() {
		node("I1", "INSIGHT", "{'fields': ['Region', 'Sales'], 'rows': [['East', 1], ['West', 2]],"
				+ " 'params': [{'id': 'r', 'name': 'Region', 'defaultValue': 'West'}], 'refreshTime': 30}");
		JSONArray opened = invokers("CompositeService.openInsightReport ['I1', null]");
		assertEquals("[openQuery, getCatalogElementPath, getMacroModulesByResId, getMacroModulesByResId, getInsightRefreshTimeByReportId]",
				methods(opened).toString());
		// Region's default West keeps only the West row, and the refresh time comes from
		// refreshTime.
		assertEquals("[[\"West\",2]]", opened.getJSONObject(0).getJSONObject("result").getJSONArray("rows").toString());
		assertEquals(30, opened.getJSONObject(4).getInt("result"));
	}

	/**
	 * Four parameters with pd depending on pa; conditions c1 to c3 bind fields FA, FB and FC to
	 * pa, pb and pc with values sa, sb and sc.
	 */
	private static final String COMBINED = "{'bizViewId': 'BV1', 'params': [{'id': 'pa', 'name': 'A', 'defaultValue': 'da'},"
			+ " {'id': 'pd', 'name': 'D', 'defaultValue': 'dd', 'dependsOn': ['pa']}, {'id': 'pb', 'name': 'B', 'defaultValue': 'db'},"
			+ " {'id': 'pc', 'name': 'C', 'defaultValue': 'dc'}], 'conditions': [{'id': 'c1', 'field': 'FA', 'param': 'pa', 'value': 'sa'},"
			+ " {'id': 'c2', 'field': 'FB', 'param': 'pb', 'value': 'sb'}, {'id': 'c3', 'field': 'FC', 'param': 'pc', 'value': 'sc'}]";

	/** Opens the combined query as openCombinedQuery's first call does: {client id, business view, parameter panel}. */
	private JSONArray openQuery(String id) {
		// Goes straight to CombinedQueryService without the error check of call.
		return new JSONArray(framework.call("CombinedQueryService.openCombinedQuery [\"" + id + "\", null]"));
	}

	@Test
	public void openCombinedQueryOpensItsSimpleReportOnItsBusinessView() {
		node("Q0", "COMBINED_QUERY", COMBINED + ", 'report': {'fields': ['FX', 'FA'], 'params': [{'id': 'u', 'defaultValue': 'admin'}]}}");
		JSONArray opened = invokers("CompositeService.openCombinedQuery ['Q0', null]");
		assertEquals("[getSystemConfigs, openCombinedQuery, getCatalogElementPath, createSimpleReport, initFromBizViewEx,"
				+ " setSimpleReportClientId]", methods(opened).toString());
		// The simple report is created on the query's business view BV1.
		assertEquals("BV1", opened.getJSONObject(3).getJSONObject("result").getJSONObject("reportBean").get("businessViewId"));
		// initFromBizViewEx keeps the report's FX and FA and appends the condition fields FB and
		// FC that are not already there.
		assertEquals("[\"FX\",\"FA\",\"FB\",\"FC\"]", opened.getJSONObject(4).getJSONObject("result").getJSONArray("fields").toString());
	}

	@Test
	public void initCombinedNewCondiitionPanelAppliesOnlyADefinedExpression() {
		node("Q1", "COMBINED_QUERY", COMBINED + ", 'expression': 'c1 and (c2 or not c3)'}");
		node("Q2", "COMBINED_QUERY", COMBINED + "}");
		JSONArray joined = invokers("CompositeService.initCombinedNewCondiitionPanel ['" + openQuery("Q1").getString(0) + "']");
		// A defined expression adds updateCondtion and getExpressionDefine after
		// initConditionPanel; without one, only the first runs.
		assertEquals("[initConditionPanel, updateCondtion, getExpressionDefine]", methods(joined).toString());
		assertEquals("c1 and (c2 or not c3)", joined.getJSONObject(2).get("result"));
		// Condition c2 shows its defined value sb.
		assertEquals("sb", joined.getJSONObject(0).getJSONArray("result").getJSONArray(1).getJSONObject(1).get("value"));
		JSONArray plain = invokers("CompositeService.initCombinedNewCondiitionPanel ['" + openQuery("Q2").getString(0) + "']");
		assertEquals("[initConditionPanel]", methods(plain).toString());
		String panel = plain.getJSONObject(0).getJSONArray("result").getString(0);
		// c9 is not a condition of the panel, so updating with it fails.
		assertTrue(framework.call("ConditionPanelService.updateCondtion [\"" + panel + "\", \"c1 or c9\"]").startsWith("error:"));
	}

	@Test
	public void syncConditionPanelParamsAppliesDefaultsOnlyOnTheFirstSync() {
		node("Q3", "COMBINED_QUERY", COMBINED + "}");
		JSONArray query = openQuery("Q3");
		String clientId = query.getString(0), paramPanel = query.getString(2);
		String condPanel = invokers("CompositeService.initCombinedNewCondiitionPanel ['" + clientId + "']").getJSONObject(0)
				.getJSONArray("result").getString(0);
		// %s takes the first-sync flag; the last argument is JSON text naming x.A in
		// applyDefaultValueParams and x.y.B in noApplyDefaultValueParams.
		String sync = "CompositeService.syncConditionPanelParams ['" + clientId + "', %s, '" + paramPanel + "', '" + condPanel
				+ "', '{\\'applyDefaultValueParams\\': [\\'x.A\\'], \\'noApplyDefaultValueParams\\': [\\'x.y.B\\']}']";
		TestSupport.sql("insert into t_sysconfig values ('PARAMETER_DEFAULT', 'false', null)");
		JSONArray first = invokers(String.format(sync, "true"));
		// With PARAMETER_DEFAULT false on the first sync, A takes its default da, B its condition
		// value sb, C its condition value sc, and the dependent pd its default dd.
		assertEquals("da sb sc dd", lastSet(first, "pa") + " " + lastSet(first, "pb") + " " + lastSet(first, "pc") + " " + lastSet(first, "pd"));
		// The batch ends with getParamLayout, which answers the dependent parameter pd.
		assertEquals("[getParamLayout]", methods(new JSONArray().put(first.get(first.length() - 1))).toString());
		assertEquals("[\"pd\"]", first.getJSONObject(first.length() - 1).getJSONArray("result").toString());
		TestSupport.sql("delete from t_sysconfig where c_key='PARAMETER_DEFAULT'");
		JSONArray again = invokers(String.format(sync, "true"));
		// Without the PARAMETER_DEFAULT row, C takes its default dc instead of sc.
		assertEquals("da sb dc", lastSet(again, "pa") + " " + lastSet(again, "pb") + " " + lastSet(again, "pc"));
		call("ParameterPanelService.setParamValue ['" + condPanel + "', 'pa', 'ua', 'ua']");
		JSONArray later = invokers(String.format(sync, "false"));
		// On a later sync the value ua the user set on the condition panel stays, while B and C
		// keep their values.
		assertEquals("ua sb dc", lastSet(later, "pa") + " " + lastSet(later, "pb") + " " + lastSet(later, "pc"));
	}
}
