/*
 * Match bean that adds the two sides, each a TeamInfo, to the fields it inherits from BaseMatch.
 */
package com.pelrorex.club.common.bean;

/**
 * A match with its two teams (JSON keys team1 and team2).
 */
public class MatchTeam extends BaseMatch {

    /**
     * Null when the reply has no team1 object; the same holds for team2.
     */
    private TeamInfo team1;

    private TeamInfo team2;

    public TeamInfo getTeam1() {
        return team1;
    }

    public void setTeam1(TeamInfo team1) {
        this.team1 = team1;
    }

    public TeamInfo getTeam2() {
        return team2;
    }

    public void setTeam2(TeamInfo team2) {
        this.team2 = team2;
    }
}
