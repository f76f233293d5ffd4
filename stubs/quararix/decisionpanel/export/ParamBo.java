/* Stand-in for the platform's quararix.decisionpanel.export.ParamBo: a parameter value sent with a dashboard. */
package quararix.decisionpanel.export;

public class ParamBo {
	private String id;
	private String value;
	private String displayValue;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setDisplayValue(String displayValue) {
		this.displayValue = displayValue;
	}
}
