/* Stand-in for the platform's quararix.freequery.client.simplereport.ClientReportService: the simple report engine's service. */
package quararix.freequery.client.simplereport;

import quararix.state.StateModule;

public class ClientReportService {
	private static final ClientReportService instance = new ClientReportService();

	public static ClientReportService getInstance() {
		return instance;
	}

	public Object getReportObject(String clientId) {
		return StateModule.getInstance().getSessionAttribute(clientId);
	}
}
