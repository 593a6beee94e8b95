/*
 * Holds one group view record and, loaded on demand, the inverters that belong to it. groupviewid
 * is the key handed to the inverter DAO's relation query. The list is loaded on the first call to
 * getYnaInverterInfoList, which needs a DaoSession set through __setDaoSession beforehand, and is
 * then cached in the object. fastjson skips ecuInfoId and the cached list, so the inverters are
 * not nested inside this object's JSON.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.elbetia.ecu_r.GreenDaoHelperPackage.dao.DaoSession;
import com.elbetia.ecu_r.GreenDaoHelperPackage.dao.YNAInverterInfoDao;

import org.greenrobot.greendao.DaoException;

import java.util.List;

/**
 * Entity for a panel layout (group view) of one ECU; also serialized into the upload JSON, where
 * groupviewid links it to its inverters.
 */
public class YNAGroupviewInfo {
    /**
     * Serialized, unlike ecuInfoId, and also the value passed to the inverter relation query;
     * changing it after the list is cached does not reload the list.
     */
    private Long groupviewid;
    private String name = "";
    private String ecudevid = "";
    private int rownum;
    private int linenum;
    private int angle;
    private int type;
    @JSONField(serialize = false)
    private Long ecuInfoId;
    /**
     * Null means not loaded yet; once set it is returned on every later call without querying
     * again.
     */
    @JSONField(serialize = false)
    private List<YNAInverterInfo> ynaInverterInfoList;

    public YNAGroupviewInfo() {
    }

    public YNAGroupviewInfo(Long groupviewid, String name, String ecudevid, int rownum, int linenum,
                            int angle, int type, Long ecuInfoId) {
        this.groupviewid = groupviewid;
        this.name = name;
        this.ecudevid = ecudevid;
        this.rownum = rownum;
        this.linenum = linenum;
        this.angle = angle;
        this.type = type;
        this.ecuInfoId = ecuInfoId;
    }

    /**
     * Transient, so Java serialization skips it. It stays null until __setDaoSession is called,
     * and while it is null and the list is unloaded, getYnaInverterInfoList throws DaoException.
     */
    private transient DaoSession daoSession;

    /**
     * Used to resolve relations
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getGroupviewid() {
        return this.groupviewid;
    }

    public void setGroupviewid(Long groupviewid) {
        this.groupviewid = groupviewid;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEcudevid() {
        return this.ecudevid;
    }

    public void setEcudevid(String ecudevid) {
        this.ecudevid = ecudevid;
    }

    public int getRownum() {
        return this.rownum;
    }

    public void setRownum(int rownum) {
        this.rownum = rownum;
    }

    public int getLinenum() {
        return this.linenum;
    }

    public void setLinenum(int linenum) {
        this.linenum = linenum;
    }

    public int getAngle() {
        return this.angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Long getEcuInfoId() {
        return this.ecuInfoId;
    }

    public void setEcuInfoId(Long ecuInfoId) {
        this.ecuInfoId = ecuInfoId;
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<YNAInverterInfo> getYnaInverterInfoList() {
        if (ynaInverterInfoList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            YNAInverterInfoDao targetDao = daoSession.getYNAInverterInfoDao();
            // The query runs outside the lock, so two threads may both query; the re-check below
            // keeps whichever result is stored first.
            List<YNAInverterInfo> ynaInverterInfoListNew = targetDao._queryYNAGroupviewInfo_YnaInverterInfoList(groupviewid);
            synchronized (this) {
                // Re-checked under the lock so that a list stored by another thread in the
                // meantime is kept and this thread's result is dropped, leaving one shared
                // instance.
                if (ynaInverterInfoList == null) {
                    ynaInverterInfoList = ynaInverterInfoListNew;
                }
            }
        }
        return ynaInverterInfoList;
    }
}
