/*
 * Exercises the lib.json entry the way a response keyed by unknown ids is read. The test takes the
 * first key from keys() and reads that key's object through getEntry. Missing or wrongly typed
 * reads and unparsable text raise lib.json's JsonException.
 */
package lib.json;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** The voicemail read: each user's object of the response comes out as a lib.json entry. */
@RunWith(RobolectricTestRunner.class)
public class JsonSetTest {

	@Test
	public void nestedObjectComesOutAsEntry() throws Exception {
		JsonDeviceEntry response = new JsonDeviceEntry("{\"101\":{\"FromName\":\"Ann\"}}");

		// The response has a single key, so the iterator's first key is "101" here.
		assertEquals("Ann", response.getEntry(response.keys().next()).getString("FromName"));
	}

	@Test
	public void failedReadsThrowLibJsonException() throws Exception {
		JsonDeviceEntry entry = new JsonDeviceEntry("{\"name\":\"x\"}");

		assertThrows(JsonException.class, () -> entry.getString("missing"));
		assertThrows(JsonException.class, () -> entry.getEntry("name"));
		assertThrows(JsonException.class, () -> new JsonDeviceEntry("<html>"));
	}
}
