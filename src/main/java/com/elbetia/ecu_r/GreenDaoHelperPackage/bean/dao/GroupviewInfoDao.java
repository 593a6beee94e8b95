/*
 * Typed GenericDao wrapper for group view records with Long keys; ECU cascades delete through it.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;

import org.greenrobot.greendao.AbstractDao;

public class GroupviewInfoDao extends GenericDao<YNAGroupviewInfo, Long> {
    public GroupviewInfoDao(AbstractDao dao) {
        super(dao);
    }

}
