/* Stand-in for the platform's quararix.freequery.report.SimpleReportBean: a simple report inside a complex report. */
package quararix.freequery.report;

import java.util.ArrayList;
import java.util.List;

import quararix.param.IParameter;
import quararix.param.IParameterPanel;

public class SimpleReportBean {
	private final String id;
	private final String alias;
	private final IParameterPanel panel;

	/** A simple report of the complex report's definition, with its own parameter panel (null when it has no parameters). */
	public SimpleReportBean(String id, String alias, IParameterPanel panel) {
		this.id = id;
		this.alias = alias;
		this.panel = panel;
	}

	public String getId() {
		return id;
	}

	public String getAlias() {
		return alias;
	}

	public String getParameterPanelId() {
		return panel == null ? null : panel.getClientId();
	}

	/** The parameters of its panel, with their current values. */
	public List<IParameter> getParams() {
		return panel == null ? new ArrayList<IParameter>() : new ArrayList<IParameter>(panel.getParams().values());
	}
}
