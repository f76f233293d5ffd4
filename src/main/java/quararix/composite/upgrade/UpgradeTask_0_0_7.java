/*
 * Restructures the function list in t_funclist and the role grants in t_role_func through five
 * steps that doUpgrade runs in order. It hands nine new function ids and their display texts to
 * createFunctions, renames several functions, and gives others a new parent, mostly CREATENEW. It
 * then grants new functions to roles according to the old functions they held, and finally deletes
 * the old functions along with their grants. The order matters because upgradeFunctions reads
 * grants of MANAGE_SYSTEMMANAGEMENT, CUSTOM and the CUSTOM_* groups, which deleteFunctions removes
 * afterwards.
 */
package quararix.composite.upgrade;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

import quararix.repository.UpgradeTask;
import quararix.util.DBType;
import quararix.util.StringUtil;

/**
 * 升级任务<br>
 * 添加<br>
 * 1、新建权限<br>
 * 2、新建数据源、新建业务主题、新建用户属性<br>
 * 3、系统选项<br>
 * 重命名功能<br>
 * 移动功能<br>
 * 1、会话管理->管理工具<br>
 * 2、导入用户->用户<br>
 * 3、其余功能->新建权限<br>
 * 升级角色的功能权限<br>
 * 删除旧功能<br>
 */
public class UpgradeTask_0_0_7 extends UpgradeTask {

	/** 日志 */
	private static final Logger logger = Logger
			.getLogger(UpgradeTask_0_0_7.class);

	
	/**
	 * Any SQLException stops the later steps, is logged with the package name and target version,
	 * and becomes false. Changes already made by earlier steps are not reversed here.
	 */
	public boolean doUpgrade(Connection conn, DBType type) {
		try {

			// 插入功能
			insertFunctions(conn);
			// 重命名
			renameFunctions(conn);
			// 移动功能
			moveFunctions(conn);
			// 升级功能
			upgradeFunctions(conn);
			// 删除功能
			deleteFunctions(conn);

			return true;
		} catch (SQLException e) {
			logger.error("Upgrade module '" + getClass().getPackage().getName()
					+ "' to " + getNewVersion() + " fail.", e);
			return false;
		}
	}

	@Override
	public String getNewVersion() {
		return "0.0.8";
	}

	/**
	 * 插入功能
	 */
	private void insertFunctions(Connection conn) throws SQLException {
		// Each row is a function id and its display text for createFunctions. The Java data source
		// text is built by putting "Java " in front of the generic data source text.
		String[][] funcs = { { "CREATENEW", getProperty("Newpermission") },
				{ "CREATENEW_DATASOURCE", getProperty("Datasource") },
				{ "CREATENEW_DATASOURCE_TP",
						getProperty("Relationaldatasources") },
				{ "CREATENEW_DATASOURCE_JAVA", "Java " + getProperty("Datasource") },// Java数据源
				{ "CREATENEW_DATASOURCE_UNION",
						getProperty("Federateddatasource") },
				{ "CREATENEW_DATASOURCE_AP",
						getProperty("Amultidimensionaldatasource") },
				{ "CREATENEW_BUSINESSTHEME", getProperty("Businesstheme") },
				{ "CREATENEW_USERPROPERTY", getProperty("Userproperties") },
				{ "MANAGE_TOOLKIT_SYSTEMOPTIONS",
						getProperty("Systemoptions") } };
		createFunctions(conn, funcs);
	}

	/**
	 * 重命名功能
	 */
	private void renameFunctions(Connection conn) throws SQLException {
		String[][] funcs = { { "FOLDER_ROOT",
				getProperty("Resourcecustomization") }, // 自定义目录->资源定制
				{ "FOLDER_PRIVATE", getProperty("Myspace") }, // 个人目录->我的空间
				{ "MANAGE", getProperty("Systemmanagement") }, // 系统管理
				{ "MANAGE_TOOLKIT", getProperty("Managementtool") },
				{ "MANAGE_TOOLKIT_DEBUGTOOLS", getProperty("Debuggingtools") }, // 调试工具
				{ "CUSTOM_COMMONSETTINGS_MAPINTERVALCOLORS",
						getProperty("MapIntervalColors2") }, // 地图颜色配置
				{ "CUSTOM_DISPLAYCUSTOM_FILERESOURCE",
						getProperty("Addlocaldocuments") }, // 添加本地文档
				{ "CUSTOM_PORTALMANAGER_LAYOUTMANAGER",
						getProperty("Pagelayout") }, // 页面布局
				{ "CUSTOM_CATALOGPUBLISH", getProperty("Publicationtopics") } }; // 发布主题
		PreparedStatement prep = null;
		String sql = null;
		try {
			sql = "update t_funclist set c_funcalias=?,c_funcname=? where c_funcid=?";
			prep = conn.prepareStatement(sql);
			for (String[] func : funcs) {
				String id = func[0];
				String alias = func[1];
				// The alias and name columns both get the same text, and an id missing from
				// t_funclist updates no rows.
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
	 * 移动功能，未指定父功能的移动到新建权限下
	 */
	private void moveFunctions(Connection conn) throws SQLException {
		String defaultParentId = "CREATENEW";
		String[][] funcs = { 
		{ "MANAGE_SESSION", "MANAGE_TOOLKIT" }, // 会话管理->管理工具
				{ "MANAGE_USERMANAGEMENT_USER_IMPORT", "MANAGE_USERMANAGEMENT_USER" }, // 导入用户->用户
				{ "CUSTOM_COMMONSETTINGS_MDXTEMPLATES" }, // MDX模板
				{ "CUSTOM_COMMONSETTINGS_PARAMETER" }, // 参数
				{ "CUSTOM_COMMONSETTINGS_MAPINTERVALCOLORS" }, // 地图颜色配置
				{ "CUSTOM_COMMONSETTINGS_REGIONALMAP" }, // 区域地图
				{ "CUSTOM_COMMONSETTINGS_AP_WARNING_STYLE_SETTTING" }, // 多维数据源预警样式
				{ "CUSTOM_COMMONSETTINGS_DATAFORMAT" }, // 数据格式
				{ "CUSTOM_COMMONSETTINGS_PAGETHEMES" }, // 页面主题
				{ "CUSTOM_COMMONSETTINGS_TRANSFORMRULE" }, // 转换规则
				{ "CUSTOM_SCHEDULETASK_SCHEDULE" }, // 调度
				{ "CUSTOM_SCHEDULETASK_TASK" }, // 任务
				{ "CUSTOM_DEFINEDATASET_TEMPTABLE" }, // 临时表
				{ "CUSTOM_DEFINEDATASET_JAVAQUERY" }, // JAVA查询
				{ "CUSTOM_DEFINEDATASET_SQLQUERY" }, // SQL查询
				{ "CUSTOM_DEFINEDATASET_PROCEDUREQUERY" }, // 存储过程查询
				{ "CUSTOM_DEFINEDATASET_VISUALQUERY" }, // 可视化查询
				{ "CUSTOM_DEFINEDATASET_RAWSQLQUERY" }, // 原生SQL查询
				{ "CUSTOM_DISPLAYCUSTOM_OFFICEREPORT" }, // Office报表
				{ "CUSTOM_DISPLAYCUSTOM_WEBLINK" }, // Web链接
				{ "CUSTOM_DISPLAYCUSTOM_FILERESOURCE" }, // 本地文档
				{ "CUSTOM_DISPLAYCUSTOM_DASHBOARMAP" }, // 地图
				{ "CUSTOM_DISPLAYCUSTOM_SPREADSHEET" }, // 电子表格
				{ "CUSTOM_DISPLAYCUSTOM_ANALYSISREPORT" }, // 分析报表
				{ "CUSTOM_DISPLAYCUSTOM_FLEXIBLEREPORT" }, // 灵活报表
				{ "CUSTOM_PORTALMANAGER" }, // 仪表盘管理
				{ "CUSTOM_PORTALMANAGER_LAYOUTMANAGER" }, // 页面布局
				{ "CUSTOM_DISPLAYCUSTOM_DASHBOARD" }, // 仪表盘
				{ "CUSTOM_CATALOGPUBLISH" } }; // 发布主题
		PreparedStatement prep = null;
		String sql = null;
		try {
			sql = "update t_funclist set c_pfuncid=? where c_funcid=?";
			prep = conn.prepareStatement(sql);
			for (String[] func : funcs) {
				String id = func[0];
				// Rows with one element fall back to CREATENEW. For example, MANAGE_SESSION moves
				// under MANAGE_TOOLKIT, while CUSTOM_SCHEDULETASK_SCHEDULE moves under CREATENEW,
				// one of the ids insertFunctions passed to createFunctions earlier in doUpgrade.
				String pid = func.length > 1 ? func[1] : defaultParentId;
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
	 * 升级功能
	 */
	private void upgradeFunctions(Connection conn) throws SQLException {
		PreparedStatement prep = null;
		ResultSet rs = null;
		String sql = null;
		// roleIds holds the roles to grant to in the current phase; it is filled by a query and
		// then cleared before the next phase.
		Set<String> roleIds = new HashSet<String>();
		try {
			// 授予系统选项，新建业务主题，新建用户属性，新建数据源权限
			sql = "select distinct c_roleid from t_role_func where c_funcid=?";
			prep = conn.prepareStatement(sql);
			// Roles holding this old function are the ones that receive the nine new functions
			// below. Null or empty role ids are skipped, and the set drops repeats.
			prep.setString(1, "MANAGE_SYSTEMMANAGEMENT"); // 取最老的系统管理权限
			rs = prep.executeQuery();
			while (rs.next()) {
				String roleId = rs.getString(1);
				if (!StringUtil.isNullOrEmpty(roleId)) {
					roleIds.add(roleId);
				}
			}
			closeDBObject(rs, prep);
			rs = null;
			prep = null;
			// 授予权限
			if (roleIds.size() > 0) {
				// 授予9项权限
				int count = 0;
				String[] funcIds = { "MANAGE_TOOLKIT_SYSTEMOPTIONS",
						"CREATENEW", "CREATENEW_BUSINESSTHEME",
						"CREATENEW_USERPROPERTY", "CREATENEW_DATASOURCE",
						"CREATENEW_DATASOURCE_TP", "CREATENEW_DATASOURCE_JAVA",
						"CREATENEW_DATASOURCE_UNION",
						"CREATENEW_DATASOURCE_AP" };
				sql = "insert into t_role_func(c_funcid,c_roleid) values(?,?)";
				prep = conn.prepareStatement(sql);
				for (String funcId : funcIds) {
					for (String roleId : roleIds) {
						prep.setString(1, funcId);
						prep.setString(2, roleId);
						prep.addBatch();
						// The batch is flushed every 500 rows to keep its size bounded. With 120
						// roles, 9 × 120 = 1080 rows run as batches of 500 and 500, and the
						// remaining 80 run after the loop.
						if (++count == 500) {
							// 每500条执行一次
							prep.executeBatch();
							count = 0;
						}
					}
				}
				// This sends whatever is left below 500; it is skipped when the total was an exact
				// multiple of 500, since count is then 0.
				if (count > 0) {
					prep.executeBatch();
				}
				closeDBObject(null, prep);
				prep = null;
			}
			// The set is reused by the next two grant phases, so it is emptied between them. The
			// roles granted CREATENEW here are kept, so the last phase does not grant it again.
			Set<String> createNewIds = new HashSet<String>(roleIds);
			roleIds.clear();

			// 授予管理权限,不含管理权限的角色才授予
			Set<String> denyIds = new HashSet<String>();
			sql = "select distinct c_roleid from t_role_func where c_funcid=?";
			prep = conn.prepareStatement(sql);
			prep.setString(1, "MANAGE"); // 已有管理权限的角色
			rs = prep.executeQuery();
			while (rs.next()) {
				String roleId = rs.getString(1);
				if (!StringUtil.isNullOrEmpty(roleId)) {
					denyIds.add(roleId);
				}
			}
			closeDBObject(rs, prep);
			rs = null;
			prep = null;

			sql = "select distinct c_roleid from t_role_func where c_funcid=?";
			prep = conn.prepareStatement(sql);
			// The candidates for MANAGE are the roles that held the old CUSTOM function, minus the
			// roles in denyIds.
			prep.setString(1, "CUSTOM"); // 取最老的自定义权限
			rs = prep.executeQuery();
			while (rs.next()) {
				String roleId = rs.getString(1);
				if (!StringUtil.isNullOrEmpty(roleId) && !denyIds.contains(roleId)) {
					roleIds.add(roleId);
				}
			}
			closeDBObject(rs, prep);
			rs = null;
			prep = null;
			// 授予权限
			if (roleIds.size() > 0) {
				// 授予管理权限
				String funcId = "MANAGE";
				sql = "insert into t_role_func(c_funcid,c_roleid) values(?,?)";
				prep = conn.prepareStatement(sql);
				// Unlike the first phase, this batch is not split every 500 rows, so all MANAGE
				// grants go out at once.
				for (String roleId : roleIds) {
					prep.setString(1, funcId);
					prep.setString(2, roleId);
					prep.addBatch();
				}
				prep.executeBatch();
				closeDBObject(null, prep);
				prep = null;
			}
			roleIds.clear();

			// 授予新建权限
			String[] funcIds = { "CUSTOM_COMMONSETTINGS", "CUSTOM_SCHEDULETASK",
					"CUSTOM_DEFINEDATASET", "CUSTOM_DISPLAYCUSTOM" };
			// One placeholder is built per function id, giving "in (?,?,?,?)" for the four ids,
			// and the parameters are bound in the same order below.
			StringBuilder buf = new StringBuilder();
			buf.append("select distinct c_roleid from t_role_func where c_funcid in (");
			for (int i = 0; i < funcIds.length; i++) {
				if (i > 0) {
					buf.append(",");
				}
				buf.append("?");
			}
			buf.append(")");
			sql = buf.toString();
			prep = conn.prepareStatement(sql);
			for (int i = 0; i < funcIds.length; i++) {
				prep.setString(i + 1, funcIds[i]);
			}
			rs = prep.executeQuery();
			while (rs.next()) {
				String roleId = rs.getString(1);
				// A role holding any of the four groups qualifies once. Roles given CREATENEW in
				// the first phase are left out, using the copy kept before roleIds was cleared.
				if (!StringUtil.isNullOrEmpty(roleId) && !createNewIds.contains(roleId)) {
					roleIds.add(roleId);
				}
			}
			closeDBObject(rs, prep);
			rs = null;
			prep = null;
			// 授予权限
			if (roleIds.size() > 0) {
				// 授予1项权限
				String funcId = "CREATENEW";
				sql = "insert into t_role_func(c_funcid,c_roleid) values(?,?)";
				prep = conn.prepareStatement(sql);
				for (String roleId : roleIds) {
					prep.setString(1, funcId);
					prep.setString(2, roleId);
					prep.addBatch();
				}
				prep.executeBatch();
				closeDBObject(null, prep);
				prep = null;
			}
		} finally {
			// After each phase, rs and prep are nulled once closed, so this only reaches objects
			// left open by an exception.
			closeDBObject(rs, prep);
		}
	}

	/**
	 * 删除功能
	 */
	private void deleteFunctions(Connection conn) throws SQLException {
		String[] funcIds = { "PORTAL", // 首页
				"MANAGE_METADATAANALYSIS", // 元数据分析
				"MANAGE_METADATAANALYSIS_METADATASEARCH", // 元数据搜索
				"MANAGE_METADATAANALYSIS_REBUILDINDEX", // 重建索引
				"MANAGE_METADATAANALYSIS_REPLACEINDEX", // 替换索引
				"MANAGE_SYSTEMMANAGEMENT", // 系统管理
				"CUSTOM_COMMONSETTINGS", // 常用设置
				"MACRO_MANAGEMENT", // 宏管理
				"CUSTOM_SCHEDULETASK_SCHEDULEMANAGE", // 调度管理
				"CUSTOM_SCHEDULETASK", // 调度任务
				"CUSTOM_DEFINEDATASET", // 数据集定义
				"CUSTOM_DISPLAYCUSTOM_FREEREPORT", // 自由报表
				"CUSTOM_DISPLAYCUSTOM_INDICATEREPORT", // 指标报表
				"CUSTOM_DISPLAYCUSTOM", // 展现定制
				"CUSTOM" }; // 自定义
		PreparedStatement prep = null;
		PreparedStatement prep2 = null;
		String sql = null;
		String sql2 = null;
		try {
			sql = "delete from t_role_func where c_funcid=?";
			sql2 = "delete from t_funclist where c_funcid=?";
			prep = conn.prepareStatement(sql);
			prep2 = conn.prepareStatement(sql2);
			// Each of the 15 ids adds one delete of its grants to the first batch and one delete
			// of its function row to the second.
			for (String funcId : funcIds) {
				prep.setString(1, funcId);
				prep.addBatch();
				prep2.setString(1, funcId);
				prep2.addBatch();
			}
			// Grants are removed before the function rows, so once both batches run no t_role_func
			// row refers to a deleted id. CUSTOM and MANAGE_SYSTEMMANAGEMENT are deleted only
			// after upgradeFunctions has read which roles held them.
			prep.executeBatch();
			prep2.executeBatch();
		} finally {
			closeDBObject(null, prep);
			closeDBObject(null, prep2);
		}
	}

}
