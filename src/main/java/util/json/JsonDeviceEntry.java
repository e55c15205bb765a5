package util.json;

import org.json.JSONException;
import org.json.JSONObject;

import g.c.d_2;

/**
 * A JSON object of the one JSON set (g.c.d_2, an org.json.JSONObject) under the names the call
 * screen's device list reads it with.
 */
public class JsonDeviceEntry extends d_2 {

	public JsonDeviceEntry(JSONObject from) {
		super(from);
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
