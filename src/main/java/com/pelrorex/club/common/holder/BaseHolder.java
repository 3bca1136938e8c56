/*
 * Base RecyclerView holder. The constructor registers a row click and calls initView; the adapter
 * then calls setData, which triggers refreshView. Clicks reach OnHolderClickListener through
 * notifyClick: a whole-row tap passes a null view, while a subclass passes the child view it
 * handled.
 */
package com.pelrorex.club.common.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A row view holder: initView binds the views once, setData stores the row's data and calls
 * refreshView to show it. A tap on the row reaches the OnHolderClickListener with a null view;
 * subclasses pass taps on their own views on through notifyClick(view).
 */
public abstract class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    protected Object data;

    private OnHolderClickListener onHolderClickListener;

    public BaseHolder(View itemView) {
        super(itemView);
        // The holder listens for taps on the whole row; taps on child views only arrive if the
        // subclass registers this holder or calls notifyClick.
        itemView.setOnClickListener(this);
        // This runs inside the super constructor, before the subclass's field initializers. Views
        // bound here must therefore not be assigned in field declarations, or the initializer
        // would overwrite them.
        initView(itemView);
    }

    public abstract void initView(View itemView);

    protected abstract void refreshView();

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
        // refreshView runs on every setData, so it must handle whatever object the adapter passes,
        // null included.
        refreshView();
    }

    public void setOnHolderClickListener(OnHolderClickListener onHolderClickListener) {
        this.onHolderClickListener = onHolderClickListener;
    }

    @Override
    public void onClick(View v) {
        // Only the row itself is handled here; a subclass that sets this holder as the listener on
        // its children must override onClick to forward those taps.
        if (v == itemView) {
            notifyClick(null);
        }
    }

    protected void notifyClick(View v) {
        if (onHolderClickListener != null) {
            onHolderClickListener.onHolderClick(this, v);
        }
    }
}
