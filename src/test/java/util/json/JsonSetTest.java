/*
 * Checks JsonList.of on the shapes an API result can take. An array of objects gives a list whose
 * devices answer getField by key, null gives null, and reads that fail throw util.json's
 * JsonException.
 */
package util.json;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The call screen's device list: ApiManager's JSONArray comes out as a util.json list of devices. */
@RunWith(RobolectricTestRunner.class)
public class JsonSetTest {

	@Test
	public void apiArrayReachesCallerAsDeviceList() throws Exception {
		JsonList devices = JsonList.of(new JSONArray("[{\"aor\":\"sip:101t@pbx\"}]"));

		assertEquals(1, devices.size());
		assertEquals("sip:101t@pbx", devices.getDevice(0).getField("aor"));
	}

	@Test
	public void missingApiResultStaysNull() {
		assertNull(JsonList.of(null));
	}

	@Test
	public void failedReadsThrowUtilJsonException() throws Exception {
		// Index 0 is an object without user_agent and index 1 is the number 5, not an object, so
		// both reads fail.
		JsonList devices = JsonList.of(new JSONArray("[{\"aor\":\"x\"},5]"));

		assertThrows(JsonException.class, () -> devices.getDevice(0).getField("user_agent"));
		assertThrows(JsonException.class, () -> devices.getDevice(1));
	}
}
