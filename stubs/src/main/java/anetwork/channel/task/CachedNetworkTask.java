// Stand-in for Alibaba anet's anetwork.channel.unified.CacheTask (here task.CachedNetworkTask): answers from the cache, else goes to the network.
package anetwork.channel.task;

import anetwork.channel.cache.Cache;

final class CachedNetworkTask implements IUnifiedTask {
    private final RequestState state;
    private final Cache cache;
    private volatile boolean cancelled;

    CachedNetworkTask(RequestState state, Cache cache) {
        this.state = state;
        this.cache = cache;
    }

    @Override
    public void run() {
        if (cancelled || state.isDone.get()) {
            return;
        }
        String key = state.requestEntity.getCacheKey();
        if (cache.get(key) != null) {
            // A hit finishes with code 200 only; anet's CacheTask also hands the cached data on.
            state.finish(200, "from cache");
        } else {
            DirectNetworkTask network = new DirectNetworkTask(state, cache, key);
            state.runningTask = network;
            network.run();
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
    }
}
