/*
 * List adapter for a ModbusThirdActivity screen that shows each device map as a row with its
 * model, serial number and a checkbox. Checkbox state is kept in a map keyed by position, filled
 * with false for every item at construction. Each toggle updates that map and tells the activity
 * whether every row is now checked. Rows whose visible value is "1" are drawn in orange and all
 * others in black. Callers get the selection back as copied maps with a fixed set of keys: all
 * items, checked items or unchecked items.
 */
package com.elbetia.ecu_r;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceListAdapter2 extends BaseAdapter{
    /**
     * The constructor's list is not copied, and the checked map gets its entries only at
     * construction, so the list's size is expected to stay fixed after that.
     */
    private List<Map<String, String>> items = new ArrayList<Map<String, String>>();
    private LayoutInflater inflater;
    /**
     * Static, so building another adapter replaces the map that every instance reads.
     */
    private static HashMap<Integer, Boolean> checkedStates;
    private ModbusThirdActivity activity;

    /**
     * Stores the inflater, activity and list, then starts every position unchecked.
     */
    public DeviceListAdapter2(ModbusThirdActivity activity, List<Map<String, String>> items,
                              int resource, String[] from, int[] to) {

        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = items;
        checkedStates = new HashMap<Integer, Boolean>();
        initChecked();
    }

    private void initChecked() {
        if (items != null) {
            for (int i = 0; i < items.size(); ++i) {
                getCheckedStates().put(i, false);
            }
        }
    }

    /**
     * Compares the number of checked rows with the number of items, e.g. 3 of 3 gives true. An
     * empty list also gives true, since 0 equals 0.
     */
    public Boolean isAllChecked() {
        if (getCheckedItems().size() == getCount()) {
            return true;
        }

        return false;
    }

    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Copies the fourteen listed keys of each item into a new map, so callers can change the
     * result without touching the adapter's items. Other keys are dropped, and absent keys come
     * back with null values.
     */
    public List<Map<String, String>> getAllItems() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < getCount(); ++i) {
            Map<String, String> temp = new HashMap<String, String>();
            temp.put("projectID", items.get(i).get("projectID"));
            temp.put("gatewayID", items.get(i).get("gatewayID"));
            temp.put("password", items.get(i).get("password"));
            temp.put("deviceType", items.get(i).get("deviceType"));
            temp.put("deviceSN", items.get(i).get("deviceSN"));
            temp.put("deviceModel", items.get(i).get("deviceModel"));
            temp.put("deviceModbusAddr", items.get(i).get("deviceModbusAddr"));
            temp.put("deviceBaudRate", items.get(i).get("deviceBaudRate"));
            temp.put("company", items.get(i).get("company"));
            temp.put("model", items.get(i).get("model"));
            temp.put("type", items.get(i).get("type"));
            temp.put("modelCode", items.get(i).get("modelCode"));
            temp.put("deviceNumber", items.get(i).get("deviceNumber"));
            temp.put("visible", items.get(i).get("visible"));
            list.add(temp);
        }

        return list;
    }

    /**
     * Makes the same copy as getAllItems for each position whose flag is false, in list order.
     */
    public List<Map<String, String>> getUncheckedItems() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < getCount(); ++i) {
            if (getCheckedStates().get(i) == false) {
                Map<String, String> temp = new HashMap<String, String>();
                temp.put("projectID", items.get(i).get("projectID"));
                temp.put("gatewayID", items.get(i).get("gatewayID"));
                temp.put("password", items.get(i).get("password"));
                temp.put("deviceType", items.get(i).get("deviceType"));
                temp.put("deviceSN", items.get(i).get("deviceSN"));
                temp.put("deviceModel", items.get(i).get("deviceModel"));
                temp.put("deviceModbusAddr", items.get(i).get("deviceModbusAddr"));
                temp.put("deviceBaudRate", items.get(i).get("deviceBaudRate"));
                temp.put("company", items.get(i).get("company"));
                temp.put("model", items.get(i).get("model"));
                temp.put("type", items.get(i).get("type"));
                temp.put("modelCode", items.get(i).get("modelCode"));
                temp.put("deviceNumber", items.get(i).get("deviceNumber"));
                temp.put("visible", items.get(i).get("visible"));
                list.add(temp);
            }
        }

        return list;
    }

    /**
     * Makes the same copy for checked positions; isAllChecked builds this list only to count it.
     */
    public List<Map<String, String>> getCheckedItems() {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        for (int i = 0; i < getCount(); ++i) {
            if (getCheckedStates().get(i) == true) {
                Map<String, String> temp = new HashMap<String, String>();
                temp.put("projectID", items.get(i).get("projectID"));
                temp.put("gatewayID", items.get(i).get("gatewayID"));
                temp.put("password", items.get(i).get("password"));
                temp.put("deviceType", items.get(i).get("deviceType"));
                temp.put("deviceSN", items.get(i).get("deviceSN"));
                temp.put("deviceModel", items.get(i).get("deviceModel"));
                temp.put("deviceModbusAddr", items.get(i).get("deviceModbusAddr"));
                temp.put("deviceBaudRate", items.get(i).get("deviceBaudRate"));
                temp.put("company", items.get(i).get("company"));
                temp.put("model", items.get(i).get("model"));
                temp.put("type", items.get(i).get("type"));
                temp.put("modelCode", items.get(i).get("modelCode"));
                temp.put("deviceNumber", items.get(i).get("deviceNumber"));
                temp.put("visible", items.get(i).get("visible"));
                list.add(temp);
            }
        }

        return list;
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
        // The position is used as the id, so an id names a row slot rather than a particular
        // device.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when there is none to recycle; its three views are cached in a
        // holder stored as the row's tag, and recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ViewHolder();
            inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.item_modbus_third_device, null);
            holder.modelText = (TextView) convertView.findViewById(com.elbetia.ecu_r.R.id.model_text);
            holder.serialText = (TextView) convertView.findViewById(com.elbetia.ecu_r.R.id.serial_text);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Every item needs model, deviceSN and visible values; if one is missing, this binding
        // throws a NullPointerException.
        holder.modelText.setText(items.get(position).get("model").toString());
        holder.serialText.setText(items.get(position).get("deviceSN").toString());

        if (items.get(position).get("visible").equals("1")) {
            holder.modelText.setTextColor(Color.parseColor("#EB7203"));
            holder.serialText.setTextColor(Color.parseColor("#EB7203"));
        } else {
            holder.modelText.setTextColor(Color.parseColor("#000000"));
            holder.serialText.setTextColor(Color.parseColor("#000000"));
        }
        // A recycled row's checkbox is reused for other positions, so the current position is
        // stored on it; the listener reads that tag to know which entry to update.
        holder.checkBox.setTag(position);
        // This runs before the new listener is set, so on a recycled row it can fire the old one.
        // That listener reads the tag just set to this position and writes back the stored value
        // unchanged.
        holder.checkBox.setChecked(getCheckedStates().get(position));
        holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener());
        return convertView;
    }

    private class ViewHolder {
        TextView modelText;
        TextView serialText;
        CheckBox checkBox;
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // After each toggle it recomputes isAllChecked and passes the result to the activity's
            // select-all control.
            getCheckedStates().put((Integer) buttonView.getTag(), isChecked);
            activity.setSelectAllChecked(isAllChecked());
        }
    }
}
