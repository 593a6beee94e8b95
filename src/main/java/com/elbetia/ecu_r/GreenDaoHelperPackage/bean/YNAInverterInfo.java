/*
 * Holds one inverter channel record with its grid position in a group view. The nullable Long ids
 * (own key, user, ECU and group view record) are local links that fastjson leaves out.
 * groupviewid, an Integer, is serialized and ties the inverter to its group view in the uploaded
 * JSON. Positions are ints that default to 0, vertical is a nullable Integer, and the text fields
 * default to "".
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Entity for one inverter channel placed in a group view; also serialized into the upload JSON,
 * where the local ids stay out.
 */
public class YNAInverterInfo {
    @JSONField(serialize = false)
    private Long id;
    private String inverterdevid = "";
    /**
     * Primitive ints, so an unset position reads as 0 rather than null.
     */
    private int xposition;
    private int yposition;
    /**
     * Boxed, so unlike the positions it can be null when never set.
     */
    private Integer vertical;
    private String channel = "";
    @JSONField(serialize = false)
    private Long userid;
    @JSONField(serialize = false)
    private Long ecuid;
    /**
     * Integer here while YNAGroupviewInfo.groupviewid is a Long, so comparing the two needs a
     * conversion; Integer.equals given a Long always returns false.
     */
    private Integer groupviewid;
    @JSONField(serialize = false)
    private Long groupviewInfoId;

    public YNAInverterInfo() {
    }

    /**
     * Takes every field in declaration order, including the local ids that are never serialized.
     */
    public YNAInverterInfo(Long id, String inverterdevid, int xposition, int yposition, Integer vertical,
                           String channel, Long userid, Long ecuid, Integer groupviewid, Long groupviewInfoId) {
        this.id = id;
        this.inverterdevid = inverterdevid;
        this.xposition = xposition;
        this.yposition = yposition;
        this.vertical = vertical;
        this.channel = channel;
        this.userid = userid;
        this.ecuid = ecuid;
        this.groupviewid = groupviewid;
        this.groupviewInfoId = groupviewInfoId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInverterdevid() {
        return this.inverterdevid;
    }

    public void setInverterdevid(String inverterdevid) {
        this.inverterdevid = inverterdevid;
    }

    public int getXposition() {
        return this.xposition;
    }

    public void setXposition(int xposition) {
        this.xposition = xposition;
    }

    public int getYposition() {
        return this.yposition;
    }

    public void setYposition(int yposition) {
        this.yposition = yposition;
    }

    public Integer getVertical() {
        return this.vertical;
    }

    public void setVertical(Integer vertical) {
        this.vertical = vertical;
    }

    public String getChannel() {
        return this.channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public Long getUserid() {
        return this.userid;
    }

    public void setUserid(Long userid) {
        this.userid = userid;
    }

    public Long getEcuid() {
        return this.ecuid;
    }

    public void setEcuid(Long ecuid) {
        this.ecuid = ecuid;
    }

    public Integer getGroupviewid() {
        return this.groupviewid;
    }

    public void setGroupviewid(Integer groupviewid) {
        this.groupviewid = groupviewid;
    }

    public Long getGroupviewInfoId() {
        return this.groupviewInfoId;
    }

    public void setGroupviewInfoId(Long groupviewInfoId) {
        this.groupviewInfoId = groupviewInfoId;
    }
}
