/*
 * Wraps a greenDAO AbstractDao with save, delete and query helpers, and adds cascade deletes that
 * walk the user, ECU, group view and inverter tables through DaoManager's shared wrappers. Query
 * methods first call detachAll so results are read from the database rather than from cached
 * entities. Each cascade method removes children found by a column query, then deletes the given
 * key from whichever table this wrapper holds.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;

import java.util.List;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.query.QueryBuilder;

public class GenericDao<T, K> {

    private AbstractDao<T, K> dao;


    public GenericDao(AbstractDao dao) {
        this.dao = dao;
    }

    /**
     * 插入一个实体
     */
    public long save(T entity) {
        // insertOrReplace returns the row id, and an entity whose key already exists replaces that
        // row.
        return dao.insertOrReplace(entity);
    }


    /**
     * 插入实体集合
     */
    public void saveAll(List<T> list) {
        dao.insertOrReplaceInTx(list);
    }

    /**
     * 删除实体集合
     */
    public void deleteAll(List<T> list) {
        dao.deleteInTx(list);
    }

    /**
     * 通过key删除一个实体
     */
    public void deleteByKeyCascadeEcu(K key) {
        GroupviewInfoDao groupviewInfoDao = DaoManager.getInstance().getGroupviewInfoDao();
        // Finds group views whose ECU_INFO_ID equals the key as text, e.g. key 7 binds "7", and
        // cascades into each before deleting the ECU row itself.
        List<YNAGroupviewInfo> data=groupviewInfoDao.queryWhere("WHERE ECU_INFO_ID = ?",String.valueOf(key));
        for (int i=0;i<data.size();i++){
            DaoManager.getInstance().getGroupviewInfoDao().deleteByKeyCascadeGroupview(data.get(i).getGroupviewid());
        }
        dao.deleteByKey(key);
    }

    public void deleteByKeyCascadeGroupview(K key) {
        InverterInfoDao inverterInfoDao=DaoManager.getInstance().getInverterInfoDao();
        // Inverters linked to the group view are removed in one transaction before the group view
        // row.
        List<YNAInverterInfo> data=inverterInfoDao.queryWhere("WHERE GROUPVIEW_INFO_ID = ?", String.valueOf(key));
        inverterInfoDao.deleteAll(data);
        dao.deleteByKey(key);
    }

    public void deleteGroupviewInverters(K key) {
        InverterInfoDao inverterInfoDao=DaoManager.getInstance().getInverterInfoDao();
        List<YNAInverterInfo> data=inverterInfoDao.queryWhere("WHERE GROUPVIEW_INFO_ID = ?", String.valueOf(key));
        inverterInfoDao.deleteAll(data);
    }
    public void deleteByKeyCascadeUser(K key) {
        EcuInfoDao ecuInfoDao=DaoManager.getInstance().getEcuInfoDao();
        // Children go first at every level, so a user delete removes inverters, then group views,
        // then ECUs, then the user row.
        List<YNAEcuInfo> data=ecuInfoDao.queryWhere("WHERE USER_INFO_ID = ?", String.valueOf(key));
        for (int i=0;i<data.size();i++){
            DaoManager.getInstance().getEcuInfoDao().deleteByKeyCascadeEcu(data.get(i).getId());
        }
        dao.deleteByKey(key);
    }

    /**
     * 通过key查找实体
     */
    public T findByKey(K key) {
        // Clearing the identity scope makes load build a fresh object from the row instead of
        // returning a cached instance.
        dao.detachAll();
        return dao.load(key);

    }

    public List<T> queryWhere(String where, String... values) {
        dao.detachAll();
        return dao.queryRaw(where, values);
    }


    /**
     * 查询所有的实体
     */
    public List<T> findAll() {
        dao.detachAll();
        return dao.loadAll();
    }


    /**
     * 修改一个实体
     */
    public void updateEntity(T entity) {
        dao.update(entity);
    }

    public QueryBuilder<T> newQueryBuilder() {
        dao.detachAll();
        return dao.queryBuilder();
    }
}
