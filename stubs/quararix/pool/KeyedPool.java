/*
 * The object pools of the platform stand-in share this: objects by key, handed out with get and
 * put back by the engines that made them. Objects borrowed during a request and not returned go
 * back when the request ends.
 */
package quararix.pool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class KeyedPool<T> {
	private final Map<String, T> idle = new LinkedHashMap<String, T>();
	private final Map<String, T> active = new LinkedHashMap<String, T>();

	public synchronized void put(String key, T object) {
		active.remove(key);
		idle.put(key, object);
	}

	/** Borrows the object kept under the key, or null. */
	public synchronized T get(String key) {
		T object = idle.remove(key);
		if (object != null)
			active.put(key, object);
		return object;
	}

	public synchronized void clear() {
		idle.clear();
		active.clear();
	}

	/** Returns what was borrowed during the request. */
	public synchronized void onEndRequest(HttpServletRequest request) {
		idle.putAll(active);
		active.clear();
	}

	public synchronized String getDebugInfo() {
		List<String> keys = new ArrayList<String>(idle.keySet());
		keys.addAll(active.keySet());
		return new JSONObject().put("idle", idle.size()).put("active", active.size()).put("keys", new JSONArray(keys)).toString();
	}
}
