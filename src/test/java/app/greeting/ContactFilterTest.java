/*
 * Checks two things: how Contact lists sort, and which contacts the filter in
 * SectionedContactAdapter keeps for a query. server builds a ServerContact from a few fields.
 * filter and filtered run a query through the adapter's Filter and pump the main looper until the
 * results are published. names turns any list into a bracketed string of full names, so each
 * result is compared as one string.
 */
package app.greeting;

import android.widget.Filterable;


import androidx.appcompat.app.AppCompatActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import app.calls.Contact;
import app.calls.LocalContact;
import app.calls.ServerContact;

import static org.junit.Assert.assertEquals;

/** Issue 11 rules: the contacts' order, and the fields the contact filter matches. */
@RunWith(RobolectricTestRunner.class)
public class ContactFilterTest {

	private static ServerContact server(String first, String last, String work, String ext, String presence, String tags) {
		// ext is passed in two argument slots. The favourite argument is "1" whenever tags
		// contains "fav", so the tag "fav" both tags the contact and makes it a favourite.
		return new ServerContact(first, last, work, ext, "", presence, ext, "", tags.contains("fav") ? "1" : "", tags, false, null, "");
	}

	@Test
	public void order_favouritesByName_thenContactsWithPresence_thenNamesIgnoringCase() {
		ArrayList<Contact> list = new ArrayList<>(Arrays.asList(
				server("zoe", "Zane", "", "", "", ""),
				server("Yan", "Young", "", "1005", "open", ""),
				server("Erin", "Evans", "", "", "", "fav"),
				server("adam", "Ash", "", "", "", ""),
				server("Xia", "Xu", "", "1006", "inactive", ""),
				server("Abe", "Able", "", "1007", "busy", "fav"),
				server("Will", "West", "", "1008", "", "")));
		// Uses Contact's natural ordering. The two "fav" entries come first, by name. Next come
		// the two with presence "busy"/"inactive"/"open" text. The one with an extension but empty
		// presence falls in with the plain names, ordered ignoring case ("adam" < "Will" < "zoe").
		Collections.sort(list);
		assertEquals("[Abe Able, Erin Evans, Xia Xu, Yan Young, adam Ash, Will West, zoe Zane]", names(list));

		// phone contacts have no presence: favourites, then names
		ArrayList<Contact> phone = new ArrayList<>(Arrays.asList(
				new LocalContact("bea", "", "", "1", "", "0", "", "", "", "", "", ""),
				new LocalContact("Cy", "", "", "2", "", "1", "", "", "", "", "", ""),
				new LocalContact("Al", "", "", "3", "", "0", "", "", "", "", "", "")));
		Collections.sort(phone);
		// Only the entry with "1" in the sixth argument counts as a favourite, so it leads. The
		// trailing spaces come from the empty last names in getFullName.
		assertEquals("[Cy , Al , bea ]", names(phone));
	}

	@Test
	public void filter_matchesNamesIgnoringCase_andNumbersByTheirDigits() throws Exception {
		ArrayList<Contact> list = new ArrayList<>(Arrays.asList(
				server("Bob", "Brown", "(555) 020-1000", "1002", "open", ""),
				server("Carol", "Clark", "", "1003", "", ""),
				server("Dave", "Diaz", "+1 555 0102", "", "", "")));
		// The adapter is given a fully set-up activity to use as its context.
		SectionedContactAdapter adapter = new SectionedContactAdapter(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), list);

		assertEquals("[Carol Clark]", filter(adapter, "clark"));
		// An empty query keeps all three, which gives two commas and three parts.
		assertEquals(3, filter(adapter, "").split(",").length);
		assertEquals("[Bob Brown]", filter(adapter, "b bro"));
		// Numbers are compared digits only. "(555) 020-1000" becomes 5550201000 and "+1 555 0102"
		// becomes 15550102, and both contain 5550.
		assertEquals("[Bob Brown, Dave Diaz]", filter(adapter, "5550"));
		// a longer query narrows the shown list; a shorter one searches all again
		assertEquals("[Dave Diaz]", filter(adapter, "55501"));
		assertEquals("[Carol Clark]", filter(adapter, "1003"));
		// Extensions 1002 and 1003 contain "100". The digits 15550102 do not.
		assertEquals("[Bob Brown, Carol Clark]", filter(adapter, "100"));
		assertEquals("[]", filter(adapter, "zz"));
		assertEquals("[Bob Brown, Carol Clark, Dave Diaz]", filter(adapter, ""));
		// Filtering never removes entries from the list the adapter was built with.
		assertEquals(3, list.size());
	}

	private static String filter(SectionedContactAdapter adapter, String query) throws InterruptedException {
		filtered(adapter, query);
		return names(adapter.getItems());
	}

	/** Filters the adapter with the query and waits until its results are published. */
	public static void filtered(Filterable adapter, String query) throws InterruptedException {
		// A one-element array, so the completion lambda can set the flag.
		boolean[] done = {false};
		adapter.getFilter().filter(query, count -> done[0] = true);
		// Waits at most 2000 rounds of 5 ms, about ten seconds, then returns without failing. A
		// missed result shows up in the caller's assertion. Idling runs the publish step that the
		// filter posts to the main looper.
		for (int i = 0; i < 2000 && !done[0]; i++) {
			Thread.sleep(5);
			ShadowLooper.idleMainLooper();
		}
	}

	private static String names(java.util.List<Contact> list) {
		ArrayList<String> names = new ArrayList<>();
		for (Contact c : list) {
			names.add(c.getFullName());
		}
		return names.toString();
	}

	@Test
	public void filter_aQueryThatDoesNotExtendTheLastSearchesAllContacts() throws Exception {
		SectionedContactAdapter adapter = new SectionedContactAdapter(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), new ArrayList<>(Arrays.asList(
				server("Bob", "Brown", "", "1002", "", ""), server("Carol", "Clark", "", "1003", "", ""))));
		// "brown" does not extend "clark", so it searches both contacts and not only the one
		// "clark" left shown.
		assertEquals("[Carol Clark]", filter(adapter, "clark"));
		assertEquals("[Bob Brown]", filter(adapter, "brown"));
	}
}
