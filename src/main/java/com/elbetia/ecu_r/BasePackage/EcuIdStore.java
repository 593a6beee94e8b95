/*
 * Keeps the mapping between uids and ecu_ids in the SQLite table id, whose rows also carry a
 * visible flag that the queries filter on. Each public method that touches the table opens a
 * writable database from the helper into the shared database field, runs its SQL and, in most of
 * them, closes it before returning. Records go in and come out as maps keyed "uid", "ecu_id" and
 * "visible". queryRecords and getEcuIds return these maps sorted numerically by the comparators
 * here. queryRecords and updateVisibility first fill null ecu_ids with twelve zeros, so later
 * filters by ecu_id can match those rows.
 */
package com.elbetia.ecu_r.BasePackage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * uid 与 ecu_id 对应关系的数据库存取
 */
public class EcuIdStore {
    /**
     * Shared handle, reassigned at the start of every table method rather than held open between
     * calls.
     */
    private SQLiteDatabase database;
    private InfoDatabaseHelper helper;

    public EcuIdStore(Context context){
        helper = new InfoDatabaseHelper(context);
    }

    /**
     * 存储uid信息
     * @param records
     */

    public void saveRecords(List<Map<String, Object>> records){
        // Each map needs non-null uid, ecu_id and visible values, and visible must parse as an
        // integer; otherwise toString or Integer.valueOf throws partway through the loop, and rows
        // written before that point remain in the table.
        database = helper.getWritableDatabase();
        for (int i=0; i < records.size();i++) {
            //插入新的uid信息，排除重复存在的uid信息
            database.execSQL("replace into id (id, ecu_id,visible) values (?, ?, ?)",
                    new Object[]{records.get(i).get("uid").toString(),
                            records.get(i).get("ecu_id").toString(),
                            Integer.valueOf(records.get(i).get("visible").toString())});
        }
        database.close();
    }


    /*uid是否为数字*/
    public boolean isNumeric(String str){
        // Accepts an optional leading sign followed by digits; for example "123" and "-45" match,
        // while "12a" does not. The pattern is compiled again on each call.
        Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        return pattern.matcher(str).matches();
    }

    /**
     * 将要插入的uids是否是已经存在的信息之一
     * @param uids
     * @return true：可以插入 false：不可以插入
     */
    public boolean isUidInsertable(List<Map<String, Object>> uids){
        // Only the first map in uids is checked. The result is false if a row with that uid has
        // visible 1 and the same ecu_id, or if any row with that uid has visible 2. A row with
        // visible 1 under a different ecu_id, or one with visible 0, still allows the insert.
        database = helper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from id where id= ?",
                new String[]{uids.get(0).get("uid").toString()});
        if(cursor != null) {
            while (cursor.moveToNext()) {
                //1:已经存在的uid，0：已经删除的uid，2：无ecu_id的或者异常的uid
                if ((String.valueOf(cursor.getInt(2)).equals("1") && String.valueOf(cursor.getString(1)).equals(uids.get(0).get("ecu_id").toString()))
                        || (String.valueOf(cursor.getInt(2)).equals("2"))) {
                    database.close();
                    return false;
                }

            }
        }
        database.close();
        return true;
    }

    public void sortByUid(List<Map<String, Object>> uids){
        // Parses each uid as a long, so every map needs a numeric uid string; for example "9"
        // sorts before "10", the reverse of string order, and a non-numeric uid throws
        // NumberFormatException.
        Collections.sort(uids,new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                //按照Uid从小到大排列
                return Long.valueOf(lhs.get("uid").toString()).compareTo(Long.valueOf(rhs.get("uid").toString()));
            }
        });
    }

    public void sortByEcuId(List<Map<String, Object>> uids){
        // Same numeric ordering as sortByUid, applied to ecu_id, so every ecu_id must parse as a
        // long.
        Collections.sort(uids,new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
                //按照ecu_id从小到大排列
                return Long.valueOf(lhs.get("ecu_id").toString()).compareTo(Long.valueOf(rhs.get("ecu_id").toString()));
            }
        });
    }


    /**
     * 从InfoDatabaseHelper中获取uid信息，
     * @param mode display：称为界面显示
     *            delete：编辑模式（显示已删除的arr信息，用于恢复显示）
     *            display_noecuid：显示没有ecu_id的uids
     * @return uids列表信息
     */
    public List<Map<String, Object>> queryRecords(String ecu_id, String mode) {
        Cursor cursor = null;
        List<Map<String, Object>> uids = new ArrayList<>();//visible不为1的uids
        List<Map<String, Object>> onlined_uids = new ArrayList<>();//visible为1的uids
        database = helper.getWritableDatabase();
        // Runs before the mode query, so rows without an ecu_id are returned in display mode when
        // the requested ecu_id is twelve zeros.
        database.execSQL("update id set ecu_id = ? where ecu_id is null",
                new Object[]{"000000000000"});
        if(mode.equals("delete")) {
            cursor = database.rawQuery("select * from id where visible=0", null);
        }else if(mode.equals("display")){//通常情况
            cursor = database.rawQuery("select * from id where (visible = 1 and ecu_id = ?) or visible = 2", new String[]{ecu_id});
        }else if(mode.equals("display_noecuid")){//只显示visible为2的uids
            cursor = database.rawQuery("select * from id where visible =2 ",null);
        }else if(mode.equals("display_alluid")){
            cursor = database.rawQuery("select * from id", null);
        }else if(mode.substring(0,7).equals("history")){
            // A history mode is "history" followed by a 12-character ecu_id; substring(7,19) takes
            // exactly those characters.
            String history_ecuid = mode.substring(7,19);
            cursor = database.rawQuery("select * from id where ecu_id = ? ", new String[]{history_ecuid});
        }

        // Columns are read by position: 0 as uid and 2 as visible, with ecu_id at 1 elsewhere in
        // this class. Rows with visible 1 go to onlined_uids and all other values go to uids, and
        // ecu_id is not copied into the maps.
        if(cursor != null){
            while (cursor.moveToNext()){
                if(String.valueOf(cursor.getInt(2)).equals("1")) {
                    Map<String, Object> record = new HashMap<>();
                    record.put("uid", cursor.getString(0));
                    record.put("visible", String.valueOf(cursor.getInt(2)));
                    onlined_uids.add(record);
                }else{
                    Map<String, Object> record = new HashMap<>();
                    record.put("uid", cursor.getString(0));
                    record.put("visible", String.valueOf(cursor.getInt(2)));
                    uids.add(record);
                }
            }
            cursor.close();
        }
        // Both lists are sorted by numeric uid and the visible-1 list is placed first; for
        // example, visible rows 5 and 3 plus others 2 and 1 come back as 3, 5, 1, 2.
        sortByUid(uids);
        sortByUid(onlined_uids);
        onlined_uids.addAll(uids);
        database.close();
        return  onlined_uids;
    }

    /**
     *
     * @return 用户所有ecu_id信息
     */
    public List<Map<String, Object>> getEcuIds(){
        Cursor cursor;
        List<Map<String, Object>> ecuIds = new ArrayList<>();
        database = helper.getWritableDatabase();
        // Collects each distinct ecu_id once, skips rows whose ecu_id text is empty, and sorts the
        // rest numerically, so each remaining value must parse as a long.
        cursor = database.rawQuery("select distinct ecu_id from id",null);
        if(cursor != null){
            while (cursor.moveToNext()){
                if(!String.valueOf(cursor.getString(0)).equals("")) {
                    Map<String, Object> ecuId = new HashMap<>();
                    ecuId.put("ecu_id", String.valueOf(cursor.getString(0)));
                    ecuIds.add(ecuId);
                }
            }
            cursor.close();
        }
        sortByEcuId(ecuIds);
        database.close();
        return ecuIds;
    }
    /**
     * 更新arr信息
     * @param records
     */
    public void replaceRecords(List<Map<String, Object>> records){
        // Uses the same statement and the same input requirements as saveRecords.
        database = helper.getWritableDatabase();
        for (int i=0; i < records.size();i++) {
            //插入新的uid信息，排除重复存在的uid信息
            database.execSQL("replace into id (id, ecu_id,visible) values (?, ?, ?)",
                    new Object[]{records.get(i).get("uid").toString(),
                            records.get(i).get("ecu_id").toString(),
                            Integer.valueOf(records.get(i).get("visible").toString())});
        }
        database.close();
    }


    /**
     * 隐藏错误的uid，并以正确的uid代替
     * @param ecuid ecu_id
     * @param wrongid wrong uid
     * @param correctid correct uid
     */
    public void markUidHidden(String ecuid, String wrongid, String correctid){
        // Runs three statements in order: it deletes any row for correctid, sets visible 0 on the
        // wrongid row under ecuid, then inserts correctid under ecuid with visible 2. For example,
        // with wrong "12", correct "13" and ecu "A", row 12/A becomes hidden and 13/A appears with
        // visible 2, whatever ecu_id 13 had before.
        database = helper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from id where id= ?",
                new String[]{correctid});
        if(cursor != null) {//删掉原先的正确id
                database.execSQL("delete from id where id=?",
                        new Object[]{correctid});
        }
            database.execSQL("update id set visible = 0 where id = ? and ecu_id = ?",
                    new Object[]{wrongid,ecuid});
            //新建正确的id
            database.execSQL("replace into id (id, ecu_id,visible) values (?, ?, ?)",
                    new Object[]{correctid,ecuid,Integer.valueOf(2)});
        database.close();
    }

    /**
     * Moves every row of one ecu_id from old_val to new_val; for example (ecu, 1, 0) hides all of
     * its shown uids, and rows with other visible values are left unchanged.
     */
    public void updateVisibility(String ecu_id, int old_val, int new_val){
        database = helper.getWritableDatabase();
        database.execSQL("update id set ecu_id = ? where ecu_id is null",
                new Object[]{"000000000000"});
        database.execSQL("update id set visible = ? where visible = ? and ecu_id = ?",
                new Object[]{Integer.valueOf(new_val),Integer.valueOf(old_val),ecu_id});
        database.close();
    }

    /**
     * 删除id不是数字的uid信息
     */
    public void deleteNonNumericUids(){
        // Walks the whole table and deletes, one statement at a time, each row whose id does not
        // pass isNumeric.
        database = helper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from id", null);
        if(cursor != null){
            while (cursor.moveToNext()){
                if(!isNumeric(String.valueOf(cursor.getString(0)))) {
                    database.execSQL("delete from id where id=?",
                            new Object[]{String.valueOf(cursor.getString(0))});
                }
            }
            cursor.close();
        }
    }
}
