/*
 * Holds one live-text event with both teams' running scores. All parsed values are read-only.
 * showScore is the only writable field; it starts false and changes only when code comparing
 * neighbouring events sets it.
 */
package com.pelrorex.club.ui.bean;

import com.pelrorex.club.common.bean.BaseItem;

/**
 * One live text event of a match; relative_tm is in seconds from the kick-off. showScore is set
 * locally when the score differs from the event before it.
 */
public class ScoreLiveItem extends BaseItem {

    /**
     * Counted in seconds from kick-off, so divide by 60 for the minute. For example, 2700 is
     * minute 45.
     */
    private long relative_tm;

    private String phase;

    private String message;

    private int team1_score;

    private int team2_score;

    private boolean showScore;

    public long getRelative_tm() {
        return relative_tm;
    }

    public String getPhase() {
        return phase;
    }

    public String getMessage() {
        return message;
    }

    public int getTeam1_score() {
        return team1_score;
    }

    public int getTeam2_score() {
        return team2_score;
    }

    public boolean isShowScore() {
        return showScore;
    }

    public void setShowScore(boolean showScore) {
        this.showScore = showScore;
    }
}
