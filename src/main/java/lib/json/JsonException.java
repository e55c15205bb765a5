package lib.json;

import g.c.b_2;

/**
 * The JSON exception of the one JSON set (g.c.b_2, an org.json.JSONException) as thrown by the
 * lib.json members.
 */
public class JsonException extends b_2 {

	public JsonException(Throwable cause) {
		super(cause);
	}
}
