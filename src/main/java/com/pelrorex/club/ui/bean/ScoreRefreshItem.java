/*
 * Wraps the ArrayList of ScoreRefreshInfo entries held in score, with a getter and setter; the
 * field is null until assigned.
 */
package com.pelrorex.club.ui.bean;

import java.util.ArrayList;

public class ScoreRefreshItem {

    private ArrayList<ScoreRefreshInfo> score;

    public ArrayList<ScoreRefreshInfo> getScore() {
        return score;
    }

    public void setScore(ArrayList<ScoreRefreshInfo> score) {
        this.score = score;
    }
}
