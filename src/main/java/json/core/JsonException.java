package json.core;

import org.json.JSONException;

/**
 * The JSON exception of the one JSON set (an org.json.JSONException) as thrown by the
 * json.core members.
 */
public class JsonException extends JSONException {

	public JsonException(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
