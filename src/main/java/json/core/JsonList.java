package json.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A JSON array of the one JSON set (an org.json.JSONArray) under the names the session
 * code reads it with; its objects come out as JsonDeviceEntry.
 */
public class JsonList extends JSONArray {

	public JsonList(String json) throws JsonException {
		super(values(parse(json)));
	}

	/** The same values in the same order (shallow); nested objects and arrays are shared. */
	public JsonList(JSONArray from) {
		super(values(from));
	}

	/** The values of the given array in order, for a copy of it. */
	public static List<Object> values(JSONArray from) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < from.length(); i++) {
			values.add(from.opt(i));
		}
		return values;
	}

	private static JSONArray parse(String json) throws JsonException {
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	private static JsonDeviceEntry object(JSONObject value) {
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
			return object(getJSONObject(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
