/*
 * Base adapter for lists of mixed rows. getItemViewType returns a row's position field, and
 * onCreateViewHolder passes that value with the activity to HolderFactory. onBindViewHolder then
 * gives the holder the current click listener and the row's data.
 */
package com.pelrorex.club.ui.adapter;

import android.app.Activity;
import android.view.ViewGroup;

import com.pelrorex.club.common.base.ListAdapter;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.holder.OnHolderClickListener;

/**
 * List of HolderItem rows: each row's view type is its HolderItem.position (a layout id), and
 * HolderFactory makes the holder for it. Taps on a row reach the OnHolderClickListener.
 */
public class BaseListAdapter extends ListAdapter<HolderItem> {

    protected final Activity activity;

    private OnHolderClickListener onHolderClickListener;

    public BaseListAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setOnHolderClickListener(OnHolderClickListener listener) {
        this.onHolderClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // The field is used directly as the view type, so rows with equal values share recycled
        // holders.
        return getItem(position).position;
    }

    @Override
    public BaseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return HolderFactory.createHolder(viewType, parent, activity);
    }

    @Override
    public void onBindViewHolder(BaseHolder holder, int position) {
        // The listener is set on every bind, so a listener changed later reaches recycled holders
        // on their next bind.
        holder.setOnHolderClickListener(onHolderClickListener);
        holder.setData(getItem(position).getData());
    }
}
