/*
 * Read-only ranking entry: the user's avatar, nickname, total likes and position in the ranking.
 */
package com.pelrorex.club.ui.bean;

/**
 * One user of a community's talent ranking; fields map to JSON keys by name.
 */
public class TalenItem {

    private String avatar;

    private String nickname;

    /**
     * Held as a long, so totals beyond about 2.1 billion still fit.
     */
    private long sum_likes;

    private int user_rank;

    public String getAvatar() {
        return avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public long getSum_likes() {
        return sum_likes;
    }

    public int getUser_rank() {
        return user_rank;
    }
}
