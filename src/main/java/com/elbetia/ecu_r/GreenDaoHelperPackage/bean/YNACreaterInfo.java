/*
 * Holds one creator record as a plain bean: a nullable Long key and four text fields that start as
 * "", so a freshly built object never returns null text. YNACreaterInfoDao maps these fields to
 * columns 0 to 4 of its table and fills them back on read.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean;

/**
 * Entity for an installer account (creator) that logged in on this device.
 */
public class YNACreaterInfo {
    /**
     * Null until the row is inserted; YNACreaterInfoDao.updateKeyAfterInsert then stores the new
     * row id here, and hasKey tests exactly this null.
     */
    private Long id;
    private String creatername = "";
    /**
     * Kept whole, "id/中文/English"; callers split it themselves.
     */
    private String country = "";
    private String firstname = "";
    private String timezone = "";

    public YNACreaterInfo() {
    }

    /**
     * Argument order matches column order, which readEntity relies on when it builds an instance
     * straight from a cursor row.
     */
    public YNACreaterInfo(Long id, String creatername, String country, String firstname, String timezone) {
        this.id = id;
        this.creatername = creatername;
        this.country = country;
        this.firstname = firstname;
        this.timezone = timezone;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCreatername() {
        return this.creatername;
    }

    public void setCreatername(String creatername) {
        this.creatername = creatername;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getFirstname() {
        return this.firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
