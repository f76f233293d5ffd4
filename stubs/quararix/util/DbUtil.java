/* Stand-in for the platform's quararix.util.DbUtil. */
package quararix.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.Map;

public class DbUtil {
	/** Closes whatever is given, ignoring errors. */
	public static void closeDBObject(ResultSet rs, Statement stat, Connection conn) {
		for (AutoCloseable c : new AutoCloseable[] { rs, stat, conn }) {
			try {
				if (c != null)
					c.close();
			} catch (Exception e) {
			}
		}
	}

	/** The identifier quote of each database type. */
	public static Map<DBType, String> getIdentifierQuotes() {
		Map<DBType, String> quotes = new EnumMap<DBType, String>(DBType.class);
		for (DBType type : DBType.values())
			quotes.put(type, type == DBType.INFOBRIGHT ? "`" : "\"");
		return quotes;
	}
}
