/*
 * Holds the fields for one share (title, text, links and image) as a mutable bean. ShareManager
 * fills it and then reads it back when it configures the share dialog.
 */
package com.pelrorex.club.ui.share;

public final class ShareContent {
    /**
     * Title, note, content, summary, text and subtitle start as empty strings; the link and image
     * fields start as null until they are set.
     */
    private String title = "";
    private String titleUrl;
    private String note = "";
    private String content = "";
    private String summary = "";
    /**
     * 图片的本地路径
     */
    private String imagePath;
    /**
     * 图片的网络URL
     */
    private String imageUrl;
    private String url;
    private String siteUrl;
    private String text = "";
    private String subtitle = "";

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * Content, summary and subtitle can be set but have no getters here, so only code inside this
     * class can read them.
     */
    public void setContent(String content) {
        this.content = content;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
