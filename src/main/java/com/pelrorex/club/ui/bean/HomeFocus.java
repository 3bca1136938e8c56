/*
 * Holds the carousel's slides as plain BaseItem entries in list order. setItems replaces the whole
 * list.
 */
package com.pelrorex.club.ui.bean;

import com.pelrorex.club.common.bean.BaseItem;

import java.util.List;

/**
 * The focus carousel row of the headline page: the slides it pages through.
 */
public class HomeFocus {

    private List<BaseItem> items;

    public List<BaseItem> getItems() {
        return items;
    }

    public void setItems(List<BaseItem> items) {
        this.items = items;
    }
}
