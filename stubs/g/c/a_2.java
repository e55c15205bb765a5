// Stand-in for the bundled org.json copy (obfuscated package g.c): a_2 is its JSONArray, here an org.json.JSONArray whose shrunk getters hand on to org.json's.
package g.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class a_2 extends JSONArray {

	public a_2() {
		super();
	}

	public a_2(String json) throws b_2 {
		super(copy(parse(json)));
	}

	/** The same values in the same order (shallow); nested objects and arrays are shared. */
	public a_2(JSONArray from) {
		super(copy(from));
	}

	static JSONArray parse(String json) throws b_2 {
		if (json == null) {
			throw new b_2("Value null cannot be converted to JSONArray");
		}
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			throw new b_2(e);
		}
	}

	static List<Object> copy(JSONArray from) {
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < from.length(); i++) {
			values.add(from.opt(i));
		}
		return values;
	}

	/** An object element of this set; subclasses give their own kind. */
	protected d_2 object(JSONObject value) {
		return value instanceof d_2 ? (d_2) value : new d_2(value);
	}

	/** length() */
	public int a() {
		return length();
	}

	/** getJSONObject(int) */
	public d_2 b(int index) throws b_2 {
		try {
			return object(getJSONObject(index));
		} catch (JSONException e) {
			throw new b_2(e);
		}
	}
}
