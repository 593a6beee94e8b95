/*
 * Backs a checkbox list of device rows, each a map with uid, address, factory, type, rate and
 * visible values. Row views show type and uid, tinted by the visible flag, and each checkbox
 * writes its state into a position-keyed map. That map is static, so every instance shares it and
 * each new adapter resets it; it must hold an entry for each index before getView or the item
 * queries run. After each tick the owning IDThird activity is told whether every row is now
 * checked, and callers pull string copies of all, checked or unchecked rows.
 */
package com.elbetia.ecu_r;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.StorageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class DeviceListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
    private IDThird activity;
    /**
     * Position-to-checked map; entries come only from initChecked, so reading an index it never
     * saw unboxes null and throws NullPointerException.
     */
    private static HashMap<Integer, Boolean> checkedStates;

    public DeviceListAdapter(IDThird activity, List<Map<String, Object>> items, int resource,
                             String[] from, int[] to) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = items;
        // Replaces the shared static map, dropping the ticks of any earlier adapter.
        checkedStates = new HashMap<Integer, Boolean>();

        initChecked();

        StorageHelper sh = new StorageHelper();
        // A failure to read ecuid.conf is swallowed so the adapter is still built.
        try {
            sh.readFile(activity, "ecuid.conf");
        } catch (IOException e) {
        }
    }

    /**
     * Marks every current index unchecked; a null list leaves the map empty.
     */
    private void initChecked() {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                getCheckedStates().put(i, false);
            }
        }
    }

    /**
     * Counts ticked rows by building the full checked list, so it is true for an empty list (0
     * equals 0) and false for three rows with two ticked.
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
     * Makes new maps holding the toString of the six row values; a row missing any of those keys
     * throws NullPointerException.
     */
    public List<Map<String, Object>> getAllItems() {
        List<Map<String, Object>> itemStrings = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < getCount(); i++) {
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("uid", items.get(i).get("uid").toString());
            map.put("address", items.get(i).get("address").toString());
            map.put("factory", items.get(i).get("factory").toString());
            map.put("type", items.get(i).get("type").toString());
            map.put("rate", items.get(i).get("rate").toString());
            map.put("visible", items.get(i).get("visible").toString());
            itemStrings.add(map);
        }
        return itemStrings;
    }

    public List<Map<String, Object>> getUncheckedItems() {
        List<Map<String, Object>> itemStrings = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < getCount(); i++) {
            if (getCheckedStates().get(i) == false) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("uid", items.get(i).get("uid").toString());
                map.put("address", items.get(i).get("address").toString());
                map.put("factory", items.get(i).get("factory").toString());
                map.put("type", items.get(i).get("type").toString());
                map.put("rate", items.get(i).get("rate").toString());
                map.put("visible", items.get(i).get("visible").toString());
                itemStrings.add(map);
            }
        }
        return itemStrings;
    }

    /**
     * Mirror of getUncheckedItems for ticked rows; together the two split every row exactly once.
     */
    public List<Map<String, Object>> getCheckedItems() {
        List<Map<String, Object>> itemStrings = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < getCount(); i++) {
            if (getCheckedStates().get(i) == true) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("uid", items.get(i).get("uid").toString());
                map.put("address", items.get(i).get("address").toString());
                map.put("factory", items.get(i).get("factory").toString());
                map.put("type", items.get(i).get("type").toString());
                map.put("rate", items.get(i).get("rate").toString());
                map.put("visible", items.get(i).get("visible").toString());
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
        TextView typeView;
        TextView uidView;
        CheckBox checkBox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new row is inflated once and its views cached in a ViewHolder tag; recycled rows reuse
        // that holder.
        if (convertView == null) {
            holder = new ViewHolder();

            inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.list_row, null);

            holder.typeView = convertView.findViewById(R.id.typeText);
            holder.uidView = convertView.findViewById(R.id.uidText);
            holder.checkBox = convertView.findViewById(androidx.appcompat.R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.typeView.setText(items.get(position).get("type").toString());
        holder.uidView.setText(items.get(position).get("uid").toString());
        // A visible value of "1" draws both texts in #EB7203; any other value draws them black.
        if (items.get(position).get("visible").toString().equals("1")) {
            holder.typeView.setTextColor(Color.parseColor("#EB7203"));
            holder.uidView.setTextColor(Color.parseColor("#EB7203"));
        } else {
            holder.typeView.setTextColor(Color.parseColor("#000000"));
            holder.uidView.setTextColor(Color.parseColor("#000000"));
        }

        // The tag is set before setChecked because a recycled checkbox still carries its old
        // listener, which reads the tag; that listener then writes the stored value back to this
        // row's index rather than to the old row's.
        holder.checkBox.setTag(position);
        holder.checkBox.setChecked(getCheckedStates().get(position));
        holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener());

        return convertView;
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag holds the row position set in getView; the result of isAllChecked is then
            // passed to the activity's setCheckAll.
            getCheckedStates().put((Integer) buttonView.getTag(), isChecked);
            activity.setCheckAll(isAllChecked());
        }
    }
}
