/* Stand-in for the platform's quararix.freequery.report.SimpleReportBO: an opened simple report, kept in the session. */
package quararix.freequery.report;

import quararix.param.IParameterPanel;

public class SimpleReportBO {
	private String id;
	private int rowsPerPage;
	private IParameterPanel parameterPanel;

	public String getId() {
		return id;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public IParameterPanel getParameterPanel() {
		return parameterPanel;
	}
}
