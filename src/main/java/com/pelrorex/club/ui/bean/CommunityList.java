/*
 * Wraps the community list response. body holds the communities in list order, and each BodyBean
 * carries its own teams as TeamItem entries, so a screen walks body first and then each
 * community's data.
 */
package com.pelrorex.club.ui.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The community list ({body: [communities]}): each community (BodyBean) with its teams in data.
 */
public class CommunityList {

    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    /**
     * One community: its name and its teams.
     */
    public static class BodyBean implements Serializable {

        private long id;

        private String name;

        /**
         * TeamItem is Serializable too, so a single BodyBean can be serialized together with its
         * teams. The outer CommunityList does not implement Serializable.
         */
        private List<TeamItem> data;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public List<TeamItem> getData() {
            return data;
        }
    }
}
