/*
 * Read-only holder of a send reply's post; this class never assigns post, so any value comes from
 * code outside it.
 */
package com.pelrorex.club.ui.topic.bean;

import com.pelrorex.club.ui.bean.GraphicPost;

/**
 * The data of a new-post reply: the post as the community list shows it, null if none was made.
 */
public class PostSendResult {

    private GraphicPost post;

    public GraphicPost getPost() {
        return post;
    }
}
