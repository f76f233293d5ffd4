/* Stand-in for the platform's quararix.pool.FixedReportPoolFactory: makes the report definitions for FixedReportPool. */
package quararix.pool;

public class FixedReportPoolFactory extends BaseQuararixKeyedPoolableObjectFactory {
	private static final FixedReportPoolFactory instance = new FixedReportPoolFactory();

	public static FixedReportPoolFactory getInstance() {
		return instance;
	}

	public static String getDebugInfo() {
		return instance.cacheInfo();
	}
}
