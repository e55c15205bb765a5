// Stand-in for the bundled org.json copy (obfuscated package g.c): d_2 is its JSONObject, here an org.json.JSONObject whose shrunk getters hand on to org.json's.
package g.c;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class d_2 extends JSONObject {

	public d_2() {
		super();
	}

	public d_2(String json) throws b_2 {
		super(copy(parse(json)));
	}

	/** The same names and values (shallow); nested objects and arrays are shared. */
	public d_2(JSONObject from) {
		super(copy(from));
	}

	static JSONObject parse(String json) throws b_2 {
		if (json == null) {
			throw new b_2("Value null cannot be converted to JSONObject");
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			throw new b_2(e);
		}
	}

	static Map<String, Object> copy(JSONObject from) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		Iterator<String> names = from.keys();
		while (names.hasNext()) {
			String name = names.next();
			values.put(name, from.opt(name));
		}
		return values;
	}

	/** A nested object of this set; subclasses give their own kind. */
	protected d_2 object(JSONObject value) {
		return value instanceof d_2 ? (d_2) value : new d_2(value);
	}

	/** A nested array of this set; subclasses give their own kind. */
	protected a_2 array(JSONArray value) {
		return value instanceof a_2 ? (a_2) value : new a_2(value);
	}

	/** keys() */
	public Iterator<String> a() {
		return keys();
	}

	/** get(String) */
	public Object a(String name) throws b_2 {
		try {
			return get(name);
		} catch (JSONException e) {
			throw new b_2(e);
		}
	}

	/** getBoolean(String) */
	public boolean b(String name) throws b_2 {
		try {
			return getBoolean(name);
		} catch (JSONException e) {
			throw new b_2(e);
		}
	}

	/** getInt(String) */
	public int d(String name) throws b_2 {
		try {
			return getInt(name);
		} catch (JSONException e) {
			throw new b_2(e);
		}
	}

	/** getJSONArray(String) */
	public a_2 e(String name) throws b_2 {
		try {
			return array(getJSONArray(name));
		} catch (JSONException e) {
			throw new b_2(e);
		}
	}

	/** getJSONObject(String) */
	public d_2 f(String name) throws b_2 {
		try {
			return object(getJSONObject(name));
		} catch (JSONException e) {
			throw new b_2(e);
		}
	}

	/** getString(String) */
	public String h(String name) throws b_2 {
		try {
			return getString(name);
		} catch (JSONException e) {
			throw new b_2(e);
		}
	}

	/** has(String) */
	public boolean i(String name) {
		return has(name);
	}
}
