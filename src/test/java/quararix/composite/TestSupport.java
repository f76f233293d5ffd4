package quararix.composite;

import java.util.List;

import quararix.framework.Framework;
import quararix.freequery.client.config.ConfigClientService;
import quararix.repository.DAOModule;
import quararix.state.StateModule;

/**
 * Starts the launcher as the README's start does, on a new in-memory repository.
 */
public class TestSupport {
	private static int repositories;

	public static Framework start() {
		System.setProperty("repository.url", "jdbc:h2:mem:test" + (++repositories) + ";DB_CLOSE_DELAY=-1");
		StateModule.getInstance().setCurrentUser(null);
		ConfigClientService.getInstance().clearCache();
		Framework framework = new Framework();
		framework.start();
		awaitIndexRebuild();
		return framework;
	}

	/** Waits for the start-up's "rebuild all index" thread, which works on the repository of its start. */
	public static void awaitIndexRebuild() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ("rebuild all index".equals(t.getName())) {
				try {
					t.join(10000);
				} catch (InterruptedException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}

	/** Runs statements on the repository and commits them. */
	public static void sql(String... statements) {
		for (String s : statements)
			DAOModule.getInstance().update(s);
		DAOModule.getInstance().doCommit();
	}

	public static List<Object[]> query(String sql, Object... args) {
		return DAOModule.getInstance().query(sql, args);
	}
}
