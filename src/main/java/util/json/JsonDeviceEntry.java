package util.json;

import org.json.JSONException;
import org.json.JSONObject;

import static json.core.JsonDeviceEntry.values;

/**
 * A JSON object of the one JSON set (an org.json.JSONObject) under the names the call
 * screen's device list reads it with.
 */
public class JsonDeviceEntry extends JSONObject {

	/** The same names and values (shallow); nested objects and arrays are shared. */
	public JsonDeviceEntry(JSONObject from) {
		super(values(from));
	}

	/** getString(String) */
	public String getField(String name) throws JsonException {
		try {
			return getString(name);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
