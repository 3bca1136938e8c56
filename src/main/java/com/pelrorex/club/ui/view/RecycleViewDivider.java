/*
 * Reserves a gap after every item in getItemOffsets and paints the drawable into that gap in
 * onDraw, which runs beneath the items. The orientation argument names the line's direction, not
 * the list's: with HORIZONTAL the line spans the list's width below each child.
 */
package com.pelrorex.club.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线: the drawable drawn after each row, as a horizontal line below it
 * (LinearLayoutManager.HORIZONTAL) or a vertical line to its right (VERTICAL); its intrinsic
 * height (or width) is the line's thickness.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Drawable divider;
    private final int size;

    public RecycleViewDivider(Context context, int orientation, int drawableRes) {
        this.orientation = orientation;
        // The drawable is read once; the same instance is given new bounds and drawn again for
        // every child.
        this.divider = ContextCompat.getDrawable(context, drawableRes);
        int s = orientation == LinearLayoutManager.HORIZONTAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // getIntrinsicHeight and getIntrinsicWidth return -1 for drawables with no intrinsic size,
        // such as a plain colour; max keeps the thickness at least 1 px.
        this.size = Math.max(s, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.HORIZONTAL) {
            // Every item gets the gap, the last one included.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Every RecyclerView child carries RecyclerView.LayoutParams, so this cast holds.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Starting after the bottom margin puts the line inside the offset gap rather than
                // over the margin; it spans the parent's width less its padding.
                int top = child.getBottom() + lp.bottomMargin;
                divider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size);
            } else {
                int left = child.getRight() + lp.rightMargin;
                divider.setBounds(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
