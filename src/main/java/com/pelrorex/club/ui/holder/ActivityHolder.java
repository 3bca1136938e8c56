/*
 * Binds an ActivityItem to a list row with a picture and a title. ButterKnife fills the two view
 * fields in initView. refreshView then reads the holder's data, colours the title by read state
 * and loads a resized image into the picture view with a rectangle placeholder. initView must run
 * before refreshView, or the view fields are still null.
 */
package com.pelrorex.club.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.ActivityItem;

public class ActivityHolder extends BaseHolder implements View.OnClickListener {
    private static final String TAG = ActivityHolder.class.getSimpleName();
    @BindView(R.id.iv_pic)
    ImageView ivPic;
    @BindView(R.id.tv_title)
    TextView tvTitle;

    public ActivityHolder(View itemView) {
        super(itemView);
    }

    @Override
    public final void initView(View itemView) {
        ButterKnife.bind(this, itemView);
    }

    @Override
    protected final void refreshView() {
        // Data must already be an ActivityItem. Another type throws ClassCastException here, and
        // null fails at getTitle.
        ActivityItem item = (ActivityItem) data;
        tvTitle.setText(item.getTitle());
        // Read items take the hasRead colour and unread items take white.
        tvTitle.setTextColor(item.isRead() ? itemView.getResources().getColor(R.color.hasRead) : itemView.getResources().getColor(R.color.white));
        String url = item.getImage();
        // The URL goes through MediaUtils with size argument 3 before it is loaded.
        url = MediaUtils.addImageSizeSuffix(url, 3);
        ImageLoaderManager.getInstance().displayImage(url, R.drawable.common_rect_bg, ivPic);
    }
}
