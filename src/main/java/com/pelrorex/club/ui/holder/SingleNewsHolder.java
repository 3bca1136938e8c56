/*
 * Shows one news entry with a title, a publish time and a single picture. The constructor builds a
 * TimeView over the item view, initView binds the annotated views, and refreshView then reads the
 * NewsItem in data to colour the title by read state, set the time text and load the picture.
 */
package com.pelrorex.club.ui.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.common.utils.MediaUtils;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.NewsItem;
import com.pelrorex.club.ui.time.TimeView;

public class SingleNewsHolder extends BaseHolder implements View.OnClickListener {

    private static final String TAG = SingleNewsHolder.class.getSimpleName();

    /**
     * 图片
     */
    @BindView(R.id.iv_pic)
    ImageView ivPic;

    /**
     * 新闻标题
     */
    @BindView(R.id.tv_title)
    TextView tvTitle;

    /**
     * 时间
     */

    @BindView(R.id.tv_time)
    TextView tvTime;

    @BindView(R.id.rl_content)
    RelativeLayout rlContent;

    private TimeView timeView;

    public SingleNewsHolder(View view) {
        super(view);
        timeView = new TimeView(view);
    }

    @Override
    public final void initView(View convertView) {
        ButterKnife.bind(this, convertView);
    }

    @Override
    protected final void refreshView() {
        NewsItem newsItem = (NewsItem) data;
        // Read items get the hasRead colour and unread ones white, so a recycled holder always
        // overwrites the previous item's colour.
        tvTitle.setTextColor(newsItem.isRead()?itemView.getResources().getColor(R.color.hasRead):itemView.getResources().getColor(R.color.white));
        tvTitle.setText(newsItem.getTitle());
        timeView.setTimeText(newsItem.getPublishTime());
        String imageURL = newsItem.getImage();
        // When the item has no single image URL, the first entry of its image list is used
        // instead, so such an item must carry at least one listed image.
        if (TextUtils.isEmpty(imageURL)) {
            imageURL = (String) ((NewsItem) data).getImages().get(0);
        }
        // The URL gets a size suffix from MediaUtils before loading, with common_rect_bg as the
        // placeholder.
        imageURL = MediaUtils.addImageSizeSuffix(imageURL, 3);
        ImageLoaderManager.getInstance().loadImage(imageURL, R.drawable.common_rect_bg, ivPic);
    }
}
