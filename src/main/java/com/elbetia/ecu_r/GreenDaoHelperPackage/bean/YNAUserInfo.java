/*
 * Holds one user's account and address record as a greenDAO entity that fastjson can also
 * serialize. Plain getters and setters carry the column values. __setDaoSession attaches the
 * entity to a DaoSession; after that the creator link is loaded by createrId, and the ECU list is
 * queried by this entity's id on first access and then cached. delete, refresh and update forward
 * to the YNAUserInfoDao taken from that session, so the session must be set first or these calls,
 * like the relation getters, throw DaoException.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.elbetia.ecu_r.GreenDaoHelperPackage.dao.DaoSession;
import com.elbetia.ecu_r.GreenDaoHelperPackage.dao.YNACreaterInfoDao;
import com.elbetia.ecu_r.GreenDaoHelperPackage.dao.YNAEcuInfoDao;
import com.elbetia.ecu_r.GreenDaoHelperPackage.dao.YNAUserInfoDao;

import org.greenrobot.greendao.DaoException;

import java.util.List;

public class YNAUserInfo {
    /**
     * String fields start as empty strings, so a record built with the no-argument constructor has
     * no null text; the full constructor overwrites them with whatever it is given.
     */
    private String username = "";
    private String password = "";
    private String email = "";
    private String truename = "";
    private String country = "";
    private String states = "";
    private String statecode = "";
    private String city = "";
    private String tel = "";
    private String address = "";
    private int flag = 0;
    /**
     * Fields marked serialize = false are left out when fastjson writes this object, so creation
     * data, keys and relations do not appear in the JSON.
     */
    @JSONField(serialize = false)
    private String createdate = "";
    @JSONField(serialize = false)
    private String creater = "";
    private String result = "";

    @JSONField(serialize = false)
    private Long id;
    @JSONField(serialize = false)
    private Long createrId;
    @JSONField(serialize = false)
    private YNACreaterInfo ynaCreaterInfo;
    @JSONField(serialize = false)
    private List<YNAEcuInfo> ynaEcuInfoList;

    public YNAUserInfo() {
    }

    /**
     * Sets every column, including id and createrId, but leaves both relation caches empty and the
     * entity detached until __setDaoSession is called.
     */
    public YNAUserInfo(Long id, String username, String password, String email,
                       String truename, String country, String states, String statecode, String city,
                       String tel, String address, int flag, String createdate, String creater, String result, Long createrId) {
        this.id = id;
        this.username = username;
        this.password = password;
        this.email = email;
        this.truename = truename;
        this.country = country;
        this.states = states;
        this.statecode = statecode;
        this.city = city;
        this.tel = tel;
        this.address = address;
        this.flag = flag;
        this.createdate = createdate;
        this.creater = creater;
        this.result = result;
        this.createrId = createrId;
    }

    /**
     * Session used to resolve relations; null while the entity is detached.
     */
    private transient DaoSession daoSession;

    /**
     * Used to resolve relations
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Keeping myDao in step with the session means delete, refresh and update work only while
        // attached; passing null detaches both.
        myDao = daoSession != null ? daoSession.getYNAUserInfoDao() : null;
    }

    /**
     * Used for active entity operations.
     */
    private transient YNAUserInfoDao myDao;

    public String getAddress() {
        return this.address;
    }

    public String getCity() {
        return this.city;
    }

    public String getCountry() {
        // Returns the text before the first slash, e.g. a stored "Spain/ES" gives "Spain"; a value
        // with no slash, including an empty one, comes back whole. setCountry stores the full
        // value, so what was set is not returned when it contains a slash.
        String[] str = country.split("/");
        return str[0];
    }

    public String getCreatedate() {
        return this.createdate;
    }

    public String getCreater() {
        return this.creater;
    }

    public Long getCreaterId() {
        return this.createrId;
    }

    public String getEmail() {
        return this.email;
    }

    public int getFlag() {
        return this.flag;
    }

    public Long getId() {
        return this.id;
    }

    public String getPassword() {
        return this.password;
    }

    public String getResult() {
        return this.result;
    }

    public String getStatecode() {
        return this.statecode;
    }

    public String getStates() {
        return this.states;
    }

    public String getTel() {
        return this.tel;
    }

    public String getTruename() {
        return this.truename;
    }

    public String getUsername() {
        return this.username;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCreatedate(String createdate) {
        this.createdate = createdate;
    }

    public void setCreater(String creater) {
        this.creater = creater;
    }

    public void setCreaterId(Long createrId) {
        this.createrId = createrId;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setStatecode(String statecode) {
        this.statecode = statecode;
    }

    public void setStates(String states) {
        this.states = states;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Key that ynaCreaterInfo was last loaded or set for; null means nothing is resolved yet.
     */
    private transient Long ynaCreaterInfo__resolvedKey;

    /** To-one relationship, resolved on first access. */
    public YNACreaterInfo getYnaCreaterInfo() {
        Long __key = this.createrId;
        // Loads when nothing is resolved or createrId changed since, e.g. resolved key 3 with
        // createrId now 5 loads creator 5; a null createrId keeps this test true, so each call
        // goes back to the DAO.
        if (ynaCreaterInfo__resolvedKey == null || !ynaCreaterInfo__resolvedKey.equals(__key)) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            YNACreaterInfoDao targetDao = daoSession.getYNACreaterInfoDao();
            // The load runs outside the lock; only storing the object and its key is synchronized,
            // so the two are always updated together.
            YNACreaterInfo ynaCreaterInfoNew = targetDao.load(__key);
            synchronized (this) {
                ynaCreaterInfo = ynaCreaterInfoNew;
                ynaCreaterInfo__resolvedKey = __key;
            }
        }
        return ynaCreaterInfo;
    }

    public void setYnaCreaterInfo(YNACreaterInfo ynaCreaterInfo) {
        synchronized (this) {
            this.ynaCreaterInfo = ynaCreaterInfo;
            // Setting the object also rewrites createrId and marks it resolved, so the next getter
            // call returns this object without a database load; null clears the link.
            createrId = ynaCreaterInfo == null ? null : ynaCreaterInfo.getId();
            ynaCreaterInfo__resolvedKey = createrId;
        }
    }

    /**
     * To-many relationship, resolved on first access (and after reset).
     */
    public List<YNAEcuInfo> getYnaEcuInfoList() {
        if (ynaEcuInfoList == null) {
            final DaoSession daoSession = this.daoSession;
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            YNAEcuInfoDao targetDao = daoSession.getYNAEcuInfoDao();
            // Queries the ECU rows whose user foreign key equals this entity's id.
            List<YNAEcuInfo> ynaEcuInfoListNew = targetDao._queryYNAUserInfo_YnaEcuInfoList(id);
            synchronized (this) {
                // Second check under the lock: if another thread stored a list while this one
                // queried, that list is kept and this result is dropped.
                if (ynaEcuInfoList == null) {
                    ynaEcuInfoList = ynaEcuInfoListNew;
                }
            }
        }
        return ynaEcuInfoList;
    }

    /**
     * Resets a to-many relationship, making the next get call to query for a fresh result.
     */
    public synchronized void resetYnaEcuInfoList() {
        // Only clears the cache; the database is untouched and the next getYnaEcuInfoList call
        // queries again.
        ynaEcuInfoList = null;
    }

    /**
     * Deletes this entity through its DAO. Entity must be attached to a DAO context.
     */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Reloads this entity through its DAO. Entity must be attached to a DAO context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Updates this entity through its DAO. Entity must be attached to a DAO context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

}
