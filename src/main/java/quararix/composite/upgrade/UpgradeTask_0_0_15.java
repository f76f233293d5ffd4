/*
 * Adds one function, MANAGE_TOOLKIT_VIEWUSERLOG, labelled with the Viewuserlog property text,
 * through the inherited createFunctions. A SQLException is logged with the target version and
 * turned into a false result.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * 升级“融合智能”模块
 * 
 * 0.0.15 -> 0.0.16
 * 
 *
 */
public class UpgradeTask_0_0_15 extends UpgradeTask {

	private static final Logger LOG = Logger.getLogger(UpgradeTask_0_0_15.class);
	
	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			insertFunctions(conn);
			return true;
		} catch (SQLException e) {
			LOG.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
	}
	
	@Override
	public String getNewVersion() {
		return "0.0.16";
	}
	
	private void insertFunctions(Connection conn) throws SQLException {
		String[][] funcs = { { "MANAGE_TOOLKIT_VIEWUSERLOG", getProperty("Viewuserlog") } };
		createFunctions(conn, funcs);
	}

}
