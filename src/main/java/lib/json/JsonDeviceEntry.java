package lib.json;

import org.json.JSONException;
import org.json.JSONObject;

import static json.core.JsonDeviceEntry.values;

/**
 * A JSON object of the one JSON set (an org.json.JSONObject) under the names the
 * voicemail code reads it with.
 */
public class JsonDeviceEntry extends JSONObject {

	public JsonDeviceEntry(String json) throws JsonException {
		this(parse(json));
	}

	/** The same names and values (shallow); nested objects and arrays are shared. */
	public JsonDeviceEntry(JSONObject from) {
		super(values(from));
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

	public JsonDeviceEntry getEntry(String name) throws JsonException {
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
}
