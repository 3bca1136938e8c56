/*
 * Holds a snapshot of app and device details and turns it into a JSONObject for event payloads.
 * toJson builds a new object on each call, using short codes as keys.
 */
package com.youzan.mobile.growinganalytics

import org.json.JSONObject

data class Env(val appVersion: String,
               val appChannel: String,
               val os: String,
               val osVersion: String,
               val networkType: String,
               val deviceType: String,
               val screenWidth: Int,
               val screenHeight: Int,
               val ip: String) {


    /**
     * The key names are the wire format, so renaming any of av, ac, os, osv, net, dt, sw, sh or ip
     * changes what readers of the payload must look for.
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("av", appVersion)
            put("ac", appChannel)
            put("os", os)
            put("osv", osVersion)
            put("net", networkType)
            put("dt", deviceType)
            put("sw", screenWidth)
            put("sh", screenHeight)
            put("ip", ip)
        }
    }
}
