// Stand-in for the bundled org.json copy (obfuscated package g.c): b_2 is its JSONException, here an org.json.JSONException.
package g.c;

import org.json.JSONException;

public class b_2 extends JSONException {

	public b_2(String message) {
		super(message);
	}

	public b_2(Throwable cause) {
		super(cause.getMessage(), cause);
	}
}
