/*
 * Wraps a list of post comment items in one body property with a plain getter and setter.
 */
package com.pelrorex.club.ui.topic.bean;

import java.util.List;

public class PostCommentWrapper {
    private List<PostCommentItem> body;

    public List<PostCommentItem> getBody() {
        return body;
    }

    public void setBody(List<PostCommentItem> body) {
        this.body = body;
    }
}
