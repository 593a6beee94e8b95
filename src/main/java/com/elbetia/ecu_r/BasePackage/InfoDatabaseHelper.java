/*
 * Opens info.db at schema version 1; on first open it creates a table named id, keyed by a
 * 12-character id, with an ecu_id column and an integer visible column.
 */
package com.elbetia.ecu_r.BasePackage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class InfoDatabaseHelper extends SQLiteOpenHelper {
    private static final String CREATE_TABLE = "create table id ("
            +"id varchar(12) primary key,"
            +"ecu_id varchar(12) ,"
            +"visible integer)";
    InfoDatabaseHelper(Context context) {
        super(context, "info.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
