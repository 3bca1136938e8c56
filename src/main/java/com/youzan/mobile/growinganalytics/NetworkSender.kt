/*
 * Sends analytics payloads over HTTP through one shared instance. dispatch decides whether an
 * event may go out, based on the shared disabled flag, the event's skip flag and the current
 * network state. postEvent performs the POST. The OkHttpClient is built on the first post and
 * reused after that. Each attempt runs a clone of one prepared call, and postEvent returns the
 * last response it received, or null if no attempt produced one.
 */
package com.youzan.mobile.growinganalytics

import android.content.Context
import android.net.ConnectivityManager
import java.util.concurrent.TimeUnit
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject

class NetworkSender private constructor() : EventUploader {

    private var client: OkHttpClient? = null

    override fun dispatch(context: Context, event: AnalyticsEvent?): Boolean {
        // Any one of these three conditions rejects the event before the connectivity lookup runs.
        if (disabled||shouldSkip(event)||!isNetworkAvailable(context)) {
            return false
        }
        // Once the checks above pass, the active network's connected-or-connecting state decides.
        // If the service is not a ConnectivityManager, there is no active network, or the lookup
        // throws, the method falls through to true.
        val serviceManager = context.getSystemService(Context.CONNECTIVITY_SERVICE)
        try {
            if (serviceManager is ConnectivityManager) {
                val activeNetworkInfo = serviceManager.activeNetworkInfo
                if (activeNetworkInfo != null) {
                    return activeNetworkInfo.isConnectedOrConnecting
                }
            }
        } catch (e: Exception) {

        }
        return true
    }

    override fun postEvent(url: String, params: JSONObject): Response? {
        val mediaType = MediaType.parse("text/plain;charset=UTF-8")
        val body = RequestBody.create(mediaType, params.toString())
        val request = Request.Builder()
                .url(url)
                .addHeader("Content-Encoding", "gzip")
                .post(body)
                .build()
        if (client == null) {
            // The client gets a 10 second connect timeout and a 20 second write timeout. It is
            // kept in the instance for every later post.
            client = OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .build()
        }
        val call = client!!.newCall(request)
        var i = 0
        var response: Response? = null
        var success = false
        // Only failed attempts that throw count towards the retry limit
        while (i < 3 && !success) {
            try {
                // An OkHttp Call can be executed only once, so each attempt runs a fresh clone of
                // the same request.
                response = call.clone().execute()
                val code = response.code()
                success = response.isSuccessful
                Logger.LogPrinter.logDebug("Http", "code:$code")
            } catch (e: Exception) {
                i++
            }
        }
        return response
    }

    private fun shouldSkip(event: AnalyticsEvent?): Boolean {
        try {
            // A null event counts as not skipped, and an exception while reading skip also gives
            // false.
            return event?.skip ?: false
        } catch (ex: Exception) {
            return false
        }

    }

    companion object {
        private var instance: NetworkSender? = null

        val InstanceHolder:NetworkSender
            /**
             * The synchronized getter creates the instance on first access, so callers that arrive
             * at the same time still share one object.
             */
            @Synchronized get() {
                if (instance == null)
                    instance = NetworkSender()
                return instance!!
            }

        /**
         * The flag is shared by all dispatch calls; while it is true, dispatch returns false for
         * every event.
         */
        private var disabled = false
    }
}
