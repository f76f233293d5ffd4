/*
 * Adds two functions whose ids extend MANAGE_TOOLKIT_VIEWUSERLOG. Their labels come from the
 * Viewsqllog and Exportuserlog properties, and both go through one createFunctions call. A
 * SQLException is logged and the method returns false.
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
 * 0.0.16 -> 0.0.17
 * 
 */
public class UpgradeTask_0_0_16 extends UpgradeTask {

	private static final Logger LOG = Logger.getLogger(UpgradeTask_0_0_16.class);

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
		return "0.0.17";
	}

	private void insertFunctions(Connection conn) throws SQLException {
		// Each row is {function id, label}, in the same shape used by the other function-adding
		// tasks.
		String[][] funcs = { { "MANAGE_TOOLKIT_VIEWUSERLOG_VIEWSQLLOG", getProperty("Viewsqllog") }, { "MANAGE_TOOLKIT_VIEWUSERLOG_EXPORTLOG", getProperty("Exportuserlog") } };
		createFunctions(conn, funcs);
	}

}
