/*
 * Tests AccountSession's static uiconfig lookups and its API version checks. The private static
 * uiConfigs field is set through reflection, and instance.apiVersion is assigned directly. reset
 * runs before and after each test, so every test starts with configs not loaded and an empty
 * version string.
 */
package app.calls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import json.core.JsonList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Config lookups over the uiconfig list GetUiConfigsTask keeps, and the API version LoginWorker keeps. */
@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

	/** What GetUiConfigsTask does with the uiconfig read's response. */
	private static void configs(String response) throws Exception {
		// The field is static, so set is given a null target; a null response leaves the configs
		// unloaded.
		Field field = AccountSession.class.getDeclaredField("uiConfigs");
		field.setAccessible(true);
		field.set(null, response == null ? null : new JsonList(response));
	}

	private static void config(String name, String value) throws Exception {
		// The name and value are pasted into the JSON text unescaped, so callers must not pass
		// quotes in them.
		configs("[{\"config_name\":\"" + name + "\",\"config_value\":\"" + value + "\"}]");
	}

	@Before
	@After
	public void reset() throws Exception {
		configs(null);
		AccountSession.instance.apiVersion = "";
	}

	@Test
	public void booleanConfigReadsYesTrueAndOneAsTrue() throws Exception {
		// "yes", "TRUE" and "1" must all read as true, so the match ignores case for the words.
		configs("[{\"config_name\":\"A\",\"config_value\":\"yes\"},{\"config_name\":\"B\",\"config_value\":\"TRUE\"},"
				+ "{\"config_name\":\"C\",\"config_value\":\"1\"}]");

		assertTrue(AccountSession.getBooleanConfig("A", false));
		assertTrue(AccountSession.getBooleanConfig("B", false));
		assertTrue(AccountSession.getBooleanConfig("C", false));
	}

	@Test
	public void booleanConfigReadsOtherValuesAsFalse() throws Exception {
		config("A", "no");

		// A listed value wins over the default: "no" gives false even though the default is true.
		assertFalse(AccountSession.getBooleanConfig("A", true));
	}

	@Test
	public void configsNotLoadedGiveTheDefault() throws Exception {
		assertTrue(AccountSession.getBooleanConfig("A", true));
		assertEquals("30", AccountSession.getConfigValue("A", "30"));
	}

	@Test
	public void unlistedConfigGivesTheDefault() throws Exception {
		config("A", "yes");

		assertFalse(AccountSession.getBooleanConfig("B", false));
		assertEquals("30", AccountSession.getConfigValue("B", "30"));
	}

	@Test
	public void unreadableEntriesAreSkipped() throws Exception {
		// The first entry has no config_name; the lookup has to pass over it and still find the
		// next entry.
		configs("[{\"config_value\":\"no\"},{\"config_name\":\"A\",\"config_value\":\"yes\"}]");

		assertTrue(AccountSession.getBooleanConfig("A", false));
		assertEquals("yes", AccountSession.getConfigValue("A", "no"));
	}

	@Test
	public void configValueIsTheListedValue() throws Exception {
		config("ANDROID_SIP_EXPIRY_TIME", "60");

		assertEquals("60", AccountSession.getConfigValue("ANDROID_SIP_EXPIRY_TIME", "30"));
	}

	@Test
	public void legacyWindowBehaviorKeepsItsThreeValues() throws Exception {
		// Each round replaces the whole list with one entry, so every value is checked on its own.
		for (String value : new String[] {"force_reset", "warn", "silent"}) {
			config("PORTAL_LEGACY_WINDOW_BEHAVIOR", value);
			assertEquals(value, AccountSession.getConfigValue("PORTAL_LEGACY_WINDOW_BEHAVIOR", null));
		}
	}

	@Test
	public void legacyWindowBehaviorReadsOtherValuesAsForceReset() throws Exception {
		// An unknown value such as "prompt" comes back as "force_reset", even though the caller's
		// default is null.
		config("PORTAL_LEGACY_WINDOW_BEHAVIOR", "prompt");

		assertEquals("force_reset", AccountSession.getConfigValue("PORTAL_LEGACY_WINDOW_BEHAVIOR", null));
	}

	@Test
	public void apiMajorVersionIsTheNumberBeforeTheFirstDot() {
		// Only the digits before the first dot count, so "Platform 41.2.1" gives 41.
		AccountSession.instance.apiVersion = "Platform 41.2.1";

		assertEquals(41, AccountSession.instance.getApiMajorVersion());
	}

	@Test
	public void apiMajorVersionIsZeroWhenUnknown() {
		// The version left empty by reset gives 0.
		assertEquals(0, AccountSession.instance.getApiMajorVersion());
	}

	@Test
	public void legacyApiVersionIsBelow40_1_4() {
		// The legacy limit is 40.1.4, so 40.1.3 is one patch below it.
		AccountSession.instance.apiVersion = "Platform 40.1.3";
		assertTrue(AccountSession.isLegacyApiVersion());
	}

	@Test
	public void legacyApiVersionFalseFrom40_1_4() {
		AccountSession.instance.apiVersion = "Platform 40.1.4";
		assertFalse(AccountSession.isLegacyApiVersion());
		AccountSession.instance.apiVersion = "Platform 41.2.1";
		assertFalse(AccountSession.isLegacyApiVersion());
	}

	@Test
	public void legacyApiVersionComparesTheMajorFirst() {
		// The major version decides first: 39.5.0 counts as legacy despite its higher minor.
		AccountSession.instance.apiVersion = "Platform 39.5.0";
		assertTrue(AccountSession.isLegacyApiVersion());
		AccountSession.instance.apiVersion = "Platform 40.0.9";
		assertTrue(AccountSession.isLegacyApiVersion());
	}

	@Test
	public void legacyApiVersionDropsSuffixAfterDash() {
		// With "-rc2" dropped, this reads as 40.1.3 and counts as legacy.
		AccountSession.instance.apiVersion = "Platform 40.1.3-rc2";
		assertTrue(AccountSession.isLegacyApiVersion());
	}

	@Test
	public void legacyApiVersionTakesMissingPatchAsZero() {
		// "40.1" reads as 40.1.0, which is below 40.1.4.
		AccountSession.instance.apiVersion = "Platform 40.1";
		assertTrue(AccountSession.isLegacyApiVersion());
	}

	@Test
	public void unreadableApiVersionIsNotLegacy() {
		// An empty version is not legacy, though its major version reads as 0.
		assertFalse(AccountSession.isLegacyApiVersion());
	}
}
