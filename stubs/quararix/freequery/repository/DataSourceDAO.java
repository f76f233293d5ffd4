/*
 * Stand-in for the platform's quararix.freequery.repository.DataSourceDAO: t_datasource on the
 * repository connection. It keeps no cache: every load reads the row as it stands.
 */
package quararix.freequery.repository;

import java.util.List;

import quararix.repository.DAOModule;
import quararix.util.DBType;

public class DataSourceDAO {
	private static final String COLUMNS = "c_datasrcname, c_datasrcalias, c_datasrcdesc, c_drivertype, c_driver, c_url, "
			+ "c_user, c_password, c_maxconn, c_transisolation, c_validationquery, c_validationquerymethod, c_dbcharset, "
			+ "c_dbtocharset, c_authtype, c_identifierquote, c_datasrcid";

	public DataSource load(String id) {
		return first(DAOModule.getInstance().query("select " + COLUMNS + " from t_datasource where c_datasrcid=?", id));
	}

	public DataSource getByName(String name) {
		return first(DAOModule.getInstance().query("select " + COLUMNS + " from t_datasource where c_datasrcname=?", name));
	}

	/** Inserts a new data source, or updates the row of one that exists. */
	public void save(DataSource ds) {
		if (load(ds.getId()) != null)
			update(ds);
		else
			DAOModule.getInstance().update("insert into t_datasource(" + COLUMNS + ") values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
					values(ds));
	}

	public void update(DataSource ds) {
		DAOModule.getInstance().update("update t_datasource set " + COLUMNS.replace(", c_datasrcid", "").replace(",", "=?,")
				+ "=? where c_datasrcid=?", values(ds));
	}

	public void deleteById(String id) {
		DAOModule.getInstance().update("delete from t_datasource where c_datasrcid=?", id);
	}

	/** Writes go straight to the repository connection, so there is nothing left to flush. */
	public void flush() {
	}

	/** The stand-in remembers no missing ids, so there is nothing to forget. */
	public void removeFromNullCache(String id) {
	}

	private Object[] values(DataSource ds) {
		return new Object[] { ds.getName(), ds.getAlias(), ds.getDesc(), ds.getDriverType() == null ? null : ds.getDriverType().name(),
				ds.getDriver(), ds.getUrl(), ds.getUser(), ds.getPassword(), ds.getMaxConnection(), ds.getTransactionIsolation(),
				ds.getValidationQuery(), ds.getValidationQueryMethod(), ds.getDbCharset(), ds.getDbToCharset(),
				ds.getAuthenticationType(), ds.getIdentifierQuoteString(), ds.getId() };
	}

	private DataSource first(List<Object[]> rows) {
		if (rows.isEmpty())
			return null;
		Object[] r = rows.get(0);
		DataSource ds = new DataSource();
		ds.setName((String) r[0]);
		ds.setAlias((String) r[1]);
		ds.setDesc((String) r[2]);
		ds.setDriverType(r[3] == null ? null : DBType.valueOf((String) r[3]));
		ds.setDriver((String) r[4]);
		ds.setUrl((String) r[5]);
		ds.setUser((String) r[6]);
		ds.setPassword((String) r[7]);
		ds.setMaxConnection(r[8] == null ? 0 : ((Number) r[8]).intValue());
		ds.setTransactionIsolation(r[9] == null ? 0 : ((Number) r[9]).intValue());
		ds.setValidationQuery((String) r[10]);
		ds.setValidationQueryMethod((String) r[11]);
		ds.setDbCharset((String) r[12]);
		ds.setDbToCharset((String) r[13]);
		ds.setAuthenticationType((String) r[14]);
		ds.setIdentifierQuoteString((String) r[15]);
		ds.setId((String) r[16]);
		return ds;
	}
}
