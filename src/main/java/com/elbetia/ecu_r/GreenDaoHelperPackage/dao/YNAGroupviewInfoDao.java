/*
 * Maps YNAGroupviewInfo objects to rows of the YNAGROUPVIEW_INFO table through greenDAO's
 * AbstractDao, which calls the hooks here when it inserts, updates, loads and refreshes entities.
 * Each Property's ordinal is also the column's position in createTable and the cursor offset in
 * readEntity. Plus one, it is the bind index in bindValues, so all four must change together.
 * Entities attached by this DAO are handed the shared DaoSession so they can reach other DAOs.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "YNAGROUPVIEW_INFO".
 */
public class YNAGroupviewInfoDao extends AbstractDao<YNAGroupviewInfo, Long> {

    public static final String TABLENAME = "YNAGROUPVIEW_INFO";

    /**
     * Properties of entity YNAGroupviewInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key column is a Long rather than a long so a new entity can have no key yet, letting
         * SQLite assign one on insert.
         */
        public final static Property Groupviewid = new Property(0, Long.class, "groupviewid", true, "GROUPVIEWID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Ecudevid = new Property(2, String.class, "ecudevid", false, "ECUDEVID");
        public final static Property Rownum = new Property(3, int.class, "rownum", false, "ROWNUM");
        public final static Property Linenum = new Property(4, int.class, "linenum", false, "LINENUM");
        public final static Property Angle = new Property(5, int.class, "angle", false, "ANGLE");
        public final static Property Type = new Property(6, int.class, "type", false, "TYPE");
        public final static Property EcuInfoId = new Property(7, Long.class, "ecuInfoId", false, "ECU_INFO_ID");
    }

    /**
     * The session passed to every attached entity, set once in the constructor.
     */
    private DaoSession daoSession;


    public YNAGroupviewInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // on an existing table; with false, creating a table that already exists makes execSQL
        // fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"YNAGROUPVIEW_INFO\" (" + //
                "\"GROUPVIEWID\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: groupviewid
                "\"NAME\" TEXT," + // 1: name
                "\"ECUDEVID\" TEXT," + // 2: ecudevid
                "\"ROWNUM\" INTEGER NOT NULL ," + // 3: rownum
                "\"LINENUM\" INTEGER NOT NULL ," + // 4: linenum
                "\"ANGLE\" INTEGER NOT NULL ," + // 5: angle
                "\"TYPE\" INTEGER NOT NULL ," + // 6: type
                "\"ECU_INFO_ID\" INTEGER);"); // 7: ecuInfoId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Same switch as createTable: IF EXISTS makes dropping a missing table a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"YNAGROUPVIEW_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Bindings are cleared first because the base class reuses prepared statements; a nullable
     * field skipped below then stays NULL instead of keeping the previous entity's value. Bind
     * indexes are 1-based, so property n goes to index n + 1, e.g. ecuInfoId (property 7) binds at
     * 8.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, YNAGroupviewInfo entity) {
        stmt.clearBindings();

        Long groupviewid = entity.getGroupviewid();
        if (groupviewid != null) {
            stmt.bindLong(1, groupviewid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String ecudevid = entity.getEcudevid();
        if (ecudevid != null) {
            stmt.bindString(3, ecudevid);
        }
        // The four int fields cannot be null and feed NOT NULL columns, so they are bound without
        // a check.
        stmt.bindLong(4, entity.getRownum());
        stmt.bindLong(5, entity.getLinenum());
        stmt.bindLong(6, entity.getAngle());
        stmt.bindLong(7, entity.getType());

        Long ecuInfoId = entity.getEcuInfoId();
        if (ecuInfoId != null) {
            stmt.bindLong(8, ecuInfoId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, for a raw SQLiteStatement; both must bind
     * identical indexes.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, YNAGroupviewInfo entity) {
        stmt.clearBindings();

        Long groupviewid = entity.getGroupviewid();
        if (groupviewid != null) {
            stmt.bindLong(1, groupviewid);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String ecudevid = entity.getEcudevid();
        if (ecudevid != null) {
            stmt.bindString(3, ecudevid);
        }
        stmt.bindLong(4, entity.getRownum());
        stmt.bindLong(5, entity.getLinenum());
        stmt.bindLong(6, entity.getAngle());
        stmt.bindLong(7, entity.getType());

        Long ecuInfoId = entity.getEcuInfoId();
        if (ecuInfoId != null) {
            stmt.bindLong(8, ecuInfoId);
        }
    }

    /**
     * After the base class has registered the entity, the entity receives the session.
     */
    @Override
    protected final void attachEntity(YNAGroupviewInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * The key is the first of this entity's columns; offset is where those columns start in the
     * cursor, 0 for a plain query on this table.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** NULL text columns come back as "", the entity's defaults. */
    @Override
    public YNAGroupviewInfo readEntity(Cursor cursor, int offset) {
        // Builds a new entity from one cursor row. The nullable Long columns stay null, while the
        // int columns are read with getInt and no null check because the schema forbids NULL
        // there.
        YNAGroupviewInfo entity = new YNAGroupviewInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // groupviewid
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // name
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // ecudevid
                cursor.getInt(offset + 3), // rownum
                cursor.getInt(offset + 4), // linenum
                cursor.getInt(offset + 5), // angle
                cursor.getInt(offset + 6), // type
                cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // ecuInfoId
        );
        return entity;
    }

    /**
     * Overwrites an existing instance with the same mapping as the constructor form, so the two
     * readEntity methods must stay in step.
     */
    @Override
    public void readEntity(Cursor cursor, YNAGroupviewInfo entity, int offset) {
        entity.setGroupviewid(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setEcudevid(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        entity.setRownum(cursor.getInt(offset + 3));
        entity.setLinenum(cursor.getInt(offset + 4));
        entity.setAngle(cursor.getInt(offset + 5));
        entity.setType(cursor.getInt(offset + 6));
        entity.setEcuInfoId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
    }

    /**
     * GROUPVIEWID is INTEGER PRIMARY KEY and so equals SQLite's rowid; the row id of the insert is
     * the new key, written into the entity and returned.
     */
    @Override
    protected final Long updateKeyAfterInsert(YNAGroupviewInfo entity, long rowId) {
        entity.setGroupviewid(rowId);
        return rowId;
    }

    /**
     * Returns null both for a null entity and for one that has not been inserted yet.
     */
    @Override
    public Long getKey(YNAGroupviewInfo entity) {
        if (entity != null) {
            return entity.getGroupviewid();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this expects a non-null entity; false means the entity has no key yet.
     */
    @Override
    public boolean hasKey(YNAGroupviewInfo entity) {
        return entity.getGroupviewid() != null;
    }

    /**
     * Tells the base class that the key and fields may be set on an existing instance of this
     * entity.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
