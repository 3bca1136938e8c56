/*
 * Backs a ViewPager carousel. setItems copies the slides, and getCount multiplies them by LOOPS
 * when there are several, so there are more pages than slides. getItem and getRealPosition map a
 * page back to its slide with a modulo. instantiateItem builds one ImageView per page,
 * setPrimaryItem records the shown page for isAtEnd, and getItemPosition forces every page to be
 * rebuilt after setItems.
 */
package com.pelrorex.club.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the focus carousel: one picture per slide. With more than one slide the pages repeat
 * the slides LOOPS times, so the carousel keeps moving forward; getRealPosition gives the slide of
 * a page. A tap on a page hands its slide to the callback.
 */
public class FocusAdapter extends PagerAdapter {

    /**
     * Example: 3 slides give 300 pages, and page 299 shows slide 2.
     */
    private static final int LOOPS = 100;

    private final Context context;
    private final OnFocusAdapterCallback callback;
    private final List<BaseItem> items = new ArrayList<>();

    /**
     * The page the pager shows (setPrimaryItem).
     */
    private int current;

    public FocusAdapter(Context context, OnFocusAdapterCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * The slides are copied into the adapter's own list, so later changes to the caller's list do
     * not affect it. A null list clears it.
     */
    public void setItems(List<BaseItem> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public BaseItem getItem(int position) {
        // Returns null when empty; instantiateItem is not reached then, because getCount is 0.
        return items.isEmpty() ? null : items.get(getRealPosition(position));
    }

    public int getRealPosition(int position) {
        // Example: with 5 slides, page 12 maps to 12 % 5 = 2.
        return items.isEmpty() ? 0 : position % items.size();
    }

    /**
     * The shown page is the last one, so there is no page to move on to.
     */
    public boolean isAtEnd() {
        // With 3 slides, current 299 ≥ 299 is true. With one slide the count is 1, so page 0 is
        // already the end. With no slides, 0 ≥ -1 is also true.
        return current >= getCount() - 1;
    }

    @Override
    public int getCount() {
        // A single slide is not repeated, so it cannot be swiped onto copies of itself.
        return items.size() > 1 ? items.size() * LOOPS : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged.
        // This is needed because each page's click listener holds its slide.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // final so the click listener reports this page's slide.
        final BaseItem item = getItem(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundResource(R.color.home_focus_bg);
        ImageLoaderManager.getInstance().loadImage(item.getImage(), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onFocusAdapterCallback(item);
                }
            }
        });
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager calls this for the page it shows; isAtEnd reads the stored value.
        current = position;
    }

    public interface OnFocusAdapterCallback {
        void onFocusAdapterCallback(BaseItem item);
    }
}
