/*
 * Adds nothing to BaseListAdapter; each row's holder still comes from HolderFactory by its view
 * type.
 */
package com.pelrorex.club.ui.adapter;

import android.app.Activity;

/**
 * Rows of a home category feed (focus carousel, match card, news, video, gallery, activity, post).
 */
public class HomeContentAdapter extends BaseListAdapter {

    public HomeContentAdapter(Activity activity) {
        super(activity);
    }
}
