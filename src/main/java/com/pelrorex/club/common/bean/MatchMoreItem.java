/*
 * Extra details for a match: a highlight link, a statistics link, a background image, a type, two
 * stream lists and share texts for the time before, during and after the match. The class holds
 * plain fields with accessors, and only setStream3rd differs from the usual setter form.
 */
package com.pelrorex.club.common.bean;

import java.util.List;

public class MatchMoreItem {

    /**
     * Holds a separate share Content for each match phase. A phase that has not been set returns
     * null from its getter.
     */
    public static class Sharings {
        private Content after;
        private Content before;
        private Content during;

        /**
         * Holds a body and a title. Neither has a default, so both stay null until assigned.
         */
        public static class Content {
            private String body;
            private String title;

            public String getBody() {
                return body;
            }

            public void setBody(String body) {
                this.body = body;
            }

            public String getTitle() {
                return title;
            }

            public void setTitle(String title) {
                this.title = title;
            }
        }

        public Content getAfter() {
            return after;
        }

        public void setAfter(Content after) {
            this.after = after;
        }

        public Content getBefore() {
            return before;
        }

        public void setBefore(Content before) {
            this.before = before;
        }

        public Content getDuring() {
            return during;
        }

        public void setDuring(Content during) {
            this.during = during;
        }
    }

    /**
     * 精彩视频链接
     */
    private String highlight;

    /**
     * 背景图片
     */
    private String bgimage;

    /**
     * 技术统计链接
     */
    private String stats_url;

    /**
     * 比赛类型
     */
    private String etype;

    /**
     * 己方流
     */
    private List<MatchMoreStream> stream;

    /**
     * 第三方
     */
    private List<MatchMoreStream> stream3rd;

    /**
     * 分享内容
     */
    private Sharings sharings;

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public String getBgimage() {
        return bgimage;
    }

    public void setBgimage(String bgimage) {
        this.bgimage = bgimage;
    }

    public String getStats_url() {
        return stats_url;
    }

    public void setStats_url(String stats_url) {
        this.stats_url = stats_url;
    }

    public String getEtype() {
        return etype;
    }

    public void setEtype(String etype) {
        this.etype = etype;
    }

    /**
     * The stored list itself is returned, so changes made by the caller show up in this item.
     */
    public List<MatchMoreStream> getStream() {
        return stream;
    }

    public void setStream(List<MatchMoreStream> stream) {
        this.stream = stream;
    }

    public List<MatchMoreStream> getStream3rd() {
        return stream3rd;
    }

    /**
     * Returns this so calls can be chained; the other setters in this class return void.
     */
    public MatchMoreItem setStream3rd(List<MatchMoreStream> stream3rd) {
        this.stream3rd = stream3rd;
        return this;
    }

    public Sharings getSharings() {
        return sharings;
    }

    public void setSharings(Sharings sharings) {
        this.sharings = sharings;
    }
}
