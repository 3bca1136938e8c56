/*
 * Holds one lazily built OkHttpClient and a thread pool, and runs requests on that pool. The
 * constructor sets 30-second connect and read timeouts, a TLS context over the platform's default
 * trust manager, and an interceptor that passes every outgoing request through toServer, which can
 * redirect hosts ending in .example to the server named by a system property. submit wraps a
 * request and its callback in a RequestTask and hands it to the pool, where the call runs
 * synchronously and the callback fires on the pool thread. The static methods forward to
 * HttpHelper, which reaches back into the singleton through getInstance.
 */
package com.pelrorex.club.common.net;

import com.pelrorex.club.common.AppConfig;
import com.pelrorex.club.common.request.RequestTask;
import com.pelrorex.club.common.request.ResponseCallback;
import com.pelrorex.club.common.utils.a.TlsSocketFactory;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

/**
 * Http客户端
 */
public class HttpClient {

    /**
     * Built once, under the class lock, in getInstance; volatile makes the fully constructed
     * object visible to threads that skip the lock.
     */
    private static volatile HttpClient instance = null;

    /**
     * Double-checked locking: the outer null test avoids locking after the first build, and the
     * inner test stops two racing threads from each building a client and a pool.
     */
    public static HttpClient getInstance() {

        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }

        return instance;
    }

    private OkHttpClient client;
    /**
     * Core size 0, no upper bound and a SynchronousQueue mean each task goes straight to an idle
     * thread or starts a new one, so tasks never wait in a queue; threads idle for 60 seconds end,
     * and they are non-daemon.
     */
    private ThreadPoolExecutor executor;

    /**
     * 初始化okHttpClient，并且允许https访问
     */
    private HttpClient() {
        //创建一个OkHttpClient并设置超时时间

        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<>(), Util.threadFactory("OkHttp Dispatcher", false));

        // Connect and read timeouts are 30 000 ms each, and host names are still checked by the
        // platform's default HostnameVerifier.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(30 * 1000, TimeUnit.MILLISECONDS)
                .hostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
                    }
                });

        // https证书校验
        X509TrustManager manager = null;
        SSLContext sc = null;
        try {
            manager = defaultTrustManager();
            // The context trusts only what defaultTrustManager returns, and that same manager goes
            // to sslSocketFactory below, together with the context's socket factory.
            sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{manager}, null);
        } catch (KeyManagementException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }
        // When useCustomSsl is true, the context's own socket factory is used as it is; otherwise
        // it is wrapped in TlsSocketFactory.
        if (AppConfig.useCustomSsl) {
            // 方案1：直接使用SSLContext提供的SocketFactory进行处理
            builder.sslSocketFactory(sc.getSocketFactory(), manager);
        } else {
            builder.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()), manager);
        }

        // Every request through this client is rewritten by toServer before the chain goes on, so
        // the property is read per request and can change while the app runs.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                return chain.proceed(toServer(chain.request()));
            }
        });

        client = builder.build();
    }

    /**
     * The stand-in backend: when the system property club.server (e.g. http://127.0.0.1:8123) is
     * set, a request for a host ending in .example goes to that scheme/host/port instead, with the
     * same path and query and the original host in the header X-Club-Host. Unset, URLs stay as
     * written. Read on every request.
     */
    public static final String SERVER_PROPERTY = "club.server";

    /**
     * Example: with the property naming an http server on port 8123, a request to https host
     * api.example for path /v1/list?p=2 leaves with scheme http, the property's host and port
     * 8123, the same path and query, and X-Club-Host set to api.example. A bare host "example" is
     * left unchanged because the leading dot is required.
     */
    static Request toServer(Request request) {
        String server = System.getProperty(SERVER_PROPERTY);
        HttpUrl url = request.url();
        if (server == null || server.isEmpty() || !url.host().endsWith(".example")) {
            return request;
        }
        HttpUrl target = HttpUrl.parse(server);
        return request.newBuilder()
                .url(url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build())
                .header("X-Club-Host", url.host())
                .build();
    }

    /**
     * The one OkHttpClient of the app.
     */
    public static OkHttpClient getClient() {
        // The first call builds the singleton, so the pool is created and AppConfig.useCustomSsl
        // is read at that moment; later changes to the flag do not affect the client.
        return getInstance().client;
    }

    /**
     * Initialising the factory with a null KeyStore selects the platform's default trust store;
     * the first X509TrustManager in the list is returned.
     */
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * Returns at once: the network call, the body parsing and every callback method run later on a
     * pool thread, not on the caller's thread.
     */
    public final <DATA> void submit(Request request, ResponseCallback<DATA> callback) {
        RequestTask task = new RequestTask(client, request, callback);
        executor.execute(task);
    }

    // Static forms used across the app. They all run the request on the pool, like
    // HttpHelper.enqueue; the several names are the callers' own.

    public static <DATA> void enqueue(Request request, ResponseCallback<DATA> callback) {
        HttpHelper.enqueue(request, callback);
    }

    public static <DATA> void execute(Request request, ResponseCallback<DATA> callback) {
        HttpHelper.enqueue(request, callback);
    }

    public static <DATA> void request(Request request, ResponseCallback<DATA> callback) {
        HttpHelper.enqueue(request, callback);
    }

    public static <DATA> void send(Request request, ResponseCallback<DATA> callback) {
        HttpHelper.enqueue(request, callback);
    }

    /**
     * url must be a full http or https URL, because Request.Builder throws
     * IllegalArgumentException for anything it cannot parse.
     */
    public static <DATA> void get(String url, ResponseCallback<DATA> callback) {
        HttpHelper.enqueue(new Request.Builder().url(url).get().build(), callback);
    }

    /**
     * Returns the URL text with each map entry appended as an encoded query pair, in the map's
     * iteration order; query pairs already in url are kept.
     */
    public static String buildUrl(String url, Map<String, String> params) {
        return HttpHelper.buildGetRequest(url, params).url().toString();
    }

    public static Request buildGetRequest(String url, Map<String, String> params) {
        return HttpHelper.buildGetRequest(url, params);
    }

    public static RequestBody buildFormBody(Map<String, String> params) {
        return HttpHelper.buildFormBody(params);
    }

    public static RequestBody toFormBody(Map<String, String> params) {
        return HttpHelper.buildFormBody(params);
    }
}
