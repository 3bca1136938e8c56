/*
 * Row entry pairing a data object with the layout id that selects its holder type.
 */
package com.pelrorex.club.common.holder;

/**
 * One row of a holder list: its data and, in position, the layout id that is its view type.
 */
public class HolderItem {

    /**
     * Despite the name, this holds the row's layout id used as its view type, not the adapter
     * position.
     */
    public int position;

    private Object data;

    public HolderItem() {
    }

    public HolderItem(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
