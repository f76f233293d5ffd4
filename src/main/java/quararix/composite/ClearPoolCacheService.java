/*
 * Clears the application's cached pools, either all at once or one pool chosen by name, through
 * one shared instance returned by getInstance.
 */
package quararix.composite;

import quararix.framework.IModule;
import quararix.pool.BusinessViewBOPool;
import quararix.pool.DBSQLResultStorePool;
import quararix.pool.ExecutedReportPool;
import quararix.pool.FixedReportPool;
import quararix.pool.hsqlcache.HSQLDBFileManager;
import quararix.usermanager.UserManagerModule;

public class ClearPoolCacheService implements IModule, IClearPoolCacheService {

	@Override
	public void clearCache() {
		BusinessViewBOPool.getInstance().clear();
		// The two report pools are cleared only when the MetricReport or ComplexReport license is
		// present; the other pools and the HSQLDB files are cleared unconditionally.
		if (UserManagerModule.getInstance().hasLicense("MetricReport") || UserManagerModule.getInstance().hasLicense("ComplexReport")) {
			FixedReportPool.getInstance().clear();
			ExecutedReportPool.getInstance().clear();
		}
		DBSQLResultStorePool.getInstance().clear();
		HSQLDBFileManager.getInstance().clearAll();
	}

	@Override
	public void clearByName(String poolName) {
		// Names match case-insensitively; an unrecognised name does nothing, and only clearCache
		// clears the HSQLDB files.
		if (poolName.equalsIgnoreCase("BusinessViewBOPool")) {
			BusinessViewBOPool.getInstance().clear();
		} else if (poolName.equalsIgnoreCase("FixedReportPool")) {
			if (UserManagerModule.getInstance().hasLicense("MetricReport") || UserManagerModule.getInstance().hasLicense("ComplexReport")) {
				FixedReportPool.getInstance().clear();
			}
		} else if (poolName.equalsIgnoreCase("ExecutedReportPool")) {
			if (UserManagerModule.getInstance().hasLicense("MetricReport") || UserManagerModule.getInstance().hasLicense("ComplexReport")) {
				ExecutedReportPool.getInstance().clear();
			}
		} else if (poolName.equalsIgnoreCase("DBSQLResultStorePool")) {
			DBSQLResultStorePool.getInstance().clear();
		}
	}

	public void activate() {

	}

	/**
	 * Created eagerly when the class loads; the protected constructor limits new instances to
	 * subclasses and the package, so other callers go through getInstance.
	 */
	private static IClearPoolCacheService instance = new ClearPoolCacheService();

	protected ClearPoolCacheService() {

	}

	public static IClearPoolCacheService getInstance() {
		return instance;
	}

}
