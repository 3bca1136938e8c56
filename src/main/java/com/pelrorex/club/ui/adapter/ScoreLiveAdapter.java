/*
 * Recycler adapter for a match's live text events, newest first. setItems replaces every row and
 * refreshes the whole list. addItems puts newer events on top with a range-insert notice. getItems
 * exposes the adapter's own list.
 */
package com.pelrorex.club.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.ScoreLiveItem;
import com.pelrorex.club.ui.holder.ScoreLiveHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 文字直播列表: live events of a match, newest first, one ScoreLiveHolder row each.
 */
public class ScoreLiveAdapter extends RecyclerView.Adapter<ScoreLiveHolder> {

    private final LayoutInflater inflater;

    private final List<ScoreLiveItem> items = new ArrayList<>();

    public ScoreLiveAdapter(Activity activity) {
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Returns the backing list itself; changing it without a notify call leaves the rows stale.
     */
    public List<ScoreLiveItem> getItems() {
        return items;
    }

    /**
     * Replaces the rows with the given events (newest first).
     */
    public void setItems(List<ScoreLiveItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Puts events newer than every row on top (the list itself newest first).
     */
    public void addItems(List<ScoreLiveItem> newItems) {
        if (newItems == null || newItems.isEmpty()) {
            return;
        }
        // Example: rows [e5, e4] plus new items [e7, e6] become [e7, e6, e5, e4], with rows 0 and
        // 1 reported as inserted. New items must also arrive newest first.
        items.addAll(0, newItems);
        notifyItemRangeInserted(0, newItems.size());
    }

    @Override
    public ScoreLiveHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ScoreLiveHolder(inflater.inflate(R.layout.item_score_live, parent, false));
    }

    @Override
    public void onBindViewHolder(ScoreLiveHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
