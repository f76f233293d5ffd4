/* Stand-in for the platform's quararix.repository.UpgradeHelper: table checks and DDL for the repository. */
package quararix.repository;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import quararix.util.DBType;
import quararix.util.ValueType;

public class UpgradeHelper {
	public static boolean isTableExists(Connection conn, String table) throws SQLException {
		for (String name : new String[] { table, table.toUpperCase(), table.toLowerCase() }) {
			ResultSet rs = conn.getMetaData().getTables(null, null, name, null);
			try {
				if (rs.next())
					return true;
			} finally {
				rs.close();
			}
		}
		return false;
	}

	/**
	 * One column per name, typed by the value type at the same position; a false nullable flag
	 * makes it "not null". Flags beyond the columns are ignored.
	 */
	public static String getCreateSQL(DBType type, String table, String[] columns, ValueType[] types, boolean[] nullable,
			String[] keys) {
		StringBuilder sql = new StringBuilder("create table ").append(table).append(" (");
		for (int i = 0; i < columns.length; i++) {
			sql.append(columns[i]).append(' ').append(columnType(type, types[i]));
			if (!nullable[i])
				sql.append(" not null");
			sql.append(", ");
		}
		sql.append("primary key (").append(String.join(", ", keys)).append("))");
		return sql.toString();
	}

	private static String columnType(DBType type, ValueType valueType) {
		switch (valueType) {
		case INTEGER:
			return "integer";
		case ASCII:
			return type == DBType.H2 ? "clob" : "text";
		default:
			return "varchar(255)";
		}
	}
}
