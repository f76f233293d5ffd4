/*
 * Stand-in for the platform's quararix.framework.rmi.RMIModule: the services a browser may call, by
 * name. Each name maps to a stand-in class and its getInstance() object; CompositeService is the
 * composite module itself.
 */
package quararix.framework.rmi;

import java.util.LinkedHashMap;
import java.util.Map;

import quararix.framework.IModule;

public class RMIModule implements IModule {
	private static final String[][] SERVICES = {
			{ "CompositeService", "quararix.composite.CompositeModule" },
			{ "ClearPoolCacheService", "quararix.composite.ClearPoolCacheService" },
			{ "UserService", "quararix.usermanager.UserService" },
			{ "CommonService", "quararix.framework.CommonService" },
			{ "CatalogService", "quararix.catalogtree.CatalogService" },
			{ "CatalogPublishService", "quararix.catalogtree.CatalogPublishService" },
			{ "MyFavoriteService", "quararix.catalogtree.MyFavoriteService" },
			{ "ConfigClientService", "quararix.freequery.client.config.ConfigClientService" },
			{ "BusinessThemeService", "quararix.freequery.client.businesstheme.BusinessThemeService" },
			{ "FilterService", "quararix.freequery.client.filter.FilterService" },
			{ "ClientReportService", "quararix.freequery.client.simplereport.ClientReportService" },
			{ "ParameterPanelService", "quararix.param.ParameterPanelService" },
			{ "MacroService", "quararix.macro.MacroService" },
			{ "DashboardService", "quararix.decisionpanel.dashboard.DashboardService" },
			{ "DPPortalService", "quararix.decisionpanel.portal.DPPortalService" },
			{ "ManageReportService", "quararix.freequery.managereport.ManageReportService" },
			{ "FreeQueryManageReportService", "quararix.freequery.managereport.FreeQueryManageReportService" },
			{ "OlapQueryClientService", "quararix.olap.client.OlapQueryClientService" },
			{ "InsightService", "quararix.insight.InsightService" },
			{ "CombinedQueryService", "quararix.combinedquery.CombinedQueryService" },
			{ "ConditionPanelService", "quararix.combinedquery.ConditionPanelService" } };
	private final Map<String, ClientService> services = new LinkedHashMap<String, ClientService>();

	/** Creates every service; a missing one stops the start. */
	public void activate() {
		for (String[] s : SERVICES) {
			try {
				Object target = Class.forName(s[1]).getMethod("getInstance").invoke(null);
				services.put(s[0], new ClientService(s[0], target));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Service " + s[0] + " cannot be created", e);
			}
		}
	}

	public ClientService getService(String name) {
		ClientService service = services.get(name);
		if (service == null)
			throw new IllegalArgumentException("No service " + name);
		return service;
	}
}
