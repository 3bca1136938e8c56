/*
 * Null-tolerant JSON readers that parser subclasses inherit. Each one checks the object for null
 * first and then delegates to the matching org.json opt method.
 */
package com.pelrorex.club.common.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON 取值工具，也是各解析类的父类。所有方法都接受 null 的 JSONObject：
 * 此时与缺少该键相同，返回 null、""、0；optString 对 JSON 的 null 值也返回 ""。
 */
public class JsonUtils {

    protected JsonUtils() {
    }

    public static JSONObject optJsonObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    public static JSONArray optJsonArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    public static String optString(JSONObject json, String key) {
        // The isNull check is needed because org.json's optString turns a JSON null into the text
        // null; this way it becomes an empty string instead.
        return json == null || json.isNull(key) ? "" : json.optString(key);
    }

    public static long optLong(JSONObject json, String key) {
        // This is 0 both for a missing key and for a value org.json cannot read as a number.
        return json == null ? 0L : json.optLong(key);
    }

    public static int optInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }
}
