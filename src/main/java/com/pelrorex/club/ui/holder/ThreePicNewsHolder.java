/*
 * Shows a news entry with a title, a publish time and up to three pictures in left, middle and
 * right slots. initView binds the views and gathers the three ImageViews into an array so
 * refreshView can address them by index; refreshView then colours the title by read state and
 * loads one image per slot.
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
import com.pelrorex.club.ui.bean.NewsItem;
import com.pelrorex.club.ui.time.TimeView;

import java.util.List;

public class ThreePicNewsHolder extends BaseHolder {

    /**
     * 新闻标题
     */
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * 左侧图片
     */
    @BindView(R.id.iv_left)
    ImageView ivLeft;

    /**
     * 中间图片
     */
    @BindView(R.id.iv_middle)
    ImageView ivMiddle;

    /**
     * 右侧图片
     */
    @BindView(R.id.iv_right)
    ImageView ivRight;

    private TimeView timeView;

    /**
     * Slots in order left, middle, right; filled by initView, so refreshView must not run before
     * it.
     */
    private ImageView[] imageViews;

    public ThreePicNewsHolder(View view) {
        super(view);
        timeView = new TimeView(view);
    }

    @Override
    public final void initView(View convertView) {
        ButterKnife.bind(this, convertView);
        imageViews = new ImageView[3];
        imageViews[0] = ivLeft;
        imageViews[1] = ivMiddle;
        imageViews[2] = ivRight;
    }

    @Override
    protected final void refreshView() {
        NewsItem item = (NewsItem) data;
        timeView.setTimeText(item.getPublishTime());
        tvTitle.setTextColor(item.isRead()?itemView.getResources().getColor(R.color.hasRead):itemView.getResources().getColor(R.color.white));
        tvTitle.setText(item.getTitle());
        List<String> images = item.getImages();
        // With a null list the loop is skipped and the slots keep whatever visibility they had.
        if (images != null) {
            int imagesSize = images.size();
            // Slots match list positions: with two images, left and middle load and are shown
            // while right is hidden; images beyond the third are ignored.
            for (int i = 0; i < 3; i++) {
                int visibility = i < imagesSize ? View.VISIBLE : View.GONE;
                ImageView imageView = imageViews[i];
                if (i < imagesSize) {
                    String imgURL = images.get(i);
                    // Each URL gets the same MediaUtils size suffix before loading, with
                    // common_rect_bg as the placeholder.
                    imgURL = MediaUtils.addImageSizeSuffix(imgURL, 3);
                    ImageLoaderManager.getInstance().loadImage(imgURL, R.drawable.common_rect_bg, imageView);
                }
                imageView.setVisibility(visibility);
            }
        }
    }
}
