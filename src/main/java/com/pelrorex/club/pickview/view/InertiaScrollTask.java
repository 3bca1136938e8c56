/*
 * Eases a wheel toward its target position as a TimerTask. Each run moves totalScrollY by a tenth
 * of the distance still left, or by at least one pixel in that direction, and sends message 1000
 * so the handler redraws. When one pixel or less is left, or when a non-looping wheel would pass
 * its first or last item, the task cancels the scroll and sends 3000 to report the selection.
 */
package com.pelrorex.club.pickview.view;

import java.util.TimerTask;

final class InertiaScrollTask extends TimerTask {

    final WheelView wheelView;

    int initialDistance;
    int remainingDistance;
    int stepSize;

    InertiaScrollTask(WheelView wheelview, int initialdistance) {
        wheelView = wheelview;
        initialDistance = initialdistance;
        // Integer.MAX_VALUE marks that the first run has not yet loaded initialDistance into
        // remainingDistance.
        remainingDistance=Integer.MAX_VALUE;
        stepSize=0;
    }

    @Override
    public final void run() {
        if (remainingDistance == Integer.MAX_VALUE)
        {
            remainingDistance = initialDistance;
        }
        // Example: 47 pixels left gives a step of 4 (4.7 truncated). 9 pixels left gives 0, which
        // the next lines turn into ±1 so the motion still ends.
        stepSize = (int) ((float) remainingDistance * 0.1F);
        if (stepSize == 0)
        {
            if (remainingDistance < 0)
            {
                stepSize = -1;
            } else
            {
                stepSize = 1;
            }
        }
        if (Math.abs(remainingDistance) <= 1) {
            wheelView.cancelScroll();
            wheelView.handler.sendEmptyMessage(3000);
            return;
        } else
        {
            wheelView.totalScrollY = wheelView.totalScrollY + stepSize;

            if (!wheelView.isLoop)
            {
                float f1 = (float) (-wheelView.initPosition) * wheelView.itemHeight;
                float f3 = (float) (wheelView.getItemsCount() - 1 - wheelView.initPosition) * wheelView.itemHeight;
                if (wheelView.totalScrollY <= f1 || wheelView.totalScrollY >= f3)
                {
                    // The step is undone so the wheel stays inside the item range before it stops.
                    wheelView.totalScrollY = wheelView.totalScrollY - stepSize;
                    wheelView.cancelScroll();
                    wheelView.handler.sendEmptyMessage(3000);
                    return;
                }
            }
            wheelView.handler.sendEmptyMessage(1000);
            remainingDistance = remainingDistance - stepSize;
            return;
        }
    }
}
