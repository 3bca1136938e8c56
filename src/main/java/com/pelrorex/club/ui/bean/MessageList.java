/*
 * Wraps a single ArrayList of MessageItem entries with a getter and setter; the list stays null
 * until set.
 */
package com.pelrorex.club.ui.bean;

import java.util.ArrayList;

public class MessageList {
    private ArrayList<MessageItem> list;

    public ArrayList<MessageItem> getList() {
        return list;
    }

    public void setList(ArrayList<MessageItem> list) {
        this.list = list;
    }
}
