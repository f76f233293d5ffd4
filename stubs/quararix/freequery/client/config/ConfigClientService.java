/*
 * Stand-in for the platform's quararix.freequery.client.config.ConfigClientService: the options the
 * client reads. System options live in t_sysconfig (read through a cache that clearCache empties),
 * a user's own options in t_userconfig.
 */
package quararix.freequery.client.config;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import quararix.config.SystemConfigService;
import quararix.freequery.util.SysParams;
import quararix.repository.DAOModule;
import quararix.repository.SystemConfig;
import quararix.util.StringUtil;

public class ConfigClientService {
	private static final ConfigClientService instance = new ConfigClientService();
	private final Map<String, SystemConfig> cache = new HashMap<String, SystemConfig>();

	public static ConfigClientService getInstance() {
		return instance;
	}

	public String getConfigValue(SysParams param) {
		SystemConfig config = getSystemConfig(param.name());
		return config == null ? null : config.getValue();
	}

	public synchronized SystemConfig getSystemConfig(String key) {
		if (!cache.containsKey(key))
			cache.put(key, SystemConfigService.getInstance().getSystemConfig(key));
		return cache.get(key);
	}

	public List<SystemConfig> getSystemConfigs() {
		return SystemConfigService.getInstance().getSystemConfigs();
	}

	/** The options whose key starts with "UI.", by the rest of the key. */
	public Map<String, String> getUIConfig() {
		Map<String, String> ui = new LinkedHashMap<String, String>();
		for (SystemConfig c : getSystemConfigs())
			if (c.getKey().startsWith("UI."))
				ui.put(c.getKey().substring(3), c.getValue());
		return ui;
	}

	/** The option DEFAULT_DIALOG_TITLE, else the language bundle's title. */
	public String getDefaultDialogTitle() {
		SystemConfig config = getSystemConfig("DEFAULT_DIALOG_TITLE");
		return config != null ? config.getValue() : StringUtil.getLanguageValue("DefaultDialogTitle");
	}

	public Map<String, String> getUserConfigs(String userId) {
		Map<String, String> configs = new LinkedHashMap<String, String>();
		for (Object[] r : DAOModule.getInstance().query("select c_key, c_value from t_userconfig where c_userid=? order by c_key", userId))
			configs.put((String) r[0], (String) r[1]);
		return configs;
	}

	public synchronized void clearCache() {
		cache.clear();
	}
}
