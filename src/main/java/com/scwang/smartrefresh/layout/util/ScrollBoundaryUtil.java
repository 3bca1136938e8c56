/*
 * Decides whether the content under a touch can still scroll vertically, descending through nested
 * ViewGroups to the visible child that contains the touch point. The three touch-aware methods
 * share one descent. Each tests the current view, finds the child hit by the point with
 * isTransformedTouchPointInView, shifts a copy of the event into that child's coordinates, and
 * tests again. canScrollUp and canScrollDown give the answer for a single view, using
 * canScrollVertically from API 14 on. No state is shared: every call makes its own PointF and
 * event copies.
 */
package com.scwang.smartrefresh.layout.util;

import android.graphics.PointF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

/**
 * Scroll Height Utils
 */
public final class ScrollBoundaryUtil {

    //<editor-fold desc="ContentScroller">
    public static boolean canRefresh(View view, MotionEvent event) {
        // Walks down the touched children while the current view is hidden or cannot scroll up.
        // Returns true when no visible child under the touch remains, and false on reaching a
        // visible view that can scroll up. With a null event, only view itself is checked.
        View current = view;
        // The label lets a hit inside the for loop restart the while test on the hit child instead
        // of leaving the loop.
        outer:
        while (!canScrollUp(current) || current.getVisibility() != View.VISIBLE) {
            // A plain View, or a null event, ends the descent at once.
            if (current instanceof ViewGroup && event != null) {
                ViewGroup group = (ViewGroup) current;
                final int count = group.getChildCount();
                // point receives the offset from parent to child coordinates, and it is written
                // only on a hit.
                PointF point = new PointF();
                // Children are tried from last to first, so the child drawn on top wins when
                // siblings overlap.
                for (int i = count; i > 0; i--) {
                    current = group.getChildAt(i - 1);
                    if (isTransformedTouchPointInView(group, current, event.getX(), event.getY(), point)) {
                        // The copy is shifted into the child's coordinates, so the caller's event
                        // is left unchanged.
                        event = MotionEvent.obtain(event);
                        event.offsetLocation(point.x, point.y);
                        // 继续检查被触摸的子视图
                        continue outer;
                    }
                }
            }

            // Reached when current is not a ViewGroup, the event is null, or no visible child
            // contains the point, for example a hidden leaf view.
            return true;
        }

        // The loop test failed, so current is visible and can still scroll up, and the pull is
        // left to the content.
        return false;
    }

    public static boolean canLoadMore(View view, MotionEvent event) {
        // Returns true only on reaching a visible touched view that can scroll up but not down,
        // and false when the touch finds no further child. Children are tried from first to last.
        View current = view;
        outer:
        while (canScrollDown(current) || !canScrollUp(current) || current.getVisibility() != View.VISIBLE) {
            if (current instanceof ViewGroup && event != null) {
                ViewGroup group = (ViewGroup) current;
                final int count = group.getChildCount();
                PointF point = new PointF();
                for (int i = 0; i < count; i++) {
                    current = group.getChildAt(i);
                    if (isTransformedTouchPointInView(group, current, event.getX(), event.getY(), point)) {
                        event = MotionEvent.obtain(event);
                        event.offsetLocation(point.x, point.y);
                        // 继续检查被触摸的子视图
                        continue outer;
                    }
                }
            }

            // No child contains the point, so no view at the bottom of its scroll range was found.
            return false;
        }

        return true;
    }

    public static boolean canScrollDown(View view, MotionEvent event) {
        // Returns true on reaching a visible touched view that can scroll down, and false when the
        // touch finds no further child.
        View current = view;
        outer:
        while (!canScrollDown(current) || current.getVisibility() != View.VISIBLE) {
            if (current instanceof ViewGroup && event != null) {
                ViewGroup group = (ViewGroup) current;
                final int count = group.getChildCount();
                PointF point = new PointF();
                for (int i = 0; i < count; i++) {
                    current = group.getChildAt(i);
                    if (isTransformedTouchPointInView(group, current, event.getX(), event.getY(), point)) {
                        event = MotionEvent.obtain(event);
                        event.offsetLocation(point.x, point.y);
                        // 继续检查被触摸的子视图
                        continue outer;
                    }
                }
            }

            // Every level was checked without finding a visible view under the touch that can move
            // down.
            return false;
        }

        return true;
    }


    public static boolean canScrollUp(View content) {
        boolean canContentScrollUp;
        // Before API 14, canScrollVertically is not used: lists compare their first child with the
        // top padding, and other views use scrollY.
        if (Build.VERSION.SDK_INT < 14) {
            if (content instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) content;
                // For example, first visible position 0 with the first child's top equal to the
                // top padding gives false, because the list is at its start; a first child's top
                // above the padding gives true.
                canContentScrollUp = absListView.getChildCount() > 0
                        && (absListView.getFirstVisiblePosition() > 0 ||
                        absListView.getChildAt(0)
                                .getTop() < absListView.getPaddingTop());
            } else {
                canContentScrollUp = content.getScrollY() > 0;
            }
        } else {
            // Direction -1 asks whether the content can move further toward its start.
            canContentScrollUp = content.canScrollVertically(-1);
        }
        return canContentScrollUp;
    }
    public static boolean canScrollDown(View content) {
        boolean canContentScrollDown;
        if (Build.VERSION.SDK_INT < 14) {
            if (content instanceof AbsListView) {
                final AbsListView absListView = (AbsListView) content;
                canContentScrollDown = absListView.getChildCount() > 0
                        && (absListView.getLastVisiblePosition() < absListView.getChildCount() - 1 ||
                        absListView.getChildAt(absListView.getChildCount() - 1)
                                .getBottom() > absListView.getPaddingBottom());
            } else {
                canContentScrollDown = content.getScrollY() < 0;
            }
        } else {
            // Direction 1 asks whether the content can move further toward its end.
            canContentScrollDown = content.canScrollVertically(1);
        }
        return canContentScrollDown;
    }
    //</editor-fold>

    private static boolean isTransformedTouchPointInView(ViewGroup parent, View child, float x, float y, PointF point) {
        // INVISIBLE and GONE children never count as hits.
        if (child.getVisibility() == View.VISIBLE) {
            // Maps parent coordinates into the child's. For example, x 50, parent scrollX 0 and
            // child left 20 give local x 30, and point gets offset -20.
            float[] localXY = new float[] { x, y };
            // The parent's own scroll offset is added, so a scrolled parent maps to the right
            // child.
            localXY[0] += parent.getScrollX() - child.getLeft();
            localXY[1] += parent.getScrollY() - child.getTop();

            final float localX = localXY[0];
            final float localY = localXY[1];

            final float w = child.getWidth();
            final float h = child.getHeight();

            // A hit needs 0 <= local x < width and 0 <= local y < height, so the right and bottom
            // edges are excluded. Point is written only on a hit.
            boolean isHit = localX >= -0f && localY >= -0f && localX < ((0f/*right*/ - 0f/*left*/) + w) && localY < ((0f/*bottom*/ - 0f/*top*/) + h);

            if (isHit) {
                // The stored difference is what the callers pass to offsetLocation to move the
                // event copy into child coordinates.
                point.set(localXY[0] - x, localXY[1] - y);
            }

            return isHit;
        } else {
            return false;
        }
    }
}
