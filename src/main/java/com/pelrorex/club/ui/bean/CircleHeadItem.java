/*
 * Extends BaseItem with a single int count, commentCount, which is both settable and readable
 * through plain accessors.
 */
package com.pelrorex.club.ui.bean;

import com.pelrorex.club.common.bean.BaseItem;

/**
 * Header of a community's post list: its icon (image), name (title) and post count.
 */
public class CircleHeadItem extends BaseItem {

    private int commentCount;

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }
}
