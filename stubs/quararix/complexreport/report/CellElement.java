/* Stand-in for the platform's quararix.complexreport.report.CellElement: a cell of a complex report. getDebugInfo counts the instances alive in the JVM. */
package quararix.complexreport.report;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class CellElement {
	private static final Map<CellElement, Boolean> alive = Collections.synchronizedMap(new WeakHashMap<CellElement, Boolean>());
	private final String id;

	public CellElement(String id) {
		this.id = id;
		alive.put(this, Boolean.TRUE);
	}

	public String getId() {
		return id;
	}

	public static String getDebugInfo() {
		return new JSONObject().put("count", alive.size()).toString();
	}
}
