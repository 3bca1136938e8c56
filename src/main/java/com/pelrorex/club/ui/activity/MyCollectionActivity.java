/*
 * Lists the user's collected items with the feed's adapter and opens a tapped item through
 * ItemNavigator. An empty view shows when there are none. The list is rebuilt from CollectionStore
 * in onResume rather than onCreate, so changes made on a detail page appear on return.
 */
package com.pelrorex.club.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.holder.HolderItem;
import com.pelrorex.club.common.holder.OnHolderClickListener;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.adapter.HomeContentAdapter;
import com.pelrorex.club.ui.cache.CollectionStore;
import com.pelrorex.club.ui.error.ItemNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏: the items kept in CollectionStore, newest first, in the feed's rows; a tap opens the
 * item. The list is read again on every resume, so an item uncollected on its page drops out.
 */
public class MyCollectionActivity extends BaseActivity implements View.OnClickListener, OnHolderClickListener {

    private HomeContentAdapter adapter;
    private View emptyView;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, MyCollectionActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collection);
        findViewById(R.id.collection_back).setOnClickListener(this);
        emptyView = findViewById(R.id.collection_empty);
        RecyclerView list = (RecyclerView) findViewById(R.id.collection_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new HomeContentAdapter(this);
        adapter.setOnHolderClickListener(this);
        list.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The store hands out pages of 20; read them all.
        List<HolderItem> items = new ArrayList<>();
        List<HolderItem> page;
        int offset = 0;
        // Pages are read at offsets 0, 20, 40 and so on until an empty page comes back. For
        // example, 45 items come as pages of 20, 20 and 5, followed by one empty read at offset
        // 60. With no items, a single empty read ends the loop.
        do {
            page = CollectionStore.getInstance(this).loadCollections(offset);
            items.addAll(page);
            offset += 20;
        } while (!page.isEmpty());
        // The empty view shows only when the whole loop found nothing.
        adapter.setItems(items);
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.collection_back) {
            finish();
        }
    }

    @Override
    public void onHolderClick(BaseHolder holder, View view) {
        // The holder's data is cast to BaseItem, so every row the adapter shows must hold one.
        ItemNavigator.navigate(this, (BaseItem) holder.getData());
    }
}
