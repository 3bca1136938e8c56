/*
 * Serializable snapshot of a match phase: a stopwatch value, a name, an alias and two long times.
 * Gson maps the snake-case keys already_spent and absolute_tm onto the camel-case fields. The
 * class holds only accessors.
 */
package com.pelrorex.club.common.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CurrentPhase implements Serializable {
    private int stopwatch;
    private String name;
    private String alias;

    /**
     * Only these two fields rename their JSON keys; the others are read under their own field
     * names.
     */
    @Expose
    @SerializedName(value = "already_spent")
    private long alreadySpent;

    @Expose
    @SerializedName(value = "absolute_tm")
    private long absoluteTm;


    public int getStopwatch() {
        return stopwatch;
    }

    public void setStopwatch(int stopwatch) {
        this.stopwatch = stopwatch;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public long getAlreadySpent() {
        return alreadySpent;
    }

    public void setAlreadySpent(long alreadySpent) {
        this.alreadySpent = alreadySpent;
    }

    public long getAbsoluteTm() {
        return absoluteTm;
    }

    public void setAbsoluteTm(long absoluteTm) {
        this.absoluteTm = absoluteTm;
    }
}
