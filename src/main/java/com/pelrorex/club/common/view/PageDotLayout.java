/*
 * Horizontal row of round page dots. setCount rebuilds the dots, each a View with its own
 * GradientDrawable background, and generatePageControl recolours those drawables. setCount must
 * come first, because generatePageControl only touches children that already exist.
 */
package com.pelrorex.club.common.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 焦点图的页码圆点：setCount 建立圆点，generatePageControl 高亮当前页（白色，其余半透明白色）。
 */
public class PageDotLayout extends LinearLayout {

    private static final int COLOR_SELECTED = 0xFFFFFFFF;
    private static final int COLOR_NORMAL = 0x66FFFFFF;
    private static final int DOT_SIZE_DP = 6;
    private static final int DOT_MARGIN_DP = 3;

    public PageDotLayout(Context context) {
        this(context, null);
    }

    public PageDotLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public void setCount(int count) {
        // Old dots are dropped so repeated calls do not pile up. A count of 0 or less leaves the
        // row empty.
        removeAllViews();
        float density = getResources().getDisplayMetrics().density;
        // At density 3, 6 dp gives 18.5, which truncates to 18 px, and the margins are 9 px, so
        // each dot takes 36 px of width.
        int size = (int) (DOT_SIZE_DP * density + 0.5F);
        int margin = (int) (DOT_MARGIN_DP * density + 0.5F);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            dot.setLayoutParams(lp);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.OVAL);
            drawable.setColor(COLOR_NORMAL);
            dot.setBackground(drawable);
            addView(dot);
        }
    }

    public void generatePageControl(int position) {
        // A position outside 0..count-1 leaves every dot in the normal colour. The cast depends on
        // setCount having set GradientDrawable backgrounds.
        for (int i = 0; i < getChildCount(); i++) {
            ((GradientDrawable) getChildAt(i).getBackground())
                    .setColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }
}
