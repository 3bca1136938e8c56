package com.scwang.smartrefresh.layout.d;

/**
 * 延时线程
 */
public final class a implements Runnable {

    public Runnable b = null;

    /**
     * Holds the delayMillis given to the constructor; it is 0 when none is given.
     */
    public long a;

    public a(Runnable runnable) {
        this.b = runnable;
    }

    public a(Runnable runnable, long delayMillis) {
        this.b = runnable;
        this.a = delayMillis;
    }

    @Override
    public final void run() {
        // Runs the wrapped task at most once; b is cleared afterwards, so later runs do nothing.
        if (b != null) {
            b.run();
            b = null;
        }
    }
}
