/*
 * Read-only login result: the session token, the refresh token, the salt and a nested TokenInfo
 * profile, all set only by parsing.
 */
package com.pelrorex.club.ui.bean;

/**
 * The data of a successful login (phone, register, password reset or third-party): the session
 * token, the token to refresh it, the salt, and the user's profile.
 */
public class TokenItem {

    private String token;

    private String refresh_token;

    private String salt;

    /**
     * Stays null when the response has no profile object, so check it before reading the user's id
     * or name.
     */
    private TokenInfo profile;

    public String getToken() {
        return token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getSalt() {
        return salt;
    }

    public TokenInfo getProfile() {
        return profile;
    }
}
