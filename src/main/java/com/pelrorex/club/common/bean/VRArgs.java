/*
 * Serializable VR playback settings: a delayed range with a start and an end, plus a render mode
 * string.
 */
package com.pelrorex.club.common.bean;

import java.io.Serializable;

public class VRArgs implements Serializable {

    /**
     * Until they are set, both ends read -1, which keeps an unset range apart from one that starts
     * at 0.
     */
    private int delayedRangeStart = -1;
    private int delayedRangeEnd = -1;

    public int getDelayedRangeStart() {
        return delayedRangeStart;
    }

    public void setDelayedRangeStart(int delayedRangeStart) {
        this.delayedRangeStart = delayedRangeStart;
    }

    public int getDelayedRangeEnd() {
        return delayedRangeEnd;
    }

    public void setDelayedRangeEnd(int delayedRangeEnd) {
        this.delayedRangeEnd = delayedRangeEnd;
    }

    public String getRender_mode() {
        return render_mode;
    }

    public void setRender_mode(String render_mode) {
        this.render_mode = render_mode;
    }

    private String render_mode;
}
