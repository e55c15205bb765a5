package g.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** ApiManager's parsed results (d_2/a_2) hand their nested values on as d_2/a_2, and failed reads throw b_2. */
@RunWith(RobolectricTestRunner.class)
public class JsonSetTest {

	@Test
	public void nestedValuesComeOutAsTheSet() throws Exception {
		d_2 response = new d_2("{\"server\":{\"host\":\"h\"},\"list\":[{\"n\":2}]}");

		assertEquals("h", response.f("server").h("host"));
		assertEquals(2, response.e("list").b(0).d("n"));
	}

	@Test
	public void failedReadsThrowB2() throws Exception {
		d_2 response = new d_2("{\"name\":\"x\",\"list\":[]}");

		assertThrows(b_2.class, () -> response.h("missing"));
		assertThrows(b_2.class, () -> response.f("name"));
		assertThrows(b_2.class, () -> response.d("name"));
		assertThrows(b_2.class, () -> response.e("list").b(0));
		assertThrows(b_2.class, () -> new d_2("<html>"));
		assertThrows(b_2.class, () -> new a_2((String) null));
	}
}
