/*
 * Feeds a ListView of selectable inverter rows, each with an editable row number, a uid label and
 * a checkbox, and records which list positions are checked in a map keyed by position. Checking a
 * box runs groupByRow, which merges the checked rows with the rows of already placed inverters,
 * and then computeMaxSize, which measures the resulting layout. A check that would push the rows
 * or the columns past 50 is undone. Results reach the owner through the supplied Handler as
 * message codes: 0 and 1 set or clear select-all, 2 and 3 report a column or a row overflow. Row
 * edits are written back into the shared row maps by a text watcher held in each view holder.
 */
package com.elbetia.ecu_r.EmaAccount.GroupView;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.AssetJsonUtils;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.InputValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择逆变器对话框中ListView控件的适配器
 */

public class InverterSelectAdapter extends BaseAdapter {

    /**
     * Each map needs "row" and "uid" entries, which are read through toString. The constructor
     * keeps the caller's list itself, so edits to "row" are visible to the caller.
     */
    private List<Map<String, Object>> rows = new ArrayList<>();

    /**
     * Inverters that are already placed; each one's Xposition plus 1 gives the row it occupies in
     * groupByRow.
     */
    private List<YNAInverterInfo> inverters = new ArrayList<>();

    private LayoutInflater inflater;

    private Context context;


    /**
     * -1 means no row has focus. Touching a row's EditText sets this field, so getView can give
     * focus and the cursor back to that row after views are recycled.
     */
    private int focusedPosition = -1;

    /**
     * Being static, this map is shared by every instance, and each constructor call replaces it
     * with a new map.
     */
    private static HashMap<Integer, Boolean> checkedStates; //记录对应项是否被选中

    /**
     * Receives the message codes 0 to 3 from CheckChangeListener.
     */
    private Handler handler;

    public InverterSelectAdapter(Context context, List<Map<String, Object>> rows,List<YNAInverterInfo> inverters, Handler handler) {

        inflater = LayoutInflater.from(context);

        this.context = context;

        this.rows = rows;

        this.inverters = inverters;

        this.handler = handler;

        checkedStates = new HashMap<>();
        //初始化选中状态
        initCheckedStates();
    }

    /**
     * Puts one false entry for every position. getView and getCheckedRows unbox these entries
     * directly.
     */
    private void initCheckedStates(){

        for (int i = 0; i < rows.size(); i++) {

            getCheckedStates().put(i, false);

        }

    }

    /**
     * Compares counts only. An empty list gives 0 == 0 and so returns true.
     */
    public Boolean isAllChecked(){

        List<Map<String, String>> rowList = getCheckedRows();

        List<Map<String, String>> allRowList = getAllRows();

        if (rowList.size() == allRowList.size()) {

            return true;

        }

        return false;

    }

    public HashMap<Integer, Boolean> getCheckedStates() {

        return checkedStates;

    }

    /**

     * 获得所有数据

     */

    public List<Map<String, String>> getAllRows() {

        // Builds new maps holding the current "row" and "uid" text, so later edits to the rows do
        // not change a list already returned.
        List<Map<String, String>> rowList = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {

            Map<String, String> row = new HashMap<>();

            row.put("row", rows.get(i).get("row").toString());

            row.put("uid", rows.get(i).get("uid").toString());

            rowList.add(row);

        }

        return rowList;

    }

    /**

     * 获取选中的数据

     */

    public List<Map<String, String>> getCheckedRows() {

        // Same as getAllRows, but keeps only the positions whose checked state is true, in list
        // order.
        List<Map<String, String>> rowList = new ArrayList<>();

        for (int i = 0; i < getCount(); i++) {

            if (getCheckedStates().get(i)) {

                Map<String, String> row = new HashMap<>();

                row.put("row", rows.get(i).get("row").toString());

                row.put("uid", rows.get(i).get("uid").toString());

                rowList.add(row);

            }

        }

        return rowList;

    }

    @Override
    public int getCount() {

        return rows.size();

    }

    @Override
    public Object getItem(int position) {

        return rows.get(position);

    }

    @Override
    public long getItemId(int position) {

        // The id is simply the position.
        return position;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        SelectViewHolder holder;

        // On a new view the EditText listeners are attached once. A recycled view reuses its
        // holder and only points the watcher at the new position.
        if (convertView == null) {

            holder = new SelectViewHolder();

            inflater = LayoutInflater.from(context);

            convertView = inflater.inflate(R.layout.item_inverter_select_list, null);

            holder.rowEdit = convertView.findViewById(R.id.row_edit);

            holder.uidText = convertView.findViewById(R.id.uid_text);

            holder.checkBox = convertView.findViewById(R.id.select_checkbox);

            //为edittext设置一个点击事件

            holder.rowEdit.setOnTouchListener(new View.OnTouchListener() {

                @Override

                public boolean onTouch(View v, MotionEvent event) {

                    // The tag is the position set on every bind further down, so this records the
                    // row that was last touched. Returning false lets the EditText still handle
                    // the touch.
                    focusedPosition = (Integer) v.getTag();

                    return false;

                }

            });

            //为edittext设置一个文本改变的事件

            holder.watcher = new RowTextWatcher();

            holder.rowEdit.addTextChangedListener(holder.watcher);

            // Binding the watcher before setText matters: setText fires afterTextChanged, and the
            // watcher must already point at this position so the value is written back to its own
            // row.
            holder.bindPosition(position);

            convertView.setTag(holder);

        } else {

            holder = (SelectViewHolder) convertView.getTag();

            //自定义内部类holder中的方法，用于position的赋值

            holder.bindPosition(position);

        }

        // This fires the watcher, which stores the same text back under this position's "row" if
        // it is all digits.
        holder.rowEdit.setText(rows.get(position).get("row").toString());

        holder.uidText.setText(rows.get(position).get("uid").toString());

        holder.rowEdit.setTag(position);

        holder.checkBox.setTag(position);

        // Because the new listener is attached before setChecked, a recycled box whose state
        // differs from this position's fires onCheckedChanged. That stores the same state again
        // under this position's tag and sends a message to the handler.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener());

        holder.checkBox.setChecked(getCheckedStates().get(position));

        //如果当前position刚好是获得焦点的位置

        if (focusedPosition == position) {

            // Focus goes back to the last touched row, and the cursor is put after the last
            // character.
            holder.rowEdit.requestFocus();

            //获得当前焦点下EditText中数据的长度

            int size = holder.rowEdit.getText().length();

            //将光标移动到EditText中数据的最后一位

            holder.rowEdit.setSelection(size);

        } else {

            // Every other row gives up focus, so a recycled EditText does not keep focus meant for
            // another position.
            holder.rowEdit.clearFocus();

        }

        return convertView;

    }


    /**

     * 对所有选中的和未选中的进行分组

     */

    public Map<Integer, List<Map<String, String>>> groupByRow(boolean blnCheck) {

        //存放合并后的数据

        List<Map<String, String>> inverterGroup = new ArrayList<>();

        // groupByRow takes either all rows (select-all preview) or only the checked ones, and adds
        // the placed inverters as uid/row maps after passing them through the AssetJsonUtils
        // helpers on "uid". Any placed uid that also appears in the chosen rows is dropped, so the
        // row number from the list wins. The merged entries are then grouped by integer row number
        // into a map from row to entries.
        List<Integer> rowList = new ArrayList<>();

        Map<Integer, List<Map<String,String>>> rowGroup = new HashMap<>();

        List<Map<String, String>> checkedRows;

        //获取所有数据或所有选中的数据

        if (blnCheck) {

            // true is used by the dialog's select-all to preview a layout with every row included.
            checkedRows = getAllRows();

        } else {

            checkedRows = getCheckedRows();

        }

        //获得组件按照顺序索引集合

        List<Map<String, String>> mapList = new ArrayList<>();

        //将所有组件的uid和行号封装成集合

        for(YNAInverterInfo item:inverters){

            Map<String, String> data = new HashMap<>();

            // Xposition is zero-based while list rows start at 1, so row 0 is stored as "1".
            data.put("uid",item.getInverterdevid());

            //xposition从0开始
            data.put("row",String.valueOf(item.getXposition()+1));

            mapList.add(data);

        }

        //根据uid进行分组

        List<Map<String, String>> result = AssetJsonUtils.groupByKey(mapList, "uid");

        //分组完成后按照uid进行排序

        AssetJsonUtils.sortByNumericKey(result, "uid");

        //从result中remove掉已在checkedRows中的数据

        for (int i = 0; i < result.size(); i++) {

            // The inner loop scans every chosen row for the same uid and stops at the first match.
            boolean blnRemove = false;

            for (Map<String, String> checked : checkedRows) {

                if (result.get(i).get("uid").equals(checked.get("uid"))) {

                    blnRemove = true;

                    break;

                }

            }

            if (blnRemove) {

                result.remove(i);

                // Stepping back after a removal keeps the next element, which has shifted down
                // into index i, from being skipped. Example: removing at 2 moves the element at 3
                // to 2, and i-- then i++ checks index 2 again.
                i--;

            } else {

                continue;

            }

        }

        //将没有选中的打完行号的组件和选中的封装在一个集合中

        inverterGroup.addAll(result);

        // Chosen rows come after the placed inverters, so a row's entries list the placed ones
        // first.
        inverterGroup.addAll(checkedRows);

        //循环对集合进行分行
        for (Map<String,String> map : inverterGroup) {

            // Row texts are whole numbers, since the watcher stores only those.
            int row = Integer.parseInt(map.get("row"));

            // Collects each distinct row number once, in the order it is first seen.
            if (!rowList.contains(row)) {

                rowList.add(row);

            }

        }

        //遍历排好序的集合将某一行的组件放在一个对象中并循环将所有的list放置在一个map对象中

        for (Integer row : rowList) {

            List<Map<String, String>> rows = new ArrayList<>();

            for (Map<String, String> map : inverterGroup) {

                // row is an Integer compared with an int, so it is unboxed and compared by value.
                if (row == Integer.parseInt(map.get("row"))) {

                    rows.add(map);

                }

            }

            // rowGroup is a HashMap, so iterating its keys does not follow the order of rowList.
            rowGroup.put(row, rows);

        }

        return rowGroup;
    }

    /**
     * 根据行列的集合计算最大的行数和最大和的列数
     */
    public Map<String,Object> computeMaxSize(Map<Integer, List<Map<String, String>>> rowGroup) {
        // maxRow is the largest row key. maxCol is the largest per-row sum of
        // InputValidator.getCompatibleCode over the row's uids. Example: row 3 with codes 2 and 4
        // sums to 6, and row 7 with code 1 sums to 1, giving maxRow 7 and maxCol 6. An empty map
        // gives 0 and 0.
        int maxRow = 0;
        int maxCol = 0;

        for (Integer row : rowGroup.keySet()) {
            //获取最大的行数
            maxRow = Math.max(maxRow, row);

            //需要计算同一行的最大的列数
            int rowHasSelectNum = 0;
            //一个行数对应一个集合
            for (Map<String, String> inverter : rowGroup.get(row)) {
                //进行累加
                rowHasSelectNum = rowHasSelectNum + InputValidator.getCompatibleCode(inverter.get("uid"));
            }

            maxCol = Math.max(maxCol, rowHasSelectNum);
        }

        Map<String, Object> maxSizeMap = new HashMap<>();
        // The values are stored as boxed Integers, so callers read them back through toString and
        // parseInt.
        maxSizeMap.put("maxRowNumber", maxRow);
        maxSizeMap.put("maxColNumber", maxCol);
        return maxSizeMap;
    }

    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            //判断当前的信息有没有超过布局
            if (isChecked) {
                // The new state is stored first, so that groupByRow(false) counts the row just
                // checked.
                getCheckedStates().put((Integer) buttonView.getTag(), isChecked); //改变状态
                Map<Integer, List<Map<String, String>>> rowGroup = groupByRow(false);
                Map<String, Object> maxSizeMap = computeMaxSize(rowGroup);
                int maxCol = Integer.parseInt(maxSizeMap.get("maxColNumber").toString());
                int maxRow = Integer.parseInt(maxSizeMap.get("maxRowNumber").toString());
                //定义一个信息的编码
                Message message = new Message();
                //判断有没有超过限定的行数和列数
                if (maxRow > 50 || maxCol > 50) {
                    // Unchecking here calls this listener again with isChecked false, which stores
                    // false and sends 0 or 1 before the overflow code below is sent.
                    buttonView.setChecked(false);
                    getCheckedStates().put((Integer) buttonView.getTag(), false);
                    //如果列超过
                    if (maxCol > 50) {
                        // A column overflow takes precedence: when both limits are passed, code 2
                        // is sent.
                        message.what = 2;
                    } else {
                        message.what = 3;
                    }
                } else {
                    //如果满足了所有的条件就全选按钮选上
                    if (isAllChecked()) {
                        message.what = 0;
                    } else {
                        //全选按钮取消
                        message.what = 1;
                    }
                }
                // The handler handles the message later, after this callback returns.
                handler.sendMessage(message);
            } else {
                // Unchecking can never pass a limit, so only the select-all state is reported.
                getCheckedStates().put((Integer) buttonView.getTag(), isChecked);
                if (isAllChecked()) {
                    handler.sendEmptyMessage(0);
                } else {
                    //全选按钮取消
                    handler.sendEmptyMessage(1);
                }
            }

        }

    }


    /**
     * Made once per inflated row view and kept in its tag, so the watcher and the views stay with
     * that row view while the view is recycled.
     */
    private class SelectViewHolder {

        EditText rowEdit;

        TextView uidText;

        CheckBox checkBox;

        RowTextWatcher watcher;

        /**
         * Points the row view's single watcher at the position now shown, so text edits are
         * written to the right map.
         */
        public void bindPosition(int position) {

            watcher.setPosition(position);

        }

    }


    class RowTextWatcher implements TextWatcher {

        /**
         * Holds the list position set through setPosition, which afterTextChanged uses to index
         * into rows.
         */
        private int row;

        public void setPosition(int rowPosition) {

            row = rowPosition;

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Each edit that is a row number overwrites the "row" value in the shared row map, so the
            // value stored is a String even if it started as another type. An empty or other text
            // keeps the last row number.
            if (s.toString().matches("[0-9]{1,9}")) rows.get(row).put("row", s.toString());

        }

    }

}
