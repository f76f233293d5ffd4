/* Stand-in for the platform's quararix.freequery.metadata.BusinessViewBO: a business view, as the query engine holds it. getDebugInfo counts the instances alive in the JVM. */
package quararix.freequery.metadata;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class BusinessViewBO {
	private static final Map<BusinessViewBO, Boolean> alive = Collections.synchronizedMap(new WeakHashMap<BusinessViewBO, Boolean>());

	public BusinessViewBO() {
		alive.put(this, Boolean.TRUE);
	}

	public static String getDebugInfo() {
		return new JSONObject().put("count", alive.size()).toString();
	}
}
