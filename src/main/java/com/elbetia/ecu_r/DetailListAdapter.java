package com.elbetia.ecu_r;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * List adapter for one inverter's protection values. Each row map holds "item" (its position in
 * the parameter order) and one parameter code with its value. Rows are shown in "item" order, with
 * the label protection60_&lt;code&gt; (or the code itself) and the value. The layout resource id
 * and the from and to arguments are ignored.
 */
public class DetailListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private List<Map<String, Object>> items;

    public class ViewHolder {
        TextView nameText;
        TextView valueText;
    }

    public DetailListAdapter(Context context,
                             List<Map<String, Object>> items, int resource, String[] from, int[] to) {
        this.inflater = LayoutInflater.from(context);
        // The caller's list is sorted in place. Every row needs an "item" that parses as an int,
        // or the sort throws.
        this.items = items;
        // rows follow their "item" order
        Collections.sort(this.items, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                // Numeric compare, so "10" sorts after "9".
                return Integer.valueOf(o1.get("item").toString()).compareTo(Integer.valueOf(o2.get("item").toString()));
            }
        });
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent; the ListView attaches the row itself.
            convertView = inflater.inflate(R.layout.item_detail_all, null);
            holder.nameText = convertView.findViewById(R.id.textview_name);
            holder.valueText = convertView.findViewById(R.id.textview_realvalue);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // If a row holds more than one code, the last one in map order fills the row.
        for (Map.Entry<String, Object> entry : items.get(position).entrySet()) {
            if (entry.getKey().equals("item")) {
                continue;
            }
            String code = entry.getKey();
            // The raw code stays as the label when no protection60_ string exists.
            holder.nameText.setText(code);
            try {
                Field mField = R.string.class.getDeclaredField("protection60_" + code);
                // The field is static, so the object passed to getInt is ignored.
                holder.nameText.setText(mField.getInt(R.string.class));
            } catch (Exception e) {
                System.out.println(e.toString());
            }
            holder.valueText.setText(String.valueOf(entry.getValue()));
        }
        return convertView;
    }
}
