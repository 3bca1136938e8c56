/*
 * Turns a fling gesture into a wheel scroll by passing only the vertical velocity to
 * scrollByVelocity. Returning true marks the fling as consumed.
 */
package com.pelrorex.club.pickview.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {
    final WheelView wheelView;

    WheelFlingListener(WheelView wheelview) {
        wheelView = wheelview;
    }

    @Override
    public final boolean onFling(MotionEvent motionevent, MotionEvent motionevent1, float f, float f1) {
        wheelView.scrollByVelocity(f1);
        return true;
    }
}
