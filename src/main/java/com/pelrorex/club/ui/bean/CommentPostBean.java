/*
 * Holds one parsed comment as field-per-key data. Most fields are read-only, and only id,
 * likes_count, subcomments_count and comment_item can change after parsing. Being Serializable,
 * the whole comment can be put into an Intent or Bundle as one object, including its list of
 * PostCommentItem replies. Primitive fields read 0 and object fields read null whenever the JSON
 * lacked their key, since nothing else assigns them.
 */
package com.pelrorex.club.ui.bean;

import com.pelrorex.club.ui.topic.bean.PostCommentItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One comment on a news item, video or gallery (the lcomment endpoints); fields map to the JSON
 * keys of the same names. created_at is in epoch seconds, comment_likes is the likers as a JSON
 * text, key is the paging key of the list, and hotOrAllflag is the row type of the comment list.
 */
public class CommentPostBean implements Serializable {

    private long id;

    private String key;

    private String user_id;

    private String nickname;

    private String icon;

    private String content;

    private String image;

    /**
     * Seconds, not milliseconds. Multiply by 1000 before handing it to Date or Calendar. For
     * example, 1700000000 read as milliseconds lands under 20 days after the epoch.
     */
    private long created_at;

    private int likes_count;

    private int subcomments_count;

    /**
     * Serializing this object also writes this list, so its elements must be Serializable or
     * writeObject throws NotSerializableException. It stays null unless parsing or setComment_item
     * fills it.
     */
    private ArrayList<PostCommentItem> comment_item;

    /**
     * Raw JSON text, so it has to be parsed separately before any liker can be read from it.
     */
    private String comment_likes;

    private long ref_id;

    private String ref_type;

    private String ref_title;

    private String ref_orig_url;

    private int top;

    /**
     * There is no setter, so the row type comes only from the parsed data.
     */
    private int hotOrAllflag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public String getUser_id() {
        return user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }

    public String getContent() {
        return content;
    }

    public String getImage() {
        return image;
    }

    public long getCreated_at() {
        return created_at;
    }

    public int getLikes_count() {
        return likes_count;
    }

    public void setLikes_count(int likes_count) {
        this.likes_count = likes_count;
    }

    public int getSubcomments_count() {
        return subcomments_count;
    }

    public void setSubcomments_count(int subcomments_count) {
        this.subcomments_count = subcomments_count;
    }

    public ArrayList<PostCommentItem> getComment_item() {
        return comment_item;
    }

    public void setComment_item(ArrayList<PostCommentItem> comment_item) {
        this.comment_item = comment_item;
    }

    public String getComment_likes() {
        return comment_likes;
    }

    public long getRef_id() {
        return ref_id;
    }

    public String getRef_type() {
        return ref_type;
    }

    public String getRef_title() {
        return ref_title;
    }

    public String getRef_orig_url() {
        return ref_orig_url;
    }

    public int getTop() {
        return top;
    }

    public int getHotOrAllflag() {
        return hotOrAllflag;
    }
}
