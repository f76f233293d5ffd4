/*
 * Prepares the catalog tree around an upgrade to 0.0.1 by building a fixed system folder hierarchy
 * and clearing out legacy operation-log resources. doPreUpgrade first creates SYSTEM_NODE and then
 * the four folders that name SYSTEM_NODE as their parent, so the root must be created before its
 * children. Each create method looks its node up by id and creates it only when absent, which
 * makes a rerun harmless. After that, a chain of deletes removes the legacy items one by one.
 * doPostUpgrade then moves the DS.SYSTEM知识库 element under SYSTEM_DATASOURCE_NODE, which
 * createDataSourceNode supplies.
 */
package quararix.composite.postupgrade;

import quararix.catalogtree.CatalogElement;
import quararix.catalogtree.CatalogTreeModule;
import quararix.freequery.repository.FreeQueryDAOFactory;

/**
 * 升级服务包
 * 
 */
public class PostTask_New extends BasePostTask {

	@Override
	protected void doPreUpgrade() {
		createSystemNode();
		createDataSourceNode();
		createParamNode();
		createBusinessViewNode();
		createReportNode();
		removeLegacyOperationLog();
	}

	@Override
	protected void doPostUpgrade() {
		moveRepositoryNode();
	}

	/**
	 * Returns the id of the root folder whether it was found or just created. Admin write
	 * permission is assigned only in the create branch, so an existing root keeps its current
	 * permissions.
	 */
	public String createSystemNode() {
		CatalogElement ce = CatalogTreeModule.getInstance().getCatalogElementById("SYSTEM_NODE");
		if (ce == null) {
			// A null parent puts this node at the top level; the same property text is passed for
			// both label arguments.
			ce = CatalogTreeModule.getInstance().createCatalogElement(null, "SYSTEM_NODE", "SYSTEM_NODE", getProperty("Systemdirectory"),
			      getProperty("Systemdirectory"), 0, "SYSTEM_NODE");
			CatalogTreeModule.getInstance().setAssignedPermissionByRole(ce.getId(), "ADMINS", "WRITE", true, "FOLDER_FILE");
		}
		return ce.getId();
	}
	
	/**
	 * The target SYSTEM_DATASOURCE_NODE is created by createDataSourceNode during doPreUpgrade.
	 */
	public void moveRepositoryNode() {
		CatalogTreeModule.getInstance().moveCatalogElement("DS.SYSTEM知识库", "SYSTEM_DATASOURCE_NODE");
	}

	/**
	 * Same lookup-or-create pattern as the other child folders, placed under SYSTEM_NODE.
	 */
	public String createDataSourceNode() {
		CatalogElement ce = CatalogTreeModule.getInstance().getCatalogElementById("SYSTEM_DATASOURCE_NODE");
		if (ce == null) {
			ce = CatalogTreeModule.getInstance().createCatalogElement("SYSTEM_NODE", "SYSTEM_DATASOURCE_NODE", "SYSTEM_DATASOURCE_NODE",
			      getProperty("Datasource"), getProperty("Datasource"), 12, "DATASOURCES");
		}
		return ce.getId();
	}

	public String createParamNode() {
		CatalogElement ce = CatalogTreeModule.getInstance().getCatalogElementById("SYSTEM_PARAM_NODE");
		if (ce == null) {
			ce = CatalogTreeModule.getInstance().createCatalogElement("SYSTEM_NODE", "SYSTEM_PARAM_NODE", "SYSTEM_PARAM_NODE",
			      getProperty("Parameters"), getProperty("Parameters"), 8, "PARAMS");
		}
		return ce.getId();
	}

	public String createBusinessViewNode() {
		CatalogElement ce = CatalogTreeModule.getInstance().getCatalogElementById("SYSTEM_BUSINESSVIEW_NODE");
		if (ce == null) {
			ce = CatalogTreeModule.getInstance().createCatalogElement("SYSTEM_NODE", "SYSTEM_BUSINESSVIEW_NODE", "SYSTEM_BUSINESSVIEW_NODE",
			      getProperty("Dataset"), getProperty("Dataset"), 4, "DEFAULT_TREENODE");
		}
		return ce.getId();
	}

	public String createReportNode() {
		CatalogElement ce = CatalogTreeModule.getInstance().getCatalogElementById("SYSTEM_REPORT_NODE");
		if (ce == null) {
			ce = CatalogTreeModule.getInstance().createCatalogElement("SYSTEM_NODE", "SYSTEM_REPORT_NODE", "SYSTEM_REPORT_NODE",
			      getProperty("Analysisreport"), getProperty("Analysisreport"), 0, "DEFAULT_TREENODE");
		}
		return ce.getId();
	}

	/**
	 * Each delete sits in its own try block, so a missing or undeletable item does not stop the
	 * deletes after it. For PARAM.SYSTEM知识库.SYSTEM操作日志类型 and DS.SYSTEM知识库, the catalog element is
	 * deleted before the DAO record with the same id.
	 */
	public void removeLegacyOperationLog() {
		try {
			CatalogTreeModule.getInstance().deleteCatalogElement("I2c94902b1637b197011637b5e69a0016");
		} catch (Exception e) {
			// ignore
		}
		
		try {
			CatalogTreeModule.getInstance().deleteCatalogElement("I2c94902b163282dd0116328ec4d90037");
		} catch (Exception e) {
			// ignore
		}

		try {
			FreeQueryDAOFactory.getParameterDAO().deleteById("PARAM.SYSTEM知识库.SYSTEM操作日志结束时间");
		} catch (Exception e) {
			// ignore
		}

		try {
			FreeQueryDAOFactory.getParameterDAO().deleteById("PARAM.SYSTEM知识库.SYSTEM操作日志开始时间");
		} catch (Exception e) {
			// ignore
		}

		try {
			CatalogTreeModule.getInstance().deleteCatalogElement("PARAM.SYSTEM知识库.SYSTEM操作日志类型");
		} catch (Exception e) {
			// ignore
		}

		try {
			FreeQueryDAOFactory.getParameterDAO().deleteById("PARAM.SYSTEM知识库.SYSTEM操作日志类型");
		} catch (Exception e) {
			// ignore
		}

		try {
			CatalogTreeModule.getInstance().deleteCatalogElement("DS.SYSTEM知识库");
		} catch (Exception e) {
			// ignore
		}
		
		try {
			FreeQueryDAOFactory.getDataSourceDAO().deleteById("DS.SYSTEM知识库");
		} catch (Exception e) {
			// ignore
		}
		
		// The table and field records are removed last, after their data source entries.
		removeLegacyTable();
		removeLegacyField();
	}
	
	/**
	 * The table id has the form TAB.<data source>.null.<table>.
	 */
	private void removeLegacyTable() {
		try {
			FreeQueryDAOFactory.getBasicTableDAO().deleteById("TAB.SYSTEM知识库.null.t_operationlog");
		} catch (Exception e) {
			// ignore
		}
	}
	
	/**
	 * Removes five column records of t_operationlog, each with an id of the form FIELD.<data
	 * source>.null.<table>.<column>, and each with its own ignored failure.
	 */
	private void removeLegacyField() {
		try {
			FreeQueryDAOFactory.getBasicFieldDAO().deleteById("FIELD.SYSTEM知识库.null.t_operationlog.c_username");
		} catch (Exception e) {
			// ignore
		}
		
		try {
			FreeQueryDAOFactory.getBasicFieldDAO().deleteById("FIELD.SYSTEM知识库.null.t_operationlog.c_useralias");
		} catch (Exception e) {
			// ignore
		}
		
		try {
			FreeQueryDAOFactory.getBasicFieldDAO().deleteById("FIELD.SYSTEM知识库.null.t_operationlog.c_type");
		} catch (Exception e) {
			// ignore
		}
		
		try {
			FreeQueryDAOFactory.getBasicFieldDAO().deleteById("FIELD.SYSTEM知识库.null.t_operationlog.c_time");
		} catch (Exception e) {
			// ignore
		}
		
		try {
			FreeQueryDAOFactory.getBasicFieldDAO().deleteById("FIELD.SYSTEM知识库.null.t_operationlog.c_detail");
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public String getNewVersion() {
		return "0.0.1";
	}

}
