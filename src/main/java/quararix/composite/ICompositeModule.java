/*
 * Declares the composite module's calls: six return lists of ClientRemoteInvoker, the calls of a
 * composite batch with their results; the rest clear caches, give the pool-clearing service and
 * describe pools and extensions as strings.
 */
package quararix.composite;

import java.util.List;

import quararix.framework.IModule;

/**
 * The composite module as other modules and the client see it.
 */
public interface ICompositeModule extends IModule {
	List<ClientRemoteInvoker> openBizQuery(String bizQueryId);

	List<ClientRemoteInvoker> loadPortal();

	List<ClientRemoteInvoker> openSimpleReport(String simpleReportId);

	List<ClientRemoteInvoker> openDashboard(String dashboardId);

	List<ClientRemoteInvoker> openPage(String pageId);

	List<ClientRemoteInvoker> getLicenseAndBI3Server();

	void clearCache();

	IClearPoolCacheService getClearPoolCacheService();

	String getPoolsInfo();

	String getExtensionsInfo();
}
