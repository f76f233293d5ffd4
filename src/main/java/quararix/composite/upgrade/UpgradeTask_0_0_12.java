/*
 * Reorders the top-level catalog nodes. It returns false and logs the error if the SQL fails.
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
 * 0.0.12 -> 0.0.13
 * 
 *
 */
public class UpgradeTask_0_0_12 extends UpgradeTask {

	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_12.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// 1. 系统知识库节点排序
			resortCatalog(conn);
		} catch (SQLException e) {
			logger.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
		return true;
	}

	/**
	 * First every node whose c_pid is null is reset to 0. Then the seven listed ids get base + len
	 * - i, so DEFAULT_TREENODE gets 20007 and MANAGEMENT_TOOL gets 20001. Unlisted top-level nodes
	 * stay at 0, below every listed one.
	 */
	private void resortCatalog(Connection conn) throws SQLException {
		String[] ids = { "DEFAULT_TREENODE", "DATA_MANAGEMENT", "PUBLISH_THEMES", "ADVANCED_SECURITY", "SCHEDULETASK", "SECURITY_MANAGER", "MANAGEMENT_TOOL" };
		PreparedStatement prep = null;
		String sql = null;
		try {
			// 1. 更新顶级节点排序为0
			sql = "update t_restree set c_order=? where c_pid is null";
			prep = conn.prepareStatement(sql);
			prep.setInt(1, 0);
			prep.executeUpdate();
			// Closing and nulling the statement here leaves only the second statement for the
			// finally block.
			closeDBObject(null, prep);
			prep = null;
			
			// 2. 指定顶级节点降序排序
			sql = "update t_restree set c_order=? where c_resid=?";
			prep = conn.prepareStatement(sql);
			int base = 20000;
			int len = ids.length;
			for (int i = 0; i < len; i++) {
				String id = ids[i];
				int order = base + len - i;
				prep.setInt(1, order);
				prep.setString(2, id);
				prep.addBatch();
			}
			prep.executeBatch();
		} finally {
			closeDBObject(null, prep);
		}
	}

	@Override
	public String getNewVersion() {
		return "0.0.13";
	}

}
