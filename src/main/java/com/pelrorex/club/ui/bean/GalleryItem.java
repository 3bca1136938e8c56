/*
 * A gallery record built on BaseItem that adds an image count, a brief text, a large image, a list
 * of GifItem entries and a publish time, all through plain getters and setters.
 */
package com.pelrorex.club.ui.bean;

import com.pelrorex.club.common.bean.BaseItem;

import java.util.List;

public class GalleryItem extends BaseItem {
    /**
     * Set on its own and separately from images; nothing here keeps it equal to images.size().
     */
    private int nimages;

    private String brief;

    private String large_image;
    private List<GifItem> images;
    private long publish_tm;

    public int getNimages() {
        return nimages;
    }

    public void setNimages(int nimages) {
        this.nimages = nimages;
    }

    public List<GifItem> getImages() {
        return images;
    }

    public void setImages(List<GifItem> images) {
        this.images = images;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getLarge_image() {
        return large_image;
    }

    public void setLarge_image(String large_image) {
        this.large_image = large_image;
    }

    public long getPublish_tm() {
        return publish_tm;
    }

    public void setPublish_tm(long publish_tm) {
        this.publish_tm = publish_tm;
    }

    @Override
    public String toString() {
        // Prints only images followed by BaseItem's own toString, leaving out the count, brief,
        // large image and publish time.
        return "GalleryItem{" +
                "images=" + images +
                "} " + super.toString();
    }
}
