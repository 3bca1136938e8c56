/*
 * One animated-image entry on top of BaseItem, holding a gif address, its size, a brief, a
 * relative time and a load flag. getGifImage picks a still image to show, preferring the inherited
 * image field and falling back to the gif address.
 */
package com.pelrorex.club.ui.bean;

import android.text.TextUtils;

import com.pelrorex.club.common.bean.BaseItem;
import com.pelrorex.club.common.utils.MediaUtils;

import java.io.Serializable;

public class GifItem extends BaseItem implements Serializable {
    private long relative_tm;
    private String brief;
    private String gif;
    private long gif_size;
    private boolean hasLoadGif;

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    public long getGif_size() {
        return gif_size;
    }

    public void setGif_size(long gif_size) {
        this.gif_size = gif_size;
    }

    public long getRelative_tm() {
        return relative_tm;
    }

    public void setRelative_tm(long relative_tm) {
        this.relative_tm = relative_tm;
    }

    public boolean isHasLoadGif() {
        return hasLoadGif;
    }

    public void setHasLoadGif(boolean hasLoadGif) {
        this.hasLoadGif = hasLoadGif;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so when both image and gif are empty the result
     * is "" and not null. When image is present, gif is ignored and size only goes to
     * MediaUtils.addImageSizeSuffix.
     */
    public String getGifImage(int size){
        String gifImage = "";
        if (!TextUtils.isEmpty(image)) {
            gifImage =  MediaUtils.addImageSizeSuffix(image, size);
        } else {
            if (!TextUtils.isEmpty(gif)) {
                // With gif "g" and no image, the result is "g/frm/1"; size plays no part in this
                // branch.
                gifImage = gif +"/frm/1";
            }
        }
        return gifImage;
    }
}
