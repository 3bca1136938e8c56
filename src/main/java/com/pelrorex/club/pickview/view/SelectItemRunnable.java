/*
 * Reports the wheel's current item to its onItemSelectedListener, which WheelHandler null-checks
 * before posting this 200 ms after a scroll ends.
 */
package com.pelrorex.club.pickview.view;

final class SelectItemRunnable
    implements Runnable {

    final WheelView wheelView;

    SelectItemRunnable(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final void run() {
        wheelView.onItemSelectedListener.onItemSelected(wheelView.getCurrentItem());
    }
}
