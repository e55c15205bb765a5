package data.json;

import org.json.JSONException;
import org.json.JSONObject;

import g.c.d_2;

/**
 * A JSON object of the one JSON set (g.c.d_2, an org.json.JSONObject) under the names the device
 * login and push code read it with.
 */
public class JsonDeviceEntry extends d_2 {

	public JsonDeviceEntry(String json) throws JsonException {
		super(parse(json));
	}

	public JsonDeviceEntry(JSONObject from) {
		super(from);
	}

	/** The same object as a JsonDeviceEntry (an ApiManager result); null stays null. */
	public static JsonDeviceEntry of(JSONObject from) {
		return from == null ? null : new JsonDeviceEntry(from);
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

	public JsonDeviceEntry getObject(String name) throws JsonException {
		try {
			return (JsonDeviceEntry) f(name);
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
