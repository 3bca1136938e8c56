/*
 * Pages of an image viewer. setImages copies the list and refreshes the pager. instantiateItem
 * inflates one page per image and loads the still image, or the gif url when the still image is
 * empty, over a placeholder. It wires one tap on the image and another on the page around it.
 * Returning POSITION_NONE from getItemPosition rebuilds every page after setImages.
 */
package com.pelrorex.club.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.bean.GifItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片翻页适配器: one full-size image per page (the gif when the item has no still image). A tap
 * on the image is a photo tap, a tap beside it a view tap.
 */
public class ImageAdapter extends PagerAdapter {

    public interface ImageClickListener {
        void onPhotoTap();

        void onViewTap();
    }

    private final Context context;

    private final ImageClickListener listener;

    private final List<GifItem> images = new ArrayList<>();

    public ImageAdapter(Context context, ImageClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The images are copied, so the page count changes only through this call; null clears them.
     */
    public void setImages(List<GifItem> images) {
        this.images.clear();
        if (images != null) {
            this.images.addAll(images);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_gallery_image, container, false);
        ImageView imageView = (ImageView) page.findViewById(R.id.iv_gallery_image);
        GifItem item = images.get(position);
        // Example: an empty image with a gif set loads the gif url. When both are empty, the empty
        // gif value is passed to the loader.
        String url = TextUtils.isEmpty(item.getImage()) ? item.getGif() : item.getImage();
        ImageLoaderManager.getInstance().loadImage(url, R.drawable.gallery_image_bg, imageView);
        // The image consumes its own taps, so the page's listener fires only for taps outside the
        // image.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoTap();
                }
            }
        });
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewTap();
                }
            }
        });
        // The page was inflated without attaching, so it is added here. The returned page is the
        // object isViewFromObject compares against.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Pages are rebuilt when the list changes.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
