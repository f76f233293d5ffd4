/* Stand-in for the platform's quararix.olap.client.OlapQueryBean: an opened OLAP report: its client id and its cube. */
package quararix.olap.client;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.param.IParameterPanel;

public class OlapQueryBean {
	private final String clientId;
	private final String reportId;
	private final String cubeId;
	private String pageId;
	final JSONObject define;
	final JSONArray facts;
	final IParameterPanel panel;

	OlapQueryBean(String clientId, String reportId, String cubeId, JSONObject define, JSONArray facts, IParameterPanel panel) {
		this.clientId = clientId;
		this.reportId = reportId;
		this.cubeId = cubeId;
		this.define = define;
		this.facts = facts;
		this.panel = panel;
	}

	public String getClientId() {
		return clientId;
	}

	public String getReportId() {
		return reportId;
	}

	public String getCubeId() {
		return cubeId;
	}

	public String getPageId() {
		return pageId;
	}

	void setPageId(String pageId) {
		this.pageId = pageId;
	}

	public String getParameterPanelId() {
		return panel.getClientId();
	}
}
