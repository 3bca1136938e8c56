/*
 * Callback that a WeakMessageHandler delivers its messages to.
 */
package com.pelrorex.club.common.handler;

import android.os.Message;

/**
 * Receives the messages of a WeakMessageHandler.
 */
public interface IHandlerMessage {

    void handlerCallback(Message msg);
}
