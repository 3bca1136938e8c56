/*
 * Carries a fixed post id, status and type to EventBus subscribers, plus an optional reply that
 * the sender attaches after construction with setPostCommentItem.
 */
package com.pelrorex.club.ui.listener;

import com.pelrorex.club.ui.topic.bean.PostCommentItem;

/**
 * Posted on the EventBus when a post or comment changed: status 1 liked, 2 a new reply (carried in
 * postCommentItem), 3 to 5 reload (4 deleted, 5 already liked). type is the post type, "" when
 * the sender has none.
 */
public class RefreshGraphicPostEvent {

    private final long postId;

    private final int status;

    private final String type;

    /**
     * Not final and not set by either constructor: it is null unless the sender calls
     * setPostCommentItem, so subscribers must check it.
     */
    private PostCommentItem postCommentItem;

    public RefreshGraphicPostEvent(long postId, int status) {
        // The type falls back to "" rather than null.
        this(postId, status, "");
    }

    public RefreshGraphicPostEvent(long postId, int status, String type) {
        this.postId = postId;
        this.status = status;
        this.type = type;
    }

    public long getPostId() {
        return postId;
    }

    public int getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public PostCommentItem getPostCommentItem() {
        return postCommentItem;
    }

    public void setPostCommentItem(PostCommentItem postCommentItem) {
        this.postCommentItem = postCommentItem;
    }
}
