/* Stand-in for the platform's quararix.freequery.client.simplereport.ClientReportView: what opening a simple report returns. */
package quararix.freequery.client.simplereport;

public class ClientReportView {
	private String clientId;
	private String parameterPanelId;
	private ClientReportBean reportBean;

	public String getClientId() {
		return clientId;
	}

	public String getParameterPanelId() {
		return parameterPanelId;
	}

	public ClientReportBean getReportBean() {
		return reportBean;
	}
}
