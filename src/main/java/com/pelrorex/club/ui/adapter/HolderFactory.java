/*
 * Maps a view type to a ready holder for one list row. The view type is itself a layout resource
 * id, so createHolder compares it against each supported layout, inflates that same layout through
 * inflateItem and wraps the view in the matching holder class. Any id it does not recognise gets
 * an EmptyHolder around an empty Space, so a caller gets a holder back even for an unexpected
 * type.
 */
package com.pelrorex.club.ui.adapter;

import android.content.Context;
import android.support.v4.widget.Space;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.holder.EmptyHolder;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.holder.ActivityHolder;
import com.pelrorex.club.ui.holder.CircleHeaderHolder;
import com.pelrorex.club.ui.holder.FocusHolder;
import com.pelrorex.club.ui.holder.GalleryBigHolder;
import com.pelrorex.club.ui.holder.MatchHolder;
import com.pelrorex.club.ui.holder.PostViewHolder;
import com.pelrorex.club.ui.holder.SingleNewsHolder;
import com.pelrorex.club.ui.holder.TalentRankHolder;
import com.pelrorex.club.ui.holder.ThreePicNewsHolder;
import com.pelrorex.club.ui.holder.VideoHolder;

/**
 * Holder create factory
 */
public final class HolderFactory {

    /**
     * A row only gets real content when its type is one of the layout ids below. For example, a
     * caller that reports R.layout.item_video as the type receives a VideoHolder over a freshly
     * inflated item_video.
     */
    public static BaseHolder createHolder(int viewType, ViewGroup parent, Context context) {
        if (viewType == R.layout.item_single_news) {
            return new SingleNewsHolder(inflateItem(R.layout.item_single_news, parent, context));
        } else if (viewType == R.layout.item_three_pic_news) {
            return new ThreePicNewsHolder(inflateItem(R.layout.item_three_pic_news, parent, context));
        } else if (viewType == R.layout.item_video) {
            return new VideoHolder(inflateItem(R.layout.item_video, parent, context));
        } else if (viewType == R.layout.item_focus) {
            View view = inflateItem(R.layout.item_focus, parent, context);
            return new FocusHolder(view);
        } else if (viewType == R.layout.item_single_match) {
            return new MatchHolder(inflateItem(R.layout.item_single_match, parent, context));
        } else if (viewType == R.layout.item_activity) {
            return new ActivityHolder(inflateItem(R.layout.item_activity, parent, context));
        } else if (viewType == R.layout.topic_post_item) {
            return new PostViewHolder(inflateItem(R.layout.topic_post_item, parent, context));
        } else if (viewType == R.layout.talent_item_view) {
            return new TalentRankHolder(inflateItem(R.layout.talent_item_view, parent, context));
        } else if (viewType == R.layout.circle_head_view) {
            return new CircleHeaderHolder(inflateItem(R.layout.circle_head_view, parent, context));
        } else if (viewType == R.layout.item_gallery_big) {
            return new GalleryBigHolder(inflateItem(R.layout.item_gallery_big, parent, context));
        } else {
            // This is the fallback for unknown types. A Space draws nothing, so an unexpected type
            // shows up as a blank row rather than causing an error here.
            return new EmptyHolder(new Space(parent.getContext()));
        }
    }

    /**
     * Inflating with attachToRoot false lets parent supply layout params for the root element
     * while leaving the view detached, so the list can attach it itself.
     */
    private static View inflateItem(int layoutId, ViewGroup parent, Context context) {
        return LayoutInflater.from(context).inflate(layoutId, parent, false);
    }
}
