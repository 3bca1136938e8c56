/*
 * Handles broadcasts carrying the same push action that PushNotifier puts on its tap intent. It
 * parses the "body" extra as a Umeng JSON message and passes its custom payload to PushNotifier,
 * the same path MyPushIntentService takes. Null intents and other actions are ignored, and
 * malformed JSON is logged and dropped.
 */
package com.pelrorex.club.ui.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.pelrorex.club.common.utils.Logger;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TextUtils.equals(intent.getAction(), "com.baofeng.leopard.PUSH"))
            return;
        try {
            String message = intent.getStringExtra("body");
            Logger.error("PushReceiver", " onReceive() message = " + message);
            UMessage msg = new UMessage(new JSONObject(message));
            PushNotifier.getInstance().showNotification(context, msg.custom, "ym");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
