/*
 * Holds one home category's numeric tag and name. It is Serializable, so it can be put into an
 * Intent or Bundle as an extra.
 */
package com.pelrorex.club.ui.bean;

import java.io.Serializable;

/**
 * One home category (a tab): its name and its tag; tag 0 is the headline ("hot") category.
 */
public class CategoryItem implements Serializable {

    private long tag;

    private String name;

    public long getTag() {
        return tag;
    }

    public void setTag(long tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
