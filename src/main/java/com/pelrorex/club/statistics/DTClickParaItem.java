/*
 * Holds the fields of one DT click event, which BaofengStatistics.onDTClickEvent reads through the
 * getters and flattens into a string map. Constructors fill the identifying fields: channel, page,
 * categories, content type and id, and optionally location and the relation group. The remaining
 * fields are set afterwards through setters. Field defaults shape that flattening: refresh_id and
 * renovate_id start empty, fini_type starts at 1, and the int counts start at 0. The class is
 * mutable and unsynchronized, and copySelf returns a partial copy for use as a template.
 */
package com.pelrorex.club.statistics;

import java.io.Serializable;

/**
 * 通用类型点击封装
 */

public class DTClickParaItem implements Serializable {

    /**
     * 页面来源名称
     */
    String channel;
    /**
     * 当前页面名称
     */
    String page;
    /**
     * 一级分类，建议使用常量
     */
    String firatype;
    /**
     * 二级分类，建议使用常量
     */
    String secatype;
    /**
     * 三级分类
     */
    String thiratype;
    /**
     * 内容类型
     */
    String contenttype;
    /**
     * 内容的ID或者占位图的ID,比如某个模块的ID
     */
    String contentid;
    /**
     * 位置信息
     */
    String location;
    /**
     * 敏感参数关联组类型
     */
    String relat_grp_type;
    /**
     * 敏感参数关联组ID
     */
    String relat_grp_id;

    /**
     * 子页面
     */
    String sub_page;

    /**
     * 当前状态
     */
    String curstatus;

    /**
     * 更新数
     */
    int refresh_num;

    /**
     * 更新唯一标识
     */
    String refresh_id = "";

    /**
     * 页面更新唯一标识
     */
    String renovate_id = "";

    /**
     * 1 切入时, 2 中途切换
     */
    int fini_type = 1;

    /**
     * 完成进度
     */
    String fini_rate;

    /**
     * 作用再次区分三级分类（firatype=content，thiratype=video，这时需要再次区分视频类型）
     */
    String se_contenttype;

    /**
     * 获取得分
     */
    int obj_ct;

    /**
     * 具体某个内容id
     */
    String obj_id;

    /**
     * Leaves every field at its default. Strings are null except refresh_id and renovate_id, which
     * are empty, fini_type is 1, and refresh_num and obj_ct are 0.
     */
    public DTClickParaItem() {
    }

    /**
     * 构造
     *
     * @param channel           页面来源
     * @param page              当前页面
     * @param contenttype       内容类型
     * @param contentid 内容ID
     */
    public DTClickParaItem(String channel, String page, String contenttype, String contentid) {
        this.channel = channel;
        this.page = page;
        // This constructor and the five-argument one set both category fields to FirAType.content,
        // the string "content". Use the six- or eight-argument form to choose them.
        this.firatype =  BfCountConst.FirAType.content;
        this.secatype = BfCountConst.FirAType.content;
        this.contenttype = contenttype;
        this.contentid = contentid;
    }

    /**
     * 构造
     *
     * @param channel           页面来源
     * @param page              当前页面
     * @param contenttype       内容类型
     * @param contentid 内容ID
     * @param loc               位置信息
     */
    public DTClickParaItem(String channel, String page, String contenttype, String contentid, String loc) {
        // Same as the four-argument constructor, plus a location.
        this.channel = channel;
        this.page = page;
        this.firatype = BfCountConst.FirAType.content;
        this.secatype = BfCountConst.FirAType.content;
        this.contenttype = contenttype;
        this.contentid = contentid;
        this.location = loc;
    }
    /**
     * 构造
     *
     * @param channel           页面来源
     * @param page              当前页面
     * @param firatype          一级分类
     * @param secatype          二级分类
     * @param contenttype       内容类型
     * @param contentid 内容ID
     */
    public DTClickParaItem(String channel, String page, String firatype, String secatype, String contenttype, String contentid) {
        // The caller chooses both categories, while location and the relation group stay null.
        this.channel = channel;
        this.page = page;
        this.firatype = firatype;
        this.secatype = secatype;
        this.contentid = contentid;
        this.contenttype = contenttype;
    }

    /**
     * 构造
     *
     * @param channel           页面来源
     * @param page              当前页面
     * @param firatype          一级分类
     * @param secatype          二级分类
     * @param contenttype       内容类型
     * @param contentid 内容ID
     * @param relat_grp_type    关联组类型
     * @param relatGrpId        关联组ID
     */
    public DTClickParaItem(String channel, String page, String firatype, String secatype, String contenttype, String contentid, String relat_grp_type, String relatGrpId) {
        // The fullest constructor, and the one copySelf uses to rebuild an item.
        this.channel = channel;
        this.page = page;
        this.firatype = firatype;
        this.secatype = secatype;
        this.contenttype = contenttype;
        this.contentid = contentid;
        this.relat_grp_type = relat_grp_type;
        this.relat_grp_id = relatGrpId;
    }

    /**
     * Starts empty, but the setter can store null. onDTClickEvent sends "" in either case.
     */
    public String getRefresh_id() {
        return refresh_id;
    }

    public void setRefresh_id(String refresh_id) {
        this.refresh_id = refresh_id;
    }

    public String getRenovate_id() {
        return renovate_id;
    }

    public void setRenovate_id(String renovate_id) {
        this.renovate_id = renovate_id;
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

    public String getFiratype() {
        return firatype;
    }

    public void setFiratype(String firatype) {
        this.firatype = firatype;
    }

    public String getSecatype() {
        return secatype;
    }

    public void setSecatype(String secatype) {
        this.secatype = secatype;
    }

    public String getContentid() {
        return contentid;
    }

    public void setContentid(String contentid) {
        this.contentid = contentid;
    }

    public String getRelat_grp_type() {
        return relat_grp_type;
    }

    public void setRelat_grp_type(String relat_grp_type) {
        this.relat_grp_type = relat_grp_type;
    }

    public String getRelat_grp_id() {
        return relat_grp_id;
    }

    public void setRelat_grp_id(String relat_grp_id) {
        this.relat_grp_id = relat_grp_id;
    }

    public String getContenttype() {
        return contenttype;
    }

    public void setContenttype(String contenttype) {
        this.contenttype = contenttype;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getObj_id() {
        return obj_id;
    }

    public void setObj_id(String obj_id) {
        this.obj_id = obj_id;
    }

    /**
     * onDTClickEvent maps a null curstatus to "" and passes any other value through unchanged.
     */
    public String getCurstatus() {
        return curstatus;
    }

    public void setCurstatus(String curstatus) {
        this.curstatus = curstatus;
    }

    public String getThiratype() {
        return thiratype;
    }

    public void setThiratype(String thiratype) {
        this.thiratype = thiratype;
    }

    /**
     * Starts at 0, which onDTClickEvent sends as "0". Set a negative value to send an empty string
     * instead.
     */
    public int getRefresh_num() {
        return refresh_num;
    }

    public void setRefresh_num(int refresh_num) {
        this.refresh_num = refresh_num;
    }

    public int getFini_type() {
        return fini_type;
    }

    /**
     * Any int is accepted and sent as its decimal string, with no range check.
     */
    public void setFini_type(int fini_type) {
        this.fini_type = fini_type;
    }

    public String getFini_rate() {
        return fini_rate;
    }

    public void setFini_rate(String fini_rate) {
        this.fini_rate = fini_rate;
    }

    public String getSe_contenttype() {
        return se_contenttype;
    }

    public void setSe_contenttype(String se_contenttype) {
        this.se_contenttype = se_contenttype;
    }

    /**
     * Sent only when positive; 0 and negative values become an empty string.
     */
    public int getObj_ct() {
        return obj_ct;
    }

    public void setObj_ct(int obj_ct) {
        this.obj_ct = obj_ct;
    }

    public String getSub_page() {
        return sub_page;
    }

    public void setSub_page(String sub_page) {
        this.sub_page = sub_page;
    }

    /**
     * The copy gets channel, page, both categories, content type and id, the relation group fields
     * and location. Every other field takes its default in the copy: fini_type 1, refresh_id and
     * renovate_id empty, counts 0, and thiratype, sub_page, curstatus, fini_rate, se_contenttype
     * and obj_id null. Set those again on the copy if they are needed.
     */
    public DTClickParaItem copySelf() {
        DTClickParaItem item = new DTClickParaItem(channel, page, firatype, secatype, contenttype, contentid, relat_grp_type, relat_grp_id);
        item.setLocation(location);
        return item;
    }
}
