/* Stand-in for the platform's quararix.param.ParameterBean: a parameter value as the client sends it. */
package quararix.param;

public class ParameterBean {
	private String clientId;
	private String id;
	private String value;
	private String displayValue;

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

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
