/*
 * Checks PhoneFormatter. format groups 7-digit, 10-digit and 11-digit numbers that start with 1
 * (with or without a plus) into dialing style. It returns any other text unchanged and passes null
 * through. normalize keeps only the digits and turns null into an empty string.
 */
package app.shared;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class PhoneFormatterTest {

	@Test
	public void groupsTenDigits() {
		assertEquals("(555) 123-4567", PhoneFormatter.format("5551234567"));
	}

	@Test
	public void groupsSevenDigits() {
		assertEquals("555-1234", PhoneFormatter.format("5551234"));
	}

	@Test
	public void groupsNorthAmericanElevenDigitsWithOrWithoutPlus() {
		assertEquals("+1 (555) 123-4567", PhoneFormatter.format("15551234567"));
		// Both inputs give the same result, so a leading plus before 1 does not change the
		// grouping.
		assertEquals("+1 (555) 123-4567", PhoneFormatter.format("+15551234567"));
	}

	@Test
	public void leavesOtherInternationalNumbers() {
		// Only the +1 prefix is grouped. Other country codes pass through untouched.
		assertEquals("+442071234567", PhoneFormatter.format("+442071234567"));
	}

	@Test
	public void leavesOtherLengths() {
		assertEquals("101", PhoneFormatter.format("101"));
	}

	@Test
	public void leavesTextThatIsNotDigits() {
		assertEquals("sip:101@pbx", PhoneFormatter.format("sip:101@pbx"));
		// Empty input gives back empty, not null.
		assertEquals("", PhoneFormatter.format(""));
	}

	@Test
	public void formatKeepsNull() {
		assertNull(PhoneFormatter.format(null));
	}

	@Test
	public void normalizeKeepsOnlyDigits() {
		assertEquals("5551234567", PhoneFormatter.normalize("(555) 123-4567"));
	}

	@Test
	public void normalizeGivesEmptyForNull() {
		assertEquals("", PhoneFormatter.normalize(null));
	}
}
