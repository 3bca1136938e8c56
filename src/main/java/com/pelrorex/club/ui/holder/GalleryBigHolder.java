/*
 * Shows a gallery entry as a title, up to three images in a PlatterView, an image count and a
 * publish time. The constructor creates the TimeView and calls initView itself. initView binds the
 * views and makes the whole row clickable through the holder. refreshView reads a GalleryItem from
 * data and fills every view, and always hides the column tip.
 */
package com.pelrorex.club.ui.holder;

import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pelrorex.club.common.holder.BaseHolder;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.GalleryItem;
import com.pelrorex.club.ui.bean.GifItem;
import com.pelrorex.club.ui.time.TimeView;
import com.pelrorex.club.ui.view.PlatterView;

import java.util.List;

public class GalleryBigHolder extends BaseHolder {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.rl_container)
    PlatterView rlContainer;
    @BindView(R.id.tv_num)
    TextView tv_num;
    @BindView(R.id.column_tips_tv)
    TextView columnTipsTv;
    private View rootView;
    private GalleryItem item;
    private TimeView timeHelper;

    public GalleryBigHolder(View itemView) {
        super(itemView);
        // timeHelper is created before initView so that it exists by the time refreshView runs.
        timeHelper = new TimeView(itemView);
        initView(itemView);
    }

    @Override
    public final void initView(View view) {
        rootView = view;
        ButterKnife.bind(this, rootView);
        // Passing this compiles only because BaseHolder itself implements View.OnClickListener.
        rootView.setOnClickListener(this);
    }

    @Override
    public final void refreshView() {
        item = (GalleryItem) data;
        tvTitle.setTextColor(item.isRead() ?itemView.getResources().getColor(R.color.hasRead):itemView.getResources().getColor(R.color.white));
        tvTitle.setText(item.getTitle());
        List<GifItem> imageGifItems = item.getImages();
        // Slots with no image stay "". For example, two images give one and two URLs and three =
        // "". A null list leaves all three empty.
        String one = "", two = "", three = "";
        if (imageGifItems != null && imageGifItems.size() >= 3) {
            one = imageGifItems.get(0).getImage();
            two = imageGifItems.get(1).getImage();
            three = imageGifItems.get(2).getImage();
        } else if(imageGifItems != null && imageGifItems.size() == 2){
            one = imageGifItems.get(0).getImage();
            two = imageGifItems.get(1).getImage();
        } else if(imageGifItems != null && imageGifItems.size() == 1){
            one = imageGifItems.get(0).getImage();
        }
        rlContainer.update(one, two, three);
        if (item.getNimages() > 0) {
            tv_num.setVisibility(View.VISIBLE);
            // A count of 5 shows "5图". A count of zero or less hides the label.
            tv_num.setText(item.getNimages() + "图");
        } else {
            tv_num.setVisibility(View.GONE);
        }
        timeHelper.setTimeText(item.getPublish_tm());
        columnTipsTv.setVisibility(View.GONE);
    }
}
