/*
 * Converts JSON content entries into typed beans and wraps them in HolderItem rows tagged with a
 * layout resource. parseItem dispatches on the "type" string to one parser per kind. The
 * hand-written parsers for video, news, activity and match copy shared fields through
 * fillBaseFields and then read kind-specific keys, while posts, galleries, gifs and score-live
 * items are deserialized by Gson. Video parsing also builds sorted definition choices and VR
 * arguments from nested JSON. Most parsers return null for null or empty input, and the Gson-based
 * ones catch every exception and return null or a partly built bean instead of throwing.
 */
package com.pelrorex.club.ui.home;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.bean.DefinitionRate;
import com.pelrorex.club.common.bean.MatchTeam;
import com.pelrorex.club.common.bean.TeamInfo;
import com.pelrorex.club.common.bean.VRArgs;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.utils.JsonUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.ActivityItem;
import com.pelrorex.club.ui.bean.CircleHeadItem;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.bean.GifItem;
import com.pelrorex.club.ui.bean.GraphicPost;
import com.pelrorex.club.ui.bean.LikedUser;
import com.pelrorex.club.ui.bean.NewsItem;
import com.pelrorex.club.ui.bean.ScoreLiveItem;
import com.pelrorex.club.ui.bean.TalenUsers;
import com.pelrorex.club.ui.bean.VideoItem;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemParser extends JsonUtils {
    private static final String TAG = ItemParser.class.getSimpleName();

    /**
     * Appends one holder to the list for each element that parseItem accepts, keeping array order.
     * Elements that are not objects or are not recognised are skipped, and a null array adds
     * nothing.
     */
    public static void addItems(JSONArray items, List<HolderItem> result) throws JSONException {
        if (items != null) {
            for (int i = 0; i < items.length(); i++) {
                JSONObject itemJson = items.optJSONObject(i);
                HolderItem item = parseItem(itemJson);
                if (item != null) {
                    result.add(item);

                }
            }
        }
    }

    /**
     * Returns null for a null object, a missing or unknown type, or a kind whose parser yields
     * null. Otherwise it returns a holder whose position is the layout resource for that kind.
     */
    public static HolderItem parseItem(JSONObject json) throws JSONException {
        HolderItem result = null;
        if (json != null) {
            String type = optString(json, "type");
            Object item = null;
            if (TextUtils.equals(type, "video")) {
                item = parseVideo(json);
                if (item != null) {
                    result = wrapObject(item);
                    result.position = R.layout.item_video;
                }
            } else if (TextUtils.equals(type, "news")) { // images数量大于等于3的使用一种类型
                NewsItem newItem = parseNews(json);
                item = newItem;
                if (item != null) {
                    result = wrapObject(item);
                    // Example: a news item with images a, b and c uses the three-picture layout,
                    // while one with two images or none uses the single-picture layout.
                    if (newItem.getImages() != null && newItem.getImages().size() >= 3) {
                        result.position = R.layout.item_three_pic_news;
                    } else  {
                        result.position = R.layout.item_single_news;
                    }
                }
            } else if (TextUtils.equals(type, "activity")) {
                item = parseActivity(json);
                if (item != null) {
                    result = wrapObject(item);
                    result.position = R.layout.item_activity;
                }
            } else if (TextUtils.equals(type, "post")) {
                // Posts go through Gson from the object's text. wrapPost returns null when
                // parsePost fails, and the final check then keeps the result null.
                GraphicPost post = parsePost(json.toString());
                item = post;
                result = wrapPost((GraphicPost) item);
            } else if (TextUtils.equals(type, "gallery")) {
               item= parseGallery(json);
                if (item != null) {
                    result = wrapObject(item);
                    result.position = R.layout.item_gallery_big;
                }

            }
            // Final guard: a holder is returned only when both the bean and its wrapper exist.
            if (item == null || result == null) {
                result = null;
            }
        }
        return result;
    }

    /**
     * Copies the keys that every BaseItem shares. With a null object it does nothing and leaves
     * the bean's defaults in place.
     */
    private static void fillBaseFields(BaseItem baseItem, JSONObject obj) {
        if (obj != null) {
            String type = optString(obj, "type");
            long id = optLong(obj, "id");
            String title = optString(obj, "title");
            String image = optString(obj, "image");
            String key = optString(obj, "key");
            int top = optInt(obj, "top");
            baseItem.setImage(image);
            baseItem.setId(id);
            baseItem.setTitle(title);
            baseItem.setKey(key);
            baseItem.setTop(top);
            baseItem.setType(type);
        }
    }

    /**
     * Returns null for a null post so that parseItem can treat a failed parse as no row.
     */
    public static HolderItem wrapPost(GraphicPost item) {
        HolderItem holderItem = null;
        if (item != null) {
            holderItem = wrapObject(item);
            holderItem.position = R.layout.topic_post_item;
        }
        return holderItem;
    }
    public static HolderItem wrapTalent(TalenUsers item) {
        HolderItem holderItem = null;
        if (item != null) {
            holderItem = wrapObject(item);
            holderItem.position = R.layout.talent_item_view;
        }
        return holderItem;
    }

    /**
     * Unlike wrapPost and wrapTalent, this makes no null check, so a null bean still gets a
     * holder.
     */
    public static HolderItem wrapCircleHead(CircleHeadItem item) {
        HolderItem holderItem = wrapObject(item);
        holderItem.position = R.layout.circle_head_view;
        return holderItem;
    }


    private static HolderItem wrapObject(Object item) {
        return new HolderItem(item);
    }

    /**
     * Deserializes a post with Gson, then expands its likes_json string into LikedUser beans when
     * that string holds a JSON array.
     */
    public static GraphicPost parsePost(String json) {
        GraphicPost graphicPost = null;
        try{
            Gson gson = new Gson();
            Type t = new TypeToken<GraphicPost>() {
            }.getType();
           graphicPost = gson.fromJson(json, t);

            List<LikedUser> likedUsers = new ArrayList<>();
            // The string must be longer than 3 characters and start with a bracket, so "[]"
            // (length 2) is skipped while "[{}]" (length 4) is parsed. Anything else leaves
            // likedUsers unset.
            if(null != graphicPost.getLikes_json() && graphicPost.getLikes_json().length() > 3){
                //判断是否JSONarray
                if(graphicPost.getLikes_json().startsWith("[")) {
                    JSONArray arr = new JSONArray(graphicPost.getLikes_json());
                    parseLikedUsers(likedUsers, arr);
                    graphicPost.setLikedUsers(likedUsers);
                }
            }

        }catch (Exception e){
            // Any failure, including a null Gson result or malformed likes text, is swallowed. The
            // post is returned as far as it was built, or null if Gson itself produced nothing.
            e.printStackTrace();
        }
        return graphicPost;
    }

    public static GalleryItem parseGallery(JSONObject json) {
        GalleryItem result =null;
        try{
            Gson gson = new Gson();
            Type t = new TypeToken<GalleryItem>() {}.getType();
            // A null object throws inside the try and is caught, so the method returns null rather
            // than propagating the error.
            result = gson.fromJson(json.toString(), t);

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static GifItem parseGif(String json) {
        GifItem result =null;
        try{
            Gson gson = new Gson();
            Type t = new TypeToken<GifItem>() {}.getType();
            // The argument is already a String, so toString returns it unchanged. A malformed or
            // null input is caught and yields null.
            result = gson.fromJson(json.toString(), t);

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }
    public static ScoreLiveItem parseScoreLive(String json) {
        ScoreLiveItem result = null;
        try{
            Gson gson = new Gson();
            Type t = new TypeToken<ScoreLiveItem>() {}.getType();
            // Behaves like parseGif and returns null on any parse failure.
            result = gson.fromJson(json.toString(), t);

        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static void parseLikedUsers(List<LikedUser> likedUsers, JSONArray arr) throws JSONException {
        // Adds one LikedUser per array element to the caller's list in array order; entries
        // already in the list are kept.
        for (int i = 0; i < arr.length(); i++) {
            JSONObject userJson = arr.optJSONObject(i);
            String nickname = optString(userJson,"nickname");
            String userId = optString(userJson,"user_id");
            LikedUser likedUser = new LikedUser();
            likedUser.setNickname(nickname);
            likedUser.setUser_id(userId);
            likedUsers.add(likedUser);
        }
    }

    public static ActivityItem parseActivity(JSONObject json) {
        ActivityItem result = null;
        // A null or key-less object yields null, which parseItem and parseHomeData treat as no
        // row.
        if (json != null && json.length() != 0) {
            result = new ActivityItem();
            fillBaseFields(result, json);
            String url = optString(json, "url");
            result.setUrl(url);
            long publishTime = optLong(json, "publish_tm");
            result.setPublishTime(publishTime);

        }
        return result;
    }

    public static MatchTeam parseMatch(JSONObject json) {
        MatchTeam match = null;
        // Returns null for a null or empty object. Missing team objects leave team1 or team2 null
        // through parseTeam.
        if (json != null && json.length() != 0) {
            match = new MatchTeam();
            fillBaseFields(match, json);
            String status = optString(json, "status");
            String brief = optString(json, "brief");
            long orignId = optLong(json, "orig_id");
            match.setOrig_id(orignId);
            match.setBrief(brief);
            long startTm = optLong(json, "start_tm");
            long finishTm = optLong(json, "finish_tm");
            match.setStartTm(startTm);
            match.setFinishTm(finishTm);
            TeamInfo team1 = parseTeam(optJsonObject(json, "team1"));
            TeamInfo team2 = parseTeam(optJsonObject(json, "team2"));
            match.setStatus(status);
            match.setTeam1(team1);
            match.setTeam2(team2);
        }
        return match;
    }

    private static TeamInfo parseTeam(JSONObject json) {
        TeamInfo team = null;
        if (json != null && json.length() != 0) {
            team = new TeamInfo();
            String badge = optString(json, "badge");
            long id = optLong(json, "id");
            String name = optString(json, "name");
            int score = optInt(json, "score");
            team.setBadge(badge);
            team.setName(name);
            team.setId(id);
            team.setScore(score);
        }
        return team;
    }

    public static NewsItem parseNews(JSONObject json) {
        NewsItem result = null;
        if (json != null && json.length() != 0) {
            result = new NewsItem();
            fillBaseFields(result, json);
            long publishTime = optLong(json, "publish_tm");
            JSONArray imagesArray = optJsonArray(json, "images");
            List<String> images = new ArrayList<>();
            if (imagesArray != null) {
                for (int i = 0; i < imagesArray.length(); i++) {
                    // Each entry is read with optString, so a non-string element is converted to
                    // text and the list length always equals the array length. A missing array
                    // gives an empty list, never null.
                    String url = imagesArray.optString(i);
                    images.add(url);
                }
            }
            result.setPublishTime(publishTime);
            result.setImages(images);
        }
        return result;
    }

    public static VideoItem parseVideo(JSONObject json) {
        VideoItem result = null;
        if (json != null && json.length() != 0) {
            result = new VideoItem();
            fillBaseFields(result, json);
            String playUrl = optString(json, "play_url");
            String playCode = optString(json, "play_code");
            String playCode2 = optString(json, "play_code2");
            int isVR = optInt(json, "isvr");
            long publishTime = optLong(json, "publish_tm");
            long duration = optLong(json, "duration");
            // rates2 is preferred whenever parseDefinitions returns a list, even an empty one, for
            // example when every entry is VIP-only. "rates" is consulted only when rates2 is
            // missing, empty or fails, and its list is kept only when it is non-empty.
            ArrayList<DefinitionDisplay> rates = parseDefinitions(optJsonArray(json, "rates2"));
            if (rates != null) {
                result.setRates(rates);
            } else {
                rates = parseDefinitions(optJsonArray(json, "rates"));
                if (rates != null && rates.size() > 0) {
                    result.setRates(rates);
                }
            }

            // A missing vrargs object gives null args, which are still set on the item.
            VRArgs args = parseVrArgs(optJsonObject(json, "vrargs"));
            result.setVrArgs(args);
            result.setPlayCode(playCode);
            result.setPlayCode2(playCode2);
            result.setPlayUrl(playUrl);
            result.setIsvr(isVR);
            result.setDuration(duration);
            result.setPublishTime(publishTime);
        }
        return result;
    }

    private static VRArgs parseVrArgs(JSONObject json) {
        VRArgs vrArgs = null;
        // Any non-null object yields a VRArgs, even one with no recognised keys.
        if (json != null) {
            vrArgs = new VRArgs();

            String render = optString(json, "render_mode");
            vrArgs.setRender_mode(render);
            JSONArray delayedRangeArr = optJsonArray(json, "delayed_range");
            if (delayedRangeArr != null) {
                try {
                    // Both ends are read before either is set, so a range with fewer than two
                    // numeric entries sets neither bound and keeps the defaults.
                    int start = delayedRangeArr.getInt(0);
                    int end = delayedRangeArr.getInt(1);
                    vrArgs.setDelayedRangeStart(start);
                    vrArgs.setDelayedRangeEnd(end);
                } catch (JSONException e) {
                    // an incomplete delayed range is ignored
                }
            }

        }
        return vrArgs;
    }

    /**
     * Groups non-VIP rates by title into DefinitionDisplay entries and returns them sorted.
     * Returns null for a null or empty array, or when any entry throws.
     */
    private static ArrayList<DefinitionDisplay> parseDefinitions(JSONArray ratesArr) {
        ArrayList<DefinitionDisplay> result = null;
        if (ratesArr != null && ratesArr.length() != 0) {
            try {
                Map<String, DefinitionDisplay> map = new HashMap<>();
                for (int i = 0; i < ratesArr.length(); i++) {
                    JSONObject rateJson = ratesArr.getJSONObject(i);
                    // getInt and getString are strict here. An entry lacking isvip or title, or a
                    // non-object element, throws and discards the whole list, because result is
                    // assigned only after the loop.
                    if (rateJson.getInt("isvip") != 1) {

                        DefinitionRate rate = new DefinitionRate();

                        rate.setIsvip(rateJson.getInt("isvip"));
                        rate.setTitle(rateJson.getString("title"));
                        rate.setQuality(optInt(rateJson, "quality"));
                        rate.setResolution(optString(rateJson, "resolution"));
                        rate.setCodec(optString(rateJson, "codec"));
                        rate.setPlus(optInt(rateJson, "plus") == 1);
                        // Rates that share a title are merged into the same DefinitionDisplay, so
                        // two valid rates with the same title give one display holding both.
                        if (rate.isValid()) {
                            DefinitionDisplay item = map.get(rate.getTitle());
                            if (item == null) {
                                item = new DefinitionDisplay();
                                map.put(rate.getTitle(), item);
                            }
                            item.addDefinitionRate(rate);
                        }
                    }

                }
                result = new ArrayList<>();
                // HashMap iteration order is unspecified, so only the sort below sets the final
                // order.
                Set<Map.Entry<String, DefinitionDisplay>> set = map.entrySet();
                for (Map.Entry entry : set) {
                    result.add((DefinitionDisplay) entry.getValue());
                }
                Collections.sort(result, new Comparator<DefinitionDisplay>() {
                    @Override
                    public int compare(DefinitionDisplay lhs, DefinitionDisplay rhs) {
                        int result = 0;
                        // Displays with quality 0 are placed first, and the rest run from highest
                        // to lowest quality. For example, qualities 720, 0 and 1080 sort as 0,
                        // 1080, 720.
                        if (lhs.getQuality() == 0) {
                            result = -1;
                        } else if (rhs.getQuality() == 0) {
                            result = 1;
                        } else {
                            result = rhs.getQuality() - lhs.getQuality();
                        }
                        return result;
                    }
                });
            } catch (JSONException e) {
                // A JSONException from a strict read is printed and result stays null, which lets
                // parseVideo fall back from rates2 to the rates array.
                e.printStackTrace();
            }
        }
        return result;
    }
}
