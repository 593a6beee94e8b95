/*
 * Typed GenericDao wrapper for inverter records with Long keys; group view cascades query and
 * delete through it.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;

import org.greenrobot.greendao.AbstractDao;

public class InverterInfoDao extends GenericDao<YNAInverterInfo, Long> {
    public InverterInfoDao(AbstractDao dao) {
        super(dao);
    }

}
