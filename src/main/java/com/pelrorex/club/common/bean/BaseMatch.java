/*
 * Serializable match record that adds a status, a brief and start and finish times to BaseItem.
 * Gson maps the JSON keys start_tm and finish_tm onto the camel-case time fields.
 */
package com.pelrorex.club.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseMatch extends BaseItem implements Serializable {
    /**
     * These are the possible values of status. Status is stored as a raw string, so comparisons
     * must use these exact lowercase spellings.
     */
    public static final String POST_PONED = "postponed";
    public static final String CANCELLED = "cancelled";
    public static final String NOT_STARTED = "notstarted";
    public static final String ONGOING = "ongoing";
    public static final String FINISHED = "finished";

    private long orig_id;

    protected String status;

    protected String brief;


    /**
     * SerializedName sets the JSON key in every case. Expose only matters when Gson is built with
     * excludeFieldsWithoutExposeAnnotation.
     */
    @SerializedName(value = "start_tm")
    @Expose
    protected long startTm;

    @SerializedName(value = "finish_tm")
    @Expose
    protected long finishTm;

    public long getOrig_id() {
        return orig_id;
    }

    public void setOrig_id(long orig_id) {
        this.orig_id = orig_id;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public long getStartTm() {
        return startTm;
    }

    public void setStartTm(long startTm) {
        this.startTm = startTm;
    }

    public long getFinishTm() {
        return finishTm;
    }

    public void setFinishTm(long finishTm) {
        this.finishTm = finishTm;
    }
}
