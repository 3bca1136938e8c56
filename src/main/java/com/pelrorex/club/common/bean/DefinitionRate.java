/*
 * Serializable description of one playable quality: codec tag, numeric quality, resolution, title,
 * a plus flag and a vip value. isValid rejects H.265 rates when isSupportH265 reports that the
 * device cannot play them.
 */
package com.pelrorex.club.common.bean;

import android.os.Build;

import java.io.Serializable;

public class DefinitionRate implements Serializable {

    private String codec; //h10001 H.264, h10002 H.265

    private int quality;
    private String resolution;
    private boolean plus;
    private String title;//标题
    private int isvip;
    private static final String H265 = "h10002";

    public String getCodec() {
        return codec;
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public boolean isPlus() {
        return plus;
    }

    public void setPlus(boolean plus) {
        this.plus = plus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIsvip(int isvip) {
        this.isvip = isvip;
    }


    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    @Override
    public String toString() {
        return "{" +
                "title='" + title +
                ", quality=" + quality +
                ", plus = " + plus +
                '}';
    }

    public boolean isValid(){
        // A rate with any other codec, or with none, counts as valid.
        return H265.equals(getCodec())? isSupportH265():true;
    }

    public static boolean isSupportH265(){
        // LOLLIPOP is API level 21, so only devices on Android 5.0 or later pass this check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
