/*
 * Plain holder for an integer identified value and a reason string, with getters and setters and
 * no validation or defaults beyond Java's zero and null.
 */
package com.pelrorex.club.ui.login.bean;

/**
 * 类描述：绑定实体
 **/

public class BindItem {

    private int identified;
    private String reason;

    public int getIdentified() {
        return identified;
    }

    public void setIdentified(int identified) {
        this.identified = identified;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
