package data.json;

import org.json.JSONException;
import org.json.JSONObject;

import static json.core.JsonDeviceEntry.values;

/**
 * A JSON object of the one JSON set (an org.json.JSONObject) under the names the device
 * login and push code read it with.
 */
public class JsonDeviceEntry extends JSONObject {

	public JsonDeviceEntry(String json) throws JsonException {
		this(parse(json));
	}

	/** The same names and values (shallow); nested objects and arrays are shared. */
	public JsonDeviceEntry(JSONObject from) {
		super(values(from));
	}

	/** The same object as a JsonDeviceEntry (an ApiManager result); null stays null. */
	public static JsonDeviceEntry of(JSONObject from) {
		return from == null ? null : new JsonDeviceEntry(from);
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
	public Object get(String name) throws JsonException {
		try {
			return super.get(name);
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
}
