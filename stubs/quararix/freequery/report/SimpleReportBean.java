/* Stand-in for the platform's quararix.freequery.report.SimpleReportBean: a simple report inside a complex report. */
package quararix.freequery.report;

import java.util.List;

import quararix.param.IParameter;

public class SimpleReportBean {
	private String parameterPanelId;
	private List<IParameter> params;

	public String getParameterPanelId() {
		return parameterPanelId;
	}

	public List<IParameter> getParams() {
		return params;
	}
}
