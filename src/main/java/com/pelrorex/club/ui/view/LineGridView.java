/*
 * Draws the divider lines after the children have been drawn, from each visible child's bounds, so
 * the lines follow the cells while the grid scrolls. One Paint made in the constructor is reused
 * for every line.
 */
package com.pelrorex.club.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 带分隔线的网格：每个格子的右边和下边画一条细线（最后一列不画右线）。
 */
public class LineGridView extends GridView {

    private final Paint linePaint = new Paint();

    public LineGridView(Context context) {
        this(context, null);
    }

    public LineGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0x33FFFFFF);
        // A stroke width of 1 is in pixels, not dp, so lines stay one pixel thick on any screen
        // density.
        linePaint.setStrokeWidth(1);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int columns = getNumColumns();
        // getNumColumns is not positive before the grid has been laid out with auto-fit columns;
        // returning early also keeps the modulo below from dividing by zero.
        if (columns <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View cell = getChildAt(i);
            // i is a child index counted from the first visible cell. With 3 columns, children 2,
            // 5 and 8 (i+1 = 3, 6, 9) get no right line.
            if ((i + 1) % columns != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            }
            canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
        }
    }
}
