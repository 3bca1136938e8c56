// Stand-in for Alibaba anet's anetwork.channel.cache.Cache: response bodies by cache key.
package anetwork.channel.cache;

public interface Cache {
    byte[] get(String key);

    void put(String key, byte[] body);
}
