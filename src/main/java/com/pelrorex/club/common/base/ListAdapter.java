/*
 * RecyclerView adapter base that holds the list behind its rows. Subclasses bind BaseHolder views
 * and read entries through getItem.
 */
package com.pelrorex.club.common.base;

import android.support.v7.widget.RecyclerView;

import com.pelrorex.club.common.holder.BaseHolder;

import java.util.List;

/**
 * 持有数据列表的adapter
 */
public abstract class ListAdapter<DATA> extends RecyclerView.Adapter<BaseHolder> {

    /**
     * 内置集合
     */
    private List<DATA> items;

    /**
     * 替换数据并刷新
     */
    public final void setItems(List<DATA> items) {
        // A null list is ignored: the current items stay and no refresh is sent.
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    /**
     * 获取数据
     */
    public final DATA getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        // Until a list is set, the adapter reports zero rows.
        return items == null ? 0 : items.size();
    }
}
