/*
 * Typed GenericDao wrapper for user records with Long keys, as created by DaoManager.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;

import org.greenrobot.greendao.AbstractDao;

public class UserInfoDao extends GenericDao<YNAUserInfo, Long> {
    public UserInfoDao(AbstractDao dao) {
        super(dao);
    }
}
