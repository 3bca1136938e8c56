package com.pelrorex.club.common.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.p;
import okhttp3.y;

/**
 * Http 客户端
 */
public final class HttpHelper {

    /**
     * Shares the single HttpClient and its thread pool.
     */
    public static <DATA> void enqueue(Request request,
                                      ResponseCallback<DATA> callback) {
        com.pelrorex.club.common.net.HttpClient.getInstance().enqueue(request, callback);
    }

    /**
     * Fields are added in the map's iteration order; a null map throws NullPointerException.
     */
    public static y buildFormBody(Map<String, String> formBody) {
        final p.a formBodyBuilder = new p.a();
        for (Map.Entry<String, String> entry : formBody.entrySet()) {
            formBodyBuilder.a(entry.getKey(), entry.getValue());
        }
        return formBodyBuilder.a();
    }

    public static Request buildGetRequest(String baseUrl,
                                          Map<String, String> queryParam) {
        // Query parameters are appended in the map's iteration order.
        final HttpUrl.Builder urlBuilder = HttpUrl.e(baseUrl).newBuilder();
        for (Map.Entry<String, String> entry : queryParam.entrySet()) {
            urlBuilder.a(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(urlBuilder.build()).a().build();
    }
}
