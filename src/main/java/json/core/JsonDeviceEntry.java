package json.core;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A JSON object of the one JSON set (an org.json.JSONObject) under the names the
 * session code reads it with.
 */
public class JsonDeviceEntry extends JSONObject {

	public JsonDeviceEntry(String json) throws JsonException {
		this(parse(json));
	}

	/** The same names and values (shallow); nested objects and arrays are shared. */
	public JsonDeviceEntry(JSONObject from) {
		super(values(from));
	}

	/** The names and values of the given object, for a copy of it. */
	public static Map<String, Object> values(JSONObject from) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		Iterator<String> names = from.keys();
		while (names.hasNext()) {
			String name = names.next();
			values.put(name, from.opt(name));
		}
		return values;
	}

	private static JSONObject parse(String json) throws JsonException {
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	private static JsonDeviceEntry object(JSONObject value) {
		return value instanceof JsonDeviceEntry ? (JsonDeviceEntry) value : new JsonDeviceEntry(value);
	}

	public JsonDeviceEntry getObject(String name) throws JsonException {
		try {
			return object(getJSONObject(name));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	@Override
	public String getString(String name) throws JsonException {
		try {
			return super.getString(name);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	@Override
	public boolean getBoolean(String name) throws JsonException {
		try {
			return super.getBoolean(name);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
