/*
 * Holds the attributes of one play for DT reporting: its source (channel, page, group), status,
 * site, mode, duration, media and resource type, content, quality, stream and error details.
 * Constructors set only the source fields. The two update methods overwrite a batch of play fields
 * as the play moves on, and setters cover the rest. Defaults are mode 1, definition 1 and resType
 * DTCount.RES_TYPE_VIDEO, with the other numbers at 0 and the other strings null. Instances are
 * mutable and unsynchronized.
 */
package com.pelrorex.club.statistics;

import java.io.Serializable;

/**
 * DT 播放参数
 */

public class DTPlayParaItem implements Serializable {

    /**
     * 组ID
     */
    private String groupId;
    /**
     * 页面来源
     */
    private String channel;
    /**
     * 当前页面
     */
    private String page;
    /***
     * 播放状态（1：尝试；2：成功；3：中途退出；4：失败,5:缓冲）
     */
    private int status;
    /**
     * 播放的站点
     */
    private String site;
    /**
     * 播放方式  (1：直接播放；2：转码到浏览器)
     */
    private int mode = 1;
    /**
     * 播放时长
     */
    private int playtime;
    /**
     * 媒体类型，参照常量
     */
    private String type;

    /**
     * 内容ID
     */
    private String contentid;

    /**
     * 内容类型
     */
    private String contenttype;
    /**
     * 资源类型 分为Vr、普通视频两种形式
     */
    private String resType = BfCountConst.DTCount.RES_TYPE_VIDEO;

    /**
     * 清晰度
     */
    private int definition = 1;

    /**
     * 播放流id
     */
    private long streamid;

    private int errorcode;

    private int cro_scre_time;

    private int is_retry_vv;

    private String user_id;

    /**
     * Keeps the field defaults: mode 1, definition 1, resType "ordinaryvideo" and status 0, which
     * is not one of the DTPlayStatus codes.
     */
    public DTPlayParaItem() {
    }

    /**
     * 构造
     *
     * @param channel     页面来源
     * @param page        当前页面
     * @param contenttype 内容类型
     */
    public DTPlayParaItem(String channel, String page, String contenttype) {
        // Sets the source and content type only, so status stays 0 until an update or setter
        // changes it.
        this.channel = channel;
        this.page = page;
        this.contenttype = contenttype;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getContenttype() {
        return contenttype;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Replaces status, site, mode, playtime, media type, content id and resType in one call.
     * Passing a null resType overwrites the video default. channel, page, contenttype and the
     * remaining fields keep their values.
     */
    public void updatePlayInfo(int status, String site, int mode, int playTime, String mediaType, String contentId, String resType) {
        this.status = status;
        this.site = site;
        this.mode = mode;
        this.playtime = playTime;
        this.type = mediaType;
        this.contentid = contentId;
        this.resType = resType;
    }

    /**
     * For a play handed off to the browser. It forces mode to 2 and updates status, site and
     * playtime, while type, contentid and resType keep their earlier values.
     */
    public void updateBrowserPlayInfo(int status, String site, int playTime) {
        this.status = status;
        this.site = site;
        this.playtime = playTime;
        this.mode = 2;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Intended values are the DTPlayStatus codes 1 to 5, but any int is stored.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getPlaytime() {
        return playtime;
    }

    public void setPlaytime(int playtime) {
        this.playtime = playtime;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getResType() {
        return resType;
    }

    public void setResType(String resType) {
        this.resType = resType;
    }

    public int getIs_retry_vv() {
        return is_retry_vv;
    }

    public void setIs_retry_vv(int is_retry_vv) {
        this.is_retry_vv = is_retry_vv;
    }

    public int getCro_scre_time() {
        return cro_scre_time;
    }

    public void setCro_scre_time(int cro_scre_time) {
        this.cro_scre_time = cro_scre_time;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public void setErrorcode(int errorcode) {
        this.errorcode = errorcode;
    }

    public int getDefinition() {
        return definition;
    }

    public void setDefinition(int definition) {
        this.definition = definition;
    }

    /**
     * The stream id is a long, while every other numeric field here is an int.
     */
    public long getStreamid() {
        return streamid;
    }

    public void setStreamid(long streamid) {
        this.streamid = streamid;
    }
}
