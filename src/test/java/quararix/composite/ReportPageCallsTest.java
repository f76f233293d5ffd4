/*
 * Drives the framework's composite calls with text lines of the form "Service.method [json
 * params]" and checks the JSON array of invoker records (methodName, params, result) that each
 * call returns. setUp seeds a sales table, a user bob and five catalog rows whose extended
 * definitions are the JSON constants below. The helpers parse a reply, pick invokers by method
 * name, and read a parameter's current value from a report bean. Each test logs in before opening
 * anything, because which invokers run and what they return depends on the logged-in user.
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
import quararix.pool.BusinessViewBOPool;
import quararix.pool.DBSQLResultStorePool;

/** The composite calls of simple reports, parameters, dashboards and pages, on definitions made by SQL. */
public class ReportPageCallsTest {
	/**
	 * The SQL binds only region, so city never filters rows. rowsPerPage 2 means the three North
	 * rows N1, N2 and N3 put only N1 and N2 on the first page. city depends on region and is
	 * listed in noApplyDefaultValueParams, so a refresh with defaults leaves it alone. When the
	 * report is opened on its own, the tests expect only m1 back from getMacroModules; m2 shows up
	 * when the page opens.
	 */
	private static final String REPORT = "{'businessViewId':'BV1','rowsPerPage':2,'sqlParams':['region'],"
			+ "'sql':'select city, amount from t_sales where region=? order by city',"
			+ "'params':[{'id':'region','defaultValue':'N','defaultDisplayValue':'North','standbyValues':[['N','North'],['S','South']]},"
			+ "{'id':'city','defaultValue':'N1','dependsOn':['region']},{'id':'top','defaultValue':'3'}],"
			+ "'clientConfig':{'paramSetting':{'noApplyDefaultValueParams':['city']}},'jumpRules':[{'field':'city'}],"
			+ "'macros':[{'event':'onRenderTable','module':'simpleReport','name':'m1','code':'x'},{'event':'onRender','name':'m2'}]}";
	/**
	 * The dashboard's one parameter has id area but name region; the page links dashlet parameters
	 * by that name.
	 */
	private static final String DASHBOARD = "{'params':[{'id':'area','name':'region','defaultValue':'N','defaultDisplayValue':'North','standbyValues':[['N','North']]}]}";
	/**
	 * Rows are grouped by city with amount as the measure. The parameter r, named region, is what
	 * filters the cube facts when the page carries a region value.
	 */
	private static final String OLAP = "{'cube':'CUBE','rows':['city'],'measures':['amount'],'params':[{'id':'r','name':'region','defaultValue':'N'}]}";
	/**
	 * There is one fact per region, so filtering on S leaves exactly [S1,40], as the page test
	 * expects.
	 */
	private static final String CUBE = "{'facts':[{'region':'N','city':'N1','amount':10},{'region':'S','city':'S1','amount':40}]}";
	/**
	 * The dashlet order SR, DB, OL matches dashletClients, where index 0 is the report and 2 the
	 * OLAP view. The public page parameter g1 and each dashlet's public parameter share the name
	 * region, so one page value reaches all three dashlets.
	 */
	private static final String PAGE = "{'resources':['SR','DB','OL'],'params':[{'id':'g1','name':'region','public':true,'defaultValue':'N'}],"
			+ "'dashletParams':[{'dashletId':'SR','id':'region','name':'region','public':true},"
			+ "{'dashletId':'DB','id':'area','name':'region','public':true},{'dashletId':'OL','id':'r','name':'region','public':true}]}";
	/**
	 * A fresh framework is started by setUp before each test.
	 */
	private Framework framework;

	@Before
	public void setUp() {
		framework = TestSupport.start();
		// Only t_sales is created here; the inserts into t_user and t_restree rely on those tables
		// existing once start returns. The constants hold no double quotes, so replacing single
		// quotes with double quotes turns them into JSON without breaking the SQL string literals.
		TestSupport.sql("create table t_sales (region varchar(8), city varchar(8), amount int)",
				"insert into t_sales values ('N','N1',10),('N','N2',20),('N','N3',30),('S','S1',40)",
				"insert into t_user values ('BOB','bob','Bob','pw')",
				"insert into t_restree (c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_extended) values "
						+ "('SR','SR','Sales','DEFAULT_TREENODE','SIMPLE_REPORT',0,'" + REPORT.replace('\'', '"') + "'),"
						+ "('DB','DB','Board','DEFAULT_TREENODE','Dashboard',0,'" + DASHBOARD.replace('\'', '"') + "'),"
						+ "('OL','OL','Olap','DEFAULT_TREENODE','OLAP_REPORT',0,'" + OLAP.replace('\'', '"') + "'),"
						+ "('CUBE','CUBE','Cube','DEFAULT_TREENODE','CUBE',0,'" + CUBE.replace('\'', '"') + "'),"
						+ "('PG','PG','Page','PUBLIC_PAGES','PAGE',0,'" + PAGE.replace('\'', '"') + "')");
	}

	/**
	 * Parses the whole reply as an array. Replies such as "null" or "error: ..." are not arrays,
	 * so the tests read those through framework.call directly.
	 */
	private JSONArray call(String line) {
		return new JSONArray(framework.call(line));
	}

	/**
	 * Keeps the reply's order, so get(n) is the n-th invocation of that method; the list is empty
	 * when the method never ran.
	 */
	private static List<JSONObject> calls(JSONArray invokers, String method) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < invokers.length(); i++)
			if (invokers.getJSONObject(i).getString("methodName").equals(method))
				found.add(invokers.getJSONObject(i));
		return found;
	}

	/**
	 * Reads the report bean by client id and returns the matching parameter's value, or null when
	 * no parameter has that id.
	 */
	private String value(String reportClientId, String paramId) {
		JSONArray params = new JSONObject(framework.call("ClientReportService.getReportBean [\"" + reportClientId + "\"]"))
				.getJSONArray("params");
		for (int i = 0; i < params.length(); i++)
			if (params.getJSONObject(i).getString("id").equals(paramId))
				return params.getJSONObject(i).getString("value");
		return null;
	}

	@Test
	public void openingChecksFunctionsAndPermissions() {
		framework.call("UserService.login [\"bob\",\"pw\"]");
		// bob has no role yet. The refused reply holds two invokers, and the second is the failed
		// BROWSE_FLEXIBLEREPORT check with result false.
		JSONArray refused = call("CompositeService.openSimpleReport [\"SR\"]");
		assertEquals(2, refused.length());
		assertEquals("BROWSE_FLEXIBLEREPORT", refused.getJSONObject(1).getJSONArray("params").get(0));
		assertFalse(refused.getJSONObject(1).getBoolean("result"));
		// The dashboard open yields a bare "null" instead of an invoker array.
		assertEquals("null", framework.call("CompositeService.openDashboard [\"DB\"]"));

		framework.call("UserService.login [\"admin\",\"admin\"]");
		JSONArray report = call("CompositeService.openSimpleReport [\"SR\"]");
		JSONArray opened = calls(report, "openReportHTML").get(0).getJSONArray("result");
		// Page one of the North rows holds N2 but not N3, because rowsPerPage is 2.
		assertTrue(opened.getString(1).contains("<td>N2</td><td>20</td>") && !opened.getString(1).contains("N3"));
		List<JSONObject> related = calls(report, "getRelatedOutputParameterIdList");
		// There is one related-list call per parameter, three in all. The first, for region,
		// returns city through its dependsOn.
		assertEquals(3, related.size());
		assertEquals("[\"city\"]", related.get(0).getJSONArray("result").toString());
		List<JSONObject> functions = calls(report, "getFunctionValue");
		// In the order the function values are fetched, entry 1 is the report alias and entry 4 is
		// the login name.
		assertEquals("Sales", functions.get(1).getString("result"));
		assertEquals("admin", functions.get(4).getString("result"));
		JSONArray macros = calls(report, "getMacroModules").get(0).getJSONArray("result");
		assertEquals(1, macros.length());
		assertEquals("m1", macros.getJSONObject(0).getString("name"));
		// The pools are checked to have recorded the business view id and the bound SQL values
		// [N].
		assertTrue(BusinessViewBOPool.getInstance().getDebugInfo().contains("BV1"));
		assertTrue(DBSQLResultStorePool.getInstance().getDebugInfo().contains("[N]"));

		JSONArray board = call("CompositeService.openDashboard [\"DB\"]");
		// Invoker 1 returns the dashboard view, whose clientId later calls must name.
		JSONObject view = board.getJSONObject(1).getJSONObject("result");
		assertEquals("[[\"N\",\"North\"]]", calls(board, "getParamStandbyValue").get(0).getJSONArray("result").toString());
		assertEquals("Board", calls(board, "getFunctionValue").get(1).getString("result"));
		String set = "CompositeService.beforeRefreshDashboard [\"" + view.getString("clientId")
				+ "\",{\"param\":[{\"id\":\"area\",\"value\":\"S\",\"displayValue\":\"South\"}]}]";
		assertEquals(1, call(set).length());
		// An id the dashboard lacks yields an error text, not an array.
		assertTrue(framework.call(set.replace("area", "nothing")).startsWith("error: No parameter nothing"));
	}

	@Test
	public void parametersFollowTheirMastersAndDefaultsApply() {
		framework.call("UserService.login [\"admin\",\"admin\"]");
		JSONObject view = calls(call("CompositeService.openSimpleReport [\"SR\"]"), "openReportHTML").get(0).getJSONArray("result")
				.getJSONObject(0);
		String client = view.getString("clientId");
		String panel = view.getString("parameterPanelId");

		// A plain set stores S9 even though it does not fit the current region, and it resets
		// nothing.
		call("CompositeService.setParamValues [\"" + panel + "\",[{\"id\":\"city\",\"value\":\"S9\",\"displayValue\":\"S9\"}]]");
		assertEquals("S9", value(client, "city"));
		// Setting the master region through the related call reports city as dependent and resets
		// city to its default N1.
		JSONArray related = call("CompositeService.setParamValuesWithRelated [\"" + panel + "\",\"region\",\"S\",\"South\"]");
		assertEquals("[\"city\"]", calls(related, "getIterationRelatedOutputParameterIdList").get(0).getJSONArray("result").toString());
		assertEquals("N1", value(client, "city"));
		assertEquals("S", value(client, "region"));

		// complexReportSetParams sets values without touching dependents; top becomes 1 here and
		// is restored by the later refresh.
		call("CompositeService.complexReportSetParams [[{\"clientId\":\"" + client + "\",\"id\":\"city\",\"value\":\"S9\"},"
				+ "{\"clientId\":\"" + client + "\",\"id\":\"top\",\"value\":\"1\"}]]");
		assertEquals("S9", value(client, "city"));
		// The by-panel variant resets dependents like the related call does. Its first invoker
		// lists city.
		JSONArray byPanel = call("CompositeService.complexReportSetParamsByParamPanel [[{\"clientId\":\"" + client
				+ "\",\"id\":\"region\",\"value\":\"S\",\"displayValue\":\"South\"}]]");
		assertEquals("[\"city\"]", byPanel.getJSONObject(0).getJSONArray("result").toString());
		assertEquals("N1", value(client, "city"));

		call("CompositeService.complexReportSetParams [[{\"clientId\":\"" + client + "\",\"id\":\"city\",\"value\":\"S9\"}]]");
		// Without defaults, region stays S and the only South row comes back; city S9 has no
		// effect since the SQL does not bind it.
		JSONArray kept = call("CompositeService.refreshDataWithDefault [\"" + client + "\",false]");
		assertEquals("[[\"S1\",40]]", calls(kept, "getReportData").get(0).getJSONObject("result").getJSONArray("rows").toString());
		// With defaults, getParamDefaultValue runs twice, for region and top but never for city,
		// so city keeps S9 while top goes back from 1 to 3.
		JSONArray refreshed = call("CompositeService.refreshDataWithDefault [\"" + client + "\",true]");
		List<JSONObject> defaults = calls(refreshed, "getParamDefaultValue");
		assertEquals(2, defaults.size());
		for (JSONObject d : defaults)
			assertFalse("city".equals(d.getJSONArray("params").get(1)));
		assertEquals("S9", value(client, "city"));
		assertEquals("3", value(client, "top"));
		assertEquals("[[\"N1\",10],[\"N2\",20]]",
				calls(refreshed, "getReportData").get(0).getJSONObject("result").getJSONArray("rows").toString());
		// The reply shows rows for page one only (N1, N2), while the total still counts all three
		// North rows.
		assertEquals(3, calls(refreshed, "getTotalRowsCount").get(0).getInt("result"));
		assertEquals("[{\"field\":\"city\"}]", calls(refreshed, "getJumpRules").get(0).getJSONArray("result").toString());
	}

	@Test
	public void pageOpensItsDashletsAndCarriesPublicParameters() {
		// bob may browse reports but not customize them, so openSimpleReport checks both functions
		TestSupport.sql("insert into t_role values ('RB', 'RB', 'Browsers')", "insert into t_user_role values ('BOB', 'RB')",
				"insert into t_role_func values ('BROWSE_FLEXIBLEREPORT', 'RB')",
				"update t_restree set c_perm='<Permissions><Permission role=\"RB\" perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>' "
						+ "where c_resid in ('DEFAULT_TREENODE', 'PUBLIC_PAGES')");
		framework.call("UserService.login [\"bob\",\"pw\"]");
		// Opening the page opens each dashlet through the same composite calls, which is why the
		// macro lookup runs three times and the third, for the OLAP dashlet, yields m2.
		JSONArray opened = call("CompositeService.openPage [\"PG\"]");
		assertEquals(1, calls(opened, "openSimpleReport").size());
		assertEquals(3, calls(opened, "getMacroModules").size());
		assertEquals("m2", calls(opened, "getMacroModules").get(2).getJSONArray("result").getJSONObject(0).getString("name"));
		assertEquals(1, calls(opened, "openDashboard").size());
		assertEquals("Sales", calls(opened, "getPortletsDefiniens").get(0).getJSONArray("result").getJSONObject(2).get("alias"));
		// The full path starts with the display name of the PUBLIC_PAGES root, followed by the
		// page's alias.
		assertEquals("公共页面/Page", calls(opened, "getCatalogElementFullPath").get(0).get("result"));
		JSONObject page = calls(opened, "getPageBO").get(0).getJSONObject("result");
		assertEquals(3, page.getJSONArray("dashletClients").length());
		String pageClient = page.getString("clientId");
		String reportClient = page.getJSONArray("dashletClients").getString(0);

		JSONArray carried = call("CompositeService.setParamValuesWithRelatedInPage [\"" + pageClient + "\",\""
				+ page.getString("parameterPanelId") + "\",\"g1\",\"S\",\"South\"]");
		// Of the five value sets, 1 is the report's region and 2 its dependent city, reset as
		// before. Sets 3 and 4 are the dashboard's area and the OLAP r, reached through the shared
		// public name.
		List<JSONObject> sets = calls(carried, "setParamValue");
		assertEquals(5, sets.size());
		assertEquals("region", sets.get(1).getJSONArray("params").get(1));
		assertEquals("city", sets.get(2).getJSONArray("params").get(1));
		assertEquals("area", sets.get(3).getJSONArray("params").get(1));
		assertEquals("r", sets.get(4).getJSONArray("params").get(1));
		assertEquals("S", value(reportClient, "region"));
		String olapClient = page.getJSONArray("dashletClients").getString(2);
		// Refreshing the OLAP view with the carried S leaves only the South fact.
		assertEquals("[[\"S1\",40]]", new JSONObject(framework.call("OlapQueryClientService.refreshData [\"" + olapClient + "\"]"))
				.getJSONArray("rows").toString());

		// Invokers 0 and 1 map each dashlet parameter to its default [value, display] pair,
		// invoker 2 returns true, and the report's region is back to N.
		JSONArray defaults = call("CompositeService.setAndGetDefaultParamValuesInPage [\"" + pageClient + "\"]");
		assertEquals("[\"N\",\"North\"]", defaults.getJSONObject(0).getJSONObject("result").getJSONArray("region").toString());
		assertEquals("[\"N\",\"North\"]", defaults.getJSONObject(1).getJSONObject("result").getJSONArray("area").toString());
		assertTrue(defaults.getJSONObject(2).getBoolean("result"));
		assertEquals("N", value(reportClient, "region"));
	}
}
