/* Stand-in for the platform's quararix.freequery.config.ConfigService: system options in t_sysconfig. */
package quararix.freequery.config;

import java.util.List;

import quararix.config.ISystemConfig;
import quararix.config.SystemConfigService;
import quararix.freequery.client.config.ConfigClientService;
import quararix.freequery.util.SysParams;

public class ConfigService {
	private static final ConfigService instance = new ConfigService();

	public static ConfigService getInstance() {
		return instance;
	}

	public String getConfigValue(SysParams param) {
		return SystemConfigService.getInstance().getValue(param.name());
	}

	/** Creates or updates each option. */
	public void updateSystemConfigs(List<ISystemConfig> configs) {
		SystemConfigService service = SystemConfigService.getInstance();
		for (ISystemConfig c : configs) {
			if (service.getSystemConfig(c.getKey()) == null)
				service.createSystemConfig(c.getKey(), c.getValue(), c.getLongValue());
			else
				service.updateSystemConfig(c.getKey(), c.getValue(), c.getLongValue());
		}
		ConfigClientService.getInstance().clearCache();
	}
}
