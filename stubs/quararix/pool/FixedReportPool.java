/* Stand-in for the platform's quararix.pool.FixedReportPool: the pool of opened report definitions, by report id. */
package quararix.pool;

public class FixedReportPool extends KeyedPool<Object> {
	private static final FixedReportPool instance = new FixedReportPool();

	public static FixedReportPool getInstance() {
		return instance;
	}
}
