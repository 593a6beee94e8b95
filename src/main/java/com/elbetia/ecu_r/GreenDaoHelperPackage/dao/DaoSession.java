/*
 * Holds one set of the five DAOs that share a database and an identity scope. The constructor
 * copies each DAO's config from the map DaoMaster built and gives the copy a fresh identity scope
 * of the requested type. It then builds the DAO on that copy with this session and registers the
 * DAO under its entity class. The getters return those same instances for the life of the session,
 * and entities such as YNAGroupviewInfo use them to resolve relations.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.dao;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNACreaterInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies, so two sessions from one DaoMaster each keep their own cache of loaded
     * entities.
     */
    private final DaoConfig yNACreaterInfoDaoConfig;
    private final DaoConfig yNAEcuInfoDaoConfig;
    private final DaoConfig yNAGroupviewInfoDaoConfig;
    private final DaoConfig yNAInverterInfoDaoConfig;
    private final DaoConfig yNAUserInfoDaoConfig;

    private final YNACreaterInfoDao yNACreaterInfoDao;
    private final YNAEcuInfoDao yNAEcuInfoDao;
    private final YNAGroupviewInfoDao yNAGroupviewInfoDao;
    private final YNAInverterInfoDao yNAInverterInfoDao;
    private final YNAUserInfoDao yNAUserInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloned before initIdentityScope so the scope lands on this session's copy, not on the
        // shared map entry; a DAO class missing from the map would make get return null and this
        // line throw NullPointerException.
        yNACreaterInfoDaoConfig = daoConfigMap.get(YNACreaterInfoDao.class).clone();
        yNACreaterInfoDaoConfig.initIdentityScope(type);

        yNAEcuInfoDaoConfig = daoConfigMap.get(YNAEcuInfoDao.class).clone();
        yNAEcuInfoDaoConfig.initIdentityScope(type);

        yNAGroupviewInfoDaoConfig = daoConfigMap.get(YNAGroupviewInfoDao.class).clone();
        yNAGroupviewInfoDaoConfig.initIdentityScope(type);

        yNAInverterInfoDaoConfig = daoConfigMap.get(YNAInverterInfoDao.class).clone();
        yNAInverterInfoDaoConfig.initIdentityScope(type);

        yNAUserInfoDaoConfig = daoConfigMap.get(YNAUserInfoDao.class).clone();
        yNAUserInfoDaoConfig.initIdentityScope(type);

        // Built only after every config has its scope, since each DAO keeps the config it is
        // given.
        yNACreaterInfoDao = new YNACreaterInfoDao(yNACreaterInfoDaoConfig, this);
        yNAEcuInfoDao = new YNAEcuInfoDao(yNAEcuInfoDaoConfig, this);
        yNAGroupviewInfoDao = new YNAGroupviewInfoDao(yNAGroupviewInfoDaoConfig, this);
        yNAInverterInfoDao = new YNAInverterInfoDao(yNAInverterInfoDaoConfig, this);
        yNAUserInfoDao = new YNAUserInfoDao(yNAUserInfoDaoConfig, this);

        // Maps each entity class to its DAO so that the base session's generic calls taking an
        // entity or class can find the right DAO.
        registerDao(YNACreaterInfo.class, yNACreaterInfoDao);
        registerDao(YNAEcuInfo.class, yNAEcuInfoDao);
        registerDao(YNAGroupviewInfo.class, yNAGroupviewInfoDao);
        registerDao(YNAInverterInfo.class, yNAInverterInfoDao);
        registerDao(YNAUserInfo.class, yNAUserInfoDao);
    }

    public YNACreaterInfoDao getYNACreaterInfoDao() {
        return yNACreaterInfoDao;
    }

    public YNAEcuInfoDao getYNAEcuInfoDao() {
        return yNAEcuInfoDao;
    }

    public YNAGroupviewInfoDao getYNAGroupviewInfoDao() {
        return yNAGroupviewInfoDao;
    }

    public YNAInverterInfoDao getYNAInverterInfoDao() {
        return yNAInverterInfoDao;
    }

    public YNAUserInfoDao getYNAUserInfoDao() {
        return yNAUserInfoDao;
    }

}
