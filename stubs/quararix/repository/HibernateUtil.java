/*
 * Stand-in for the platform's quararix.repository.HibernateUtil. The current session is the thread's
 * repository connection; the stand-in DAOs keep no session cache, so closing a session drops nothing.
 */
package quararix.repository;

import java.sql.Connection;

public class HibernateUtil {
	private static final HibernateUtil session = new HibernateUtil();

	public static HibernateUtil currentSession() {
		return session;
	}

	public Connection connection() {
		return DAOModule.getInstance().getConnection();
	}

	public static void closeSession() {
		// the stand-in DAOs read and write the connection directly: no cached objects to drop
	}
}
