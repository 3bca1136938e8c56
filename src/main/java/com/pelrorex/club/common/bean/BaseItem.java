/*
 * Serializable bean holding the fields every feed item shares, reached only through plain getters
 * and setters. The image field is protected, so subclasses can read or replace it directly.
 * Because it is Serializable, a whole item can be put into a Bundle or Intent extra.
 */
package com.pelrorex.club.common.bean;

import java.io.Serializable;

/**
 * Common fields of a feed item; Gson and ItemParser fill them from the JSON keys of the same
 * names. read is the local read mark.
 */
public class BaseItem implements Serializable {

    private long id;

    private String type;

    private String title;

    protected String image;

    private String key;

    /**
     * Stays 0 when the key is absent, since Gson leaves a missing primitive at its default.
     */
    private int top;

    private boolean read;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    @Override
    public String toString() {
        // Prints all seven fields, read included; a null string field shows as the text null.
        return "BaseItem{" +
                "id=" + id +
                ", type='" + type + '\'' +
                ", title='" + title + '\'' +
                ", image='" + image + '\'' +
                ", key='" + key + '\'' +
                ", top=" + top +
                ", read=" + read +
                '}';
    }
}
