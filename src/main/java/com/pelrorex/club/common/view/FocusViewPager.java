/*
 * ViewPager that steers its parent's touch interception from dispatchTouchEvent, before the
 * pager's own handling runs. It claims the gesture on down and releases it only once the drag
 * proves vertical or the gesture ends.
 */
package com.pelrorex.club.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 列表中的焦点图 ViewPager：横向拖动时不让外层列表拦截触摸，纵向拖动交还给列表。
 */
public class FocusViewPager extends ViewPager {

    private final int touchSlop;
    private float downX;
    private float downY;

    public FocusViewPager(Context context) {
        this(context, null);
    }

    public FocusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // The gesture is claimed on every down so the parent cannot take the first
                // horizontal move.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // The drag counts as vertical only past the touch slop and only when it is steeper
                // than the horizontal move. For example, dx 5 and dy 20 with a slop of 16 hands
                // the gesture back to the parent.
                if (dy > touchSlop && dy > dx) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
