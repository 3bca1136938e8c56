// Stand-in for the Youzan SDK's com.youzan.spiderman.lru.LruCache2: an LRU map bounded by the sum of sizeOf (a long), like android.util.LruCache.
package com.youzan.spiderman.lru;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class LruCache2<K, V> {
    private final LinkedHashMap<K, V> map = new LinkedHashMap<>(0, 0.75f, true);
    private final long maxSize;
    private long size;

    public LruCache2(int maxSize) {
        this.maxSize = maxSize;
    }

    /** The size one value counts for; 1 unless overridden. */
    protected long sizeOf(V value) {
        return 1;
    }

    /** Called for an entry that was evicted (evicted true) or replaced or removed (evicted false). */
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
    }

    public final synchronized V get(K key) {
        return map.get(key);
    }

    public final synchronized boolean contains(K key) {
        return map.containsKey(key);
    }

    public final V put(K key, V value) {
        V previous;
        synchronized (this) {
            size += sizeOf(value);
            previous = map.put(key, value);
            if (previous != null) {
                size -= sizeOf(previous);
            }
        }
        if (previous != null) {
            entryRemoved(false, key, previous, value);
        }
        trimToSize();
        return previous;
    }

    /** Puts every entry in order; a null map puts nothing. */
    public final void putAll(LinkedHashMap<K, V> entries) {
        if (entries == null) {
            return;
        }
        for (Map.Entry<K, V> entry : entries.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    /** A copy of the entries, least recently used first. */
    public final synchronized LinkedHashMap<K, V> snapshot() {
        return new LinkedHashMap<>(map);
    }

    private void trimToSize() {
        while (true) {
            K key;
            V value;
            synchronized (this) {
                if (size <= maxSize || map.isEmpty()) {
                    return;
                }
                Iterator<Map.Entry<K, V>> eldest = map.entrySet().iterator();
                Map.Entry<K, V> entry = eldest.next();
                key = entry.getKey();
                value = entry.getValue();
                eldest.remove();
                size -= sizeOf(value);
            }
            entryRemoved(true, key, value, null);
        }
    }
}
