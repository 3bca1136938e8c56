/*
 * Mutable description of a page to open. Being Serializable lets it travel as a single Intent
 * extra. Build it either with the url-and-title constructor or with the empty constructor followed
 * by setters.
 */
package com.pelrorex.club.ui.bean;

import java.io.Serializable;

/**
 * A web page to open (WebActivity / WebNewsActivity / MatchDataFragment, extra "webview_item"):
 * its url and title; for news and activity pages also the comment source id ("id_type_title")
 * and the item type.
 */
public class WebViewItem implements Serializable {

    private String url;
    private String title;
    /**
     * Stays null unless setTopicSourceId runs. The two-argument constructor sets neither this nor
     * type, so readers must check both before use.
     */
    private String topicSourceId;
    private String type;

    /**
     * Leaves all four fields null until setters run.
     */
    public WebViewItem() {
    }

    public WebViewItem(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTopicSourceId() {
        return topicSourceId;
    }

    public void setTopicSourceId(String topicSourceId) {
        this.topicSourceId = topicSourceId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
