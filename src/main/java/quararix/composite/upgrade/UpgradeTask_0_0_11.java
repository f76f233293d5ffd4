/*
 * Changes the display alias of the MANAGE_TOOLKIT function to the text of the Mochaitom property
 * with one update. The inner finally closes the statement, and the outer catch turns a
 * SQLException into a log entry and a false result.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * 升级“融合智能”模块
 * 
 * 0.0.11 -> 0.0.12
 * 
 *
 */
public class UpgradeTask_0_0_11 extends UpgradeTask {

	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_11.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			PreparedStatement prep = null;
			String sql = null;
			try {
				// 1. 修改权限点
				sql = "update t_funclist set c_funcalias=? where c_funcid=?";
				prep = conn.prepareStatement(sql);
				prep.setString(1, getProperty("Mochaitom"));
				prep.setString(2, "MANAGE_TOOLKIT");
				prep.executeUpdate();
			} finally {
				closeDBObject(null, prep);
			}
		} catch (SQLException e) {
			logger.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.12";
	}

}
