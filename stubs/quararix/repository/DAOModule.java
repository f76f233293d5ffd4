/*
 * Stand-in for the platform's quararix.repository.DAOModule: the current thread's repository connection
 * (not auto-committed), its commit and rollback, and the named queries the module runs.
 */
package quararix.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import quararix.QuararixException;
import quararix.catalogtree.ResourceTreeNodeDAO;
import quararix.connectionpool.ConnectionPool;
import quararix.util.CommonErrorCode;

public class DAOModule {
	private static final DAOModule instance = new DAOModule();
	private final ThreadLocal<Connection> connection = new ThreadLocal<Connection>();

	public static DAOModule getInstance() {
		return instance;
	}

	public Connection getConnection() {
		try {
			Connection conn = connection.get();
			if (conn == null || conn.isClosed()) {
				conn = ConnectionPool.getInstance().getConnection(ConnectionPool.REPOSITORY);
				conn.setAutoCommit(false);
				connection.set(conn);
			}
			return conn;
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
		}
	}

	public void doCommit() {
		try {
			Connection conn = connection.get();
			if (conn != null && !conn.isClosed())
				conn.commit();
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
		}
	}

	public void doRollback() {
		try {
			Connection conn = connection.get();
			if (conn != null && !conn.isClosed())
				conn.rollback();
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
		}
	}

	/** Rolls back and closes the thread's connection; the next use opens a new one. */
	public void close() {
		Connection conn = connection.get();
		connection.remove();
		try {
			if (conn != null && !conn.isClosed()) {
				conn.rollback();
				conn.close();
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
		}
	}

	/** Runs a select on the thread's connection; one array of column values a row. */
	public List<Object[]> query(String sql, Object... args) {
		List<Object[]> rows = new ArrayList<Object[]>();
		try {
			PreparedStatement prep = prepare(sql, args);
			try {
				ResultSet rs = prep.executeQuery();
				int n = rs.getMetaData().getColumnCount();
				while (rs.next()) {
					Object[] row = new Object[n];
					for (int i = 0; i < n; i++)
						row[i] = rs.getObject(i + 1);
					rows.add(row);
				}
			} finally {
				prep.close();
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
		}
		return rows;
	}

	/** Runs an insert, update or delete on the thread's connection; returns the rows changed. */
	public int update(String sql, Object... args) {
		try {
			PreparedStatement prep = prepare(sql, args);
			try {
				return prep.executeUpdate();
			} finally {
				prep.close();
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
		}
	}

	private PreparedStatement prepare(String sql, Object[] args) throws SQLException {
		PreparedStatement prep = getConnection().prepareStatement(sql);
		for (int i = 0; i < args.length; i++)
			prep.setObject(i + 1, args[i]);
		return prep;
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findByNamedQuery(String name, Object[] params) {
		if ("ResourceTreeNode.getRoots".equals(name))
			return (List<T>) ResourceTreeNodeDAO.getInstance().getRoots();
		throw new IllegalArgumentException("Unknown named query " + name);
	}
}
