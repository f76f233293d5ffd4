/*
 * Runs the post-upgrade chains: the private CompositeModule.doPostUpgrade is called by reflection
 * inside a request of the SERVICE user, for quararix.composite.postupgrade or a simple module's
 * package. The version reached is kept in t_sysconfig under the package name, so a later run
 * starts where the last one ended. The tests check a run from a new repository up to 0.0.121, a
 * branch version rejoining the main line, a failing task stopping the version at its start, the
 * audit switch after a failed import, and the XML imports of PostTask_New and a simple module.
 */
package quararix.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import org.junit.Test;

import quararix.QuararixException;
import quararix.catalogtree.ImportResourceItem;
import quararix.composite.postupgrade.BasePostTask;
import quararix.composite.postupgrade.PostTask_0_0_109;
import quararix.composite.postupgrade.PostTask_New;
import quararix.config.SystemConfigService;
import quararix.fake.FakeHttpRequest;
import quararix.repository.DAOErrorCode;
import quararix.repository.ISimplePostTask;
import quararix.state.StateModule;
import quararix.usermanager.UserManagerModule;
import quararix.util.StringUtil;

/**
 * The post-upgrade chains, started as afterStartup would start them behind the licence check.
 */
public class PostUpgradeTest {
	/**
	 * The main chain's package, whose name is also the config key that holds its version.
	 */
	private static final String PACKAGE = "quararix.composite.postupgrade";

	/** Runs CompositeModule.doPostUpgrade in a request of the SERVICE user, as afterStartup does. */
	private static void postUpgrade(String packageName) throws Exception {
		// doPostUpgrade is private, so it is looked up by its package name and class loader
		// parameters and made accessible.
		Method method = CompositeModule.class.getDeclaredMethod("doPostUpgrade", String.class, ClassLoader.class);
		method.setAccessible(true);
		StateModule state = StateModule.getInstance();
		FakeHttpRequest request = new FakeHttpRequest();
		// The request, system id and current user are set before the chain runs and undone in
		// finally even when it throws, so the next call starts without a user.
		state.doStartRequest(request);
		state.setSystemId("DEFAULT_SYS");
		state.setCurrentUser(UserManagerModule.getInstance().getUserById("SERVICE"));
		try {
			method.invoke(CompositeModule.getInstance(), packageName, CompositeModule.class.getClassLoader());
		} catch (InvocationTargetException e) {
			// The task's own exception is rethrown instead of the reflection wrapper, so tests can
			// catch QuararixException and read its code.
			throw (Exception) e.getCause();
		} finally {
			state.setCurrentUser(null);
			state.doEndRequest(request);
		}
	}

	private static String version(String packageName) {
		// A chain's version lives in the same config store that holds RESOURCES_AUDIT.
		return SystemConfigService.getInstance().getValue(packageName);
	}

	private static Object value(String sql, Object... args) {
		List<Object[]> rows = TestSupport.query(sql, args);
		// Gives the first column of the first row, or null when there is none, so absence can be
		// asserted with null.
		return rows.isEmpty() ? null : rows.get(0)[0];
	}

	/** The translation afterStartup sets for an English server: each Chinese text to its English one. */
	private static Map<String, String> englishPaths() throws Exception {
		// Both bundles are read by the same keys, so a Chinese text maps to the English text of
		// its key.
		ResourceBundle zh = StringUtil.getLanguageResourceBundle(Locale.CHINA);
		ResourceBundle en = StringUtil.getLanguageResourceBundle(Locale.ENGLISH);
		Map<String, String> map = new HashMap<String, String>();
		for (String key : zh.keySet())
			map.put(zh.getString(key), en.getString(key));
		return map;
	}

	@Test
	public void chainRunsFromNewTo121OnceAndLeavesTheTasksEffects() throws Exception {
		TestSupport.start();
		// Seeds what the tasks act on: warning styles numbered 5, 2 and 9, resource audit on, a
		// Java query over AccessibleFunctionQueryData with a stale field Old, a node named system,
		// an old task node under TASKS, and map areas the area tasks move, drop or change.
		TestSupport.sql("insert into t_warningstyle values ('W_A', 'a', 5), ('W_B', 'b', 2), ('W_C', 'c', 9)",
				"insert into t_sysconfig values ('RESOURCES_AUDIT', 'true', null)",
				"insert into t_javaquerydefine values ('JAVAQUERYDEFINE.ds1.funcs', 'funcs', '" + AccessibleFunctionQueryData.class.getName() + "', null)",
				"insert into t_javaqueryfield (c_id, c_name, c_queryid) values ('JAVAFIELD.ds1.funcs.Old', 'Old', 'JAVAQUERYDEFINE.ds1.funcs')",
				"insert into t_restree (c_resid, c_resname, c_resalias, c_pid, c_restype, c_order) values "
						+ "('R_SYS', 'system', 'system', 'DEFAULT_TREENODE', 'SIMPLE_REPORT', 0), "
						+ "('I2c94ea94261b052601261b0a801f000f', 'task', 'task', 'TASKS', 'TASK', 0)",
				"insert into t_geomaparea (c_id, c_name, c_namemap, c_parentid) values ('CHENGDOU', '成都', '成都;510100', 'SICHUAN'), "
						+ "('DAWA2', '大洼区', '大洼区;211104', 'PANJIN'), ('DAWA', '大洼县', '大洼县;211121', 'YINGKOU'), "
						+ "('CHINA', '中国', '中国', null), ('SICHUAN', '四川', '四川;川', 'CHINA'), ('YIBIN', '宜宾', '宜宾;川', 'SICHUAN')");
		// The translation map is static, so it is reset in finally for the other tests.
		ImportResourceItem.pathTranslateMap = englishPaths();
		try {
			postUpgrade(PACKAGE);
		} finally {
			ImportResourceItem.pathTranslateMap = null;
		}
		// A new repository runs the whole chain to 0.0.121.
		assertEquals("0.0.121", version(PACKAGE));
		// the imports switched resource audit off and on again; 20 replaced the Java query's fields; 61 synced t_session
		assertEquals("true", version("RESOURCES_AUDIT"));
		assertEquals("FunctionAlias,FunctionId,UserAlias,UserName",
				value("select listagg(c_name, ',') within group (order by c_name) from t_javaqueryfield"));
		assertEquals(3L, value("select count(*) from t_basicfield where c_btableid='TAB.SYSTEM知识库.null.t_session'"));
		// 14 renamed the node named system, 38 dropped the old task node
		assertEquals("system_1", value("select c_resname from t_restree where c_resid='R_SYS'"));
		assertEquals(null, value("select c_resid from t_restree where c_pid='TASKS'"));
		// 84 made DS.QuararixMpp, 104 to 106 renamed it in both tables, with the folders 89 put below it
		assertEquals(null, value("select c_datasrcid from t_datasource where c_datasrcid like '%QuararixMpp%'"));
		assertEquals(null, value("select c_resid from t_restree where c_resid like '%QuararixMpp%' or c_pid like '%QuararixMpp%'"));
		assertEquals("QuararixCache", value("select c_datasrcname from t_datasource where c_datasrcid='DS.QuararixCache'"));
		assertEquals("jdbc:quararix:ch://quararix-mpp:8123/default", value("select c_url from t_datasource where c_datasrcid='DS.QuararixCache'"));
		assertEquals("QUARARIX_CACHE", value("select c_restype from t_restree where c_resid='DS.QuararixCache' and c_pid='DATASOURCES'"));
		assertEquals(5L, value("select count(*) from t_restree where c_pid='DS.QuararixCache'"));
		assertEquals("DATAACQUISITIONSPACE", value("select c_restype from t_restree where c_pid='DS.QuararixCache' and c_order=1000"));
		// 96 made DS.Presto, 98 its folders, 107 and 108 renamed them; 110 put the cache's copy beside them
		assertEquals(null, value("select c_datasrcid from t_datasource where c_datasrcid like '%Presto%'"));
		assertEquals(null, value("select c_resid from t_restree where c_resid like '%Presto%'"));
		assertEquals("PRESTO", value("select c_drivertype from t_datasource where c_datasrcid='DS.QuararixUnionDB'"));
		assertEquals("QUARARIX_UNIONDB", value("select c_restype from t_restree where c_resid='DS.QuararixUnionDB'"));
		assertEquals("DS.QuararixUnionDB", value("select c_pid from t_restree where c_resid='DS.QuararixUnionDB.QuararixCache'"));
		assertEquals("QuararixUnionDB.QuararixCache",
				value("select c_datasrcname from t_datasource where c_datasrcid='DS.QuararixUnionDB.QuararixCache'"));
		assertEquals("jdbc:presto://quararix-unionserver:48080/", value("select c_url from t_datasource where c_datasrcid='DS.QuararixUnionDB'"));
		assertEquals("LINK_VIEWS", value("select c_resalias from t_restree where c_resid='DS.QuararixUnionDB.LINK_VIEWS'"));
		// map areas: 3 of task 83, 5 of 87, 2 of 88, 20 of 120; 87 moved DAWA and dropped DAWA2, 120 dropped CHENGDOU
		assertEquals("DAWA:PANJIN", value("select listagg(c_id || ':' || c_parentid) from t_geomaparea where c_id in ('CHENGDOU', 'DAWA', 'DAWA2')"));
		assertEquals(3L, value("select count(*) from t_geomaparea where c_parentid='DAXINGANLING'"));
		assertEquals(7L, value("select count(*) from t_geomaparea where c_parentid='TIELING'"));
		assertEquals(20L, value("select count(*) from t_geomaparea where c_parentid='CHENGDU'"));
		assertEquals("调兵山市", value("select c_name from t_geomaparea where c_id='DIAOBINGSHAN'"));
		// 77 left a shared alias on the shallowest area only, past the root area
		assertEquals("宜宾", value("select c_namemap from t_geomaparea where c_id='YIBIN'"));
		// warning styles numbered 1..n in their former order
		assertEquals("W_B,W_A,W_C", value("select listagg(c_id, ',') within group (order by c_number) from t_warningstyle"));
		// W_B, W_A and W_C had 2, 5 and 9, so they get 1, 2 and 3, which sum to 6.
		assertEquals(6L, value("select sum(c_number) from t_warningstyle"));

		// a second start finds no task for 0.0.121
		long nodes = (Long) value("select count(*) from t_restree");
		postUpgrade(PACKAGE);
		assertEquals("0.0.121", version(PACKAGE));
		// The second run leaves the node count unchanged and does not recreate DS.QuararixMpp.
		assertEquals(nodes, value("select count(*) from t_restree"));
		assertEquals(null, value("select c_datasrcid from t_datasource where c_datasrcid='DS.QuararixMpp'"));
	}

	@Test
	public void branchRejoinsMainLineAndFailedTaskStopsAtItsVersion() throws Exception {
		TestSupport.start();
		// The stored version is a branch version, so the run starts off the main line and has to
		// rejoin it.
		SystemConfigService.getInstance().createSystemConfig(PACKAGE, "0.0.82.72.1", null);
		// 106 rewrites t_basicproc when it exists: a table without the column it reads makes it fail
		TestSupport.sql("create table t_basicproc (c_procid varchar(255))");
		try {
			postUpgrade(PACKAGE);
			// Reaching this line means the chain did not fail.
			fail();
		} catch (QuararixException e) {
			assertEquals(DAOErrorCode.UPGRADE_FAIL, e.getErrorCode());
			// The error detail names the failing task and the version it was meant to reach.
			assertTrue(e.getDetail(), e.getDetail().contains("PostTask_0_0_106 to 0.0.107"));
		}
		// The version stops at 0.0.106, where the failed task starts, and DS.QuararixCache from
		// the earlier tasks is kept.
		assertEquals("0.0.106", version(PACKAGE));
		assertEquals("DS.QuararixCache", value("select c_resid from t_restree where c_resname='QuararixCache'"));
		TestSupport.sql("drop table t_basicproc");
		// With the table gone, the rerun resumes from 0.0.106 and reaches 0.0.121.
		postUpgrade(PACKAGE);
		assertEquals("0.0.121", version(PACKAGE));
		assertEquals("QuararixCache", value("select c_datasrcname from t_datasource where c_datasrcid='DS.QuararixCache'"));
	}

	@Test
	public void aFailedImportTurnsAuditBackOnAndAMissingCacheSourceIsLeftAlone() {
		TestSupport.start();
		TestSupport.sql("insert into t_sysconfig values ('RESOURCES_AUDIT', 'true', null)");
		// no XML lies beside this task, so its import fails
		assertFalse(new BasePostTask() {
			public String getNewVersion() {
				return "0.0.1";
			}
		}.doUpgrade());
		// The anonymous task has no XML beside it, so doUpgrade returns false, yet RESOURCES_AUDIT
		// is back to true afterwards.
		assertEquals("true", version("RESOURCES_AUDIT"));
		// 109 fills in DS.QuararixCache only where it exists
		assertTrue(new PostTask_0_0_109().doUpgrade());
		// Task 109 succeeds and leaves no DS.QuararixCache behind where there was none.
		assertEquals(null, value("select c_datasrcid from t_datasource where c_datasrcid='DS.QuararixCache'"));
	}

	@Test
	public void newTaskAndSimpleModuleImportTheirXml() throws Exception {
		TestSupport.start();
		ImportResourceItem.pathTranslateMap = englishPaths();
		// Registering the module makes the loop below run its chain; it is removed in finally
		// because the module list is static.
		ISimplePostTask.modules.add("quararix.composite.simple");
		try {
			// PostTask_New imports the repository's data source node, then moves it to the system folder
			assertTrue(new PostTask_New().doUpgrade());
			assertEquals("SYSTEM_DATASOURCE_NODE", value("select c_pid from t_restree where c_resid='DS.SYSTEM知识库'"));
			assertEquals("SYSTEM_NODE", value("select c_pid from t_restree where c_resid='SYSTEM_DATASOURCE_NODE'"));
			// Each module's chain lives in the package named by the module plus .postupgrade.
			for (String module : ISimplePostTask.modules)
				postUpgrade(module + ".postupgrade");
		} finally {
			ImportResourceItem.pathTranslateMap = null;
			ISimplePostTask.modules.remove("quararix.composite.simple");
		}
		// The simple module's chain reaches 0.0.1, and its import leaves SIMPLE_REPORT_1 under
		// DEFAULT_TREENODE with alias Simple and its extended JSON.
		assertEquals("0.0.1", version("quararix.composite.simple.postupgrade"));
		List<Object[]> rows = TestSupport.query("select c_pid, c_resalias, c_extended from t_restree where c_resid='SIMPLE_REPORT_1'");
		assertEquals("[DEFAULT_TREENODE, Simple, {\"rowsPerPage\":10}]", java.util.Arrays.toString(rows.get(0)));
	}
}
