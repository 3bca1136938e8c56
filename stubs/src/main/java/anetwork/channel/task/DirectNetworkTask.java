// Stand-in for Alibaba anet's anetwork.channel.unified.NetworkTask (here task.DirectNetworkTask): a plain HTTP GET, stored in the cache when one is given.
package anetwork.channel.task;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import anet.channel.util.ErrorConstant;
import anetwork.channel.cache.Cache;

final class DirectNetworkTask implements IUnifiedTask {
    private final RequestState state;
    private final Cache cache;
    private final String cacheKey;
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    DirectNetworkTask(RequestState state, Cache cache, String cacheKey) {
        this.state = state;
        this.cache = cache;
        this.cacheKey = cacheKey;
    }

    @Override
    public void run() {
        if (cancelled || state.isDone.get()) {
            return;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(state.requestEntity.getUrlString()).openConnection();
            connection = conn;
            for (Map.Entry<String, String> header : state.requestEntity.getRequest().getHeaders().entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            conn.setConnectTimeout(state.requestEntity.getTimeout());
            conn.setReadTimeout(state.requestEntity.getTimeout());
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    body.write(buf, 0, n);
                }
                in.close();
            }
            if (cache != null && cacheKey != null && code == 200) {
                cache.put(cacheKey, body.toByteArray());
            }
            // The body only fills the cache; anet's NetworkTask also passes received data to the
            // callback before finishing.
            state.finish(code, conn.getResponseMessage());
        } catch (IOException e) {
            if (!cancelled) {
                state.finish(-101, ErrorConstant.getErrMsg(-101));
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    @Override
    public void cancel() {
        cancelled = true;
        HttpURLConnection conn = connection;
        if (conn != null) {
            conn.disconnect();
        }
    }
}
