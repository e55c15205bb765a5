package util.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static json.core.JsonList.values;

/**
 * A JSON array of the one JSON set (an org.json.JSONArray): the call screen's device
 * list; its objects come out as JsonDeviceEntry.
 */
public class JsonList extends JSONArray {

	/** The same values in the same order (shallow); nested objects and arrays are shared. */
	public JsonList(JSONArray from) {
		super(values(from));
	}

	/** The same array as a JsonList (an ApiManager result); null stays null. */
	public static JsonList of(JSONArray from) {
		return from == null ? null : new JsonList(from);
	}

	private static JsonDeviceEntry object(JSONObject value) {
		return value instanceof JsonDeviceEntry ? (JsonDeviceEntry) value : new JsonDeviceEntry(value);
	}

	public int size() {
		return length();
	}

	public JsonDeviceEntry getDevice(int index) throws JsonException {
		try {
			return object(getJSONObject(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
