/*
 * Holds a post's id as a long, which is 0 until it is set.
 */
package com.pelrorex.club.ui.bean;

/**
 * Base of community posts: the post id.
 */
public class BasePost {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
