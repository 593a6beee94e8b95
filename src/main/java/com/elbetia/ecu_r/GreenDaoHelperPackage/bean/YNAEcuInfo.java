/*
 * Holds one ECU record: a nullable local key, two text fields defaulting to "", and a nullable
 * owner key. fastjson leaves both Long keys out when the object is serialized. YNAEcuInfoDao
 * stores the four fields in columns 0 to 3.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * Entity for an ECU attached to a user; also serialized into the upload JSON, where the local
 * ids stay out.
 */
public class YNAEcuInfo {
    @JSONField(serialize = false)
    private Long id;
    private String ecudevid = "";
    private String timezone = "";
    @JSONField(serialize = false)
    private Long userInfoId;

    public YNAEcuInfo() {
    }

    public YNAEcuInfo(Long id, String ecudevid, String timezone, Long userInfoId) {
        this.id = id;
        this.ecudevid = ecudevid;
        this.timezone = timezone;
        this.userInfoId = userInfoId;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEcudevid() {
        return this.ecudevid;
    }

    public void setEcudevid(String ecudevid) {
        this.ecudevid = ecudevid;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public Long getUserInfoId() {
        return this.userInfoId;
    }

    public void setUserInfoId(Long userInfoId) {
        this.userInfoId = userInfoId;
    }
}
