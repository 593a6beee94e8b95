/*
 * Maps YNAInverterInfo objects to the YNAINVERTER_INFO table through greenDAO's AbstractDao. It
 * also serves the inverter list of a YNAGroupviewInfo by querying rows whose GROUPVIEW_INFO_ID
 * matches that group's key. Property ordinals, column order in createTable and cursor offsets in
 * readEntity share one order, and the 1-based bind indexes in bindValues follow it shifted by one.
 * The relationship query is built once, kept in a field and copied per thread on each call. Unlike
 * the other two DAOs here, this one keeps no session and does not override attachEntity.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "YNAINVERTER_INFO".
 */
public class YNAInverterInfoDao extends AbstractDao<YNAInverterInfo, Long> {

    public static final String TABLENAME = "YNAINVERTER_INFO";

    /**
     * Properties of entity YNAInverterInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is mapped to the _id column and is nullable until insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Inverterdevid = new Property(1, String.class, "inverterdevid", false, "INVERTERDEVID");
        public final static Property Xposition = new Property(2, int.class, "xposition", false, "XPOSITION");
        public final static Property Yposition = new Property(3, int.class, "yposition", false, "YPOSITION");
        /**
         * Integer, not int, so vertical (and groupviewid below) may be null, whereas the int
         * xposition and yposition cannot.
         */
        public final static Property Vertical = new Property(4, Integer.class, "vertical", false, "VERTICAL");
        public final static Property Channel = new Property(5, String.class, "channel", false, "CHANNEL");
        public final static Property Userid = new Property(6, Long.class, "userid", false, "USERID");
        public final static Property Ecuid = new Property(7, Long.class, "ecuid", false, "ECUID");
        /**
         * GROUPVIEWID holds its own Integer value, separate from GROUPVIEW_INFO_ID; only
         * GROUPVIEW_INFO_ID is used by the relationship query.
         */
        public final static Property Groupviewid = new Property(8, Integer.class, "groupviewid", false, "GROUPVIEWID");
        public final static Property GroupviewInfoId = new Property(9, Long.class, "groupviewInfoId", false, "GROUPVIEW_INFO_ID");
    }

    /**
     * A cached query shared by all threads, created lazily under the DAO's lock in
     * _queryYNAGroupviewInfo_YnaInverterInfoList and null until first use.
     */
    private Query<YNAInverterInfo> yNAGroupviewInfo_YnaInverterInfoListQuery;

    public YNAInverterInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is instead of causing an error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"YNAINVERTER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"INVERTERDEVID\" TEXT," + // 1: inverterdevid
                "\"XPOSITION\" INTEGER NOT NULL ," + // 2: xposition
                "\"YPOSITION\" INTEGER NOT NULL ," + // 3: yposition
                "\"VERTICAL\" INTEGER," + // 4: vertical
                "\"CHANNEL\" TEXT," + // 5: channel
                "\"USERID\" INTEGER," + // 6: userid
                "\"ECUID\" INTEGER," + // 7: ecuid
                "\"GROUPVIEWID\" INTEGER," + // 8: groupviewid
                "\"GROUPVIEW_INFO_ID\" INTEGER);"); // 9: groupviewInfoId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that does not exist is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"YNAINVERTER_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Clearing first matters because statements are reused: each nullable field that is null is
     * skipped, so its parameter stays NULL rather than holding the last entity's value. Property n
     * binds at n + 1, e.g. groupviewInfoId (property 9) binds at 10.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, YNAInverterInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String inverterdevid = entity.getInverterdevid();
        if (inverterdevid != null) {
            stmt.bindString(2, inverterdevid);
        }
        // The positions are int fields backing NOT NULL columns, so they are always bound.
        stmt.bindLong(3, entity.getXposition());
        stmt.bindLong(4, entity.getYposition());

        // The Integer is widened to long for bindLong; a null value is left unbound.
        Integer vertical = entity.getVertical();
        if (vertical != null) {
            stmt.bindLong(5, vertical);
        }

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(6, channel);
        }

        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(7, userid);
        }

        Long ecuid = entity.getEcuid();
        if (ecuid != null) {
            stmt.bindLong(8, ecuid);
        }

        Integer groupviewid = entity.getGroupviewid();
        if (groupviewid != null) {
            stmt.bindLong(9, groupviewid);
        }

        Long groupviewInfoId = entity.getGroupviewInfoId();
        if (groupviewInfoId != null) {
            stmt.bindLong(10, groupviewInfoId);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for a raw SQLiteStatement; both must bind the same
     * indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, YNAInverterInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String inverterdevid = entity.getInverterdevid();
        if (inverterdevid != null) {
            stmt.bindString(2, inverterdevid);
        }
        stmt.bindLong(3, entity.getXposition());
        stmt.bindLong(4, entity.getYposition());

        Integer vertical = entity.getVertical();
        if (vertical != null) {
            stmt.bindLong(5, vertical);
        }

        String channel = entity.getChannel();
        if (channel != null) {
            stmt.bindString(6, channel);
        }

        Long userid = entity.getUserid();
        if (userid != null) {
            stmt.bindLong(7, userid);
        }

        Long ecuid = entity.getEcuid();
        if (ecuid != null) {
            stmt.bindLong(8, ecuid);
        }

        Integer groupviewid = entity.getGroupviewid();
        if (groupviewid != null) {
            stmt.bindLong(9, groupviewid);
        }

        Long groupviewInfoId = entity.getGroupviewInfoId();
        if (groupviewInfoId != null) {
            stmt.bindLong(10, groupviewInfoId);
        }
    }

    /**
     * Reads the key from the first column of this entity's block, which starts at offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** NULL text columns come back as "", the entity's defaults. */
    @Override
    public YNAInverterInfo readEntity(Cursor cursor, int offset) {
        // NULL numeric columns come back as null, except xposition and yposition, which use getInt
        // directly because their columns are NOT NULL; vertical and groupviewid are read with
        // getInt into Integer.
        YNAInverterInfo entity = new YNAInverterInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // inverterdevid
                cursor.getInt(offset + 2), // xposition
                cursor.getInt(offset + 3), // yposition
                cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // vertical
                cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // channel
                cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // userid
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7), // ecuid
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // groupviewid
                cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9) // groupviewInfoId
        );
        return entity;
    }

    /**
     * Refreshes an existing instance with the same mapping as the constructor form, so any change
     * must be made in both.
     */
    @Override
    public void readEntity(Cursor cursor, YNAInverterInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setInverterdevid(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setXposition(cursor.getInt(offset + 2));
        entity.setYposition(cursor.getInt(offset + 3));
        entity.setVertical(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setChannel(cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5));
        entity.setUserid(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setEcuid(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
        entity.setGroupviewid(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setGroupviewInfoId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
    }

    /**
     * _id is INTEGER PRIMARY KEY, an alias of SQLite's rowid, so the insert's row id becomes the
     * entity's id.
     */
    @Override
    protected final Long updateKeyAfterInsert(YNAInverterInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity as well as for an entity with no id yet.
     */
    @Override
    public Long getKey(YNAInverterInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Requires a non-null entity and returns true once an id is set.
     */
    @Override
    public boolean hasKey(YNAInverterInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Lets the base class set the key and fields on existing instances.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "ynaInverterInfoList" to-many relationship of YNAGroupviewInfo. */
    public List<YNAInverterInfo> _queryYNAGroupviewInfo_YnaInverterInfoList(Long groupviewInfoId) {
        // Synchronizing on the DAO makes concurrent first calls build the query only once. The
        // filter is built with a null placeholder value that each call then replaces.
        synchronized (this) {
            if (yNAGroupviewInfo_YnaInverterInfoListQuery == null) {
                QueryBuilder<YNAInverterInfo> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.GroupviewInfoId.eq(null));
                yNAGroupviewInfo_YnaInverterInfoListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the cached query, so setting the
        // parameter does not disturb another thread using the same query.
        Query<YNAInverterInfo> query = yNAGroupviewInfo_YnaInverterInfoListQuery.forCurrentThread();
        // Parameter 0 is the single GROUPVIEW_INFO_ID condition added when the query was built.
        query.setParameter(0, groupviewInfoId);
        // Returns the rows whose GROUPVIEW_INFO_ID equals the given key, loaded as entities.
        return query.list();
    }

}
