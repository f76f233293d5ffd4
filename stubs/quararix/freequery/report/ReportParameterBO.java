/*
 * Stand-in for the platform's quararix.freequery.report.ReportParameterBO, the stand-in's one kind of
 * parameter. Its definition is a JSON object of the resource that holds it:
 *   {"id": "...", "name": "...", "alias": "...", "defaultValue": "...", "defaultDisplayValue": "...",
 *    "standbyValues": [["value", "display value"], ...], "dependsOn": ["id of a parameter it follows", ...]}
 */
package quararix.freequery.report;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import quararix.param.IParameter;

public class ReportParameterBO implements IParameter {
	private final JSONObject define;
	private String value;
	private String displayValue;

	public ReportParameterBO(JSONObject define) {
		this.define = define;
		this.value = getDefaultValue().get(0);
		this.displayValue = getDefaultValue().get(1);
	}

	public String getId() {
		return define.getString("id");
	}

	public String getName() {
		return define.optString("name", getId());
	}

	public String getAlias() {
		return define.optString("alias", getName());
	}

	public String getValue() {
		return value;
	}

	public String getDisplayValue() {
		return displayValue;
	}

	public void setValue(String value, String displayValue) {
		this.value = value;
		this.displayValue = displayValue;
	}

	/** {value, display value}; the display value is the value when none is defined. */
	public List<String> getDefaultValue() {
		List<String> pair = new ArrayList<String>();
		String v = define.isNull("defaultValue") ? null : define.optString("defaultValue");
		pair.add(v);
		pair.add(define.isNull("defaultDisplayValue") ? v : define.optString("defaultDisplayValue"));
		return pair;
	}

	/** The values to choose from, each {value, display value}. */
	public List<List<String>> getStandbyValues() {
		List<List<String>> values = new ArrayList<List<String>>();
		JSONArray arr = define.optJSONArray("standbyValues");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			JSONArray pair = arr.getJSONArray(i);
			List<String> v = new ArrayList<String>();
			v.add(pair.optString(0));
			v.add(pair.length() > 1 ? pair.optString(1) : pair.optString(0));
			values.add(v);
		}
		return values;
	}

	/** The ids of the parameters this one follows: when one of them changes, this one goes back to its default. */
	public List<String> getDependsOn() {
		List<String> ids = new ArrayList<String>();
		JSONArray arr = define.optJSONArray("dependsOn");
		for (int i = 0; arr != null && i < arr.length(); i++)
			ids.add(arr.getString(i));
		return ids;
	}
}
