/*
 * Read-only result of a score refresh: a match id to find the match by, plus both teams as
 * TeamInfo carrying their current scores.
 */
package com.pelrorex.club.ui.bean;

import com.google.gson.annotations.SerializedName;
import com.pelrorex.club.common.bean.TeamInfo;

/**
 * One live match of the score list: its id (JSON key match_id) and both teams with their current
 * scores.
 */
public class ScoreRefreshInfo {

    /**
     * The annotation, not the field name, has to match the server's key.
     */
    @SerializedName("match_id")
    private long matchId;

    private TeamInfo team1;

    private TeamInfo team2;

    public long getMatchId() {
        return matchId;
    }

    public TeamInfo getTeam1() {
        return team1;
    }

    public TeamInfo getTeam2() {
        return team2;
    }
}
