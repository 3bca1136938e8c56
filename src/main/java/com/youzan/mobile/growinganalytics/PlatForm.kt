/*
 * Holds the SDK's identity and serializes it into a JSONObject, storing sdkType as st, appId as
 * yai and sdkVersion as sv.
 */
package com.youzan.mobile.growinganalytics

import org.json.JSONObject

data class PlatForm(val appId: String,
               val sdkType: String,
               val sdkVersion: String
) {


    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("st", sdkType)
            put("yai", appId)
            put("sv", sdkVersion)
        }
    }
}
