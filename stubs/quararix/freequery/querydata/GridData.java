/* Stand-in for the platform's quararix.freequery.querydata.GridData: a page of query rows under their column headers. */
package quararix.freequery.querydata;

import java.util.List;

public class GridData {
	private List<String> stringHeaders;
	private List<List<CellData>> data;

	public List<String> getStringHeaders() {
		return stringHeaders;
	}

	public void setStringHeaders(List<String> stringHeaders) {
		this.stringHeaders = stringHeaders;
	}

	public List<List<CellData>> getData() {
		return data;
	}

	public void setData(List<List<CellData>> data) {
		this.data = data;
	}

	public int getRowsCount() {
		return data == null ? 0 : data.size();
	}
}
