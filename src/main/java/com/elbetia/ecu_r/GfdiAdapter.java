/*
 * Backs a checkbox list of rows keyed by uid, showing each row's GFDI result from its gfdi_flag
 * value. Ticks go into a static position-keyed map, which every instance shares and each
 * constructor resets, and after each tick the Gfdi_State screen is told whether all rows are
 * ticked. The exported lists copy each chosen uid with gfdi_flag set to "1", whatever the row's
 * own flag holds.
 */
package com.elbetia.ecu_r;

import android.annotation.SuppressLint;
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

public class GfdiAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> items;
    private Gfdi_State gfdiState;
    /**
     * Filled for each index by initChecked; a missing index unboxes null and throws
     * NullPointerException.
     */
    private static HashMap<Integer, Boolean> checkedStates;

    public GfdiAdapter(Gfdi_State activity, List<Map<String, Object>> items, int resource,
                       String[] from, int[] to) {
        inflater = LayoutInflater.from(activity);
        this.gfdiState = activity;
        this.items = items;
        checkedStates = new HashMap<>();

        initChecked();
    }

    /**
     * items must be non-null here or construction throws.
     */
    private void initChecked() {
        for (int i = 0; i < items.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    /**
     * True when the count of ticked rows equals the row count, which includes an empty list.
     */
    public Boolean isAllChecked(){
        if(getCheckedItems().size() == getCount()){
            return true;
        }else {
            return false;
        }
    }

    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Emits a fresh map per row with the uid as text and a fixed "1" flag.
     */
    public List<Map<String, Object>> getAllItems() {
        List<Map<String, Object>> itemStrings = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < getCount(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", items.get(i).get("uid").toString());
            map.put("gfdi_flag", "1");
            itemStrings.add(map);
        }
        return itemStrings;
    }

    public List<Map<String, Object>> getCheckedItems() {
        List<Map<String, Object>> itemStrings = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < getCount(); i++) {
            if (getCheckedStates().get(i) == true) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("uid", items.get(i).get("uid").toString());
                map.put("gfdi_flag", "1");
                itemStrings.add(map);
            }
        }
        return itemStrings;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        TextView uidView;
        TextView statusView;
        CheckBox checkBox;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Inflates gfdi_row once per new view and caches its three views in the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            inflater = LayoutInflater.from(gfdiState);
            convertView = inflater.inflate(R.layout.gfdi_row, null);

            holder.uidView = convertView.findViewById(R.id.uidText);
            holder.statusView = convertView.findViewById(R.id.statusText);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.uidView.setText(items.get(position).get("uid").toString());

        if (items != null) {
            // Flag "0" shows the failure text, "1" the success text and anything else the
            // gfdi_null text; the flag is read with toString, so a missing key throws.
            if (items.get(position).get("gfdi_flag").toString().equals("0")) {
                holder.statusView.setText(R.string.gfdi_failure);
            } else if(items.get(position).get("gfdi_flag").toString().equals("1")) {
                holder.statusView.setText(R.string.gfdi_success);
            } else{
                holder.statusView.setText(R.string.gfdi_null);
            }
        }

        // Position goes on the tag before setChecked so the recycled checkbox's old listener,
        // which fires on the change, writes the stored value back to this row's index.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(getCheckedStates().get(position));
        holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener());

        return convertView;
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Records the tick under the tagged position, then passes isAllChecked to
            // setSelectAll.
            getCheckedStates().put((Integer) buttonView.getTag(), isChecked);
            gfdiState.setSelectAll(isAllChecked());
        }
    }


}
