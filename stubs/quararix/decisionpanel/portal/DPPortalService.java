/* Stand-in for the platform's DPPortalService (RMI): portal pages and user preferences. */
package quararix.decisionpanel.portal;

public class DPPortalService {
	private static final DPPortalService instance = new DPPortalService();

	public static DPPortalService getInstance() {
		return instance;
	}
}
