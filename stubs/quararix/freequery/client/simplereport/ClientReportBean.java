/* Stand-in for the platform's quararix.freequery.client.simplereport.ClientReportBean: an opened simple report as the client sees it. */
package quararix.freequery.client.simplereport;

import java.util.ArrayList;
import java.util.List;

import quararix.freequery.report.ReportParameterBO;

public class ClientReportBean {
	private final String id;
	private final String businessViewId;
	private final String clientConfig;
	private final ArrayList<ReportParameterBO> params;

	public ClientReportBean(String id, String businessViewId, String clientConfig, ArrayList<ReportParameterBO> params) {
		this.id = id;
		this.businessViewId = businessViewId;
		this.clientConfig = clientConfig;
		this.params = params;
	}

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
