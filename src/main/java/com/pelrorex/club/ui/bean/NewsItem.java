/*
 * Extends BaseItem with a publish time and a list of picture URLs. Screens check the picture count
 * to pick a row layout.
 */
package com.pelrorex.club.ui.bean;

import com.google.gson.annotations.SerializedName;
import com.pelrorex.club.common.bean.BaseItem;

import java.io.Serializable;
import java.util.List;

/**
 * News entry of a feed; images holds the picture URLs (three or more pick the three-picture row).
 */
public class NewsItem extends BaseItem implements Serializable {

    /**
     * SerializedName maps the JSON key publish_tm onto this field. Renaming the field keeps
     * parsing intact, but editing the annotation breaks it.
     */
    @SerializedName("publish_tm")
    private long publishTime;

    /**
     * Stays null unless parsing or setImages fills it, so check for null before comparing its size
     * with three.
     */
    private List<String> images;

    public long getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(long publishTime) {
        this.publishTime = publishTime;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }
}
