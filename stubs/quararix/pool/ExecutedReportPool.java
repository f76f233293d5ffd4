/* Stand-in for the platform's quararix.pool.ExecutedReportPool: the pool of executed reports, by client id. */
package quararix.pool;

public class ExecutedReportPool extends KeyedPool<Object> {
	private static final ExecutedReportPool instance = new ExecutedReportPool();

	public static ExecutedReportPool getInstance() {
		return instance;
	}
}
