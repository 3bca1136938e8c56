/*
 * Builds the home screen's row list and its category tags from a response object whose payload
 * sits under "data". parseHomeData fills rows in a fixed order: first one focus holder that groups
 * every parsable slide, then the selected match, then the ordinary content rows produced by
 * ItemParser.addItems. Each section is optional and is skipped when its JSON is absent or yields
 * nothing. parseCategories reads the "tags" array into pairs of a name and a numeric tag.
 */
package com.pelrorex.club.ui.home;

import android.text.TextUtils;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.utils.JsonUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.CategoryItem;
import com.pelrorex.club.ui.bean.HomeFocus;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HomeDataParser extends JsonUtils {

    public static List<HolderItem> parseHomeData(JSONObject json) throws JSONException {
        JSONObject obj = optJsonObject(json, "data");
        List<HolderItem> result = new ArrayList<>();
        JSONArray slidesArr = optJsonArray(obj, "slides");
        if (slidesArr != null) {
            List<BaseItem> baseItems = new ArrayList<BaseItem>();
            for (int i = 0; i < slidesArr.length(); i++) {
                JSONObject slideObj = slidesArr.optJSONObject(i);
                String type = optString(slideObj, "type");
                // The type is read through optJSONObject, but the parse uses getJSONObject, so a
                // slide that is not an object throws JSONException out of the whole method.
                JSONObject jsonObj = slidesArr.getJSONObject(i);
                BaseItem item = null;
                if (TextUtils.equals(type, "video")) {
                    item = ItemParser.parseVideo(jsonObj);
                } else if (TextUtils.equals(type, "news")) {
                    item = ItemParser.parseNews(jsonObj);
                } else if (TextUtils.equals(type, "activity")) {
                    item = ItemParser.parseActivity(jsonObj);
                } else if (TextUtils.equals(type, "gallery")) {
                    item = ItemParser.parseGallery(jsonObj);
                }
                // Slides with any other type, or that parse to null, are dropped; for example a
                // video, a news item and an unknown type give a focus with two items.
                if (item != null) {
                    baseItems.add(item);
                }
            }

            // No focus row is added when no slide survived, so when a focus is present it is
            // always the first row.
            if (baseItems.size() > 0) {
                HolderItem holderItem = new HolderItem();
                holderItem.position = R.layout.item_focus;
                HomeFocus focus = new HomeFocus();
                focus.setItems(baseItems);
                holderItem.setData(focus);
                result.add(holderItem);
            }
        }

        JSONObject matchObj = optJsonObject(obj, "selected_match");
        if (matchObj != null) {
            MatchTeam team = ItemParser.parseMatch(matchObj);
            if (team != null) {
                HolderItem matchItem = new HolderItem();
                matchItem.position = R.layout.item_single_match;
                matchItem.setData(team);
                result.add(matchItem);
            }
        }

        JSONArray contentsArr = optJsonArray(obj, "contents");
        if (contentsArr != null) {
            ItemParser.addItems(contentsArr, result);
        }
        return result;
    }

    public static List<CategoryItem> parseCategories(JSONObject json) throws JSONException {
        JSONObject dataObj = optJsonObject(json, "data");
        // Stays null, rather than becoming an empty list, when "data" or "tags" is missing, so
        // callers must handle null.
        List<CategoryItem> categories = null;
        if (dataObj != null) {

            JSONArray tagsArr = optJsonArray(dataObj, "tags");

            if (tagsArr != null) {
                categories = new ArrayList<>();
                for (int i = 0; i < tagsArr.length(); i++) {
                    CategoryItem categoryItem = new CategoryItem();
                    // Both name and tag are required: getString and getLong throw JSONException on
                    // a missing or mistyped key, which aborts the whole parse.
                    categoryItem.setName(tagsArr.optJSONObject(i).getString("name"));
                    categoryItem.setTag(tagsArr.optJSONObject(i).getLong("tag"));
                    categories.add(categoryItem);
                }
            }
        }
        return categories;

    }

}
