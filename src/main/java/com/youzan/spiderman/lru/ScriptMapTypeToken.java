/*
 * Named Gson type token for a LinkedHashMap<String, Long> script map.
 */
package com.youzan.spiderman.lru;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

final class ScriptMapTypeToken extends TypeToken<LinkedHashMap<String, Long>> {
}
