/*
 * Runs one versioned upgrade step. doUpgrade calls doPreUpgrade, then imports an XML resource
 * named after the task class, then doPostUpgrade, and turns any exception into a logged false
 * result. The import parses the XML once to map each item's id to its path and alias, then reads
 * the same resource again to import it with those maps. Resource auditing is forced off around the
 * import. The is field carries the open stream from importResource to the close in doUpgrade.
 */
package quararix.composite.postupgrade;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import quararix.catalogtree.ImportResourceItem;
import quararix.config.ISystemConfig;
import quararix.freequery.config.ConfigService;
import quararix.freequery.migrate.ImportResources;
import quararix.freequery.util.SysParams;
import quararix.repository.SystemConfig;
import quararix.util.StringUtil;

public abstract class BasePostTask extends PostTask {
	public InputStream is = null;
	
	/**
	 * Returns the audit value from before the call. When that value is null nothing is written, so
	 * importResource sees null and never switches audit back on.
	 */
	private String updateResourcesAudit(boolean audit) {
		String resourcesAudit = ConfigService.getInstance().getConfigValue(SysParams.RESOURCES_AUDIT);
		if (resourcesAudit != null) {
			List<ISystemConfig> lsc = new ArrayList<ISystemConfig>();
			SystemConfig sc = new SystemConfig();
			sc.setKey("RESOURCES_AUDIT");
			sc.setValue(Boolean.toString(audit));
			sc.setLongValue(null);
			lsc.add(sc);
			ConfigService.getInstance().updateSystemConfigs(lsc);
		}
		return resourcesAudit;
	}
	
	public void importResource(String fileName) throws IOException {
		// Audit is switched off for the import and switched back on afterwards, even when the import
		// fails, only if it was "true" before.
		String resourcesAudit = updateResourcesAudit(false);
		try {
			// 解析 xml
			if (is != null) {
				is.close();
			}
			is = getClass().getResourceAsStream(fileName);
			ImportResources ir = new ImportResources();
			List<ImportResourceItem> list = ir.parse(is);
			is.close();

			Map<String, String> pathMap = new HashMap<String, String>();
			Map<String, String> aliasMap = new HashMap<String, String>();
			String strDatasourceConfig = "";
			for (ImportResourceItem importResourceItem : list) {
				String id = importResourceItem.getId();
				String path = importResourceItem.getPath();
				String alias = importResourceItem.getAlias();
				pathMap.put(id, path);
				aliasMap.put(id, alias);
			}

			// 导入资源
			is = getClass().getResourceAsStream(fileName);
			ImportResources ir2 = new ImportResources();
			ir2.importResources(is, pathMap, aliasMap, strDatasourceConfig);
		} finally {
			if (resourcesAudit != null && resourcesAudit.equals("true")) {
				updateResourcesAudit(true);
			}
		}
	}
	
	/**
	 * Rolls back what a failure left uncommitted on a connection still in manual mode, and
	 * restores its earlier auto-commit setting.
	 */
	protected void rollbackUncommitted(Connection conn, boolean isAuto) throws SQLException {
		if (!conn.getAutoCommit()) {
			conn.rollback();
			conn.setAutoCommit(isAuto);
		}
	}

	protected String getTaskName() {
		return getClass().getName();
	}

	public boolean doUpgrade() {
		try {
			doPreUpgrade();
			
			// Uses the last dot-separated segment, so
			// quararix.composite.postupgrade.PostTask_0_0_1 imports PostTask_0_0_1.xml.
			List<String> names = StringUtil.split(getTaskName(), ".");
			importResource(names.get(names.size() - 1) + ".xml");
			
			doPostUpgrade();
		} catch (Exception e) {
			getLog().error("Upgrade fail", e);
			return false;
		} finally {
			// Close errors, including a stream that was never opened, are swallowed so they cannot
			// turn a success into a failure.
			try {
				is.close();
				is = null;
			} catch (Exception e) {
			}
		}

		return true;
	}
	
	protected void doPreUpgrade() {
	}
	
	protected void doPostUpgrade() {
	}
	
	@Override
	public abstract String getNewVersion();
	
	public Logger getLog() {
		return Logger.getLogger(getClass());
	}
}
