/*
 * Generic reply envelope; the caller picks the type DATA that Gson should build for the data key.
 */
package com.pelrorex.club.common.bean;

/**
 * The envelope of every API reply: errno (10000 means success), message and data.
 */
public class BaseNet<DATA> {

    private int errno;

    private String message;

    /**
     * Stays null when the reply carries no data key, so check errno before using it.
     */
    private DATA data;

    public int getErrno() {
        return errno;
    }

    public void setErrno(int errno) {
        this.errno = errno;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DATA getData() {
        return data;
    }

    public void setData(DATA data) {
        this.data = data;
    }
}
