/*
 * Turns Umeng push on or off, and turns the custom JSON payload of a push into the PushData that
 * PushNotifier displays.
 */
package com.pelrorex.club.ui.push;

import android.content.Context;
import android.text.TextUtils;

import com.pelrorex.club.common.utils.Logger;
import com.pelrorex.club.common.utils.PrefUtil;
import com.pelrorex.club.ui.bean.PushData;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import org.json.JSONObject;

public final class PushHelper {

    /**
     * Disabling passes no callback. Enabling registers the device, stores a non-empty device token
     * in preferences under "umeng_token" and routes incoming messages to MyPushIntentService. A
     * failed registration is only logged.
     */
    public static void setPushEnabled(final Context context, boolean enabled){
        PushAgent instance = PushAgent.getInstance(context);
        if (!enabled) {
            instance.disable(null);
        } else {
            instance.register(new IUmengRegisterCallback() {

                @Override
                public void onSuccess(String s) {
                    Logger.debug("Push", "deviceToken = " + s);
                    if (!TextUtils.isEmpty(s)) {
                        // 友盟推送token
                        PrefUtil.putString(context.getApplicationContext(), "umeng_token", s);
                    }
                }

                @Override
                public void onFailure(String s, String s1) {
                    Logger.debug("Push", "s = " + s + ",s1=" + s1);
                }
            });
            instance.setPushIntentServiceClass(MyPushIntentService.class);
        }
    }

    /**
     * type, title and push_id become empty strings when they are missing, because optString
     * supplies that default. Returns null when the JSON does not parse, or when a present nested
     * field has the wrong type, such as a non-numeric data.id. Only keys that appear in the nested
     * data object are set on PushExtra.
     */
    public static PushData parsePushData(String message) {
        try {
            JSONObject object = new JSONObject(message);
            String type = object.optString("type");
            String title = object.optString("title");
            String taskId = object.optString("push_id");
            PushData data = new PushData();
            data.setTitle(title);
            data.setType(type);
            data.setTask_id(taskId);
            if(object.has("desc")){
                data.setBrief(object.optString("desc"));
            }
            if(object.has("cover")){
                data.setIcon(object.getString("cover"));
            }
            // The brief stays unset when desc is absent, so a message with neither a title nor a
            // desc is rejected here.
            if (TextUtils.isEmpty(title) && TextUtils.isEmpty(data.getBrief())) {
                return null;
            }
            JSONObject jsonObject = object.optJSONObject("data");
            if (jsonObject == null) { // a message without an item still shows
                return data;
            }
            PushData.PushExtra pushExtra = new PushData.PushExtra();
            if (jsonObject.has("id"))
                pushExtra.setId(jsonObject.getLong("id"));
            if (jsonObject.has("url"))
                pushExtra.setUrl(jsonObject.getString("url"));
            if (jsonObject.has("title"))
                pushExtra.setTitle(jsonObject.getString("title"));
            if (jsonObject.has("image"))
                pushExtra.setImage(jsonObject.getString("image"));
            data.setData(pushExtra);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
