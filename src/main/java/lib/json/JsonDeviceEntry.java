package lib.json;

import org.json.JSONException;
import org.json.JSONObject;

import g.c.d_2;

/**
 * A JSON object of the one JSON set (g.c.d_2, an org.json.JSONObject) under the names the
 * voicemail code reads it with.
 */
public class JsonDeviceEntry extends d_2 {

	public JsonDeviceEntry(String json) throws JsonException {
		super(parse(json));
	}

	public JsonDeviceEntry(JSONObject from) {
		super(from);
	}

	private static JSONObject parse(String json) throws JsonException {
		try {
			return new d_2(json);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	@Override
	protected d_2 object(JSONObject value) {
		return value instanceof JsonDeviceEntry ? (JsonDeviceEntry) value : new JsonDeviceEntry(value);
	}

	public JsonDeviceEntry getEntry(String name) throws JsonException {
		try {
			return (JsonDeviceEntry) f(name);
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
