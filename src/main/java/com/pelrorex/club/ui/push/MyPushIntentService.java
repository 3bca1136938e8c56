/*
 * Receives push messages in the Umeng service callback, parses the "body" extra as a UMessage and
 * passes its custom payload to PushNotifier with push way "ym". Any exception, including malformed
 * JSON, is logged and the message is dropped.
 */
package com.pelrorex.club.ui.push;

import android.content.Context;
import android.content.Intent;

import com.pelrorex.club.common.utils.Logger;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {

    private static final String TAG = MyPushIntentService.class.getName();

    @Override
    public void onMessage(Context context, Intent intent) {
        try {
            String message = intent.getStringExtra("body");
            Logger.error("Push", " onMessage() message = " + message);
            UMessage msg = new UMessage(new JSONObject(message));
            PushNotifier.getInstance().showNotification(context, msg.custom, "ym");
        } catch (Exception e) {
            Logger.error(TAG, e.getMessage());
        }
    }
}
