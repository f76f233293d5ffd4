/*
 * Renumbers two sibling lists so that they show in a fixed descending order. The catalog children
 * of ADVANCED_SECURITY are one list, and the function children of CREATENEW are the other. A
 * SQLException is logged and the method returns false.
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
 * 0.0.14 -> 0.0.15
 * 
 *
 */
public class UpgradeTask_0_0_14 extends UpgradeTask {

	private static final Logger LOG = Logger.getLogger(UpgradeTask_0_0_14.class);

	@Override
	public boolean doUpgrade(Connection conn, DBType type) {
		try {
			// 1. 系统知识库节点排序
			resortCatalog(conn);
			return true;
		} catch (SQLException e) {
			LOG.error("Upgrade module '" + getClass().getPackage().getName() + "' to " + getNewVersion() + " fail.", e);
			return false;
		}
	}

	/**
	 * Each list is handled in two steps: first every child of the parent is reset to 0, then each
	 * listed id gets len - i. The 19 resource ids get 19 for PARAMS down to 1 for
	 * DATATYPE_REF_PARAM. The 14 function ids get 14 for CUSTOM_COMMONSETTINGS_PARAMETER down to 1
	 * for CUSTOM_DISPLAYCUSTOM_DATAPACKAGE.
	 */
	private void resortCatalog(Connection conn) throws SQLException {
		String parentId = "ADVANCED_SECURITY";
		String[] ids = { "PARAMS", "DATAFORMATS", "USER_PROPERTIES", "AP_WARNING_STYLE_SETTTING", "TRANSFORMRULES", "ORDERRULES", "MACRO_LIBRARIES", "RESOURCE_PACKS", "PAGE_LAYOUTS", "PAGE_THEMES", "CHART_THEMES", "CHART_COLORS_SETTING", "MAP_INTERVALCOLORS", "MAPAREA_MANAGE", "FUNCTIONS", "MDXTEMPLATES", "DAQ_VALUE_LIST_SETTINGS", "SPREADSHEET_TEMPLATES", "DATATYPE_REF_PARAM" };
		String funcParentId = "CREATENEW";
		String[] funcIds = { "CUSTOM_COMMONSETTINGS_PARAMETER", "CUSTOM_COMMONSETTINGS_DATAFORMAT", "CREATENEW_USERPROPERTY", "CUSTOM_COMMONSETTINGS_AP_WARNING_STYLE_SETTTING", "CUSTOM_COMMONSETTINGS_TRANSFORMRULE", "CUSTOM_PORTALMANAGER_LAYOUTMANAGER", "CUSTOM_COMMONSETTINGS_PAGETHEMES", "CREATENEW_CHARTTHEMES", "CUSTOM_COMMONSETTINGS_MAPINTERVALCOLORS", "CUSTOM_COMMONSETTINGS_REGIONALMAP", "CUSTOM_COMMONSETTINGS_MDXTEMPLATES", "CUSTOM_DEFINEDATASET_TEMPTABLE", "CUSTOM_DAQ_VALUE_LIST", "CUSTOM_DISPLAYCUSTOM_DATAPACKAGE" };
		PreparedStatement prep = null;
		String sql = null;
		try {
			// 1. 重置同一父节点下子节点的排序为0
			sql = "update t_restree set c_order=? where c_pid=?";
			prep = conn.prepareStatement(sql);
			prep.setInt(1, 0);
			prep.setString(2, parentId);
			prep.executeUpdate();
			// Each statement is closed and nulled before the variable is reused, so the finally
			// block closes only the one still open.
			closeDBObject(null, prep);
			prep = null;
			// 2. 高级节点降序排序
			sql = "update t_restree set c_order=? where c_resid=?";
			prep = conn.prepareStatement(sql);
			int len = ids.length;
			for (int i = 0; i < len; i++) {
				String id = ids[i];
				int order = len - i;
				prep.setInt(1, order);
				prep.setString(2, id);
				prep.addBatch();
			}
			prep.executeBatch();
			closeDBObject(null, prep);
			prep = null;

			// 3. 重置父权限点下子权限的排序为0
			sql = "update t_funclist set c_order=? where c_pfuncid=?";
			prep = conn.prepareStatement(sql);
			prep.setInt(1, 0);
			prep.setString(2, funcParentId);
			prep.executeUpdate();
			closeDBObject(null, prep);
			prep = null;
			// 4. 权限点内的子权限降序排序
			sql = "update t_funclist set c_order=? where c_funcid=?";
			prep = conn.prepareStatement(sql);
			int len1 = funcIds.length;
			for (int i = 0; i < len1; i++) {
				String id = funcIds[i];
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
		return "0.0.15";
	}

}
