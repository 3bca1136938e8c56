/*
 * Detects single-finger taps and passes touches on to the player renderer when it is not in normal
 * render mode. ACTION_DOWN records the start point, and a second pointer marks the gesture as
 * multi-touch. ACTION_UP reports a tap through the callback when only one pointer went down and
 * the finger moved less than tapSlop on both axes.
 */
package com.pelrorex.club.player.cloud.controller;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import bf.cloud.android.base.BFVRConst;

import com.pelrorex.club.player.player.BasePlayer;

public final class GestureTouchListener implements View.OnTouchListener {
    private final int singleTouch = 1;

    private final int multiTouch = 2;

    private final TouchCallback callback;
    private BasePlayer playerRenderer;
    private boolean tapped;
    private int pointerCount;
    private float downX;
    private float downY;
    private int tapSlop;

    public GestureTouchListener(Context context, BasePlayer renderer, TouchCallback callback) {
        playerRenderer = renderer;
        this.callback = callback;

        context.getResources();
        float density = Resources.getSystem().getDisplayMetrics().density;
        // This is 20 dp in pixels, with 0.5 added before rounding: density 2.0 gives round(40.5) =
        // 41 px, and density 3.0 gives 61 px.
        tapSlop = Math.round(density * 20.0f + 0.5f);
    }

    @Override
    public boolean onTouch(View v, MotionEvent ev) {

        // With a null callback every event is handled. When canHandleTouch returns false, tap
        // detection and the renderer are skipped, but the event is still consumed.
        if (callback == null || callback.canHandleTouch()) {

            tapped = false;

            switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The gesture stays multi-touch until the next ACTION_DOWN, so releasing a
                    // two-finger gesture is never a tap.
                    pointerCount = multiTouch;
                    break;
                case MotionEvent.ACTION_DOWN:
                    pointerCount = singleTouch;
                    downX = ev.getX();
                    downY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float upX = ev.getX();
                    float upY = ev.getY();

                    if (isTap(downX, upX, downY, upY) && pointerCount == singleTouch) {
                        tapped = true;
                        if (callback != null) {
                            callback.onTap();
                        }
                    }
                    break;
            }

            if (playerRenderer.getRenderMode() != BFVRConst.RenderMode.NORMAL) {
                playerRenderer.handleTouch(ev);
            }

        }

        // Returning true for every event keeps this listener receiving the rest of each gesture,
        // up to ACTION_UP.
        return true;
    }

    private boolean isTap(float downX, float upX, float downY, float upY) {
        return Math.abs(upX - downX) < tapSlop
                && Math.abs(upY - downY) < tapSlop;
    }

    public interface TouchCallback {

        boolean canHandleTouch();

        void onTap();
    }
}
