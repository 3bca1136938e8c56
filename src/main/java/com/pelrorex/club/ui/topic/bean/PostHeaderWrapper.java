/*
 * Wraps one post header item in a body property with a plain getter and setter.
 */
package com.pelrorex.club.ui.topic.bean;

public class PostHeaderWrapper {
    private PostHeaderItem body;

    public PostHeaderItem getBody() {
        return body;
    }

    public void setBody(PostHeaderItem body) {
        this.body = body;
    }
}
