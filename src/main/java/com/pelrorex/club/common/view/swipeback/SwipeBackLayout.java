/*
 * FrameLayout inserted between an activity's decor view and its content, using ViewDragHelper with
 * left-edge tracking to drag the content sideways. Touches are intercepted only when the gesture
 * is enabled and the helper decides to capture. Release settles the content open or closed, and
 * computeScroll drives that settle frame by frame. The activity finishes once the content's left
 * edge reaches the layout width, whether by drag, settle or scrollToFinishActivity.
 */
package com.pelrorex.club.common.view.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content: dragging it from the left edge past a third of the width slides it
 * out and finishes the activity.
 */
public class SwipeBackLayout extends FrameLayout {

    private static final float FINISH_FRACTION = 1f / 3;

    private final ViewDragHelper dragHelper;

    private Activity activity;

    private View content;

    private boolean enableGesture = true;

    public SwipeBackLayout(Context context) {
        super(context);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /**
     * Moves the decor view's content into this layout.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // The decor child takes the theme's windowBackground because the window itself was made
        // transparent; without this step the content would have no background.
        decorChild.setBackgroundResource(a.getResourceId(0, 0));
        a.recycle();
        decor.removeView(decorChild);
        // Order matters: the view must leave its old parent before addView, which otherwise throws
        // IllegalStateException.
        addView(decorChild);
        content = decorChild;
        decor.addView(this);
    }

    /**
     * Slides the content out to the right, then finishes the activity.
     */
    public void scrollToFinishActivity() {
        // smoothSlideViewTo returns false when no motion is needed, for example when the view is
        // already at the target, and in that case the activity finishes directly.
        if (content != null && dragHelper.smoothSlideViewTo(content, getWidth(), 0)) {
            invalidate();
        } else if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return enableGesture && dragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture's events coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == content && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.min(getWidth(), Math.max(0, left));
        }

        @Override
        public void onViewReleased(View child, float xvel, float yvel) {
            // Past one third of the width the content settles fully off-screen, otherwise it
            // returns to 0; velocity is ignored. With a width of 1080, a release at left 400 goes
            // to 1080 and a release at 300 goes back to 0.
            int left = child.getLeft() > getWidth() * FINISH_FRACTION ? getWidth() : 0;
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }

        @Override
        public void onViewPositionChanged(View child, int left, int top, int dx, int dy) {
            // The isFinishing check stops a second finish while position callbacks keep arriving
            // at the edge.
            if (left >= getWidth() && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }
    }
}
