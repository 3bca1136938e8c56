/*
 * A NewsItem that also carries its own url. WebNewsActivity opens that url instead of building a
 * news page from the id.
 */
package com.pelrorex.club.ui.bean;

/**
 * Activity entry: a news-like page opened from its url (type "activity").
 */
public class ActivityItem extends NewsItem {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
