/*
 * Reshapes the resource tree in t_restree in four steps that doUpgrade runs in order. It adds two
 * root folders, DATA_MANAGEMENT and MANAGEMENT_TOOL, and moves eight existing resources under
 * DATA_MANAGEMENT or ADVANCED_SECURITY. It then rewrites the alias and description of twelve
 * resources and of every root SELF_TREENODE row, and renumbers c_order for the root folders and
 * the children of ADVANCED_SECURITY. Each step uses the caller's connection and closes its own
 * statements, and the first SQLException stops the remaining steps.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;

/**
 * 升级任务<br>
 * 插入<br>
 * 1、数据管理目录<br>
 * 2、管理工具目录<br>
 * 移动<br>
 * 3、数据源,业务主题,行权限到数据管理下<br>
 * 4、用户属性,宏代码库,宏资源包,函数列表,值列表设置到高级安全下<br>
 * 重命名目录<br>
 * 重新排序<br>
 */
public class UpgradeTask_0_0_6 extends UpgradeTask {

	/** 日志 */
	private static final Logger logger = Logger
			.getLogger(UpgradeTask_0_0_6.class);

	
	/**
	 * The steps run in a fixed order because resortCatalog ranks DATA_MANAGEMENT and
	 * MANAGEMENT_TOOL, and its updates for those ids would match no rows before insertCatalog.
	 * Only SQLException is caught: it is logged with the package name and target version and
	 * turned into false, and steps that already ran are not undone here.
	 */
	public boolean doUpgrade(Connection conn, DBType type) {
		try {

			// 插入目录
			insertCatalog(conn);

			// 移动目录
			moveCatalog(conn);

			// 重命名
			renameCatalog(conn);

			// 重新排序
			resortCatalog(conn);

			return true;
		} catch (SQLException e) {
			logger.error("Upgrade module '" + getClass().getPackage().getName()
					+ "' to " + getNewVersion() + " fail.", e);
			return false;
		}
	}

	/**
	 * 将数据管理和管理工具目录插入
	 */
	private void insertCatalog(Connection conn) throws SQLException {
		PreparedStatement prep = null;
		ResultSet rs = null;
		String sql = null;
		try {
			// 检查资源是否已存在
			sql = "select c_resid from t_restree where c_resid=? or c_resid=?";
			prep = conn.prepareStatement(sql);
			prep.setString(1, "DATA_MANAGEMENT");
			prep.setString(2, "MANAGEMENT_TOOL");
			rs = prep.executeQuery();
			// Finding either id counts as already upgraded and skips both inserts, so a rerun adds
			// no duplicate rows; if only one of the two exists, the other is not added either.
			if (rs.next()) {
				// 已升级过，跳过
				return;
			}

			// The lookup objects are closed and nulled so that the finally block deals only with
			// the insert statement.
			closeDBObject(rs, prep);
			rs = null;
			prep = null;

			// 插入资源
			sql = "insert into t_restree(c_resid, c_resname, c_resalias, c_pid, c_restype, c_order, c_perm, c_resdesc, c_created, c_lastmodified) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			prep = conn.prepareStatement(sql);
			prep.setString(1, "DATA_MANAGEMENT");
			prep.setString(2, "DATA_MANAGEMENT");
			prep.setString(3, getProperty("Datamanagement"));
			prep.setNull(4, Types.VARCHAR);
			prep.setString(5, "DATA_MANAGEMENT");
			// The value 950 is temporary: resortCatalog zeroes every root row and then gives
			// DATA_MANAGEMENT 6 out of 7.
			prep.setInt(6, 950);
			prep.setString(
					7,
					"<Permissions inherited=\"false\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
			prep.setString(8, getProperty("Datamanagement"));
			// Created and last-modified come from two separate clock reads, so the two values can
			// differ slightly.
			prep.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			prep.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			prep.executeUpdate();
			prep.setString(1, "MANAGEMENT_TOOL");
			prep.setString(2, "MANAGEMENT_TOOL");
			prep.setString(3, getProperty("Managementtool"));
			prep.setNull(4, Types.VARCHAR);
			prep.setString(5, "MANAGEMENT_TOOL");
			// Likewise, 650 ends up as 1, the lowest listed rank, after resortCatalog.
			prep.setInt(6, 650);
			prep.setString(
					7,
					"<Permissions inherited=\"false\" role=\"ADMINS\"><Permission perm=\"READ\" descend=\"FOLDER_FILE\"/></Permissions>");
			prep.setString(8, getProperty("Managementtool"));
			prep.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
			prep.setTimestamp(10, new Timestamp(System.currentTimeMillis()));
			prep.executeUpdate();
		} finally {
			closeDBObject(rs, prep);
		}
	}

	/**
	 * 将数据源管理, 业务主题, 行权限管理和高级安全相关资源放到新的目录中
	 */
	private void moveCatalog(Connection conn) throws SQLException {
		String[][] idList = {
				// 以下目录移动到数据管理目录下
				{ "DATASOURCES", "DATA_MANAGEMENT" },
				{ "BUSINESS_THEMES", "DATA_MANAGEMENT" },
				{ "ROW_PERMISSION", "DATA_MANAGEMENT" },
				// 以下目录移动到高级安全目录下
				{ "USER_PROPERTIES", "ADVANCED_SECURITY" },
				{ "MACRO_LIBRARIES", "ADVANCED_SECURITY" },
				{ "RESOURCE_PACKS", "ADVANCED_SECURITY" },
				{ "FUNCTIONS", "ADVANCED_SECURITY" },
				{ "DAQ_VALUE_LIST_SETTINGS", "ADVANCED_SECURITY" } };
		PreparedStatement prep = null;
		String sql = null;
		try {
			sql = "update t_restree set c_pid=? where c_resid=?";
			prep = conn.prepareStatement(sql);
			// Each pair is a resource id and its new parent id. An id with no row in t_restree
			// updates nothing, and all eight updates go out in one batch.
			for (String[] ids : idList) {
				String id = ids[0];
				String pid = ids[1];
				prep.setString(1, pid);
				prep.setString(2, id);
				prep.addBatch();
			}
			prep.executeBatch();
		} finally {
			closeDBObject(null, prep);
		}
	}

	/**
	 * 重命名目录
	 */
	private void renameCatalog(Connection conn) throws SQLException {
		String[][] idList = {{ "DEFAULT_TREENODE", getProperty("Resourcecustomization") },
				{ "PUBLISH_THEMES", getProperty("Catalogpublishing") }, // 更名为目录发布
				{ "SECURITY_MANAGER", getProperty("Usermanagement") }, // 更名为用户管理
				{ "SCHEDULEMANAGE", getProperty("Monitormanagement") }, // 更名为监控管理
				{ "PARAMS", getProperty("Parameterdefinition") },// 更名为参数定义
				{ "MACRO_LIBRARIES", getProperty("Themacrocodelibrary") },
				{ "RESOURCE_PACKS", getProperty("Macroresourcepackage") },// 更名为宏资源包
				{ "CHART_COLORS_SETTING", getProperty("ChartColors2") },
				{ "MAP_INTERVALCOLORS", getProperty("MapIntervalColors2") },// 更名为地图颜色配置
				{ "MAPAREA_MANAGE", getProperty("Maparea") },
				{ "FUNCTIONS", getProperty("Functionlist") },
				{ "MDXTEMPLATES", getProperty("MdxTemplate2") } };
		PreparedStatement prep = null;
		String sql = null;
		try {
			sql = "update t_restree set c_resalias=?,c_resdesc=? where c_resid=?";
			prep = conn.prepareStatement(sql);
			// Alias and description both take the same looked-up text, so the two columns stay
			// equal for each renamed resource.
			for (String[] ids : idList) {
				String id = ids[0];
				String alias = ids[1];
				prep.setString(1, alias);
				prep.setString(2, alias);
				prep.setString(3, id);
				prep.addBatch();
			}
			prep.executeBatch();
			// Nulling after the close keeps the finally block from closing the first statement
			// again if preparing the next one fails.
			closeDBObject(null, prep);
			prep = null;
			// 自己的空间目录名称改为 "我的空间"
			sql = "update t_restree set c_resalias=?,c_resdesc=? where c_pid is null and c_restype=?";
			prep = conn.prepareStatement(sql);
			prep.setString(1, getProperty("Myspace"));
			prep.setString(2, getProperty("Myspace"));
			prep.setString(3, "SELF_TREENODE");
			prep.executeUpdate();
		} finally {
			closeDBObject(null, prep);
		}
	}

	/**
	 * 重新排序目录
	 */
	private void resortCatalog(Connection conn) throws SQLException {
		String[] ids = { "DEFAULT_TREENODE", "DATA_MANAGEMENT", "PUBLISH_THEMES",
				"ADVANCED_SECURITY", "SCHEDULETASK", "SECURITY_MANAGER",
				"MANAGEMENT_TOOL" };
		String[] advancedSecurityIds = { "PARAMS", "DATAFORMATS", "USER_PROPERTIES",
				"AP_WARNING_STYLE_SETTTING", "TRANSFORMRULES", "ORDERRULES",
				"MACRO_LIBRARIES", "RESOURCE_PACKS", "PAGE_LAYOUTS",
				"PAGE_THEMES", "CHART_COLORS_SETTING", "MAP_INTERVALCOLORS",
				"MAPAREA_MANAGE", "FUNCTIONS", "MDXTEMPLATES",
				"DAQ_VALUE_LIST_SETTINGS", "SPREADSHEET_TEMPLATES" };
		PreparedStatement prep = null;
		String sql = null;
		try {
			// 先将所有根目录和高级安全下的一级目录的顺序设为0
			sql = "update t_restree set c_order=? where c_pid is null or c_pid=?";
			prep = conn.prepareStatement(sql);
			prep.setInt(1, 0);
			prep.setString(2, "ADVANCED_SECURITY");
			prep.executeUpdate();
			closeDBObject(null, prep);
			prep = null;
			// 更新根目录顺序
			sql = "update t_restree set c_order=? where c_resid=?";
			prep = conn.prepareStatement(sql);
			int len = ids.length;
			for (int i = 0; i < len; i++) {
				String id = ids[i];
				// Order counts down from the array length, so the first id ranks highest: with 7
				// root ids, DEFAULT_TREENODE gets 7 and MANAGEMENT_TOOL gets 1.
				int order = len - i;
				prep.setInt(1, order);
				prep.setString(2, id);
				prep.addBatch();
			}
			// 更新高级安全目录顺序
			int len1 = advancedSecurityIds.length;
			for (int i = 0; i < len1; i++) {
				String id = advancedSecurityIds[i];
				// The same countdown runs over 17 ids, so PARAMS gets 17 and SPREADSHEET_TEMPLATES
				// gets 1. These rows share one batch with the root updates because both use the
				// same statement text.
				int order = len1 - i;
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
		return "0.0.7";
	}

}
