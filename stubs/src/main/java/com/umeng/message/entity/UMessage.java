// Stand-in for the Umeng Push SDK's message (com.umeng.message.entity.UMessage): reads the push JSON {"msg_id", "display_type", "body": {"title", "text", "custom"}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public String msg_id;

    public String display_type;

    public String title;

    public String text;

    /** The app's own payload (a "custom" message). */
    public String custom;

    /**
     * The SDK's UMessage reads more fields than these, such as extra.
     */
    public UMessage(JSONObject json) throws JSONException {
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type");
        JSONObject body = json.getJSONObject("body");
        title = body.optString("title");
        text = body.optString("text");
        custom = body.optString("custom");
    }
}
