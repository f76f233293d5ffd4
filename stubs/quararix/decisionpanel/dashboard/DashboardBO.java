/* Stand-in for the platform's quararix.decisionpanel.dashboard.DashboardBO: an opened dashboard, kept in the session. */
package quararix.decisionpanel.dashboard;

public class DashboardBO {
	private String id;

	public String getId() {
		return id;
	}
}
