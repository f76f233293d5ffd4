/* Stand-in for the platform's quararix.pool.ExecutedReportPoolFactory: makes the executed reports for ExecutedReportPool. */
package quararix.pool;

public class ExecutedReportPoolFactory extends BaseQuararixKeyedPoolableObjectFactory {
	private static final ExecutedReportPoolFactory instance = new ExecutedReportPoolFactory();

	public static ExecutedReportPoolFactory getInstance() {
		return instance;
	}

	public static String getDebugInfo() {
		return instance.cacheInfo();
	}
}
