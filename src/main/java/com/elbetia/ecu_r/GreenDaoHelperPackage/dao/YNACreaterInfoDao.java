/*
 * Maps YNACreaterInfo objects to rows of YNACREATER_INFO. Each field has a Property whose ordinal
 * is its column index; bindValues writes fields to statement slot ordinal + 1, and both readEntity
 * methods read column offset + ordinal. A missing key on insert is left unbound so SQLite assigns
 * one, which updateKeyAfterInsert copies into the entity. Null text is stored as NULL but read
 * back as "", so a field saved as null comes back as an empty string.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNACreaterInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "YNACREATER_INFO".
 */
public class YNACreaterInfoDao extends AbstractDao<YNACreaterInfo, Long> {

    public static final String TABLENAME = "YNACREATER_INFO";

    /**
     * Properties of entity YNACreaterInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The fifth argument is the column name; the key maps to "_id" and the other fields to
         * upper-case names that must match createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Creatername = new Property(1, String.class, "creatername", false, "CREATERNAME");
        public final static Property Country = new Property(2, String.class, "country", false, "COUNTRY");
        public final static Property Firstname = new Property(3, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Timezone = new Property(4, String.class, "timezone", false, "TIMEZONE");
    }


    public YNACreaterInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Empty when ifNotExists is false, giving plain CREATE TABLE, which fails if the table
        // already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT makes SQLite hand out ids larger than any used before, so ids of deleted
        // rows are not reused.
        db.execSQL("CREATE TABLE " + constraint + "\"YNACREATER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"CREATERNAME\" TEXT," + // 1: creatername
                "\"COUNTRY\" TEXT," + // 2: country
                "\"FIRSTNAME\" TEXT," + // 3: firstname
                "\"TIMEZONE\" TEXT);"); // 4: timezone
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"YNACREATER_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, YNACreaterInfo entity) {
        // Clearing first matters because the statement is reused: a slot skipped below for a null
        // field would otherwise keep the previous entity's value.
        stmt.clearBindings();

        // Slot 1 is column 0 (_id); slot numbers are 1-based, one above the Property ordinal.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String creatername = entity.getCreatername();
        if (creatername != null) {
            stmt.bindString(2, creatername);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }

        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(4, firstname);
        }

        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(5, timezone);
        }
    }

    /**
     * Same binding for the Android SQLiteStatement path; it must stay in step with the
     * DatabaseStatement version above.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, YNACreaterInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String creatername = entity.getCreatername();
        if (creatername != null) {
            stmt.bindString(2, creatername);
        }

        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(3, country);
        }

        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(4, firstname);
        }

        String timezone = entity.getTimezone();
        if (timezone != null) {
            stmt.bindString(5, timezone);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the index of this entity's first column in the cursor row, so the key sits at
        // offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** NULL text columns come back as "", the entity's defaults. */
    @Override
    public YNACreaterInfo readEntity(Cursor cursor, int offset) {
        // With offset 0, a row (5, NULL, NULL, NULL, NULL) yields id 5 and four empty strings.
        YNACreaterInfo entity = new YNACreaterInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // creatername
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // country
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // firstname
                cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4) // timezone
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, YNACreaterInfo entity, int offset) {
        // Overwrites every field of the existing object, id included, so no value from before the
        // read survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setCreatername(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setCountry(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        entity.setFirstname(cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3));
        entity.setTimezone(cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4));
    }

    @Override
    protected final Long updateKeyAfterInsert(YNACreaterInfo entity, long rowId) {
        // rowId is the id SQLite assigned; writing it back lets a later update or delete of the
        // same object target the new row, e.g. id 1 after the first insert into an empty table.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(YNACreaterInfo entity) {
        // A null entity gives null rather than an exception.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(YNACreaterInfo entity) {
        // An id of 0 still counts as a key; only null means the row has not been inserted.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // true allows loaded rows to be read into an existing object through the three-argument
        // readEntity.
        return true;
    }

}
