/*
 * Static helpers that pass a request to the shared HttpClient pool and that build form bodies and
 * GET requests from string maps.
 */
package com.pelrorex.club.common.net;

import com.pelrorex.club.common.request.ResponseCallback;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.FormBody;
import okhttp3.RequestBody;

/**
 * Http 客户端
 */
public final class HttpHelper {

    public static <DATA> void enqueue(Request request,
                                      ResponseCallback<DATA> callback) {
        // Fully qualified, so it means this package's singleton and not any other class with the
        // same simple name.
        com.pelrorex.club.common.net.HttpClient.getInstance().submit(request, callback);
    }

    public static RequestBody buildFormBody(Map<String, String> formBody) {
        final FormBody.Builder formBodyBuilder = new FormBody.Builder();
        // Fields keep the map's iteration order, and an empty map gives an empty body.
        for (Map.Entry<String, String> entry : formBody.entrySet()) {
            formBodyBuilder.add(entry.getKey(), entry.getValue());
        }
        return formBodyBuilder.build();
    }

    public static Request buildGetRequest(String baseUrl,
                                          Map<String, String> queryParam) {
        // HttpUrl.parse returns null for text it cannot parse, so baseUrl must be a full http or
        // https URL; addQueryParameter appends, so an existing key is repeated, not replaced.
        final HttpUrl.Builder urlBuilder = HttpUrl.parse(baseUrl).newBuilder();
        for (Map.Entry<String, String> entry : queryParam.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return new Request.Builder().url(urlBuilder.build()).get().build();
    }
}
