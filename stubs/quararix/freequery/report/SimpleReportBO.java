/* Stand-in for the platform's quararix.freequery.report.SimpleReportBO: an opened simple report, kept in the session. */
package quararix.freequery.report;

import org.json.JSONObject;

import quararix.param.IParameterPanel;

public class SimpleReportBO {
	private final String id;
	private final JSONObject define;
	private final IParameterPanel parameterPanel;
	private int rowsPerPage;

	public SimpleReportBO(String id, JSONObject define, IParameterPanel parameterPanel) {
		this.id = id;
		this.define = define;
		this.parameterPanel = parameterPanel;
		this.rowsPerPage = define.optInt("rowsPerPage", 0);
	}

	public String getId() {
		return id;
	}

	/** The definition's "name", else the report id. */
	public String getName() {
		return define.optString("name", id);
	}

	public JSONObject getDefine() {
		return define;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public void setRowsPerPage(int rowsPerPage) {
		this.rowsPerPage = rowsPerPage;
	}

	public IParameterPanel getParameterPanel() {
		return parameterPanel;
	}
}
