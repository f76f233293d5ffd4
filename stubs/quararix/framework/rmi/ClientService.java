/*
 * Stand-in for the platform's quararix.framework.rmi.ClientService: a service object as the browser
 * calls it. execute finds the public method by name and argument count, converts each JSON argument
 * to the parameter's type (strings, numbers, booleans, enums, lists, maps and beans set through their
 * setters) and returns the Java result as it is.
 */
package quararix.framework.rmi;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClientService {
	private final String name;
	private final Object target;

	public ClientService(String name, Object target) {
		this.name = name;
		this.target = target;
	}

	public Object execute(String methodName, JSONArray params) {
		int count = params == null ? 0 : params.length();
		IllegalArgumentException mismatch = null;
		for (Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(methodName) || m.getParameterTypes().length != count)
				continue;
			Object[] args = new Object[count];
			try {
				for (int i = 0; i < count; i++)
					args[i] = convert(params.opt(i), m.getGenericParameterTypes()[i]);
			} catch (RuntimeException e) {
				mismatch = new IllegalArgumentException("Arguments do not fit " + name + "." + methodName + ": " + e.getMessage(), e);
				continue;
			}
			try {
				return m.invoke(target, args);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		throw mismatch != null ? mismatch
				: new IllegalArgumentException("No method " + name + "." + methodName + " with " + count + " arguments");
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object convert(Object json, Type type) throws RuntimeException {
		Class<?> raw = (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
		if (json == null || json == JSONObject.NULL) {
			if (raw.isPrimitive())
				throw new IllegalArgumentException("null for " + raw);
			return null;
		}
		if (raw == String.class)
			return json.toString();
		if (raw == boolean.class || raw == Boolean.class)
			return json instanceof Boolean ? json : Boolean.valueOf(json.toString());
		if (raw == int.class || raw == Integer.class)
			return json instanceof Number ? ((Number) json).intValue() : Integer.valueOf(json.toString());
		if (raw == long.class || raw == Long.class)
			return json instanceof Number ? ((Number) json).longValue() : Long.valueOf(json.toString());
		if (raw == double.class || raw == Double.class)
			return json instanceof Number ? ((Number) json).doubleValue() : Double.valueOf(json.toString());
		if (raw.isEnum())
			return Enum.valueOf((Class<Enum>) raw, json.toString());
		if (raw == Object.class)
			return json instanceof JSONObject ? ((JSONObject) json).toMap()
					: json instanceof JSONArray ? ((JSONArray) json).toList() : json;
		if (Map.class.isAssignableFrom(raw))
			return ((JSONObject) json).toMap();
		if (Collection.class.isAssignableFrom(raw)) {
			Type element = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
			List list = new ArrayList();
			for (Object item : (JSONArray) json)
				list.add(convert(item, element));
			return list;
		}
		if (!(json instanceof JSONObject))
			throw new IllegalArgumentException(json + " is not a " + raw.getSimpleName());
		try {
			Object bean = raw.newInstance();
			JSONObject obj = (JSONObject) json;
			for (Method setter : raw.getMethods()) {
				String n = setter.getName();
				if (n.startsWith("set") && n.length() > 3 && setter.getParameterTypes().length == 1) {
					String key = Character.toLowerCase(n.charAt(3)) + n.substring(4);
					if (obj.has(key))
						setter.invoke(bean, convert(obj.get(key), setter.getGenericParameterTypes()[0]));
				}
			}
			return bean;
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot build " + raw.getSimpleName(), e);
		}
	}
}
