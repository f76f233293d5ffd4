/*
 * Stand-in for the platform's quararix.connectionpool.ConnectionPool. It opens JDBC connections: to the
 * repository (DS.SYSTEM知识库, from the settings) or to a data source saved in t_datasource. The caller
 * closes what it gets; getDebugInfo lists the connections still open, by data source, and closeAll closes them.
 */
package quararix.connectionpool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.framework.FrameworkConfiguration;
import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.FreeQueryDAOFactory;

public class ConnectionPool {
	public static final String REPOSITORY = "DS.SYSTEM知识库";
	private static final ConnectionPool instance = new ConnectionPool();
	private final List<Object[]> opened = new ArrayList<Object[]>();

	public static ConnectionPool getInstance() {
		return instance;
	}

	public Connection getConnection(String dataSourceId) throws SQLException {
		Connection conn;
		if (REPOSITORY.equals(dataSourceId)) {
			FrameworkConfiguration cfg = FrameworkConfiguration.getInstance();
			conn = DriverManager.getConnection(cfg.getProperty("repository.url"), cfg.getProperty("repository.user"),
					cfg.getProperty("repository.password"));
		} else {
			DataSource ds = FreeQueryDAOFactory.getDataSourceDAO().load(dataSourceId);
			if (ds == null)
				throw new SQLException("No data source " + dataSourceId);
			conn = DriverManager.getConnection(ds.getUrl(), ds.getUser(), ds.getPassword());
		}
		synchronized (opened) {
			opened.add(new Object[] { dataSourceId, conn });
		}
		return conn;
	}

	/** Closes every connection still open, as the server does when it stops. */
	public void closeAll() throws SQLException {
		synchronized (opened) {
			for (Object[] entry : opened)
				((Connection) entry[1]).close();
			opened.clear();
		}
	}

	public static String getDebugInfo() {
		Map<String, Integer> open = new LinkedHashMap<String, Integer>();
		synchronized (instance.opened) {
			for (Iterator<Object[]> it = instance.opened.iterator(); it.hasNext();) {
				Object[] entry = it.next();
				try {
					if (((Connection) entry[1]).isClosed()) {
						it.remove();
						continue;
					}
				} catch (SQLException e) {
					it.remove();
					continue;
				}
				Integer n = open.get(entry[0]);
				open.put((String) entry[0], n == null ? 1 : n + 1);
			}
		}
		JSONArray arr = new JSONArray();
		for (Map.Entry<String, Integer> e : open.entrySet())
			arr.put(new JSONObject().put("dataSource", e.getKey()).put("openConnections", e.getValue()));
		return arr.toString();
	}
}
