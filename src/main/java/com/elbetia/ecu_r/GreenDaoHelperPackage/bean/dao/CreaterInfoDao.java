/*
 * Typed GenericDao wrapper for creator records keyed by Long, built around the greenDAO creator
 * DAO.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNACreaterInfo;

import org.greenrobot.greendao.AbstractDao;

public class CreaterInfoDao extends GenericDao<YNACreaterInfo, Long> {
    public CreaterInfoDao(AbstractDao dao) {
        super(dao);
    }

}
