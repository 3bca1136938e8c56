/*
 * Turns each touch move into a nested-scroll exchange through NestedScrollingChildHelper: the
 * parent is offered the drag first, the WebView scrolls with what is left, and the part the page
 * could not scroll is offered to the parent again. Because the parent can move this view during a
 * gesture, the offsets it reports are summed in nestedOffsetY and added to a copy of every event,
 * so the WebView sees steady coordinates. The session starts on ACTION_DOWN and ends on any action
 * other than down or move.
 */
package com.pelrorex.club.ui.view;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that takes part in nested scrolling: vertical drags are offered to a scrolling parent
 * (e.g. a collapsing header) before and after the page scrolls itself.
 */
public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    /**
     * Reused output arrays for the dispatch calls, with index 1 holding the vertical value, so
     * moves allocate nothing.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private NestedScrollingChildHelper childHelper;
    /**
     * Finger y of the previous event in this view's own coordinates, before the nested offset is
     * added.
     */
    private int lastY;
    /** How far the parent has moved this view during the current gesture. */
    private int nestedOffsetY;

    public NestedScrollWebView(Context context) {
        super(context);
        init();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        childHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The copy is shifted and handed to the WebView, while the caller's event stays as
        // delivered; the copy is recycled before returning.
        MotionEvent event = MotionEvent.obtain(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture starts with no offset, so offset left over from the last gesture
            // cannot misplace the down point.
            nestedOffsetY = 0;
        }
        int y = (int) ev.getY();
        event.offsetLocation(0, nestedOffsetY);
        boolean handled;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                handled = super.onTouchEvent(event);
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // A positive dy means the finger moved up, so the content should scroll down.
                int dy = lastY - y;
                lastY = y;
                // The parent may take part of the drag first (e.g. collapse its header).
                if (dispatchNestedPreScroll(0, dy, scrollConsumed, scrollOffset)) {
                    // Example: the finger moves up 30 px, so dy is 30. The parent consumes 20 and
                    // moves this view up 20, giving scrollOffset[1] = -20. dy drops to 10,
                    // nestedOffsetY falls by 20 and lastY rises by 20, so the view's own movement
                    // is not counted again on the next move.
                    dy -= scrollConsumed[1];
                    event.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                int oldScrollY = getScrollY();
                handled = super.onTouchEvent(event);
                // consumedY is measured from the change in scroll position, so a page already at
                // its end yields 0.
                int consumedY = getScrollY() - oldScrollY;
                // What the page could not scroll goes back to the parent.
                if (dispatchNestedScroll(0, consumedY, 0, dy - consumedY, scrollOffset)) {
                    // Example: dy is 10 and the page scrolls 4, so 6 is offered as unconsumed. Any
                    // move the parent makes is folded into the offsets as in the pre-scroll step.
                    nestedOffsetY += scrollOffset[1];
                    lastY -= scrollOffset[1];
                }
                break;
            default:
                handled = super.onTouchEvent(event);
                // Up and cancel end the session here, and so does every other action,
                // secondary-pointer ones included.
                stopNestedScroll();
                break;
        }
        event.recycle();
        return handled;
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        // Called by the WebView constructor before init() on some versions.
        if (childHelper != null) {
            childHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        // Reports false until init has created the helper.
        return childHelper != null && childHelper.isNestedScrollingEnabled();
    }

    /**
     * These overrides delegate to childHelper and assume init has run; unlike
     * setNestedScrollingEnabled, they do not check for null.
     */
    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }
}
