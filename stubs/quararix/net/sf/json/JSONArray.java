/* Stand-in for the platform's quararix.net.sf.json.JSONArray, on org.json. */
package quararix.net.sf.json;

public class JSONArray extends org.json.JSONArray {
	public JSONArray() {
		super();
	}

	public JSONArray(String text) {
		super(text);
	}

	public static JSONArray fromString(String text) {
		return new JSONArray(text);
	}

	public static JSONArray fromArray(Object[] values) {
		JSONArray arr = new JSONArray();
		if (values != null)
			for (Object v : values)
				arr.put(v == null ? org.json.JSONObject.NULL : v);
		return arr;
	}
}
