/*
 * Describes one playable stream of a match: origin, site, play codes and URL, codec, VR flag and
 * settings, replay data and a list of definition levels. getFinalUrl chooses between the two play
 * codes, while isVR and isH264 turn raw fields into flags. The other members are plain accessors,
 * and setTitle returns this so calls can be chained.
 */
package com.pelrorex.club.common.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class MatchMoreStream implements Serializable {

    private String title;
    private String site;
    private String strategy;
    private String type;
    private String origin;
    private long id;
    private String play_code;
    private String play_code2;
    private VRArgs vrargs;
    private int brandwm;
    private long stream_tm;
    private String play_url;
    private String codec;
    private Replay replay;

    public String getStrategy() {
        return strategy;
    }

    public void setStrategy(String strategy) {
        this.strategy = strategy;
    }

    public Replay getReplay() {
        return replay;
    }

    public void setReplay(Replay replay) {
        this.replay = replay;
    }

    public String getTitle() {
        return title;
    }

    public MatchMoreStream setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getBrandwm() {
        return brandwm;
    }

    public void setBrandwm(int brandwm) {
        this.brandwm = brandwm;
    }

    private int isvr;

    /**
     * Each DefinitionDisplay entry pairs the H.264 and H.265 variants of one level and chooses
     * between them.
     */
    public ArrayList<DefinitionDisplay> getRates() {
        return rates;
    }

    public void setRates(ArrayList<DefinitionDisplay> rates) {
        this.rates = rates;
    }

    private ArrayList<DefinitionDisplay> rates;

    public VRArgs getVrargs() {
        return vrargs;
    }

    public void setVrargs(VRArgs vrargs) {
        this.vrargs = vrargs;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public long getStream_tm() {
        return stream_tm;
    }

    public void setStream_tm(long stream_tm) {
        this.stream_tm = stream_tm;
    }

    public String getPlay_url() {
        return play_url;
    }

    public void setPlay_url(String play_url) {
        this.play_url = play_url;
    }

    /**
     * Only the value 1 means VR; 0, 2 and every other number mean it is not.
     */
    public boolean isVR() {
        return isvr == 1;
    }

    public void setIsvr(int isvr) {
        this.isvr = isvr;
    }

    public String getPlay_code() {
        return play_code;
    }

    public String getPlay_code2() {
        return play_code2;
    }

    public int getIsvr() {
        return isvr;
    }

    public String getCodec() {
        return codec;
    }

    public String getFinalUrl() {
        // play_code2 takes priority whenever it is non-empty, and play_code is the fallback. When
        // play_code2 is empty and play_code is set, play_code is returned. When both are null or
        // empty, the result is null.
        return !TextUtils.isEmpty(play_code2) ? play_code2 : !TextUtils.isEmpty(play_code) ? play_code : null;
    }

    public void setPlay_code(String play_code) {
        this.play_code = play_code;
    }

    public void setPlay_code2(String play_code2) {
        this.play_code2 = play_code2;
    }

    public boolean isH264() {
        // The tag compared here is the H.264 codec tag noted in DefinitionRate. A null codec is
        // not treated as H.264.
        return "h10001".equals(codec);
    }

    public void setCodec(String codec) {
        this.codec = codec;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
