package lib.json;

import org.json.JSONException;

/**
 * The JSON exception of the one JSON set (an org.json.JSONException) as thrown by the
 * lib.json members.
 */
public class JsonException extends JSONException {

	public JsonException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
