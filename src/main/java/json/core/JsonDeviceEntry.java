package json.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import g.c.a_2;
import g.c.d_2;

/**
 * A JSON object of the one JSON set (g.c.d_2, an org.json.JSONObject) under the names the
 * session code reads it with.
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

	@Override
	protected a_2 array(JSONArray value) {
		return value instanceof JsonList ? (JsonList) value : new JsonList(value);
	}

	public JsonDeviceEntry getObject(String name) throws JsonException {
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

	@Override
	public boolean getBoolean(String name) throws JsonException {
		try {
			return super.getBoolean(name);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
