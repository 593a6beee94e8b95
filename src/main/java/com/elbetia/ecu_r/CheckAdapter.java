/*
 * Binds a list of item maps to rows that each show a "uid" and a "short_address" value with a
 * check box, and records which row positions are checked in a position-to-Boolean map. The
 * constructor seeds that map with false for every position. The check box listener updates the map
 * and reports the all-checked state back to the InverterChannel. getSelectedUids, getAllUids and
 * isAllSelected read the map and the items by position, so the map must hold an entry for every
 * index below getCount().
 */
package com.elbetia.ecu_r;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CheckAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private InverterChannel activity;
    private List<Map<String, Object>> items;
    /**
     * Keyed by row position, not by uid, and replaced with a fresh map by each constructor call.
     */
    private static HashMap<Integer, Boolean> selectedMap;
    
    public CheckAdapter(InverterChannel activity,
            List<Map<String, Object>> items, int resource,
            String[] from, int[] to) {

        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = items;
        CheckAdapter.selectedMap = new HashMap<Integer, Boolean>();
        
        this.initSelection();
    }

    /**
     * Fills positions 0 to size-1 with false, so every row starts unchecked and later unboxing
     * lookups find an entry.
     */
    private void initSelection() {
        for (int i = 0; i < this.items.size(); i++) {
            getSelectionMap().put(i, false);
        }
    }

    /**
     * Compares the number of checked rows with the row count: with 3 rows and 3 checked it returns
     * true, and an empty list also returns true because 0 equals 0.
     */
    public Boolean isAllSelected() {
        if (this.getSelectedUids().size() == this.getCount()) {
            return true;
        } else {
            return false;
        }
    }
    
    public HashMap<Integer, Boolean> getSelectionMap() {
        return selectedMap;
    }
    
    /**
     * Returns one new map per item holding only its "uid" as a String, whatever the selection.
     */
    public List<Map<String, Object>> getAllUids() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < this.getCount(); i++) {
             Map<String, Object> entry = new HashMap<String, Object>();
             entry.put("uid", this.items.get(i).get("uid").toString());
             list.add(entry);
        }
        return list;
    }

    /**
     * Same shape as getAllUids, but only for positions whose map value is true.
     */
    public List<Map<String, Object>> getSelectedUids() {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < this.getCount(); i++) {
            if (this.getSelectionMap().get(i)) {
                
                Map<String, Object> entry = new HashMap<String, Object>();
                entry.put("uid", this.items.get(i).get("uid").toString());
                list.add(entry);
            }
        }
        return list;
    }
    
    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Reuses a recycled row through the holder kept in its tag, then rebinds the texts, the check
     * state and the listener for this position.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        CheckViewHolder holder;
        View checkView = convertView;
        if (convertView == null) {
            holder = new CheckViewHolder();
            
            inflater = LayoutInflater.from(activity);
            checkView = inflater.inflate(R.layout.item_th_mainunit, null);

            holder.uidText = (TextView) checkView
                    .findViewById(R.id.channel_text);
            holder.shortAddressText = (TextView) checkView
                    .findViewById(R.id.short_text);
            holder.checkBox = (CheckBox) checkView
                    .findViewById(R.id.checkBox1);
            checkView.setTag(holder);
        } else {
            holder = (CheckViewHolder) convertView.getTag();
        }
        holder.uidText.setText(this.items.get(position).get("uid").toString());
        holder.shortAddressText.setText(this.items.get(position).get("short_address").toString());
        // The position tag is set before setChecked because setChecked can fire the listener left
        // on a recycled box. That listener reads the tag, so it writes this row's own stored value
        // to this row's position instead of overwriting the row the view showed before.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(getSelectionMap().get(position));
        // A new listener on every bind; it holds no position of its own and relies on the tag.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener());

        return checkView;
    }

    private class CheckViewHolder {
        TextView uidText;
        TextView shortAddressText;
        CheckBox checkBox;
    }

    private class CheckChangeListener implements
            android.widget.CompoundButton.OnCheckedChangeListener {
        
        /**
         * Stores the new state under the position held in the box's tag, then recomputes whether
         * all rows are checked and passes that to the activity.
         */
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getSelectionMap().put((Integer) buttonView.getTag(), isChecked);
            activity.setSelectAll(isAllSelected());
        }
    }
}
