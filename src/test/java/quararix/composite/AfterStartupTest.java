/*
 * Tests a repository's startup: the hook removes FILTERS nodes that have no parent and the index
 * is rebuilt; a started server's afterStartup rebuilds at once when the stored index version
 * differs; and start fails without the SERVICE user. Two tests build their own named in-memory
 * database, so their rows stay apart.
 */
package quararix.composite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import quararix.QuararixException;
import quararix.catalogtree.ImportResourceItem;
import quararix.framework.Framework;
import quararix.index.IndexStatus;
import quararix.metadata.MetadataModule;
import quararix.state.StateModule;
import quararix.usermanager.UserManagerErrorCode;

public class AfterStartupTest {
	private Framework newRepository(String name) {
		// DB_CLOSE_DELAY=-1 keeps the H2 memory database alive between connections, so what
		// createRepository and the test insert is still there at start; the name keeps each test's
		// database apart.
		System.setProperty("repository.url", "jdbc:h2:mem:after" + name + ";DB_CLOSE_DELAY=-1");
		// A current user left by an earlier test would otherwise still be set when the framework
		// starts.
		StateModule.getInstance().setCurrentUser(null);
		Framework framework = new Framework();
		framework.createRepository();
		return framework;
	}

	@Test
	public void startUpRemovesFilterRootsAndRebuildsTheIndexOnceTheServerHasStarted() {
		Framework framework = newRepository("start");
		TestSupport.sql("insert into t_restree (c_resid, c_resname, c_restype, c_pid) values ('F_ROOT', 'F', 'FILTERS', null)",
				"insert into t_restree (c_resid, c_resname, c_restype, c_pid) values ('F_CHILD', 'F', 'FILTERS', 'DEFAULT_TREENODE')");
		framework.start();

		// Only the FILTERS node with no parent goes; the one under DEFAULT_TREENODE stays.
		assertTrue(TestSupport.query("select * from t_restree where c_resid='F_ROOT'").isEmpty());
		assertEquals(2, TestSupport.query("select * from t_restree where c_resid in ('F_CHILD', 'DEFAULT_TREENODE')").size());
		assertNull(StateModule.getInstance().getCurrentUser());
		assertNull(StateModule.getInstance().getRequest());
		// the launcher calls the hook before the server counts as started: the "rebuild all index" thread rebuilds
		TestSupport.awaitIndexRebuild();
		// Index versions are read only after the background rebuild has finished.
		assertEquals(1, MetadataModule.getInstance().getDocIndexVersion());
		assertEquals(IndexStatus.AVAILABLE, MetadataModule.getInstance().getIndexStatus());
		assertEquals(1, MetadataModule.getInstance().getDBIndexVersion());
	}

	@Test
	public void aStartedServerRebuildsAtOnceWhenTheVersionsDiffer() {
		Framework framework = TestSupport.start();
		// With the stored version at 7, afterStartup lifts both versions to 8.
		TestSupport.sql("update t_sysconfig set c_value='7' where c_key='INDEX_VERSION'");
		System.setProperty("locale", "en");
		try {
			CompositeModule.getInstance().afterStartup();
		} finally {
			// The locale property is cleared even if afterStartup throws, so later tests run
			// without it.
			System.clearProperty("locale");
		}
		assertTrue(framework.isServerStartupSucceed());
		assertEquals(8, MetadataModule.getInstance().getDocIndexVersion());
		assertEquals(8, MetadataModule.getInstance().getDBIndexVersion());
		assertNull(ImportResourceItem.pathTranslateMap);
	}

	@Test
	public void startUpEndsWithoutAServiceUser() {
		Framework framework = newRepository("noservice");
		TestSupport.sql("delete from t_user where c_userid='SERVICE'");
		try {
			framework.start();
			fail();
		} catch (QuararixException e) {
			assertEquals(UserManagerErrorCode.NOT_EXIST_USER, e.getErrorCode());
			// The error names the missing user in its detail, and the server is not marked as
			// started.
			assertEquals("SERVICE", e.getDetail());
		}
		assertTrue(!framework.isServerStartupSucceed());
	}
}
