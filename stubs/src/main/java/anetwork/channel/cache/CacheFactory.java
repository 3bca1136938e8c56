// Stand-in for Alibaba anet's HTTP cache lookup (anetwork.channel.cache.CacheFactory): one in-memory cache for every keyed request.
package anetwork.channel.cache;

import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {
    private static final Cache MEMORY = new Cache() {
        private final ConcurrentHashMap<String, byte[]> bodies = new ConcurrentHashMap<>();

        @Override
        public byte[] get(String key) {
            return bodies.get(key);
        }

        @Override
        public void put(String key, byte[] body) {
            bodies.put(key, body);
        }
    };

    /** The cache for this key (the cached task reads it, else fetches and stores); null without a key. */
    public static Cache getCache(String cacheKey) {
        return cacheKey != null ? MEMORY : null;
    }
}
