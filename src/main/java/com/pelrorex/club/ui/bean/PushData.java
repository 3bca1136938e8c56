/*
 * Mutable holder with a setter for every field. Both PushData and its nested PushExtra are
 * Serializable, which is what lets the whole push travel as a single Intent extra. Every String
 * and object field starts null, and PushExtra.id starts at 0, until a setter runs. A reader must
 * therefore expect gaps for anything the push did not carry. The field names do not follow the
 * push's own keys, so code that fills this object has to map each key onto the right setter.
 */
package com.pelrorex.club.ui.bean;

import java.io.Serializable;

/**
 * A push message as PushHelper.parsePushData reads it: type (news, activity, video, gallery, ...),
 * title, task id ("push_id"), brief ("desc"), icon ("cover") and the item it points at ("data").
 * Handed to LogoActivity in the notification's intent (extra "data").
 */
public class PushData implements Serializable {

    private String title;
    private String type;
    private String task_id;
    private String brief;
    private String icon;
    /**
     * May be null when the push carried no item, so check it before reading the item's id or url.
     */
    private PushExtra data;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public PushExtra getData() {
        return data;
    }

    public void setData(PushExtra data) {
        this.data = data;
    }

    /** The pushed item: its id, page or play url, title and image. */
    public static class PushExtra implements Serializable {

        /**
         * Defaults to 0 when never set, and a reader cannot tell that apart from a real id of 0.
         */
        private long id;
        /**
         * A single field for every kind of link; the outer push type decides how it is opened.
         */
        private String url;
        private String title;
        private String image;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }
    }
}
