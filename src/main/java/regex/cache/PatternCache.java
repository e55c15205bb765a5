/*
 * Caches compiled regular expressions by their source string, so each pattern is compiled once
 * while it stays cached. LruCache wraps an access-ordered LruMap, which drops the least recently
 * used entry once the size exceeds the capacity.
 */
package regex.cache;

import java.util.LinkedHashMap;
import java.util.regex.Pattern;

public class PatternCache {
    private PatternCache.LruCache<String, Pattern> cache;

    public PatternCache(int capacity) {
        this.cache = new PatternCache.LruCache<String, Pattern>(capacity);
    }

    public Pattern compileCached(String regex) {
        Pattern pattern = this.cache.get(regex);
        if(pattern == null) {
            pattern = Pattern.compile(regex);
            this.cache.put(regex, pattern);
        }

        return pattern;
    }

    static class LruCache<K, V> {
        int capacity;
        private LinkedHashMap<K, V> map;

        public LruCache(int capacity) {
            this.capacity = capacity;
            // The initial size keeps a full map from resizing: capacity 30 gives 41, and 0.75 of
            // 41 is above 30.
            this.map = new LruMap(this, capacity * 4 / 3 + 1, 0.75F, true);
        }

        /**
         * Synchronized because an access-ordered map reorders its entries even on get.
         */
        public synchronized V get(K key) {
            return this.map.get(key);
        }

        public synchronized void put(K key, V value) {
            this.map.put(key, value);
        }
    }
}
