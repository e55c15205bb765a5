/*
 * Parses JSON array text into a JSONArray whose object elements come back as JsonDeviceEntry.
 * Parse errors and failed lookups are rethrown as this package's JsonException.
 */
package data.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static json.core.JsonList.values;

/**
 * A JSON array of the one JSON set (an org.json.JSONArray); its objects come out as
 * JsonDeviceEntry.
 */
public class JsonList extends JSONArray {

	public JsonList(String json) throws JsonException {
		// The text is parsed first, then its values are copied in order into this array by
		// json.core's values helper.
		super(values(parse(json)));
	}

	private static JSONArray parse(String json) throws JsonException {
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}

	private static JsonDeviceEntry object(JSONObject value) {
		// An element that is already a JsonDeviceEntry is returned as is; any other object gets a
		// shallow copy.
		return value instanceof JsonDeviceEntry ? (JsonDeviceEntry) value : new JsonDeviceEntry(value);
	}

	public JsonDeviceEntry getObject(int index) throws JsonException {
		try {
			return object(getJSONObject(index));
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
