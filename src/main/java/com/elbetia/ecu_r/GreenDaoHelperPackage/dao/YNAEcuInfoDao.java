/*
 * Maps YNAEcuInfo objects to rows of YNAECU_INFO and answers the user-to-ECU relation query.
 * Binding uses statement slot ordinal + 1 and reading uses cursor column offset + ordinal. The
 * relation query is built once, on first use, with a placeholder condition on USER_INFO_ID. Each
 * call takes a per-thread copy, sets the user key as its only parameter and lists the matching
 * rows. Text columns read back as "" when NULL while the owner key stays null, so an ECU saved
 * without an owner reads back with a null userInfoId.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;
import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "YNAECU_INFO".
 */
public class YNAEcuInfoDao extends AbstractDao<YNAEcuInfo, Long> {

    public static final String TABLENAME = "YNAECU_INFO";

    /**
     * Properties of entity YNAEcuInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Ecudevid = new Property(1, String.class, "ecudevid", false, "ECUDEVID");
        public final static Property Timezone = new Property(2, String.class, "timezone", false, "TIMEZONE");
        /**
         * Ordinal 3, column USER_INFO_ID; the relation query filters on this property.
         */
        public final static Property UserInfoId = new Property(3, Long.class, "userInfoId", false, "USER_INFO_ID");
    }

    /**
     * Built lazily under the DAO lock and then reused for every call.
     */
    private Query<YNAEcuInfo> yNAUserInfo_YnaEcuInfoListQuery;

    public YNAEcuInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Empty when ifNotExists is false, so the CREATE fails if the table is already there.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The owner column has no REFERENCES clause, so the table accepts any value or NULL there.
        db.execSQL("CREATE TABLE " + constraint + "\"YNAECU_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"ECUDEVID\" TEXT," + // 1: ecudevid
                "\"TIMEZONE\" TEXT," + // 2: timezone
                "\"USER_INFO_ID\" INTEGER);"); // 3: userInfoId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"YNAECU_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, YNAEcuInfo entity) {
        // Clearing first matters because slots skipped for null fields would otherwise keep values
        // bound for the previous entity on this reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ecudevid = entity.getEcudevid();
        if (ecudevid != null) {
            stmt.bindString(2, ecudevid);
        }

        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(3, timezone);
        }

        // Slot 4 holds column 3; a null owner stays unbound and is stored as NULL.
        Long userInfoId = entity.getUserInfoId();
        if (userInfoId != null) {
            stmt.bindLong(4, userInfoId);
        }
    }

    /**
     * Same binding for the Android SQLiteStatement path; keep it in step with the version above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, YNAEcuInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String ecudevid = entity.getEcudevid();
        if (ecudevid != null) {
            stmt.bindString(2, ecudevid);
        }

        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(3, timezone);
        }

        Long userInfoId = entity.getUserInfoId();
        if (userInfoId != null) {
            stmt.bindLong(4, userInfoId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row; a NULL key reads as
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** NULL text columns come back as "", the entity's defaults. */
    @Override
    public YNAEcuInfo readEntity(Cursor cursor, int offset) {
        // With offset 0, a row (2, "E1", NULL, NULL) yields id 2, ecudevid "E1", timezone "" and
        // userInfoId null.
        YNAEcuInfo entity = new YNAEcuInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // ecudevid
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // timezone
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // userInfoId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, YNAEcuInfo entity, int offset) {
        // Overwrites every field of the existing object, so nothing from before the read survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEcudevid(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setTimezone(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        entity.setUserInfoId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(YNAEcuInfo entity, long rowId) {
        // rowId is the id SQLite assigned; storing it lets later updates or deletes of this object
        // find its row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(YNAEcuInfo entity) {
        if (entity != null) {
            // A null entity gives null rather than an exception.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(YNAEcuInfo entity) {
        // Only a null id means not inserted; 0 counts as a key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows a loaded row to be read into an existing object through the three-argument
        // readEntity.
        return true;
    }

    /** Internal query to resolve the "ynaEcuInfoList" to-many relationship of YNAUserInfo. */
    public List<YNAEcuInfo> _queryYNAUserInfo_YnaEcuInfoList(Long userInfoId) {
        // Synchronized so that two threads cannot both build and store the query at once.
        synchronized (this) {
            if (yNAUserInfo_YnaEcuInfoListQuery == null) {
                QueryBuilder<YNAEcuInfo> queryBuilder = queryBuilder();
                // The null is only a placeholder; the real value is set on each call through
                // parameter 0 below.
                queryBuilder.where(Properties.UserInfoId.eq(null));
                yNAUserInfo_YnaEcuInfoListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a copy tied to the calling thread, so setting the parameter
        // here does not disturb the same query in use on another thread.
        Query<YNAEcuInfo> query = yNAUserInfo_YnaEcuInfoListQuery.forCurrentThread();
        query.setParameter(0, userInfoId);
        // Runs the query on every call, building each row through readEntity; no ordering is
        // requested, so row order is not fixed.
        return query.list();
    }

}
