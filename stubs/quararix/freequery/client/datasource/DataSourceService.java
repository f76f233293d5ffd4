/*
 * Stand-in for the platform's quararix.freequery.client.datasource.DataSourceService: data sources,
 * and the sync of a table's columns into t_basictable / t_basicfield. A table id reads
 * TAB.<data source name>.<schema, or null>.<table>.
 */
package quararix.freequery.client.datasource;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import quararix.QuararixException;
import quararix.connectionpool.ConnectionPool;
import quararix.freequery.repository.DataSource;
import quararix.freequery.repository.FreeQueryDAOFactory;
import quararix.repository.DAOModule;
import quararix.util.CommonErrorCode;

public class DataSourceService {
	private static final DataSourceService instance = new DataSourceService();

	public static DataSourceService getInstance() {
		return instance;
	}

	public DataSource getDataSource(String id) {
		return FreeQueryDAOFactory.getDataSourceDAO().load(id);
	}

	/** Records the table and its columns as they stand in the data source now. */
	public void syncTable(String tableId) {
		String[] parts = tableId.split("\\.", 4);
		String dsId = "DS." + parts[1];
		String schema = "null".equals(parts[2]) ? null : parts[2];
		String table = parts[3];
		DAOModule dao = DAOModule.getInstance();
		try {
			Connection conn = ConnectionPool.getInstance().getConnection(dsId);
			try {
				DatabaseMetaData meta = conn.getMetaData();
				ResultSet rs = meta.getColumns(null, schema, table, null);
				if (!rs.next()) {
					rs.close();
					rs = meta.getColumns(null, schema == null ? null : schema.toUpperCase(), table.toUpperCase(), null);
					if (!rs.next())
						throw new SQLException("No table " + table + " in " + dsId);
				}
				FreeQueryDAOFactory.getBasicFieldDAO().deleteByTableId(tableId);
				FreeQueryDAOFactory.getBasicTableDAO().deleteById(tableId);
				dao.update("insert into t_basictable(c_btableid, c_datasrcid, c_name) values(?, ?, ?)", tableId, dsId, table);
				do {
					String column = rs.getString("COLUMN_NAME").toLowerCase();
					dao.update("insert into t_basicfield(c_bfieldid, c_btableid, c_name, c_type) values(?, ?, ?, ?)",
							"FIELD." + tableId.substring(4) + "." + column, tableId, column, rs.getString("TYPE_NAME"));
				} while (rs.next());
				rs.close();
			} finally {
				conn.close();
			}
		} catch (SQLException e) {
			throw new QuararixException(CommonErrorCode.SQL_ERROR, e);
		}
	}
}
