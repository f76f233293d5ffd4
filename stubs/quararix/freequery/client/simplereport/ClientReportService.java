/* Stand-in for the platform's quararix.freequery.client.simplereport.ClientReportService: the simple report engine's service. */
package quararix.freequery.client.simplereport;

import org.json.JSONObject;

import quararix.state.StateModule;

public class ClientReportService {
	private static final ClientReportService instance = new ClientReportService();

	public static ClientReportService getInstance() {
		return instance;
	}

	/** Opens a simple report from its definition (the c_extended JSON of its node), keeps it in the session and gives its view. */
	public ClientReportView openReport(String reportId, JSONObject define) {
		throw new UnsupportedOperationException("not yet");
	}

	public Object getReportObject(String clientId) {
		return StateModule.getInstance().getSessionAttribute(clientId);
	}
}
