/*
 * Checks that the data.json wrappers read org.json text and objects. JsonDeviceEntry.of wraps an
 * existing JSONObject and passes null through as null. Nested objects and list elements come back
 * as JsonDeviceEntry, and every failed read or parse surfaces as data.json's own JsonException
 * rather than org.json's. The tests run under Robolectric and share no state.
 */
package data.json;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** Device login and push reads: ApiManager's JSONObject and parsed texts come out as data.json types. */
@RunWith(RobolectricTestRunner.class)
public class JsonSetTest {

	@Test
	public void apiResultReachesCallerAsEntry() throws Exception {
		JsonDeviceEntry version = JsonDeviceEntry.of(new JSONObject("{\"apiversion\":\"Platform 41.2.1\"}"));

		assertEquals("Platform 41.2.1", version.getString("apiversion"));
	}

	@Test
	public void missingApiResultStaysNull() {
		assertNull(JsonDeviceEntry.of(null));
	}

	@Test
	public void nestedAndListObjectsComeOutAsEntries() throws Exception {
		JsonDeviceEntry licence = new JsonDeviceEntry("{\"server\":{\"ns_api_hostname\":\"api.test\"}}");
		JsonList sessions = new JsonList("[{\"session_id\":7,\"muted\":\"yes\"}]");

		assertEquals("api.test", licence.getObject("server").getString("ns_api_hostname"));
		// session_id is a number in the text, so get returns a number; String.valueOf compares its
		// text form "7" without depending on the boxed type.
		assertEquals("7", String.valueOf(sessions.getObject(0).get("session_id")));
	}

	@Test
	public void failedReadsThrowDataJsonException() throws Exception {
		JsonDeviceEntry entry = new JsonDeviceEntry("{\"name\":\"x\"}");

		assertThrows(JsonException.class, () -> entry.get("missing"));
		assertThrows(JsonException.class, () -> entry.getString("missing"));
		// "name" holds a string, so reading it as an object fails the same way a missing key does.
		assertThrows(JsonException.class, () -> entry.getObject("name"));
		assertThrows(JsonException.class, () -> new JsonList("[]").getObject(0));
		// Text that is not JSON fails in the constructor, not at the first read.
		assertThrows(JsonException.class, () -> new JsonList("<html>"));
		assertThrows(JsonException.class, () -> new JsonDeviceEntry("<html>"));
	}
}
