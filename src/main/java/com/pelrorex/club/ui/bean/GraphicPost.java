/*
 * A post record on top of BasePost with author, content, image, like and comment data plus a
 * sequence number. Every member is a plain getter or setter except setLikedUsers, which drops
 * repeated users by user_id before storing the list.
 */
package com.pelrorex.club.ui.bean;

import com.pelrorex.club.ui.topic.bean.PostCommentItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class GraphicPost extends BasePost {
    private String user_id;
    private String icon;
    private String content;
    private String image;
    /**
     * A boxed Long, so it is null when no value was supplied, and unboxing it directly then
     * throws.
     */
    private Long likes;
    private String nickname;
    private long created_at;
    private String key;

    private int featured;

    //被举报内容的数量
    private int reports;

    private int comment_count;

    private ArrayList<PostCommentItem> comment_item;

    /**
     * Kept apart from likedUsers; nothing in this class parses one into the other.
     */
    private String likes_json;

    private List<LikedUser> likedUsers;

    private long seq;

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public ArrayList<PostCommentItem> getComment_item() {
        return comment_item;
    }

    public void setComment_item(ArrayList<PostCommentItem> comment_item) {
        this.comment_item = comment_item;
    }

    public long getSeq() {
        return seq;
    }

    public void setSeq(long seq) {
        this.seq = seq;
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

    public Long getLikes() {
        return likes;
    }

    public void setLikes(Long likes) {
        this.likes = likes;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public long getCreated_at() {
        return created_at;
    }

    public void setCreated_at(long created_at) {
        this.created_at = created_at;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public int getReports() {
        return reports;
    }

    public void setReports(int reports) {
        this.reports = reports;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getLikes_json() {
        return likes_json;
    }

    public void setLikes_json(String likes_json) {
        this.likes_json = likes_json;
    }

    public List<LikedUser> getLikedUsers() {
        return likedUsers;
    }

    /**
     * Keeps the first LikedUser for each user_id in input order and drops later repeats, so ids a,
     * b, a become a, b. The result is stored as a new list and the caller's list is not changed.
     */
    public void setLikedUsers(List<LikedUser> likedUsers) {
        List<LikedUser> items = new ArrayList<>();
        try {
            // A HashSet admits one null key, so only the first user with a null user_id is kept.
            HashSet<String> ids = new HashSet<>();
            for(LikedUser item : likedUsers) {
                if(!ids.contains(item.getUser_id())) {
                    items.add(item);
                    ids.add(item.getUser_id());
                }
            }
            this.likedUsers = items;
        } catch (Exception e) {
            e.printStackTrace();
            this.likedUsers = likedUsers;
        }
    }
}
