/*
 * Runs one HTTP call synchronously and reports it through a ResponseCallback. run calls onLoadPre,
 * executes the call, hands the body text to onLoadFinish, and sends the parsed data to onTaskSucc
 * when errno is 10000 or a NetError to onTaskError. The error codes used are 1 when the call
 * throws, 3 for a missing response, body or parse result, 4 for a non-2xx status and 5 when
 * reading, parsing or the success callback throws. The finally block closes the body and calls
 * onTaskFinish on every path where a callback is set.
 */
package com.pelrorex.club.common.request;

import com.pelrorex.club.common.bean.BaseNet;
import com.pelrorex.club.common.bean.NetError;
import com.pelrorex.club.common.utils.Logger;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 请求任务
 */
public final class RequestTask<DATA> implements Runnable {

    private OkHttpClient client;
    private Request request;
    private ResponseCallback<DATA> callback;

    public RequestTask(OkHttpClient client, Request request, ResponseCallback<DATA> callback) {
        this.client = client;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public final void run() {

        if (callback != null) {
            callback.onLoadPre();
        }

        BaseNet<DATA> interpreterResult;
        Response response = null;
        // With a null callback the call still runs and its body is closed, but nothing is read or
        // reported.
        try {
            Call netCall = client.newCall(request);
            response = netCall.execute();
            if (callback != null) {
                if (response == null) {
                    callback.onTaskError(
                            new NetError(3));
                } else if (!response.isSuccessful()) {
                    callback.onTaskError(
                            new NetError(4));
                } else {
                    ResponseBody body = response.body();
                    if (body == null) {
                        callback.onTaskError(
                                new NetError(3));
                    } else {
                        try {
                            // Reads the whole body into memory as text; it can be consumed only
                            // once.
                            String resultJson = body.string();
                            interpreterResult = callback.onLoadFinish(resultJson);
                            if (interpreterResult == null) {
                                callback.onTaskError(
                                        new NetError(3));
                            } else if (interpreterResult.getErrno() == 10000) {
                                // 10000 表示请求成功
                                callback.onTaskSucc(
                                        interpreterResult.getData());
                            } else {
                                callback.onTaskError(
                                        new NetError(interpreterResult.getErrno(), interpreterResult.getMessage()));
                            }
                        } catch (Exception e) {
                            Logger.error("ValueTAG.exception", e.getMessage());
                            callback.onTaskError(
                                    new NetError(5));
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onTaskError(
                        new NetError(1));
            }
        } finally {
            // Closing releases the connection even on paths that never read the body, such as the
            // non-2xx branch.
            if (response != null) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    responseBody.close();
                }
            }
            if (callback != null) {
                // Runs last on success, failure and exception alike, after any onTaskSucc or
                // onTaskError.
                callback.onTaskFinish();
            }
        }

    }

}
