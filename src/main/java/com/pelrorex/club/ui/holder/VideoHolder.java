/*
 * Draws one video list row: a cover image, the title coloured by read state, a formatted duration
 * and a publish time. initView binds the annotated fields and sizes the container to a 16:9 box
 * from the screen width. refreshView casts the holder's data to VideoItem and fills the views from
 * it. The publish time goes through a TimeView built on the same item view.
 */
package com.pelrorex.club.ui.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.AppConfig;
import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.utils.AppUtil;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.TimeUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.VideoItem;
import com.pelrorex.club.ui.time.TimeView;

public class VideoHolder extends BaseHolder implements View.OnClickListener {
    @BindView(R.id.rl_container)
    View rlContainer;

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_cover)
    ImageView ivCover;
    @BindView(R.id.tv_duration)
    TextView tvDuration;

    private TimeView timeView;

    public VideoHolder(View itemView) {
        super(itemView);

        // The TimeView is created after the base constructor returns and is used only in
        // refreshView.
        timeView = new TimeView(itemView);
    }

    @Override
    public final void initView(View itemView) {
        ButterKnife.bind(this, itemView);

        // Width is the screen width minus three 10dp spaces, and height keeps a 16:9 ratio. For
        // example, a 1080px screen with a 30px space gives width 990 and height 990 * 9 / 16 = 556
        // after integer division.
        int space = AppUtil.dip2px(itemView.getContext(), 10);

        int width = AppConfig.screenWidth - 3 * space;
        int height = width * 9 / 16;

        // The params are changed in place and then set back so that the container lays out again
        // at the new size.
        ViewGroup.LayoutParams layoutParams = rlContainer.getLayoutParams();
        layoutParams.height = height;
        layoutParams.width = width;
        rlContainer.setLayoutParams(layoutParams);

    }

    @Override
    protected final void refreshView() {
        // data must be a VideoItem; any other type throws ClassCastException here.
        VideoItem videoItem = (VideoItem) data;

        String imagePath =  videoItem.getImage();
        // The image path is requested with size suffix 1, and common_rect_bg shows until the image
        // loads.
        ImageLoaderManager.getInstance().loadImage(MediaUtils.addImageSizeSuffix(imagePath, 1),
                R.drawable.common_rect_bg, ivCover);
        tvTitle.setText(videoItem.getTitle());

        // Read items use the hasRead colour, and unread items use white.
        tvTitle.setTextColor(videoItem.isRead() ? itemView.getResources().getColor(R.color.hasRead) : itemView.getResources().getColor(R.color.white));

        tvDuration.setText(TimeUtils.formatDuration(videoItem.getDuration()));

        timeView.setTimeText(videoItem.getPublishTime());
    }
}
