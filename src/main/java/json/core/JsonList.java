package json.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import g.c.a_2;
import g.c.d_2;

/**
 * A JSON array of the one JSON set (g.c.a_2, an org.json.JSONArray) under the names the session
 * code reads it with; its objects come out as JsonDeviceEntry.
 */
public class JsonList extends a_2 {

	public JsonList(String json) throws JsonException {
		super(parse(json));
	}

	public JsonList(JSONArray from) {
		super(from);
	}

	private static JSONArray parse(String json) throws JsonException {
		try {
			return new a_2(json);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	@Override
	protected d_2 object(JSONObject value) {
		return value instanceof JsonDeviceEntry ? (JsonDeviceEntry) value : new JsonDeviceEntry(value);
	}

	public int size() {
		return length();
	}

	@Override
	public Object get(int index) throws JsonException {
		try {
			Object value = super.get(index);
			return value instanceof JSONObject ? object((JSONObject) value) : value;
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	public JsonDeviceEntry getEntry(int index) throws JsonException {
		try {
			return (JsonDeviceEntry) b(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
