/*
 * Read-only team entry filled only by parsing. Because it is Serializable, a single team can go
 * into an Intent or Bundle as one object.
 */
package com.pelrorex.club.ui.bean;

import java.io.Serializable;

/**
 * One team of a community (a circle with its own posts): id, name, icon and post count; fields
 * map to JSON keys by name.
 */
public class TeamItem implements Serializable {

    private long id;

    private String name;

    private String icon;

    /**
     * A primitive int, so a missing key reads as a count of 0.
     */
    private int post_count;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getPost_count() {
        return post_count;
    }
}
