/*
 * A User with an added favor count and a from string, held as plain fields with accessors.
 */
package com.pelrorex.club.common.bean;

public class ChatUser extends User {

    private long favor;

    private String from;


    public long getFavor() {
        return favor;
    }

    public void setFavor(long favor) {
        this.favor = favor;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
