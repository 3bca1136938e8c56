/*
 * Holder that binds and shows nothing, so a row of unknown type still gets a valid holder.
 */
package com.pelrorex.club.common.holder;

import android.view.View;

/**
 * Holder for a row of unknown type: shows nothing.
 */
public class EmptyHolder extends BaseHolder {

    public EmptyHolder(View itemView) {
        super(itemView);
    }

    /**
     * No views to bind, so refreshView has nothing to update either.
     */
    @Override
    public void initView(View itemView) {
    }

    @Override
    protected void refreshView() {
    }
}
