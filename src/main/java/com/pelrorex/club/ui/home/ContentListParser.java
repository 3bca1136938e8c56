/*
 * Turns a response object into a list of row holders. It reads the "contents" array under "data"
 * and hands each element to ItemParser.parseItem, keeping the resulting holders in array order.
 */
package com.pelrorex.club.ui.home;

import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContentListParser extends JsonUtils {

    public static List<HolderItem> parseContents(JSONObject json) throws JSONException {
        JSONObject objData = optJsonObject(json, "data");
        List<HolderItem> result = new ArrayList<>();
        JSONArray contentsJson = optJsonArray(objData, "contents");
        if (contentsJson != null) {
            addContents(contentsJson, result);
        }
        return result;
    }

    private static void addContents(JSONArray contents, List<HolderItem> result) throws JSONException {
        if (contents != null) {
            for (int i = 0; i < contents.length(); i++) {
                // Elements that are not objects or have an unrecognised type come back as null
                // from parseItem and are skipped, so the list can be shorter than the array.
                JSONObject contentJson = contents.optJSONObject(i);
                HolderItem item = ItemParser.parseItem(contentJson);
                if (item != null) {
                    result.add(item);
                }
            }
        }
    }

}
