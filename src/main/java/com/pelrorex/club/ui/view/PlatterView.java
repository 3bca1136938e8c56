/*
 * Lays out its three ImageViews by hand: onMeasure derives one cell size from the given width,
 * sets each child's width, height and left margin before RelativeLayout measures them, and forces
 * its own height to one cell plus padding. update maps the three urls onto the images in order.
 */
package com.pelrorex.club.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelrorex.club.common.utils.imageloader.ImageLoaderManager;
import com.pelrorex.club.ui.R;

/**
 * 图集的预览拼盘：一行三张等宽的图片（宽高比 4:3），update 依次填入；空地址的格子显示占位图。
 */
public class PlatterView extends RelativeLayout {

    private static final int GAP_DP = 3;

    private final ImageView[] images = new ImageView[3];
    private final int gap;

    public PlatterView(Context context) {
        this(context, null);
    }

    public PlatterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp to px, rounded to the nearest pixel: at density 1.5, 3 × 1.5 + 0.5 = 5 px.
        gap = (int) (GAP_DP * getResources().getDisplayMetrics().density + 0.5F);
        for (int i = 0; i < images.length; i++) {
            ImageView image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setImageResource(R.drawable.common_rect_bg);
            images[i] = image;
            // The zero size is only a starting value; onMeasure sets the real size on every pass.
            addView(image, new LayoutParams(0, 0));
        }
    }

    /** The three preview images, left to right; an empty url shows the placeholder. */
    public void update(String one, String two, String three) {
        String[] urls = {one, two, three};
        for (int i = 0; i < images.length; i++) {
            // isEmpty also covers null, so a missing url puts the placeholder back in that slot
            // and replaces any earlier image.
            if (TextUtils.isEmpty(urls[i])) {
                images[i].setImageResource(R.drawable.common_rect_bg);
            } else {
                ImageLoaderManager.getInstance().loadImage(urls[i], R.drawable.common_rect_bg, images[i]);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Example: width 330 px, no padding, gap 9 px gives cell = (330 - 18) / 3 = 104, height =
        // 104 × 3 / 4 = 78, and left margins 0, 113 and 226. Integer division drops remainders, so
        // a pixel or two may stay empty at the right.
        int cell = (width - getPaddingLeft() - getPaddingRight() - 2 * gap) / 3;
        int height = cell * 3 / 4;
        for (int i = 0; i < images.length; i++) {
            LayoutParams lp = (LayoutParams) images[i].getLayoutParams();
            lp.width = cell;
            lp.height = height;
            lp.leftMargin = i * (cell + gap);
        }
        // The parent's height spec is replaced by an exact size, so only the width comes from the
        // parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY));
    }
}
