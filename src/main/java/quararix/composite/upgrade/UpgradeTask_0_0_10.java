/*
 * Edits the function (permission) list for 0.0.11 in four steps that share the caller's
 * connection. The steps run in this order: add a function, rename two functions, delete two
 * functions along with their role links, and renumber the menu order. A SQLException from any step
 * skips the steps after it. That error is logged with the package name and target version, and the
 * method returns false. Each helper closes its own statements in a finally block.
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
 * 0.0.10 -> 0.0.11
 * 
 *
 */
public class UpgradeTask_0_0_10 extends UpgradeTask {

	private static final Logger logger = Logger.getLogger(UpgradeTask_0_0_10.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// 1. 插入权限点
			insertFunctions(conn);
			// 2. 修改权限点
			renameFunctions(conn);
			// 3. 删除权限点
			deleteFunctions(conn);
			// 4. 调整权限点顺序
			sortFunctions(conn);
		} catch (SQLException e) {
			// For this class the message reads "Upgrade module 'quararix.composite.upgrade' to
			// 0.0.11 fail.".
			logger.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
		return true;
	}

	@Override
	public String getNewVersion() {
		return "0.0.11";
	}

	private void insertFunctions(Connection conn) throws SQLException {
		// Each row is {function id, label}, passed to the inherited createFunctions.
		String[][] funcs = { { "MANAGE_TOOLKIT_VIEWPUBLISHCATALOG", getProperty("CatalogPublishTaskPanelHandler.s2") } };
		createFunctions(conn, funcs);
	}

	private void renameFunctions(Connection conn) throws SQLException {
		// Each label joins two property texts, and the same text is written to both c_funcalias
		// and c_funcname.
		String[][] funcs = { { "CREATENEW", getProperty("New") + getProperty("Other") }, { "MANAGE_SCHEDULETASK", getProperty("New") + getProperty("Scheduledtasks") } };
		PreparedStatement prep = null;
		String sql = null;
		try {
			sql = "update t_funclist set c_funcalias=?,c_funcname=? where c_funcid=?";
			prep = conn.prepareStatement(sql);
			for (String[] func : funcs) {
				String id = func[0];
				String alias = func[1];
				prep.setString(1, alias);
				prep.setString(2, alias);
				prep.setString(3, id);
				prep.addBatch();
			}
			prep.executeBatch();
		} finally {
			closeDBObject(null, prep);
		}
	}

	/**
	 * The t_role_func batch runs before the t_funclist batch, so role links are removed before the
	 * functions they name.
	 */
	private void deleteFunctions(Connection conn) throws SQLException {
		String[] funcIds = { "CUSTOM_DEFINEDATASET_VISUALQUERY_BIZTHEME", "CUSTOM_DEFINEDATASET_VISUALQUERY_DATASOURCE" };
		PreparedStatement prep = null;
		PreparedStatement prep2 = null;
		String sql = null;
		String sql2 = null;
		try {
			sql = "delete from t_role_func where c_funcid=?";
			sql2 = "delete from t_funclist where c_funcid=?";
			prep = conn.prepareStatement(sql);
			prep2 = conn.prepareStatement(sql2);
			for (String funcId : funcIds) {
				prep.setString(1, funcId);
				prep.addBatch();
				
				prep2.setString(1, funcId);
				prep2.addBatch();
			}
			prep.executeBatch();
			prep2.executeBatch();
		} finally {
			closeDBObject(null, prep);
			closeDBObject(null, prep2);
		}
	}

	/**
	 * Clears c_order for every child of MANAGE and of MANAGE_TOOLKIT, then gives each listed group
	 * descending values. Children that are not listed keep 0.
	 */
	private void sortFunctions(Connection conn) throws SQLException {
		PreparedStatement prep = null;
		String sql = null;
		try {
			// 1. 重置 MANAGE 与 MANAGE_TOOLKIT 下权限点的排序为0
			sql = "update t_funclist set c_order=? where c_pfuncid=? or c_pfuncid=?";
			prep = conn.prepareStatement(sql);
			prep.setInt(1, 0);
			prep.setString(2, "MANAGE");
			prep.setString(3, "MANAGE_TOOLKIT");
			prep.executeUpdate();
			// The first statement is closed and nulled here so that the finally block closes only
			// the second one.
			prep.close();
			prep = null;
			
			// 2. 各分组内权限点倒序排序
			String[][] funcGroups = { { "MANAGE_CREATEREPORT", "MANAGE_CREATEVIEW", "CREATENEW_DATASOURCE", "CUSTOM_CATALOGPUBLISH", "MANAGE_SCHEDULETASK", "CREATENEW", "MANAGE_USERMANAGEMENT", "MANAGE_TOOLKIT" },
					{ "MANAGE_TOOLKIT_IMPORTRESOURCE", "MANAGE_TOOLKIT_EXPORTRESOURCE", "MANAGE_TOOLKIT_REPOSITORYRESTORE", "MANAGE_TOOLKIT_REPOSITORYBACKUP", "MANAGE_TOOLKIT_VIEWOPERATIONLOG", "MANAGE_TOOLKIT_EXPORTSYSTEMLOG", "MANAGE_SESSION", "MANAGE_TOOLKIT_SYSTEMOPTIONS", "MANAGE_TOOLKIT_VIEWPUBLISHCATALOG", "MANAGE_TOOLKIT_DEBUGTOOLS", "MANAGE_TOOLKIT_CLEARCACHE", "MANAGE_TOOLKIT_IMPORTDATABASEFUNCTION" } };
			sql = "update t_funclist set c_order=? where c_funcid=?";
			prep = conn.prepareStatement(sql);
			for (String[] funcs : funcGroups) {
				int len = funcs.length;
				for (int i = 0; i < len; i++) {
					// The first id in a group gets the group's length and the last gets 1. In the
					// first group of eight, MANAGE_CREATEREPORT gets 8 and MANAGE_TOOLKIT gets 1.
					// In the second group of twelve, MANAGE_TOOLKIT_IMPORTRESOURCE gets 12.
					prep.setInt(1, len - i);
					prep.setString(2, funcs[i]);
					prep.addBatch();
				}
			}
			prep.executeBatch();
		} finally {
			closeDBObject(null, prep);
		}
	}

}
