/*
 * Shows a list of Wi-Fi networks, one text label per map holding ssid, conn_flag and level values.
 * It extends SimpleAdapter but serves count, items and views from its own list reference, and
 * getView builds each row from wifi_row itself. Rows whose conn_flag is not "0" are drawn bold in
 * the currentSSID colour with a second line saying connected, and a signal icon is chosen from
 * level.
 */
package com.elbetia.ecu_r;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
class WifiListAdapter extends SimpleAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> items;
    private Context context;

    WifiListAdapter(Context context, List<Map<String, Object>> items, int resource,
                            String[] from, int[] to) {
        super(context, items, resource, from, to);
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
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

            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.wifi_row, null);

            holder.label = convertView.findViewById(R.id.ssidText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A conn_flag of "0" gives a plain black SSID; any other value gives the bold two-line
        // HTML form.
        if (items.get(position).get("conn_flag").toString().equals("0")) {
            holder.label.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            holder.label.setTextColor(Color.BLACK);
            holder.label.setText(items.get(position).get("ssid").toString());
        } else {
            holder.label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            holder.label.setTextColor(convertView.getResources().getColor(R.color.currentSSID));
            holder.label.setText(Html.fromHtml("<font><big>" + items.get(position).get("ssid").toString() + "</big></font><br>" +
                    "<font><small>" + convertView.getResources().getString(R.string.wifi_connected) + "</small></font>"));
        }

        // Integer division by 25 plus one picks the icon: level 60 gives 3 (ic_three), 0 to 24
        // gives ic_one, and 75 to 149 all give ic_four. Division truncates toward zero, so -24
        // still gives 1 and -30 gives 0 (ic_zero). Values of 150 or more, or -50 or less, fall to
        // the default ic_zero; a non-numeric level throws NumberFormatException.
        switch (Integer.valueOf(items.get(position).get("level").toString())/25+1) {
            case 0:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_zero, 0);
                break;
            case 1:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_one, 0);
                break;
            case 2:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_two, 0);
                break;
            case 3:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_three, 0);
                break;
            case 4:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_four, 0);
                break;
            case 5:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_four, 0);
                break;
            case 6:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_four, 0);
                break;
            default:
                holder.label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_zero, 0);
                break;
        }
        return convertView;
    }

    /* class for the ViewHolder of ListView */
    private class ViewHolder {
        /**
         * Only view cached per row; its style, text and icon are reset on every bind.
         */
        private TextView label;
    }
}
