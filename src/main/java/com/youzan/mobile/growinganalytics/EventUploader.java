/*
 * Contract for dispatching an AnalyticsEvent and posting a JSON body to a URL through OkHttp.
 */
package com.youzan.mobile.growinganalytics;

import android.content.Context;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 事件上报接口
 */
public interface EventUploader {
    boolean dispatch(Context context, AnalyticsEvent event);

    Response postEvent(String url, JSONObject jsonObject);
}
