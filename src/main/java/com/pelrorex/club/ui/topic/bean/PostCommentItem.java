/*
 * A plain Serializable bean with a getter and setter for each field. It can be filled by Gson, as
 * in CommentParser.parseSubComments, or by hand, as for a reply carried in
 * RefreshGraphicPostEvent.
 */
package com.pelrorex.club.ui.topic.bean;

import java.io.Serializable;

/**
 * One reply under a post or a comment; fields map to the JSON keys of the same names. created_at
 * is what the sender gives (a local reply carries epoch milliseconds).
 */
public class PostCommentItem implements Serializable {

    /**
     * Numeric fields start at 0 and strings at null until they are set or filled from JSON.
     */
    private long id;

    private String key;

    private String type;

    private String content;

    private String owner_id;

    private String owner_avatar;

    private String owner_name;

    /**
     * Stored as given; this class does no unit conversion, so callers must know whether a value is
     * in seconds or milliseconds.
     */
    private long created_at;

    /**
     * reply_id is a String while id is a long, so the two cannot be compared without a conversion.
     */
    private String reply_id;

    private String reply_name;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public String getOwner_avatar() {
        return owner_avatar;
    }

    public void setOwner_avatar(String owner_avatar) {
        this.owner_avatar = owner_avatar;
    }

    public String getOwner_name() {
        return owner_name;
    }

    public void setOwner_name(String owner_name) {
        this.owner_name = owner_name;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getReply_id() {
        return reply_id;
    }

    public void setReply_id(String reply_id) {
        this.reply_id = reply_id;
    }

    public String getReply_name() {
        return reply_name;
    }

    public void setReply_name(String reply_name) {
        this.reply_name = reply_name;
    }
}
