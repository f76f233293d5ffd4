/* Stand-in for the platform's quararix.freequery.report.SimpleReportBean: a simple report inside a complex report. */
package quararix.freequery.report;

import java.util.ArrayList;
import java.util.List;

import quararix.param.IParameter;
import quararix.param.IParameterPanel;

public class SimpleReportBean {
	private final String id;
	private final String alias;
	private final String clientId;
	private final IParameterPanel panel;

	/** A simple report of the complex report's definition, opened under its client id, with its own parameter panel. */
	public SimpleReportBean(String id, String alias, String clientId, IParameterPanel panel) {
		this.id = id;
		this.alias = alias;
		this.clientId = clientId;
		this.panel = panel;
	}

	public String getId() {
		return id;
	}

	public String getAlias() {
		return alias;
	}

	/** The client id of the opened simple report, as ClientReportService takes it. */
	public String getClientId() {
		return clientId;
	}

	public String getParameterPanelId() {
		return panel.getClientId();
	}

	/** The parameters of its panel, with their current values. */
	public List<IParameter> getParams() {
		return new ArrayList<IParameter>(panel.getParams().values());
	}
}
