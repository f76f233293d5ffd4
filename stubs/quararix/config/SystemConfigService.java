/* Stand-in for the platform's quararix.config.SystemConfigService: reads and writes t_sysconfig on the repository connection. */
package quararix.config;

import java.util.ArrayList;
import java.util.List;

import quararix.repository.DAOModule;
import quararix.repository.SystemConfig;

public class SystemConfigService {
	private static final SystemConfigService instance = new SystemConfigService();
	private static final String SELECT = "select c_key, c_value, c_longvalue from t_sysconfig ";

	public static SystemConfigService getInstance() {
		return instance;
	}

	public SystemConfig getSystemConfig(String key) {
		List<SystemConfig> list = configs(DAOModule.getInstance().query(SELECT + "where c_key=?", key));
		return list.isEmpty() ? null : list.get(0);
	}

	public List<SystemConfig> getSystemConfigs() {
		return configs(DAOModule.getInstance().query(SELECT + "order by c_key"));
	}

	public String getValue(String key) {
		SystemConfig config = getSystemConfig(key);
		return config == null ? null : config.getValue();
	}

	public void createSystemConfig(String key, String value, String longValue) {
		DAOModule.getInstance().update("insert into t_sysconfig(c_value, c_longvalue, c_key) values(?, ?, ?)", value, longValue, key);
	}

	public void updateSystemConfig(String key, String value, String longValue) {
		DAOModule.getInstance().update("update t_sysconfig set c_value=?, c_longvalue=? where c_key=?", value, longValue, key);
	}

	private List<SystemConfig> configs(List<Object[]> rows) {
		List<SystemConfig> list = new ArrayList<SystemConfig>();
		for (Object[] r : rows) {
			SystemConfig config = new SystemConfig();
			config.setKey((String) r[0]);
			config.setValue((String) r[1]);
			config.setLongValue((String) r[2]);
			list.add(config);
		}
		return list;
	}
}
