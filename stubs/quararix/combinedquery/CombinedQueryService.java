/* Stand-in for the platform's CombinedQueryService (RMI): combined queries. */
package quararix.combinedquery;

public class CombinedQueryService {
	private static final CombinedQueryService instance = new CombinedQueryService();

	public static CombinedQueryService getInstance() {
		return instance;
	}
}
