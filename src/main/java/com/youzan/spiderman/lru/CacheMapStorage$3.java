package com.youzan.spiderman.lru;

import com.google.gson.reflect.TypeToken;

import java.util.LinkedHashMap;

/**
 * Gson type token that CacheManager uses when writing the script map.
 */
final class CacheMapStorage$3 extends TypeToken<LinkedHashMap<String, String>> {
}
