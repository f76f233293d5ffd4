/*
 * Stand-in for the platform's quararix.pool.BaseQuararixKeyedPoolableObjectFactory: a factory of pooled
 * objects that remembers what it made, by key.
 */
package quararix.pool;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseQuararixKeyedPoolableObjectFactory {
	private static int made;
	private final Map<String, Object> cache = new LinkedHashMap<String, Object>();

	/** Records an object made for the key. */
	public void made(String key, Object object) {
		synchronized (BaseQuararixKeyedPoolableObjectFactory.class) {
			cache.put(key, object);
			made++;
		}
	}

	protected String cacheInfo() {
		synchronized (BaseQuararixKeyedPoolableObjectFactory.class) {
			return new JSONObject().put("size", cache.size()).put("keys", new JSONArray(cache.keySet())).toString();
		}
	}

	public static String getDebugInfo() {
		synchronized (BaseQuararixKeyedPoolableObjectFactory.class) {
			return new JSONObject().put("made", made).toString();
		}
	}
}
