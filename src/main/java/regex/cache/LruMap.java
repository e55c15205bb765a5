package regex.cache;

import java.util.LinkedHashMap;
import java.util.Map;

class LruMap extends LinkedHashMap {
    /**
     * read on every insert, so a change to the owner's capacity takes effect at the next put
     */
    final PatternCache.LruCache owner;

    LruMap(PatternCache.LruCache owner, int initialCapacity, float loadFactor, boolean accessOrder) {
        super(initialCapacity, loadFactor, accessOrder);
        this.owner = owner;
    }

    // evicts the least recently used entry once the owner's capacity is exceeded
    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return this.size() > this.owner.capacity;
    }
}
