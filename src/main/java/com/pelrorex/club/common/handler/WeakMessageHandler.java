/*
 * Main-thread Handler that forwards each message to an IHandlerMessage held only through a weak
 * reference, so a pending message does not keep its target alive.
 */
package com.pelrorex.club.common.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-thread Handler that holds its target weakly and hands each message to
 * target.handlerCallback; once the target is collected, messages are dropped.
 */
public class WeakMessageHandler<T extends IHandlerMessage> extends Handler {

    private final WeakReference<T> target;

    public WeakMessageHandler(T target) {
        // Messages are always handled on the main thread, whatever thread creates this handler or
        // posts to it.
        super(Looper.getMainLooper());
        this.target = new WeakReference<>(target);
    }

    @Override
    public void handleMessage(Message msg) {
        // The weak reference is read once per message; if the target has been collected, the
        // message is silently ignored.
        T t = target.get();
        if (t != null) {
            t.handlerCallback(msg);
        }
    }
}
