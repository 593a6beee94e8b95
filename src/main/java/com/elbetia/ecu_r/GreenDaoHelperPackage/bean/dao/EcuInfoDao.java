/*
 * Typed GenericDao wrapper for ECU records with Long keys, around the DAO DaoManager passes in.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;

import org.greenrobot.greendao.AbstractDao;

public class EcuInfoDao extends GenericDao<YNAEcuInfo, Long> {
    public EcuInfoDao(AbstractDao dao) {
        super(dao);
    }

}
