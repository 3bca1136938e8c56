/*
 * Pairs a task with a delay value for the code that schedules it; run itself never reads
 * delayMillis.
 */
package com.scwang.smartrefresh.layout.util;

/**
 * 延时线程
 */
public final class DelayedRunnable implements Runnable {

    /**
     * The field is public, and setting it to null before run makes run do nothing.
     */
    public Runnable runnable = null;

    /**
     * Holds the delayMillis given to the constructor; it is 0 when none is given.
     */
    public long delayMillis;

    public DelayedRunnable(Runnable runnable) {
        this.runnable = runnable;
    }

    public DelayedRunnable(Runnable runnable, long delayMillis) {
        this.runnable = runnable;
        this.delayMillis = delayMillis;
    }

    @Override
    public final void run() {
        // Runs the wrapped task at most once; it is cleared afterwards, so later runs do nothing.
        if (runnable != null) {
            runnable.run();
            runnable = null;
        }
    }
}
