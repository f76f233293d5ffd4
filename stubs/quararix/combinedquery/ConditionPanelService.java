/* Stand-in for the platform's ConditionPanelService (RMI): condition panels of combined queries. */
package quararix.combinedquery;

public class ConditionPanelService {
	private static final ConditionPanelService instance = new ConditionPanelService();

	public static ConditionPanelService getInstance() {
		return instance;
	}
}
