/*
 * Adds nothing to BaseListAdapter; rows and holders come from it and from HolderFactory.
 */
package com.pelrorex.club.ui.adapter;

import android.app.Activity;

/**
 * Rows of a community's post list (header, talent ranking, posts).
 */
public class HolderListAdapter extends BaseListAdapter {

    public HolderListAdapter(Activity activity) {
        super(activity);
    }
}
