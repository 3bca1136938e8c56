/*
 * A plain Serializable bean with a getter and setter for each field, serving both a post page and
 * a comment's reply page. count, thread_id and postType belong to the reply page and stay at 0 or
 * null unless set. The one-argument constructor sets only liked and leaves every other field at 0,
 * false or null, so an item built that way carries no id or counts.
 */
package com.pelrorex.club.ui.topic.bean;

import java.io.Serializable;

/**
 * The head row of a post page (or of a comment's reply page): the post, or the comment, with its
 * likes. Fields map to the JSON keys of the same names; created_at is epoch milliseconds. Also
 * posted on the EventBus when the user taps its like button.
 */
public class PostHeaderItem implements Serializable {

    private long id;

    private String user_id;

    private String nickname;

    private String icon;

    private String content;

    private String image;

    /**
     * Stored as given; this class does no unit conversion.
     */
    private long created_at;

    /**
     * likes is kept as a long and likes_json as raw text. This class parses neither and derives
     * neither from the other, so keeping them consistent is up to whoever sets them.
     */
    private long likes;

    private String likes_json;

    private int comment_count;

    private boolean liked;

    /** Reply page: the count of all comments of the item the comment belongs to. */
    private int count;

    /** Reply page: the item the comment belongs to. */
    private long thread_id;

    private String thread_title;

    /** Reply page: the type the page was opened with ("comment"). */
    private String postType;

    /**
     * Not set by any constructor; it is false unless setNeedNewActivity is called.
     */
    private boolean needNewActivity;

    public PostHeaderItem() {
    }

    public PostHeaderItem(boolean liked) {
        this.liked = liked;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public String getLikes_json() {
        return likes_json;
    }

    public void setLikes_json(String likes_json) {
        this.likes_json = likes_json;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getThread_id() {
        return thread_id;
    }

    public void setThread_id(long thread_id) {
        this.thread_id = thread_id;
    }

    public String getThread_title() {
        return thread_title;
    }

    public void setThread_title(String thread_title) {
        this.thread_title = thread_title;
    }

    public String getPostType() {
        return postType;
    }

    public void setPostType(String postType) {
        this.postType = postType;
    }

    public boolean isNeedNewActivity() {
        return needNewActivity;
    }

    public void setNeedNewActivity(boolean needNewActivity) {
        this.needNewActivity = needNewActivity;
    }
}
