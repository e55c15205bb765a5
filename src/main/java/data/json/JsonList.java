package data.json;

import org.json.JSONException;
import org.json.JSONObject;

import g.c.a_2;
import g.c.d_2;

/**
 * A JSON array of the one JSON set (g.c.a_2, an org.json.JSONArray); its objects come out as
 * JsonDeviceEntry.
 */
public class JsonList extends a_2 {

	public JsonList(String json) throws JsonException {
		super(parse(json));
	}

	private static a_2 parse(String json) throws JsonException {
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

	public JsonDeviceEntry getObject(int index) throws JsonException {
		try {
			return (JsonDeviceEntry) b(index);
		} catch (JSONException e) {
			throw new JsonException(e);
		}
	}
}
