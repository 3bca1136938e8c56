/*
 * Groups the H.264 and H.265 variants of one definition level and picks one of them as current.
 * addDefinitionRate sorts each incoming rate into a codec slot. getQuality prefers H.265 and
 * stores its choice in currentRate, which getCurrentRate and getResolution read afterwards.
 */
package com.pelrorex.club.common.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class DefinitionDisplay implements Serializable {

    private DefinitionRate h264Rate;
    private DefinitionRate h265Rate;

    private static final String H264 = "h10001";
    private static final String H265 = "h10002";

    private String title;

    private DefinitionRate currentRate;

    public DefinitionRate getH264() {
        return h264Rate;
    }

    public DefinitionRate getH265() {
        return h265Rate;
    }

    public void setH264Rate(DefinitionRate rate) {
        h264Rate = rate;
    }

    public void setH265Rate(DefinitionRate rate) {
        h265Rate = rate;
    }

    public DefinitionRate getH264Rate() {
        return h264Rate;
    }

    public DefinitionRate getH265Rate() {
        return h265Rate;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The title is copied from every added rate, so the last one wins. A codec that matches
     * neither constant leaves both slots unchanged.
     */
    public void addDefinitionRate(DefinitionRate r) {
        title = r.getTitle();
        if (!TextUtils.isEmpty(r.getCodec())) {
            if (H264.equals(r.getCodec())) {
                h264Rate = r;
            } else if (H265.equals(r.getCodec())) {
                h265Rate = r;
            }
        } else {
            //无codec时按quality末位区分：0为H264，1为H265
            int q = r.getQuality();
            // (q / 10) * 10 drops the last digit, so these tests look at the last digit. For
            // example, 20 equals 20 and goes to H.264, 21 equals 20 + 1 and goes to H.265, and 22
            // matches neither.
            if (q == ((q / 10) * 10)) {
                h264Rate = r;
            } else if (q == ((q / 10) * 10 + 1)) {
                h265Rate = r;
            }
        }
    }

    public boolean  isEqualseQuality(int quality){
       return (h264Rate != null && h264Rate.getQuality() == quality) ||
               (h265Rate != null && h265Rate.getQuality() == quality);
    }

    /**
     * As a side effect, this sets currentRate to the slot it reads. With both slots empty it
     * returns -1 and leaves currentRate unchanged.
     */
    public int getQuality() {
        if (h265Rate != null) {
            currentRate = h265Rate;
            return h265Rate.getQuality();
        } else if (h264Rate != null) {
            currentRate = h264Rate;
            return h264Rate.getQuality();
        } else {
            return -1;
        }
    }


    @Override
    public String toString() {
        if (h264Rate != null && h265Rate != null) {
            return "{" + h264Rate + "," + h265Rate + "}";
        } else if (h264Rate != null) {
            return h264Rate.toString();
        } else if (h265Rate != null) {
            return h265Rate.toString();
        }

        return "[]";
    }

    /**
     * If no rate has been chosen yet, getQuality makes the choice here. The result is still null
     * when both slots are empty.
     */
    public DefinitionRate getCurrentRate() {
        if (null == currentRate) {
            getQuality();
        }
        return currentRate;
    }

    public String getResolution() {
        // This reads currentRate without making a choice, so it returns null until getQuality or
        // getCurrentRate has run.
        return currentRate == null ? null : String.valueOf(currentRate.getResolution());
    }

}
