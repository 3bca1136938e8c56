/*
 * Holds one inbox message as read-only data. There are no setters, so every value comes from
 * parsing.
 */
package com.pelrorex.club.ui.bean;

/**
 * One message of the user's broadcast inbox (lboard/broadcast/list); Gson fills the fields from
 * the JSON keys of the same names. key is the paging cursor of the next page.
 */
public class MessageItem {

    /**
     * A missing id reads as 0, because a primitive field keeps its default when never set. The
     * same holds for created_at.
     */
    private long id;

    private String key;

    private String title;

    private String content;

    private long created_at;

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public long getCreated_at() {
        return created_at;
    }
}
