/*
 * Renames the MANAGE function by writing the Custommanagement property text into both c_funcalias
 * and c_funcname with one update. A SQLException is logged with the target version, and the method
 * returns false.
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
 * 0.0.13 -> 0.0.14
 * 
 *
 */
public class UpgradeTask_0_0_13 extends UpgradeTask {

	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_13.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			PreparedStatement prep = null;
			String sql = null;
			try {
				// 1. 修改权限点
				sql = "update t_funclist set c_funcalias=?,c_funcname=? where c_funcid=?";
				prep = conn.prepareStatement(sql);
				// The same alias value is bound to parameters 1 and 2.
				String id = "MANAGE";
				String alias = getProperty("Custommanagement");
				prep.setString(1, alias);
				prep.setString(2, alias);
				prep.setString(3, id);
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
		return "0.0.14";
	}

}
