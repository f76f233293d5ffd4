/* Stand-in for the platform's quararix.freequery.client.simplereport.ClientReportView: what opening a simple report returns. */
package quararix.freequery.client.simplereport;

public class ClientReportView {
	private final String clientId;
	private final String parameterPanelId;
	private final ClientReportBean reportBean;

	public ClientReportView(String clientId, String parameterPanelId, ClientReportBean reportBean) {
		this.clientId = clientId;
		this.parameterPanelId = parameterPanelId;
		this.reportBean = reportBean;
	}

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
