/* Stand-in for the platform's InsightService (RMI): insight reports. */
package quararix.insight;

public class InsightService {
	private static final InsightService instance = new InsightService();

	public static InsightService getInstance() {
		return instance;
	}
}
