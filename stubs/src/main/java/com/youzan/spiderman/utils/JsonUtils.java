// Stand-in for the Youzan SDK's com.youzan.spiderman.utils.JsonUtils: Gson to and from JSON by type.
package com.youzan.spiderman.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static String toJson(Object value, Type type) {
        return GSON.toJson(value, type);
    }

    public static Object fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }
}
