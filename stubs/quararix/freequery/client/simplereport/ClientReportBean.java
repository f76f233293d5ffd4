/* Stand-in for the platform's quararix.freequery.client.simplereport.ClientReportBean: an opened simple report as the client sees it. */
package quararix.freequery.client.simplereport;

import java.util.List;

import quararix.freequery.report.ReportParameterBO;

public class ClientReportBean {
	private String id;
	private String businessViewId;
	private String clientConfig;
	private List<ReportParameterBO> params;

	public String getId() {
		return id;
	}

	public String getBusinessViewId() {
		return businessViewId;
	}

	public String getClientConfig() {
		return clientConfig;
	}

	public List<ReportParameterBO> getParams() {
		return params;
	}
}
