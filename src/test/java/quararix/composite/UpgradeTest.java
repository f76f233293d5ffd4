/*
 * Runs the upgrade chain of one module on fresh H2 in-memory repositories, one named database per
 * test. Each test builds a repository with newRepository, seeds rows through TestSupport.sql,
 * calls framework.upgrade and reads the outcome back through TestSupport.query and
 * SystemConfigService. The first test checks that a full run reaches 0.0.25 with its tables, tree
 * nodes, function hierarchy and role grants, and that a second run leaves the version and the
 * t_operationlog_type row count unchanged. The second test makes one task fail and checks the
 * error code, the version kept and the absence of that task's tree node.
 */
package quararix.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import quararix.QuararixException;
import quararix.config.SystemConfigService;
import quararix.framework.Framework;
import quararix.repository.DAOErrorCode;
import quararix.repository.DAOModule;
import quararix.repository.UpgradeHelper;

public class UpgradeTest {
	/**
	 * The name given to upgrade, and also the key under which SystemConfigService reports the
	 * version the chain reached.
	 */
	private static final String MODULE = "quararix.composite.upgrade";

	/**
	 * Each name gives its own in-memory database, so the two tests do not see each other's rows.
	 * DB_CLOSE_DELAY=-1 keeps the database alive after connections close, so the rows survive
	 * between calls in one JVM. Unlike TestSupport.start, this calls createRepository rather than
	 * start.
	 */
	private Framework newRepository(String name) {
		// The property is set before the Framework is built, the same order TestSupport.start
		// uses.
		System.setProperty("repository.url", "jdbc:h2:mem:upgrade" + name + ";DB_CLOSE_DELAY=-1");
		Framework framework = new Framework();
		framework.createRepository();
		return framework;
	}

	/**
	 * Reads c_pfuncid of a single function. A funcId with no row makes get(0) throw
	 * IndexOutOfBoundsException, so the test fails on that exception rather than on an assertion.
	 */
	private String parent(String funcId) {
		return (String) TestSupport.query("select c_pfuncid from t_funclist where c_funcid=?", funcId).get(0)[0];
	}

	@Test
	public void aNewRepositoryIsUpgradedTo025AndASecondRunChangesNothing() throws Exception {
		Framework framework = newRepository("new");
		// R1 is granted two functions before the upgrade. Neither appears in the list checked
		// below, so the run drops these grants while it adds the new ones.
		TestSupport.sql("insert into t_role values ('R1', 'R1', 'R1')",
				"insert into t_role_func values ('MANAGE_SYSTEMMANAGEMENT', 'R1'), ('CUSTOM_DISPLAYCUSTOM', 'R1')");
		framework.upgrade(MODULE);

		assertEquals("0.0.25", SystemConfigService.getInstance().getValue(MODULE));
		assertTrue(UpgradeHelper.isTableExists(DAOModule.getInstance().getConnection(), "t_mask_rule"));
		assertEquals("ADVANCED_SECURITY",
				TestSupport.query("select c_pid from t_restree where c_resid='MASKINGRULE'").get(0)[0]);
		// tasks 7 and 8 insert functions under their prefixes, then move them; 7 grants CREATENEW to R1 once
		assertEquals("MANAGE", parent("CREATENEW"));
		assertEquals("CREATENEW_DATASOURCE", parent("CREATENEW_DATASOURCE_TP"));
		assertEquals("CREATENEW_DATASOURCE", parent("CREATENEW_BUSINESSTHEME"));
		assertEquals("MANAGE_TOOLKIT", parent("MANAGE_TOOLKIT_SYSTEMOPTIONS"));
		assertEquals("MANAGE_CREATEREPORT", parent("CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT"));
		assertEquals("MANAGE_TOOLKIT_VIEWUSERLOG", parent("MANAGE_TOOLKIT_VIEWUSERLOG_EXPORTLOG"));
		// The upgrade leaves no row for CUSTOM or MANAGE_SYSTEMMANAGEMENT in t_funclist.
		assertTrue(TestSupport.query("select * from t_funclist where c_funcid in ('CUSTOM', 'MANAGE_SYSTEMMANAGEMENT')").isEmpty());
		List<Object> granted = new ArrayList<Object>();
		// The rows are ordered by c_funcid, so the comparison with the sorted literal list below
		// holds element by element.
		for (Object[] r : TestSupport.query("select c_funcid from t_role_func where c_roleid='R1' order by c_funcid"))
			granted.add(r[0]);
		assertEquals(Arrays.asList("CREATENEW", "CREATENEW_BUSINESSTHEME", "CREATENEW_DATASOURCE", "CREATENEW_DATASOURCE_AP",
				"CREATENEW_DATASOURCE_JAVA", "CREATENEW_DATASOURCE_TP", "CREATENEW_DATASOURCE_UNION",
				"CREATENEW_USERPROPERTY", "MANAGE_TOOLKIT_SYSTEMOPTIONS"), granted);

		// Row count taken before the second run. An equal count afterwards shows that rerunning at
		// 0.0.25 inserts no log types again.
		int rows = TestSupport.query("select * from t_operationlog_type").size();
		framework.upgrade(MODULE);
		assertEquals("0.0.25", SystemConfigService.getInstance().getValue(MODULE));
		assertEquals(rows, TestSupport.query("select * from t_operationlog_type").size());
	}

	@Test
	public void aFailingTaskStopsTheChainAtItsVersion() {
		Framework framework = newRepository("failing");
		// task 0.0.24 inserts this log type: the duplicate key makes it fail
		TestSupport.sql("insert into t_operationlog_type (c_id) values ('ADVANCED_SECURITY_MASKINGRULE_CREATE')");
		try {
			framework.upgrade(MODULE);
			// fail() throws AssertionError, which is not a QuararixException, so the catch below
			// does not swallow it when upgrade returns normally.
			fail();
		} catch (QuararixException e) {
			assertEquals(DAOErrorCode.UPGRADE_FAIL, e.getErrorCode());
		}
		// The stored version stays at 0.0.24 rather than advancing to 0.0.25.
		assertEquals("0.0.24", SystemConfigService.getInstance().getValue(MODULE));
		// The MASKINGRULE node that the full run places under ADVANCED_SECURITY is absent here.
		assertFalse(TestSupport.query("select * from t_restree where c_resid='MASKINGRULE'").size() > 0);
	}
}
