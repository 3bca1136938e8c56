/*
 * Immutable error value: the code and message are set in a constructor and are only read
 * afterwards.
 */
package com.pelrorex.club.common.bean;

/**
 * A failed request: the server's errno and message, or a local code (1 exception, 3 no result,
 * 4 HTTP not successful, 5 parse or callback failure) without a message.
 */
public class NetError {

    private int errorCode;

    private String errorMessage;

    /**
     * Used for the local codes; the message stays null, so callers must not assume a text.
     */
    public NetError(int errorCode) {
        this.errorCode = errorCode;
    }

    public NetError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
