/*
 * A Serializable video record on top of BaseItem. It holds a play address, two play codes, a VR
 * flag with its VRArgs, DefinitionDisplay rates, a publish time and a duration. buildVideoItem
 * makes a minimal instance, and isVideo checks the three play fields for anything playable.
 */
package com.pelrorex.club.ui.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.bean.DefinitionDisplay;
import com.pelrorex.club.common.bean.VRArgs;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoItem extends BaseItem implements Serializable {

    private static final String TAG = "DynamicItem";

    /**
     * The serialized key differs from the field name: play_url fills playUrl, and likewise
     * play_code, play_code2 and publish_tm below.
     */
    @SerializedName("play_url")
    private String playUrl;

    @SerializedName("play_code")
    private String playCode;

    @SerializedName("play_code2")
    private String playCode2;

    private int isvr;

    private ArrayList<DefinitionDisplay> rates;

    private VRArgs vrArgs;

    @SerializedName("publish_tm")
    protected long publishTime;

    private long duration;

    /**
     * Sets only the five given values, and every other field keeps its default. So isvr is 0,
     * rates, vrArgs and playCode2 are null, and publishTime and duration are 0.
     */
    public static VideoItem buildVideoItem(String title, long id, String image, String playUrl, String playCode) {
        VideoItem item = new VideoItem();
        item.setTitle(title);
        item.setId(id);
        item.setImage(image);
        item.setPlayUrl(playUrl);
        item.setPlayCode(playCode);
        return item;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getPlayCode() {
        return playCode;
    }

    public void setPlayCode(String playCode) {
        this.playCode = playCode;
    }

    public String getPlayCode2() {
        return playCode2;
    }

    public void setPlayCode2(String playCode2) {
        this.playCode2 = playCode2;
    }

    public int getIsvr() {
        return isvr;
    }

    public void setIsvr(int isvr) {
        this.isvr = isvr;
    }

    public ArrayList<DefinitionDisplay> getRates() {
        return rates;
    }

    public void setRates(ArrayList<DefinitionDisplay> rates) {
        this.rates = rates;
    }

    public VRArgs getVrArgs() {
        return vrArgs;
    }

    public void setVrArgs(VRArgs vrArgs) {
        this.vrArgs = vrArgs;
    }

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * True when any one of playUrl, playCode or playCode2 is non-null and non-empty. If all three
     * are null or "", as after buildVideoItem with a null url and code, it is false.
     */
    public boolean isVideo() {
        return !TextUtils.isEmpty(playUrl) || !TextUtils.isEmpty(playCode) || !TextUtils.isEmpty(playCode2);
    }
}
