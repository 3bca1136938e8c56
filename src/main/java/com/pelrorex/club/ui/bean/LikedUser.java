/*
 * Holds one liker's user_id, nickname and avatar. Values arrive either by parsing or through the
 * two setters. Any field left unset stays null.
 */
package com.pelrorex.club.ui.bean;

/**
 * A user who liked a post; fields map to the keys of likes_json.
 */
public class LikedUser {

    private String user_id;

    private String nickname;

    private String avatar;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
