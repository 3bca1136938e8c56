/*
 * Read-only holder of an upload reply's pid; nothing in the class assigns it.
 */
package com.pelrorex.club.ui.topic.bean;

/**
 * Result of a picture upload for a new post: pid, which the post is then sent with.
 */
public class TopicPicUploadItem {

    private String pid;

    public String getPid() {
        return pid;
    }
}
