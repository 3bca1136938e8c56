/*
 * Serializable bean for one side of a match, filled from JSON and read through its getters.
 */
package com.pelrorex.club.common.bean;

import java.io.Serializable;

/**
 * One side of a match: id, name, badge image, score and whether it plays at home.
 */
public class TeamInfo implements Serializable {

    private long id;

    private String name;

    private String badge;

    /**
     * Defaults to 0 when the key is absent.
     */
    private int score;

    /**
     * There is no setter, so this is only true when a deserializer writes the field directly;
     * otherwise it stays false.
     */
    private boolean homeTeam;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBadge() {
        return badge;
    }

    public void setBadge(String badge) {
        this.badge = badge;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public boolean isHomeTeam() {
        return homeTeam;
    }
}
