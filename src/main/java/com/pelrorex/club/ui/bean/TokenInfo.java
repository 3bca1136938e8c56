/*
 * Read-only profile filled by parsing. gender is kept as the raw server text, so compare it with
 * equals rather than ==, and expect other values to pass through unchanged.
 */
package com.pelrorex.club.ui.bean;

/**
 * The signed-in user's profile as the server returns it: inside a login's TokenItem ("profile")
 * and as the result of a profile update. Gender is "male", "female" or "unknown".
 */
public class TokenInfo {

    private long id;

    private String name;

    private String avatar;

    private String gender;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getGender() {
        return gender;
    }
}
