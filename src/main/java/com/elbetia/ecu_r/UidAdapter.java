/*
 * Turns each map in the given list into one row that shows the map's "uid" value. Rows are
 * recycled through a ViewHolder that caches the text view and the text colors it had when
 * inflated, so a row once drawn red can get its normal color back. The position set through
 * setSelectedPosition gets a light gray background; the highlight only shows once getView is
 * called again for that row.
 */
package com.elbetia.ecu_r;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class UidAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;
    private List<Map<String, Object>> items;
    /**
     * -1 matches no position, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;

    /**
     * Stored as each row's tag so that a recycled row skips the view lookup.
     */
    public class ViewHolder {
        TextView uidText;
        ColorStateList normalColors;

    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public UidAdapter(Context context,
                      List<Map<String, Object>> items, int resource, String[] from, int[] to) {

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = null;
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.item_uid, null);

            holder.uidText = (TextView) row.findViewById(R.id.uid);
            // These colors are read only when the row is first inflated, before any red is
            // applied, so they stay the layout's own colors.
            holder.normalColors = holder.uidText.getTextColors();
            row.setTag(holder);
        } else {
            row = convertView;
        }
        ViewHolder holder = (ViewHolder) row.getTag();

        // The tag is set on every call, so on a recycled row it always holds the current position.
        holder.uidText.setTag(position);

        // Each item needs a non-null "uid" value, or toString throws NullPointerException.
        holder.uidText.setText(items.get(position).get("uid").toString());
        // An inverter whose protection check failed (successFlag "0") shows its uid in red.
        if ("0".equals(items.get(position).get("successFlag"))) {
            holder.uidText.setTextColor(Color.RED);
        } else {
            // Both branches set a color, so a recycled row that was red does not stay red.
            holder.uidText.setTextColor(holder.normalColors);
        }

        // The background is also set in both branches, so a recycled row loses an old highlight.
        if (position == selectedPosition) {
            row.setBackgroundColor(Color.LTGRAY);
        } else {
            row.setBackgroundColor(Color.TRANSPARENT);
        }

        return row;

    }
}
