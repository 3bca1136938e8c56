/*
 * Player input that merges two sources behind one set of getters. When a current live stream is
 * set, the URL, VR flag, render mode, site, watermark and rates come from that stream; otherwise
 * they come from this item's own fields. getAllDefinitions filters the server rates down to those
 * the SDK also reports, and getCurrentDefinitionRate picks from that filtered list. For this
 * reason, setSDKDefinitions and setLiveStreams must both be called before the definition getters
 * return anything.
 */
package com.pelrorex.club.common.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the player plays. A live item holds its streams and follows the current one (URL, VR,
 * site, rates, watermark); an on-demand item holds its own URL(s), VR flags and server rates.
 * The definitions offered are the server rates that the SDK also reports.
 */
public class WebItem implements Serializable {

    private String videoId;

    private String title;

    private String site;

    private boolean live;

    private String playUrl;

    private List<String> playUrls;

    private boolean vr;

    private String vrRenderMode;

    private boolean showHDCloud;

    private ArrayList<DefinitionDisplay> serverDefinitionRates;

    private ArrayList<Integer> sdkDefinitions;

    /**
     * Stays -1 until setCurrentDefinitionID is called, so getCurrentDefinitionRate only matches a
     * rate whose quality compares equal to -1.
     */
    private int currentDefinitionID = -1;

    private List<MatchMoreStream> liveStreams;

    /**
     * When this is non-null, it overrides the item's own playUrl, vr, vrRenderMode, site and
     * serverDefinitionRates in every getter.
     */
    private MatchMoreStream currentLiveStream;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isLive() {
        return live;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public List<MatchMoreStream> getLiveStreams() {
        return liveStreams;
    }

    /**
     * The first stream becomes the current one.
     */
    public void setLiveStreams(List<MatchMoreStream> liveStreams) {
        this.liveStreams = liveStreams;
        // A null or empty list clears the current stream, and the getters fall back to the item's
        // own fields. Any stream chosen earlier is replaced by the first one.
        currentLiveStream = liveStreams == null || liveStreams.isEmpty() ? null : liveStreams.get(0);
    }

    public MatchMoreStream getCurrentLiveStream() {
        return currentLiveStream;
    }

    public void setCurrentLiveStream(MatchMoreStream currentLiveStream) {
        this.currentLiveStream = currentLiveStream;
    }

    public String getFinalPlayUrl() {
        // For a live item, this returns the current stream's URL even if setPlayUrl was also
        // called; playUrls is never used here.
        return currentLiveStream != null ? currentLiveStream.getFinalUrl() : playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public List<String> getPlayUrls() {
        return playUrls;
    }

    public void setPlayUrls(List<String> playUrls) {
        this.playUrls = playUrls;
    }

    public boolean isVR() {
        return currentLiveStream != null ? currentLiveStream.isVR() : vr;
    }

    public void setVR(boolean vr) {
        this.vr = vr;
    }

    public String getVrRenderMode() {
        if (currentLiveStream != null) {
            // With a current stream but no vrargs, this returns null rather than falling back to
            // vrRenderMode.
            return currentLiveStream.getVrargs() != null ? currentLiveStream.getVrargs().getRender_mode() : null;
        }
        return vrRenderMode;
    }

    public void setVrRenderMode(String vrRenderMode) {
        this.vrRenderMode = vrRenderMode;
    }

    public String getSite() {
        return currentLiveStream != null ? currentLiveStream.getSite() : site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    /**
     * The watermark flag of the current stream; 0 for an on-demand item.
     */
    public int getBrandwm() {
        return currentLiveStream != null ? currentLiveStream.getBrandwm() : 0;
    }

    public boolean isShowHDCloud() {
        return showHDCloud;
    }

    public void setShowHDCloud(boolean showHDCloud) {
        this.showHDCloud = showHDCloud;
    }

    public ArrayList<DefinitionDisplay> getServerDefinitionRates() {
        // This is the list of the current stream itself, not a copy, so changes to the result
        // reach the stream.
        return currentLiveStream != null ? currentLiveStream.getRates() : serverDefinitionRates;
    }

    public void setServerDefinitionRates(ArrayList<DefinitionDisplay> serverDefinitionRates) {
        this.serverDefinitionRates = serverDefinitionRates;
    }

    public void setSDKDefinitions(ArrayList<Integer> sdkDefinitions) {
        this.sdkDefinitions = sdkDefinitions;
    }

    /**
     * The server rates whose H.264 or H.265 quality the SDK reports; null until both lists are
     * known.
     */
    public ArrayList<DefinitionDisplay> getAllDefinitions() {
        // This goes through the getter, so a live item filters its current stream's rates and an
        // on-demand item filters serverDefinitionRates.
        ArrayList<DefinitionDisplay> server = getServerDefinitionRates();
        if (server == null || sdkDefinitions == null) {
            return null;
        }
        ArrayList<DefinitionDisplay> result = new ArrayList<>();
        // The server order is kept. For example, server rates A and B, where only B's quality is
        // in sdkDefinitions, give a list holding only B.
        for (DefinitionDisplay display : server) {
            for (Integer id : sdkDefinitions) {
                if (display.isEqualseQuality(id)) {
                    result.add(display);
                    // Stops at the first SDK id that matches, so each server rate is added at most
                    // once even if the SDK reports several matching ids.
                    break;
                }
            }
        }
        return result;
    }

    public void setCurrentDefinitionID(int currentDefinitionID) {
        this.currentDefinitionID = currentDefinitionID;
    }

    /**
     * The offered definition matching the current definition id, or null.
     */
    public DefinitionDisplay getCurrentDefinitionRate() {
        ArrayList<DefinitionDisplay> definitions = getAllDefinitions();
        if (definitions != null) {
            for (DefinitionDisplay display : definitions) {
                // Returns the first matching rate in server order. It is recomputed on every call,
                // so switching the current stream changes the answer.
                if (display.isEqualseQuality(currentDefinitionID)) {
                    return display;
                }
            }
        }
        return null;
    }
}
