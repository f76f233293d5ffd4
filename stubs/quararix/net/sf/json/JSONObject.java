/* Stand-in for the platform's quararix.net.sf.json.JSONObject, on org.json. */
package quararix.net.sf.json;

public class JSONObject extends org.json.JSONObject {
	public JSONObject() {
		super();
	}

	public JSONObject(String text) {
		super(text);
	}

	public static JSONObject fromString(String text) {
		return new JSONObject(text);
	}

	@Override
	public JSONObject getJSONObject(String key) {
		return new JSONObject(super.getJSONObject(key).toString());
	}

	@Override
	public JSONArray getJSONArray(String key) {
		return new JSONArray(super.getJSONArray(key).toString());
	}

	@Override
	public JSONArray optJSONArray(String key) {
		org.json.JSONArray arr = super.optJSONArray(key);
		return arr == null ? null : new JSONArray(arr.toString());
	}
}
