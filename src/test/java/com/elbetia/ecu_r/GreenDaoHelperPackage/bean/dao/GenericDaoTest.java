/*
 * Checks cascading deletes in the greenDAO account tables, going from user to ECU to group view to
 * inverter. The helpers insert a user, an ECU tied to a user, and a group view with a given number
 * of inverters, each returning the new key. invertersOf counts a group's inverters with a raw
 * WHERE on GROUPVIEW_INFO_ID. The test builds two users' trees, deletes at three levels, and
 * checks both what is gone and what stays.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;
import com.elbetia.ecu_r.manager.AppStack;

import org.greenrobot.greendao.AbstractDao;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The account database the user, ECU and group-view screens rest on, through the real greenDAO DAOs. */
@RunWith(RobolectricTestRunner.class)
public class GenericDaoTest {

    private final DaoManager daos = DaoManager.getInstance();

    /** DaoManager and AppStack keep one session per process, so the tables outlive a test: start and leave them empty. */
    @Before
    @After
    public void clearTables() {
        // Goes through every DAO in the session rather than a fixed list, so each table of the
        // session is emptied.
        for (AbstractDao<?, ?> dao : AppStack.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getAllDaos()) {
            dao.deleteAll();
        }
    }

    private long addUser(String name) {
        YNAUserInfo user = new YNAUserInfo();
        user.setUsername(name);
        return daos.getUserInfoDao().save(user);
    }

    private long addEcu(long userId, String ecudevid) {
        YNAEcuInfo ecu = new YNAEcuInfo();
        ecu.setEcudevid(ecudevid);
        ecu.setUserInfoId(userId);
        return daos.getEcuInfoDao().save(ecu);
    }

    /**
     * Returns the group's key; the given number of inverters are saved in one saveAll, all
     * pointing at that key.
     */
    private long addGroup(long ecuId, String name, int inverters) {
        YNAGroupviewInfo group = new YNAGroupviewInfo();
        group.setName(name);
        group.setEcuInfoId(ecuId);
        long groupId = daos.getGroupviewInfoDao().save(group);
        List<YNAInverterInfo> list = new ArrayList<>();
        for (int i = 0; i < inverters; i++) {
            YNAInverterInfo inv = new YNAInverterInfo();
            // Each id is a prefix plus the loop index, so index 3 gives "802000000003".
            inv.setInverterdevid("80200000000" + i);
            inv.setGroupviewInfoId(groupId);
            list.add(inv);
        }
        daos.getInverterInfoDao().saveAll(list);
        return groupId;
    }

    private int invertersOf(long groupId) {
        // The group key is passed as a bound string argument; the count is the size of the
        // returned list.
        return daos.getInverterInfoDao().queryWhere("WHERE GROUPVIEW_INFO_ID = ?", String.valueOf(groupId)).size();
    }

    @Test
    public void deletesCascadeDownToTheInverters() {
        long user = addUser("anna");
        long ecu1 = addEcu(user, "216000000001");
        long ecu2 = addEcu(user, "216000000002");
        long g1 = addGroup(ecu1, "roof", 2);
        long g2 = addGroup(ecu1, "shed", 1);
        long g3 = addGroup(ecu2, "barn", 3);
        // A second user's tree, with one group holding one inverter, that none of the deletes
        // below may touch.
        long other = addGroup(addEcu(addUser("bob"), "216000000003"), "bob's", 1);

        // a group's inverters can be cleared and the group kept (saving a layout)
        daos.getInverterInfoDao().deleteGroupviewInverters(g2);
        // Only the inverters go; the group row stays findable.
        assertEquals(0, invertersOf(g2));
        assertNotNull(daos.getGroupviewInfoDao().findByKey(g2));

        // The group cascade removes the group and its inverters but leaves its ECU.
        daos.getGroupviewInfoDao().deleteByKeyCascadeGroupview(g1);
        assertNull(daos.getGroupviewInfoDao().findByKey(g1));
        assertEquals(0, invertersOf(g1));
        assertNotNull(daos.getEcuInfoDao().findByKey(ecu1));

        // The user cascade reaches ecu2 and its group g3 through the ECU, along with g3's three
        // inverters.
        daos.getUserInfoDao().deleteByKeyCascadeUser(user);
        assertNull(daos.getUserInfoDao().findByKey(user));
        assertNull(daos.getEcuInfoDao().findByKey(ecu2));
        assertNull(daos.getGroupviewInfoDao().findByKey(g3));
        assertEquals(0, invertersOf(g3));
        // another user's rows stay
        assertEquals(1, invertersOf(other));
        // Two users were inserted and one deleted, so one remains.
        assertEquals(1, daos.getUserInfoDao().findAll().size());
    }
}
