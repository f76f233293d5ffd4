/* Stand-in for the platform's quararix.freequery.querydata.CellData: one cell of a grid. */
package quararix.freequery.querydata;

public class CellData {
	private String stringValue;

	public String getStringValue() {
		return stringValue;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}
}
