/* Stand-in for the platform's quararix.pool.DBSQLResultStorePool: the pool of query results (DBSQLResultStore), by SQL. */
package quararix.pool;

import quararix.freequery.querydata.store.DBSQLResultStore;

public class DBSQLResultStorePool extends KeyedPool<DBSQLResultStore> {
	private static final DBSQLResultStorePool instance = new DBSQLResultStorePool();

	public static DBSQLResultStorePool getInstance() {
		return instance;
	}
}
