/* Stand-in for the platform's quararix.config.SystemConfigService: reads and writes t_sysconfig on the repository connection. */
package quararix.config;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import quararix.QuararixException;
import quararix.repository.DAOModule;
import quararix.repository.SystemConfig;
import quararix.util.CommonErrorCode;

public class SystemConfigService {
	private static final SystemConfigService instance = new SystemConfigService();

	public static SystemConfigService getInstance() {
		return instance;
	}

	public SystemConfig getSystemConfig(String key) {
		List<SystemConfig> list = query("select c_key, c_value, c_longvalue from t_sysconfig where c_key=?", key);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<SystemConfig> getSystemConfigs() {
		return query("select c_key, c_value, c_longvalue from t_sysconfig order by c_key", null);
	}

	public String getValue(String key) {
		SystemConfig config = getSystemConfig(key);
		return config == null ? null : config.getValue();
	}

	public void createSystemConfig(String key, String value, String longValue) {
		update("insert into t_sysconfig(c_value, c_longvalue, c_key) values(?, ?, ?)", key, value, longValue);
	}

	public void updateSystemConfig(String key, String value, String longValue) {
		update("update t_sysconfig set c_value=?, c_longvalue=? where c_key=?", key, value, longValue);
	}

	private void update(String sql, String key, String value, String longValue) {
		try {
			PreparedStatement prep = DAOModule.getInstance().getConnection().prepareStatement(sql);
			try {
				prep.setString(1, value);
				prep.setString(2, longValue);
				prep.setString(3, key);
				prep.executeUpdate();
			} finally {
				prep.close();
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
		}
	}

	private List<SystemConfig> query(String sql, String key) {
		List<SystemConfig> list = new ArrayList<SystemConfig>();
		try {
			Connection conn = DAOModule.getInstance().getConnection();
			PreparedStatement prep = conn.prepareStatement(sql);
			try {
				if (key != null)
					prep.setString(1, key);
				ResultSet rs = prep.executeQuery();
				while (rs.next()) {
					SystemConfig config = new SystemConfig();
					config.setKey(rs.getString(1));
					config.setValue(rs.getString(2));
					config.setLongValue(rs.getString(3));
					list.add(config);
				}
			} finally {
				prep.close();
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
		}
		return list;
	}
}
