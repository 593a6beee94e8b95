/*
 * Backs a list of rows, one per map in data, each showing its uid in a non-focusable text field,
 * colored by status, next to a checkbox. Checked state lives in a map keyed by list position, not
 * inside the rows, so it survives when views are recycled. Each checkbox change updates that map
 * and then pushes allChecked back to the RSDShutDown activity's select-all control. getCheckedUids
 * and getAllUids build strings from the same map and data.
 */
package com.elbetia.ecu_r;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.elbetia.ecu_r.BasePackage.StorageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShutdownListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * Static, so all instances share one map. Each constructor replaces it with a fresh all-false
     * map, which resets the state of any adapter created earlier.
     */
    private static HashMap<Integer, Boolean> checkedStates;
    private RSDShutDown activity;

    public ShutdownListAdapter(RSDShutDown activity,
                               List<Map<String, Object>> data, int resource, String[] from,
                               int[] to) {
        inflater = LayoutInflater.from(activity);
        this.activity= activity;
        this.data = data;
        this.checkedStates = new HashMap<Integer, Boolean>();
        initCheckStates();
        StorageHelper helper = new StorageHelper();

        try {
            helper.readFile(activity, "ecuid.conf");
        } catch (IOException e) {}
    }

    /**
     * Adds exactly one false entry per row in data at construction time. Rows added to data later
     * have no entry, and unboxing that missing entry in getView or getCheckedUids throws.
     */
    private void initCheckStates() {
        for (int i = 0; i < data.size(); i++) {
            getCheckStates().put(i, false);
        }
    }

    /**
     * Compares the total character length of the checked uids with that of all uids, not the row
     * counts. It is true when every row is checked, and also for an empty list, where both strings
     * are "".
     */
    public Boolean allChecked(){
        if (getCheckedUids().length() == getAllUids().length()) {
            return true;
        } else {
            return false;
        }
    }

    public HashMap<Integer, Boolean> getCheckStates() {
        return checkedStates;
    }

    /**
     * Joins the uids with no separator; for example, "A1" and "B2" give "A1B2".
     */
    public String getAllUids() {
        String uids = "";
        for (int i = 0; i < getCount(); i++) {
            uids += data.get(i).get("uid").toString();
        }
        return uids;
    }

    public String getCheckedUids() {
        String uids = "";
        for (int i = 0; i < getCount(); i++) {
            if(getCheckStates().get(i)) {
                uids += data.get(i).get("uid").toString();
            }
        }
        return uids;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            this.inflater = LayoutInflater.from(this.activity);
            view = inflater.inflate(R.layout.listview_shutdown, null);
            holder.uidText = (EditText) view.findViewById(R.id.code);
            holder.uidText.setFocusable(false);
            holder.checkBox = (CheckBox) view.findViewById(androidx.appcompat.R.id.checkbox);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String displayText = data.get(position).get("uid").toString();
        holder.uidText.setText(displayText);
        // Status "01" is orange, "00" is black and "02" is grey. Any other status sets no color,
        // so a recycled row keeps the color of the row it last showed.
        if (data.get(position).get("status").toString().equals("01")){
            holder.uidText.setTextColor(Color.parseColor("#EB7203"));
        } else if (data.get(position).get("status").toString().equals("00")){
            holder.uidText.setTextColor(Color.parseColor("#000000"));
        } else if (data.get(position).get("status").toString().equals("02")){
            holder.uidText.setTextColor(Color.parseColor("#AEAEAE"));
        }
        // The tag is updated before setChecked. If a listener from an earlier binding fires here,
        // it reads this tag and writes this position's own state back, so no other row's entry is
        // changed.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(getCheckStates().get(position));
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener());

        return view;
    }

    /**
     * 自定义CheckBox监听器
     */
    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        /**
         * Stores the new state under the row's position, read from the tag, then recomputes
         * allChecked so the select-all control matches the individual boxes.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            ShutdownListAdapter.this.getCheckStates().put((Integer) buttonView.getTag(), isChecked);
            activity.setSelectAllChecked(allChecked());
        }
    }

    /**
     * UID输入框和复选框引用
     */
    private class ViewHolder {
        EditText uidText;
        CheckBox checkBox;
    }

}
