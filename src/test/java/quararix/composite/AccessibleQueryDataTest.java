/*
 * Tests the two query data classes that list, for a user group, what its users may reach: catalog
 * resources and functions. Both are called through the launcher's JavaQuery line and, for paging,
 * directly from JavaQueryDataFactory. The class-wide setup fills one repository once, so every
 * test reads the same group G1, users U1 and U2, folders A and B with three reports, and functions
 * F1 and F2. Tests that change rows or the login put them back in finally blocks.
 */
package quararix.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import quararix.framework.Framework;
import quararix.freequery.metadata.IJavaQueryData;
import quararix.freequery.metadata.JavaQueryDataFactory;
import quararix.freequery.querydata.CellData;
import quararix.freequery.querydata.GridData;

public class AccessibleQueryDataTest {
	/**
	 * Launcher prefix for the resource query; the JSON array appended to it gives the group, then
	 * optionally a user id and a comma-separated type filter.
	 */
	private static final String RESOURCES = "JavaQuery quararix.composite.AccessibleCatalogElementQueryData ";
	private static Framework framework;

	@BeforeClass
	public static void repository() {
		framework = TestSupport.start();
		// U1 holds ADMINS directly, while U2 gets only R1 through G1. Folder A grants R1 READ to
		// what inherits from it; REP2 turns inheritance off for REF and WRITE and carries
		// subResourceType MOBILE, which shows as its type in the rows. Folder B grants nothing, so
		// only U1's rows include REP3. F2 is the one function R1 holds.
		TestSupport.sql("insert into t_group values ('G1', 'g1', '组一', null)",
				"insert into t_role values ('R1', 'R1', 'R1')",
				"insert into t_user values ('U1', 'u1', '用户一', 'p'), ('U2', 'u2', '用户二', 'p')",
				"insert into t_group_user values ('G1', 'U1'), ('G1', 'U2')",
				"insert into t_user_role values ('U1', 'ADMINS')", "insert into t_group_role values ('G1', 'R1')",
				"insert into t_restree (c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_extended) values "
						+ "('A', 'A', 'A', 'DEFAULT_TREENODE', 'DEFAULT_TREENODE', 2, '<Permissions inherited=\"true\"><Permission role=\"R1\" perm=\"READ\"/></Permissions>', null), "
						+ "('B', 'B', 'B', 'DEFAULT_TREENODE', 'DEFAULT_TREENODE', 1, null, null), "
						+ "('REP1', 'rep1', 'Rep 1', 'A', 'SIMPLE_REPORT', 2, null, null), "
						+ "('REP2', 'rep2', '', 'A', 'Dashboard', 1, '<Permissions inherited=\"false\"><Permission role=\"R1\" perm=\"REF\"/><Permission role=\"R1\" perm=\"WRITE\"/></Permissions>', '{\"subResourceType\":\"MOBILE\"}'), "
						+ "('REP3', 'rep3', 'Rep 3', 'B', 'SIMPLE_REPORT', 0, null, null)",
				"insert into t_funclist values ('F1', 'F1', 'Func 1', null, null, 2), ('F2', 'F2', 'Func 2', 'F1', null, 1)",
				"insert into t_role_func values ('F2', 'R1')");
		// Each test starts logged in as admin, and the queries run under that login.
		assertEquals("true", framework.call("UserService.login [\"admin\",\"admin\"]"));
	}

	private List<String> rows(String line) {
		String out = framework.call(line);
		// A query answer is a JSON object; an error answer is plain text starting with error:, and
		// the message shows that text when this check fails.
		assertTrue(out, out.startsWith("{"));
		JSONArray rows = new JSONObject(out).getJSONArray("rows");
		List<String> list = new ArrayList<String>();
		// JSONArray.join quotes strings, so a row of u1 and Rep 1 first joins to "u1"|"Rep 1" and
		// loses its quotes to become u1|Rep 1.
		for (int i = 0; i < rows.length(); i++)
			list.add(rows.getJSONArray(i).join("|").replace("\"", ""));
		return list;
	}

	/** Asks one query data object of the group G1 for the page at 1, then for the page at 3, as a paged grid does. */
	private List<List<String>> laterPages(Class<?> type) throws Exception {
		IJavaQueryData query = JavaQueryDataFactory.newJavaQueryData(type.getName());
		query.setParameterValue("Department", "G1", "G1");
		List<List<String>> pages = new ArrayList<List<String>>();
		// Both pages come from the same object, so the second checks that a reused query starts at
		// its own offset rather than where the first page stopped.
		for (int from : new int[] { 1, 3 }) {
			// A page is asked for by row offset and size: offset 1 with size 2 should give rows 1
			// and 2 of the full answer.
			GridData grid = ((IJavaQueryData.ISimpleData) query).getGridData(from, 2);
			List<String> page = new ArrayList<String>();
			for (List<CellData> row : grid.getData()) {
				JSONArray cells = new JSONArray();
				for (CellData cell : row)
					cells.put(cell.getStringValue());
				// Cells are joined the way rows() joins them, so a page compares equal to a slice
				// of a launcher answer.
				page.add(cells.join("|").replace("\"", ""));
			}
			pages.add(page);
		}
		return pages;
	}

	@Test
	public void laterPagesOfTheSameQueryStartAtTheirOffset() throws Exception {
		List<String> resources = rows(RESOURCES + "[\"G1\"]");
		// The full answer for G1 has five rows, so the slices 1 to 3 and 3 to 5 are the pages at
		// offsets 1 and 3; the function query must likewise yield at least five rows for its
		// slices.
		assertEquals(Arrays.asList(resources.subList(1, 3), resources.subList(3, 5)), laterPages(AccessibleCatalogElementQueryData.class));
		List<String> functions = rows("JavaQuery quararix.composite.AccessibleFunctionQueryData [\"G1\"]");
		assertEquals(Arrays.asList(functions.subList(1, 3), functions.subList(3, 5)), laterPages(AccessibleFunctionQueryData.class));
	}

	@Test
	public void aParametersRootIsWalkedOnce() {
		// PARAMS is made a root and given one parameter P1; the finally block restores both
		// because every test of the class shares this repository.
		TestSupport.sql("update t_restree set c_pid=null where c_resid='PARAMS'",
				"insert into t_restree (c_resid, c_resname, c_resalias, c_pid, c_restype, c_order) values ('P1', 'p1', 'P 1', 'PARAMS', 'PARAM', 0)");
		try {
			// With the PARAM type filter exactly one row comes back for U1.
			assertEquals(Arrays.asList("u1|用户一|P1|P 1|PARAM|参数定义||管理员"), rows(RESOURCES + "[\"G1\", \"U1\", \"PARAM\"]"));
		} finally {
			TestSupport.sql("delete from t_restree where c_resid='P1'", "update t_restree set c_pid='ADVANCED_SECURITY' where c_resid='PARAMS'");
		}
	}

	@Test
	public void resourcesOfEachUserOfAGroupWithTypePathAndPermissions() {
		List<String> all = rows(RESOURCES + "[\"G1\"]");
		// Three rows belong to U1, who as an ADMINS member also sees REP3, and the last two to U2.
		assertEquals(5, all.size());
		assertEquals("u1|用户一|REP1|Rep 1|SIMPLE_REPORT|资源定制\\\\A||管理员", all.get(0));
		assertEquals("u2|用户二|REP1|Rep 1|SIMPLE_REPORT|资源定制\\\\A||查看", all.get(3));
		// With inheritance off, REP2's row lists only the two permissions it names.
		assertEquals("u2|用户二|REP2|rep2|MOBILE|资源定制\\\\A||引用,编辑", all.get(4));

		assertEquals(all.subList(3, 5), rows(RESOURCES + "[\"G1\", \"U2\"]"));
		// With "1 2" after the array the answer is rows 1 and 2 of U1's three, the same slice
		// direct paging gives from offset 1.
		assertEquals(all.subList(1, 3), rows(RESOURCES + "[\"G1\", \"U1\", \"Dashboard,SIMPLE_REPORT\"] 1 2"));
		assertEquals(all.subList(3, 4), rows(RESOURCES + "[\"G1\", \"U2\", \"SIMPLE_REPORT\"]"));
		// An empty group id is refused with an error naming the group parameter.
		assertEquals("error: EXPR_PARAME_NULL_VALUE 用户组", framework.call(RESOURCES + "[\"\"]"));

		// a member who is no administrator walks the folders on the way to what they may see, B's report aside
		assertEquals("true", framework.call("UserService.login [\"u2\",\"p\"]"));
		try {
			List<String> visible = new ArrayList<String>(all);
			// After u2 logs in with the password from t_user, only the REP3 row drops out, leaving
			// four, because B grants R1 nothing.
			visible.removeIf(row -> row.contains("REP3"));
			assertEquals(4, visible.size());
			assertEquals(visible, rows(RESOURCES + "[\"G1\"]"));
		} finally {
			// Logging back in as admin restores the login the other tests expect, whatever order
			// they run in.
			framework.call("UserService.login [\"admin\",\"admin\"]");
		}
	}

	@Test
	public void functionsOfAUserGrantedThroughItsRoles() {
		String functions = "JavaQuery quararix.composite.AccessibleFunctionQueryData ";
		List<String> u2 = rows(functions + "[\"G1\", \"U2\"]");
		// U2 gets F2 through G1's role R1, and not its parent F1.
		assertEquals(1, u2.size());
		assertEquals("u2|用户二|F2|Func 2", u2.get(0));
		// An empty parameter array fails the same way an empty group id does.
		assertEquals("error: EXPR_PARAME_NULL_VALUE 用户组", framework.call(functions + "[]"));
	}
}
