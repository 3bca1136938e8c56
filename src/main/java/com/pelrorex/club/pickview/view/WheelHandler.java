/*
 * Turns messages from the wheel's scroll tasks into view work on this handler's thread. 1000
 * redraws the wheel. 2000 starts a FLING smooth scroll. 3000, sent when a scroll ends, posts a
 * SelectItemRunnable 200 ms later, but only if a selection listener is set.
 */
package com.pelrorex.club.pickview.view;

import android.os.Handler;
import android.os.Message;

final class WheelHandler extends Handler {
    final WheelView wheelView;

    WheelHandler(WheelView wheelview) {
        wheelView = wheelview;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case 1000:
                wheelView.invalidate();
                break;

            case 2000:
                wheelView.smoothScroll(com.pelrorex.club.pickview.view.WheelView.ACTION.FLING);
                break;

            case 3000:
                WheelView wheelview = wheelView;
                if (wheelview.onItemSelectedListener != null)
                    wheelview.postDelayed(new SelectItemRunnable(wheelview), 200L);
                break;
        }
    }
}
