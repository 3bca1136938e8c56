/*
 * Binds one MessageItem into an item_my_message row: onViewInflated looks up the three text views
 * once, and bind, called for each item, only sets their text. bind needs onViewInflated to have
 * run first, because the fields are null until then.
 */
package com.pelrorex.club.ui.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.MessageItem;

import io.nlopez.smartadapters.views.BindableFrameLayout;

/**
 * One row of the message list (MyMessageActivity): title, text and the time it was sent.
 */
public class MsgItemView extends BindableFrameLayout<MessageItem> {

    private TextView titleView;
    private TextView contentView;
    private TextView timeView;

    public MsgItemView(Context context) {
        super(context);
        // The adapter gives the row no layout params; a row spans the list's width.
        setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_my_message;
    }

    @Override
    public void onViewInflated() {
        // These casts throw if the ids name views that are not TextViews.
        titleView = (TextView) findViewById(R.id.tv_msg_title);
        contentView = (TextView) findViewById(R.id.tv_msg_content);
        timeView = (TextView) findViewById(R.id.tv_msg_time);
    }

    @Override
    public void bind(MessageItem item) {
        titleView.setText(item.getTitle());
        contentView.setText(item.getContent());
        // created_at is in seconds
        timeView.setText(TimeUtils.formatTime(item.getCreated_at() * 1000L));
    }
}
