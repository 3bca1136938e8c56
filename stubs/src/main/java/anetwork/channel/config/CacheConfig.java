// Stand-in for Alibaba anet's cache switch (anetwork.channel.config.CacheConfig): the HTTP cache is on, as in anet's default.
package anetwork.channel.config;

public class CacheConfig {
    public static boolean isCacheEnabled() {
        return true;
    }
}
