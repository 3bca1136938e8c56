/*
 * Guards only the interception step: an IllegalArgumentException there yields false, so the pager
 * does not take the gesture and the event goes on to the child page. onTouchEvent is inherited
 * without a guard.
 */
package com.pelrorex.club.ui.view.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for image pages. A touch that a page's image view cannot hand over (the pointer index
 * errors ViewPager throws with multi-touch on zoomable images) is dropped instead of crashing.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
