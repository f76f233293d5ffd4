/* Stand-in for the platform's quararix.freequery.querydata.store.DBSQLResultStore: a result of a SQL query. getDebugInfo counts the instances alive in the JVM. */
package quararix.freequery.querydata.store;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class DBSQLResultStore {
	private static final Map<DBSQLResultStore, Boolean> alive = Collections.synchronizedMap(new WeakHashMap<DBSQLResultStore, Boolean>());

	public DBSQLResultStore() {
		alive.put(this, Boolean.TRUE);
	}

	public static String getDebugInfo() {
		return new JSONObject().put("count", alive.size()).toString();
	}
}
