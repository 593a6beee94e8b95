/*
 * Maps YNAUserInfo objects to the 16-column YNAUSER_INFO table through greenDAO's AbstractDao and
 * gives attached entities the shared DaoSession. When saving, every column except country is read
 * through the entity's getters; country is read from the entity's field by reflection. When
 * loading, the stored country text is passed back through setCountry. The Field handle is looked
 * up once, when the class is initialized, and reused for every bind. Property ordinals, table
 * column order and cursor offsets share one order across createTable, bindValues and both
 * readEntity methods, and the bind indexes are the ordinals plus one.
 */
package com.elbetia.ecu_r.GreenDaoHelperPackage.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import java.lang.reflect.Field;

/**
 * DAO for table "YNAUSER_INFO".
 */
public class YNAUserInfoDao extends AbstractDao<YNAUserInfo, Long> {

    public static final String TABLENAME = "YNAUSER_INFO";

    /**
     * Properties of entity YNAUserInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The nullable key in the _id column, null until the first insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Username = new Property(1, String.class, "username", false, "USERNAME");
        public final static Property Password = new Property(2, String.class, "password", false, "PASSWORD");
        public final static Property Email = new Property(3, String.class, "email", false, "EMAIL");
        public final static Property Truename = new Property(4, String.class, "truename", false, "TRUENAME");
        public final static Property Country = new Property(5, String.class, "country", false, "COUNTRY");
        public final static Property States = new Property(6, String.class, "states", false, "STATES");
        public final static Property Statecode = new Property(7, String.class, "statecode", false, "STATECODE");
        public final static Property City = new Property(8, String.class, "city", false, "CITY");
        public final static Property Tel = new Property(9, String.class, "tel", false, "TEL");
        public final static Property Address = new Property(10, String.class, "address", false, "ADDRESS");
        /**
         * flag is the only primitive field and the only column declared NOT NULL.
         */
        public final static Property Flag = new Property(11, int.class, "flag", false, "FLAG");
        public final static Property Createdate = new Property(12, String.class, "createdate", false, "CREATEDATE");
        public final static Property Creater = new Property(13, String.class, "creater", false, "CREATER");
        public final static Property Result = new Property(14, String.class, "result", false, "RESULT");
        /**
         * CREATER_ID holds a Long; the code here reads and writes it as a plain column value.
         */
        public final static Property CreaterId = new Property(15, Long.class, "createrId", false, "CREATER_ID");
    }

    /**
     * YNAUserInfo.getCountry() returns only the part before "/", so the whole value is bound from
     * the field itself.
     */
    private static final Field COUNTRY_FIELD;

    static {
        try {
            // getDeclaredField finds a field named country declared on YNAUserInfo itself, not an
            // inherited one. If that field is renamed or moved, the IllegalStateException escapes
            // the static block and the class fails to initialize with ExceptionInInitializerError.
            COUNTRY_FIELD = YNAUserInfo.class.getDeclaredField("country");
            // setAccessible lets Field.get read the field whatever its access modifier.
            COUNTRY_FIELD.setAccessible(true);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns the field's raw value without going through the getter; a null entity makes
     * Field.get throw NullPointerException, and an IllegalAccessException is rethrown unchecked.
     * Both bindValues overloads call this once per bind.
     */
    private static String countryOf(YNAUserInfo entity) {
        try {
            return (String) COUNTRY_FIELD.get(entity);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Handed to each entity in attachEntity and set once in the constructor.
     */
    private DaoSession daoSession;


    public YNAUserInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left alone; otherwise CREATE fails on it.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"YNAUSER_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USERNAME\" TEXT," + // 1: username
                "\"PASSWORD\" TEXT," + // 2: password
                "\"EMAIL\" TEXT," + // 3: email
                "\"TRUENAME\" TEXT," + // 4: truename
                "\"COUNTRY\" TEXT," + // 5: country
                "\"STATES\" TEXT," + // 6: states
                "\"STATECODE\" TEXT," + // 7: statecode
                "\"CITY\" TEXT," + // 8: city
                "\"TEL\" TEXT," + // 9: tel
                "\"ADDRESS\" TEXT," + // 10: address
                "\"FLAG\" INTEGER NOT NULL ," + // 11: flag
                "\"CREATEDATE\" TEXT," + // 12: createdate
                "\"CREATER\" TEXT," + // 13: creater
                "\"RESULT\" TEXT," + // 14: result
                "\"CREATER_ID\" INTEGER);"); // 15: createrId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"YNAUSER_INFO\"";
        db.execSQL(sql);
    }

    /**
     * Old bindings are cleared because statements are reused, so each null field stays NULL.
     * Property n binds at n + 1: username (1) at 2, flag (11) at 12, createrId (15) at 16.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, YNAUserInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String truename = entity.getTruename();
        if (truename != null) {
            stmt.bindString(5, truename);
        }

        // Taking country from the field rather than from getCountry puts the field's value into
        // the column unchanged, not whatever the getter returns.
        String country = countryOf(entity);
        if (country != null) {
            stmt.bindString(6, country);
        }

        String states = entity.getStates();
        if (states != null) {
            stmt.bindString(7, states);
        }

        String statecode = entity.getStatecode();
        if (statecode != null) {
            stmt.bindString(8, statecode);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(10, tel);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(11, address);
        }
        // flag is an int backing a NOT NULL column, so it is bound without a null check.
        stmt.bindLong(12, entity.getFlag());

        String createdate = entity.getCreatedate();
        if (createdate != null) {
            stmt.bindString(13, createdate);
        }

        String creater = entity.getCreater();
        if (creater != null) {
            stmt.bindString(14, creater);
        }

        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(15, result);
        }

        Long createrId = entity.getCreaterId();
        if (createrId != null) {
            stmt.bindLong(16, createrId);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, including the reflective country read; the
     * two must stay identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, YNAUserInfo entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }

        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(4, email);
        }

        String truename = entity.getTruename();
        if (truename != null) {
            stmt.bindString(5, truename);
        }

        // Must match the other overload's country handling so both statement types write the same
        // value.
        String country = countryOf(entity);
        if (country != null) {
            stmt.bindString(6, country);
        }

        String states = entity.getStates();
        if (states != null) {
            stmt.bindString(7, states);
        }

        String statecode = entity.getStatecode();
        if (statecode != null) {
            stmt.bindString(8, statecode);
        }

        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(9, city);
        }

        String tel = entity.getTel();
        if (tel != null) {
            stmt.bindString(10, tel);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(11, address);
        }
        stmt.bindLong(12, entity.getFlag());

        String createdate = entity.getCreatedate();
        if (createdate != null) {
            stmt.bindString(13, createdate);
        }

        String creater = entity.getCreater();
        if (creater != null) {
            stmt.bindString(14, creater);
        }

        String result = entity.getResult();
        if (result != null) {
            stmt.bindString(15, result);
        }

        Long createrId = entity.getCreaterId();
        if (createrId != null) {
            stmt.bindLong(16, createrId);
        }
    }

    /**
     * Runs after the base class has attached the entity, then gives the entity the session.
     */
    @Override
    protected final void attachEntity(YNAUserInfo entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /**
     * The key is the first column of this entity's block, which starts at offset.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** NULL text columns come back as "", the entity's defaults. */
    @Override
    public YNAUserInfo readEntity(Cursor cursor, int offset) {
        // All thirteen text columns map NULL to "", id and createrId map NULL to null, and flag is
        // read with getInt because its column is NOT NULL.
        YNAUserInfo entity = new YNAUserInfo( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1), // username
                cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2), // password
                cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3), // email
                cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4), // truename
                cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5), // country
                cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6), // states
                cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7), // statecode
                cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8), // city
                cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9), // tel
                cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10), // address
                cursor.getInt(offset + 11), // flag
                cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12), // createdate
                cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13), // creater
                cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14), // result
                cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // createrId
        );
        return entity;
    }

    /**
     * Refreshes an existing entity with the same mapping as the constructor form; change the two
     * together.
     */
    @Override
    public void readEntity(Cursor cursor, YNAUserInfo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? "" : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? "" : cursor.getString(offset + 2));
        entity.setEmail(cursor.isNull(offset + 3) ? "" : cursor.getString(offset + 3));
        entity.setTruename(cursor.isNull(offset + 4) ? "" : cursor.getString(offset + 4));
        // The complete stored text is passed to setCountry, the counterpart of the reflective read
        // in bindValues.
        entity.setCountry(cursor.isNull(offset + 5) ? "" : cursor.getString(offset + 5));
        entity.setStates(cursor.isNull(offset + 6) ? "" : cursor.getString(offset + 6));
        entity.setStatecode(cursor.isNull(offset + 7) ? "" : cursor.getString(offset + 7));
        entity.setCity(cursor.isNull(offset + 8) ? "" : cursor.getString(offset + 8));
        entity.setTel(cursor.isNull(offset + 9) ? "" : cursor.getString(offset + 9));
        entity.setAddress(cursor.isNull(offset + 10) ? "" : cursor.getString(offset + 10));
        entity.setFlag(cursor.getInt(offset + 11));
        entity.setCreatedate(cursor.isNull(offset + 12) ? "" : cursor.getString(offset + 12));
        entity.setCreater(cursor.isNull(offset + 13) ? "" : cursor.getString(offset + 13));
        entity.setResult(cursor.isNull(offset + 14) ? "" : cursor.getString(offset + 14));
        entity.setCreaterId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
    }

    /**
     * _id is INTEGER PRIMARY KEY, so SQLite's row id for the insert is the new id, written back
     * into the entity.
     */
    @Override
    protected final Long updateKeyAfterInsert(YNAUserInfo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity or for an entity that has no id yet.
     */
    @Override
    public Long getKey(YNAUserInfo entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Needs a non-null entity and returns true once an id is set.
     */
    @Override
    public boolean hasKey(YNAUserInfo entity) {
        return entity.getId() != null;
    }

    /**
     * Lets the base class set the key and fields on existing instances.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
