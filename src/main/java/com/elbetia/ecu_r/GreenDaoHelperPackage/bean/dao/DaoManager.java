/*
 * Hands out one shared wrapper per entity table. getInstance lazily creates the single DaoManager,
 * and each getter builds its GenericDao subclass on first call from the DaoSession that AppStack
 * holds for ComApplication, then returns that same wrapper afterwards. All getters are
 * synchronized, so concurrent first calls still create one wrapper each. A wrapper keeps the
 * greenDAO DAO obtained at that first call, so the session must exist by then.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao;

import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.manager.AppStack;

public class DaoManager {


    private static DaoManager instance;


    /**
     * Cached wrappers; each stays null until its getter first runs.
     */
    CreaterInfoDao createrInfoDao;
    EcuInfoDao ecuInfoDao;
    GroupviewInfoDao groupviewInfoDao;
    InverterInfoDao inverterInfoDao;
    UserInfoDao userInfoDao;

    /**
     * Synchronized on the class so concurrent first calls create only one instance.
     */
    public static synchronized DaoManager getInstance() {
        if (null == instance) {
            instance = new DaoManager();

        }
        return instance;
    }

    public synchronized CreaterInfoDao getCreaterInfoDao() {
        if (createrInfoDao == null) {
            createrInfoDao = new CreaterInfoDao(AppStack.getInstance(ComApplication.getInstance()).getDaoSession().getYNACreaterInfoDao());
        }
        return createrInfoDao;
    }

    public synchronized EcuInfoDao getEcuInfoDao() {
        if (ecuInfoDao == null) {
            ecuInfoDao = new EcuInfoDao(AppStack.getInstance(ComApplication.getInstance()).getDaoSession().getYNAEcuInfoDao());
        }
        return ecuInfoDao;
    }

    public synchronized GroupviewInfoDao getGroupviewInfoDao() {
        if (groupviewInfoDao == null) {
            groupviewInfoDao = new GroupviewInfoDao(AppStack.getInstance(ComApplication.getInstance()).getDaoSession().getYNAGroupviewInfoDao());
        }
        return groupviewInfoDao;
    }

    public synchronized InverterInfoDao getInverterInfoDao() {
        if (inverterInfoDao == null) {
            inverterInfoDao = new InverterInfoDao(AppStack.getInstance(ComApplication.getInstance()).getDaoSession().getYNAInverterInfoDao());
        }
        return inverterInfoDao;
    }

    public synchronized UserInfoDao getUserInfoDao() {
        if (userInfoDao == null) {
            userInfoDao = new UserInfoDao(AppStack.getInstance(ComApplication.getInstance()).getDaoSession().getYNAUserInfoDao());
        }
        return userInfoDao;
    }


}
