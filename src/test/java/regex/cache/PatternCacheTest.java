/*
 * Checks that PatternCache keeps recently used patterns: with capacity 2, a hit on "a" leaves "b"
 * as the oldest entry, so adding "c" evicts "b". A later "b" is a new Pattern, while "a" is still
 * the same object.
 */
package regex.cache;

import org.junit.Test;

import java.util.regex.Pattern;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

public class PatternCacheTest {

	@Test
	public void evictsTheLeastRecentlyUsedBeyondCapacity() {
		PatternCache cache = new PatternCache(2);
		Pattern a = cache.compileCached("a");
		Pattern b = cache.compileCached("b");

		assertSame(a, cache.compileCached("a")); // hit; "b" is now the least recently used
		cache.compileCached("c");

		assertSame(a, cache.compileCached("a"));
		assertNotSame(b, cache.compileCached("b"));
	}
}
