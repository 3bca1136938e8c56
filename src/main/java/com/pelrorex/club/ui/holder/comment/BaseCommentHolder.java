/*
 * Common base of the row holders; its constructor takes the row view but keeps nothing of it.
 */
package com.pelrorex.club.ui.holder.comment;

import android.view.View;

/**
 * The views of one row of a comment list, kept as the row view's tag. The subclass says which
 * kind of row it is.
 */
public abstract class BaseCommentHolder {

    protected BaseCommentHolder(View itemView) {
    }
}
