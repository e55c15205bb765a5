package util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import g.c.a_2;
import g.c.d_2;

/**
 * A JSON array of the one JSON set (g.c.a_2, an org.json.JSONArray): the call screen's device
 * list; its objects come out as JsonDeviceEntry.
 */
public class JsonList extends a_2 {

	public JsonList(JSONArray from) {
		super(from);
	}

	/** The same array as a JsonList (an ApiManager result); null stays null. */
	public static JsonList of(JSONArray from) {
		return from == null ? null : new JsonList(from);
	}

	@Override
	protected d_2 object(JSONObject value) {
		return value instanceof JsonDeviceEntry ? (JsonDeviceEntry) value : new JsonDeviceEntry(value);
	}

	public int size() {
		return length();
	}

	public JsonDeviceEntry getDevice(int index) throws JsonException {
		try {
			return (JsonDeviceEntry) b(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
