/*
 * Checks composite calls by rendering every invoker of a reply as one "method[params]=result"
 * line, so a whole call sequence is compared as a single string. setUp adds role R1 and user u1 in
 * it, a function tree where R1 holds F, F_A and F_A_X, catalog nodes under FOLDER1 with permission
 * XML, a business object with two typed attributes, and admin favorites that include a missing id
 * GONE. show prints arrays as lists, objects that have an id as that id, and other objects as
 * key-sorted maps, so expected text does not hang on JSON key order.
 */
package quararix.composite;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import quararix.framework.Framework;

/** The composite calls of login, portal, functions and catalog, through the launcher's RMI path. */
public class SessionCallsTest {
	private Framework framework;

	@Before
	public void setUp() {
		framework = TestSupport.start();
		// FOLDER1 inherits, grants R1 READ down to folders and files, and grants GRANT. Children
		// without their own XML inherit both, while REPORT1 turns inheritance off and holds only
		// REF.
		String grants = "<Permissions inherited=\"true\"><Permission role=\"R1\" perm=\"READ\" descend=\"FOLDER_FILE\"/>"
				+ "<Permission role=\"R1\" perm=\"GRANT\"/></Permissions>";
		TestSupport.sql("insert into t_role values ('R1', 'R1', 'Sales')",
				"insert into t_user values ('U1', 'u1', 'User one', 'p1')",
				"insert into t_user_role values ('U1', 'R1')",
				"insert into t_funclist (c_funcid, c_pfuncid, c_order) values ('F', null, 0), ('F_A', 'F', 2), ('F_B', 'F', 1), "
						+ "('F_A_X', 'F_A', 2), ('F_A_Y', 'F_A', 1)",
				"insert into t_role_func values ('F', 'R1'), ('F_A', 'R1'), ('F_A_X', 'R1')",
				"insert into t_restree (c_resid, c_resname, c_resalias, c_pid, c_restype, c_perm, c_extended) values "
						+ "('FOLDER1', 'Sales', '销售', 'DEFAULT_TREENODE', 'DEFAULT_TREENODE', '" + grants + "', null), "
						+ "('FILTER.f1', 'f1', null, 'FOLDER1', 'FILTER', null, '{\"hidden\":true}'), "
						+ "('FILTER.f2', 'f2', null, 'FOLDER1', 'FILTER', null, '{}'), "
						+ "('OBJ1', 'Orders', null, 'FOLDER1', 'BUSINESS_VIEW', null, null), "
						+ "('REPORT1', 'r1', null, 'FOLDER1', 'SIMPLE_REPORT', "
						+ "'<Permissions inherited=\"false\"><Permission role=\"R1\" perm=\"REF\"/></Permissions>', null), "
						+ "('PUB1', 'Published', null, 'PUBLISH_THEMES', 'DEFAULT_TREENODE', null, null)",
				"insert into t_bizobject values ('OBJ1', null, null)",
				"insert into t_bizattr (c_attrid, c_objectid, c_datatype) values ('OBJ1.amount', 'OBJ1', 'INTEGER'), "
						+ "('OBJ1.name', 'OBJ1', 'STRING')",
				"insert into t_userconfig values ('ADMIN', 'FAVORITES', '[\"OBJ1\",\"GONE\",\"FILTER.f1\"]')");
	}

	/** Each invoker of the call, a line: method[params]=result (catalog elements and functions by id). */
	private String trace(String line) {
		// An invoker without a result prints "null" through opt; one without params makes get
		// throw.
		StringBuilder sb = new StringBuilder();
		for (Object o : new JSONArray(framework.call(line))) {
			JSONObject invoker = (JSONObject) o;
			sb.append(invoker.getString("methodName")).append(show(invoker.get("params"))).append('=')
					.append(show(invoker.opt("result"))).append('\n');
		}
		return sb.toString();
	}

	private static String show(Object v) {
		if (v instanceof JSONArray) {
			List<String> list = new ArrayList<String>();
			for (Object o : (JSONArray) v)
				list.add(show(o));
			return list.toString();
		}
		if (v instanceof JSONObject)
			return ((JSONObject) v).has("id") ? ((JSONObject) v).getString("id") : new TreeMap<String, Object>(((JSONObject) v).toMap()).toString();
		return String.valueOf(v);
	}

	@Test
	public void compositeLoginRunsTheListOnlyAfterALogin() {
		// With a wrong password only the licence check and the failed login run.
		assertEquals("checkLicenseExpiration[]=false\nlogin[admin, x]=false\n", trace("CompositeService.compositeLogin [\"admin\",\"x\"]"));
		String[] lines = trace("CompositeService.compositeLogin [\"admin\",\"admin\"]").split("\n");
		StringBuilder methods = new StringBuilder();
		for (String l : lines)
			methods.append(l.substring(0, l.indexOf('['))).append(' ');
		assertEquals("checkLicenseExpiration login getMyAccountInfo getUIConfig getDefaultDialogTitle getBI3ServerAddress "
				+ "getUserConfigs getPublishCatalogsOfCurrentUser getConfigValue getSystemConfigs getChildElements getUserFavorite "
				+ "getChildElementsWithPurviewType getSystemConfig getSystemConfig isCurUserFuncTypeAccessible isCurrentUserAdmin ",
				methods.toString());
		assertEquals("getUserConfigs[ADMIN]={FAVORITES=[\"OBJ1\",\"GONE\",\"FILTER.f1\"]}", lines[6]);
		assertEquals("getPublishCatalogsOfCurrentUser[]=[PUB1]", lines[7]);
		assertEquals(true, lines[10].contains("DEFAULT_TREENODE, "));
		// The favorites config lists GONE, but getUserFavorite drops it since no catalog row has
		// that id.
		assertEquals("getUserFavorite[ADMIN]=[OBJ1, FILTER.f1]", lines[11]);
		assertEquals("isCurrentUserAdmin[]=true", lines[16]);

		// no Dashboard licence: the portal stops after the account info
		assertEquals("getMyAccountInfo[]={licenses=[], userAlias=管理员, userId=ADMIN, userName=admin}\n", trace("CompositeService.loadPortal []"));
		// openBizQuery yields a bare "null" instead of an invoker array.
		assertEquals("null", framework.call("CompositeService.openBizQuery [\"Q1\"]"));
	}

	@Test
	public void functionsOfAUserWalkOnlyWhatTheUserHolds() {
		framework.call("UserService.login [\"u1\",\"p1\"]");
		// Starting from the empty id, only functions R1 holds are visited: F_B and F_A_Y never
		// appear despite their lower c_order, and F_A_X has no children.
		assertEquals("getSubFunctionsOfCurrentUser[]=[F]\ngetSubFunctionsOfCurrentUser[F]=[F_A]\n"
				+ "getSubFunctionsOfCurrentUser[F_A]=[F_A_X]\ngetSubFunctionsOfCurrentUser[F]=[F_A]\n"
				+ "getSubFunctionsOfCurrentUser[F_A_X]=[]\ngetSubFunctionsOfCurrentUser[F_A]=[F_A_X]\n",
				trace("CompositeService.getFunctionsOfCurrentUser [\"\"]"));
	}

	@Test
	public void catalogPathsListWhatTheUserMaySee() {
		framework.call("UserService.login [\"u1\",\"p1\"]");
		assertEquals("getCatalogElementPath[FILTER.f1]=[DEFAULT_TREENODE, FOLDER1, FILTER.f1]\n"
				+ "getChildElements[DEFAULT_TREENODE]=[FOLDER1]\n"
				+ "getChildElements[FOLDER1]=[FILTER.f1, FILTER.f2, OBJ1, REPORT1]\n"
				+ "isHiddenFilter[FILTER.f1]=true\nisHiddenFilter[FILTER.f2]=false\n"
				+ "isHiddenFilter[FILTER.f1]=true\ngetChildElements[FILTER.f1]=[]\nisHiddenFilter[FILTER.f1]=true\n"
				+ "getCatalogElementPath[OBJ1]=[DEFAULT_TREENODE, FOLDER1, OBJ1]\n"
				+ "getBusinessAttributesDataType[OBJ1]={OBJ1.amount=INTEGER, OBJ1.name=STRING}\n"
				+ "getChildElements[OBJ1]=[]\n",
				trace("CompositeService.getCatalogElementPaths [[\"FILTER.f1\",\"OBJ1\"]]"));
		// a folder is listed when the user may see something below it; a node the user may not see has
		// no path; the full path names the aliases
		assertEquals("[DEFAULT_TREENODE]", show(new JSONArray(framework.call("CatalogService.getChildElements [\"\"]"))));
		// PUB1 lies outside anything R1 may read, so its path is null and nothing further is
		// asked.
		assertEquals("getCatalogElementPath[PUB1]=null\n", trace("CompositeService.getCatalogElementPaths [[\"PUB1\"]]"));
		// The path joins the alias of each node, falling back to the name where the alias is null,
		// as for f1.
		assertEquals("\"资源定制/销售/f1\"", framework.call("CatalogService.getCatalogElementFullPath [\"FILTER.f1\"]"));
	}

	@Test
	public void permissionTreeNodesShowWhatTheUserMayGrant() {
		framework.call("UserService.login [\"u1\",\"p1\"]");
		// An empty id list yields a reply with no invokers.
		assertEquals("", trace("CompositeService.addPermissionTreeNodes [\"R1\",[]]"));
		// FILTER.f2 inherits READ and GRANT from FOLDER1, so u1 may grant all three types. REPORT1
		// breaks inheritance and holds only REF, so u1 has no GRANT there and nothing is
		// grantable.
		assertEquals("isCatalogElementAccessible[FILTER.f2, GRANT]=true\ncanInherited[FILTER.f2]=true\n"
				+ "isCurrentUserAdmin[]=false\ngetCurrentUserGrantablePurviewTypes[FILTER.f2]=[REF, READ, GRANT]\n"
				+ "getAssignedPermissionItemsByRole[R1, FILTER.f2]=[]\n"
				+ "getInheritedPermissionsByRole[FILTER.f2, R1]=[{descend=FOLDER_FILE, from=FOLDER1, purviewType=READ}, "
				+ "{from=FOLDER1, purviewType=GRANT}]\n"
				+ "isCatalogElementAccessible[REPORT1, GRANT]=false\ncanInherited[REPORT1]=true\n"
				+ "isCurrentUserAdmin[]=false\ngetCurrentUserGrantablePurviewTypes[REPORT1]=[]\n"
				+ "getAssignedPermissionItemsByRole[R1, REPORT1]=[{purviewType=REF}]\n"
				+ "getInheritedPermissionsByRole[REPORT1, R1]=[]\n",
				trace("CompositeService.addPermissionTreeNodes [\"R1\",[\"FILTER.f2\",\"REPORT1\"]]"));
		// The root node cannot inherit permissions.
		assertEquals("false", framework.call("CatalogService.canInherited [\"DEFAULT_TREENODE\"]"));
	}
}
