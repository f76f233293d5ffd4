/* Stand-in for the platform's DashboardService (RMI): the dashboard engine. */
package quararix.decisionpanel.dashboard;

public class DashboardService {
	private static final DashboardService instance = new DashboardService();

	public static DashboardService getInstance() {
		return instance;
	}
}
