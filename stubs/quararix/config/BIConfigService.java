/* Stand-in for the platform's quararix.config.BIConfigService: the server configuration built from the settings file. */
package quararix.config;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import quararix.framework.FrameworkConfiguration;

public class BIConfigService {
	private static final BIConfigService instance = new BIConfigService();

	public static BIConfigService getInstance() {
		return instance;
	}

	/** The settings as they stand; the stand-in has a single configuration, whatever the name asked for. */
	public ConfigDataBean loadConfig(String name) {
		Properties settings = FrameworkConfiguration.getInstance().getProperties();
		Map<String, Object> extension = new HashMap<String, Object>();
		for (String key : settings.stringPropertyNames())
			extension.put(key, settings.getProperty(key));
		return new ConfigDataBean(settings.getProperty("repository.dbtype"), extension);
	}
}
