/* Stand-in for the platform's quararix.loader.ConfigurationBuilder: writes JSON indented, a tab a level. */
package quararix.loader;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigurationBuilder {
	public static void format(Object value, StringBuffer sb, int level) {
		if (value instanceof JSONObject) {
			JSONObject obj = (JSONObject) value;
			sb.append("{");
			for (Iterator<String> it = obj.keys(); it.hasNext();) {
				String key = it.next();
				indent(sb.append('\n'), level + 1).append(JSONObject.quote(key)).append(": ");
				format(obj.get(key), sb, level + 1);
				if (it.hasNext())
					sb.append(',');
			}
			indent(sb.append('\n'), level).append('}');
		} else if (value instanceof JSONArray) {
			JSONArray arr = (JSONArray) value;
			sb.append('[');
			for (int i = 0; i < arr.length(); i++) {
				indent(sb.append('\n'), level + 1);
				format(arr.get(i), sb, level + 1);
				if (i < arr.length() - 1)
					sb.append(',');
			}
			indent(sb.append('\n'), level).append(']');
		} else {
			sb.append(JSONObject.valueToString(value));
		}
	}

	private static StringBuffer indent(StringBuffer sb, int level) {
		for (int i = 0; i < level; i++)
			sb.append('\t');
		return sb;
	}
}
