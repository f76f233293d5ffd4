/*
 * Stand-in for the platform's quararix.repository.UpgradeTask: a step of a module's repository upgrade
 * (UpgradeTask_x_y_z leads from x.y.z to getNewVersion), with the helpers the steps share.
 */
package quararix.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import quararix.util.DBType;
import quararix.util.StringUtil;

public abstract class UpgradeTask {
	public abstract boolean doUpgrade(Connection conn, DBType type);

	public abstract String getNewVersion();

	protected String getProperty(String key) {
		return StringUtil.getLanguageValue(key);
	}

	public void closeDBObject(ResultSet rs, Statement stat) {
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
		}
		try {
			if (stat != null)
				stat.close();
		} catch (SQLException e) {
		}
	}

	/** Each row is {function id, name}. */
	protected void createFunctions(Connection conn, String[][] funcs) throws SQLException {
		for (String[] func : funcs)
			createFunction(conn, func[0], func[1]);
	}

	/**
	 * Adds a function under the longest existing function whose id, followed by '_', begins this
	 * id (CREATENEW_DATASOURCE_TP goes under CREATENEW_DATASOURCE), or as a root when there is
	 * none. Its order is 0, after the siblings that the sorting steps number from the top down.
	 */
	protected void createFunction(Connection conn, String id, String name) throws SQLException {
		String parent = null;
		for (int at = id.lastIndexOf('_'); at > 0 && parent == null; at = id.lastIndexOf('_', at - 1)) {
			if (hasFunction(conn, id.substring(0, at)))
				parent = id.substring(0, at);
		}
		PreparedStatement prep = conn.prepareStatement(
				"insert into t_funclist(c_funcid, c_funcname, c_funcalias, c_funcdesc, c_pfuncid, c_order) values(?, ?, ?, ?, ?, 0)");
		try {
			prep.setString(1, id);
			prep.setString(2, name);
			prep.setString(3, name);
			prep.setString(4, name);
			prep.setString(5, parent);
			prep.executeUpdate();
		} finally {
			closeDBObject(null, prep);
		}
	}

	protected boolean hasFunction(Connection conn, String id) throws SQLException {
		PreparedStatement prep = conn.prepareStatement("select c_funcid from t_funclist where c_funcid=?");
		ResultSet rs = null;
		try {
			prep.setString(1, id);
			rs = prep.executeQuery();
			return rs.next();
		} finally {
			closeDBObject(rs, prep);
		}
	}
}
