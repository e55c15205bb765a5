/*
 * Covers the json.core wrappers. A JsonList reports its size and hands out elements either through
 * get, which the caller casts to JsonDeviceEntry, or through the typed getEntry. A JsonDeviceEntry
 * returns nested objects as entries. Failed typed reads, out-of-range list indexes and unparsable
 * text all raise json.core's JsonException.
 */
package json.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** The session's reads: the uiconfig list's objects and the licence result's "server" come out as json.core types. */
@RunWith(RobolectricTestRunner.class)
public class JsonSetTest {

	@Test
	public void listObjectsComeOutAsEntries() throws Exception {
		JsonList configs = new JsonList("[{\"config_name\":\"A\",\"config_value\":\"yes\"}]");

		assertEquals(1, configs.size());
		// get returns an untyped element, so the cast shows the element is already wrapped as an
		// entry.
		assertEquals("A", ((JsonDeviceEntry) configs.get(0)).getString("config_name"));
		assertEquals("yes", configs.getEntry(0).getString("config_value"));
	}

	@Test
	public void nestedObjectComesOutAsEntry() throws Exception {
		JsonDeviceEntry licence = new JsonDeviceEntry("{\"server\":{\"ns_api_hostname\":\"api.test\"}}");

		assertEquals("api.test", licence.getObject("server").getString("ns_api_hostname"));
	}

	@Test
	public void failedReadsThrowJsonCoreException() throws Exception {
		JsonDeviceEntry entry = new JsonDeviceEntry("{\"name\":\"x\"}");
		JsonList list = new JsonList("[]");

		assertThrows(JsonException.class, () -> entry.getString("missing"));
		// getBoolean on the string "x" fails as a type mismatch, not as a missing key.
		assertThrows(JsonException.class, () -> entry.getBoolean("name"));
		assertThrows(JsonException.class, () -> entry.getObject("name"));
		// Index 0 of an empty list is out of range for both the untyped and the typed read.
		assertThrows(JsonException.class, () -> list.get(0));
		assertThrows(JsonException.class, () -> list.getEntry(0));
		assertThrows(JsonException.class, () -> new JsonList("<html>"));
		assertThrows(JsonException.class, () -> new JsonDeviceEntry("<html>"));
	}
}
