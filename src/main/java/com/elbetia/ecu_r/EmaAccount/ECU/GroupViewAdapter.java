/*
 * Fills the ECU edit screen's group list with one row per YNAGroupviewInfo, showing its name and
 * how many inverters its list holds. It keeps the list passed in by the caller rather than a copy
 * of it, so getCount and getView follow that list. Recycled rows reuse their cached TextViews
 * through a ViewHolder stored as the view tag.
 */
package com.elbetia.ecu_r.EmaAccount.ECU;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;
import com.elbetia.ecu_r.R;

import java.util.ArrayList;
import java.util.List;

//Group View Adapter
public class GroupViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<YNAGroupviewInfo> groupInfos = new ArrayList<>();
    private Context context;

    GroupViewAdapter(Context context, List<YNAGroupviewInfo> groupInfos) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.groupInfos = groupInfos;
    }

    @Override
    public int getCount() {
        return groupInfos.size();
    }

    @Override
    public Object getItem(int i) {
        return groupInfos.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.ema_ecu_group_list_item, null);
            vh.nameView = (TextView) convertView.findViewById(R.id.group_name);
            vh.countView = (TextView) convertView.findViewById(R.id.group_inis_count);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // setText first replaces any text left from a recycled row, then ": " and the value are
        // appended, giving for example the group_name label followed by ": East".
        vh.nameView.setText(R.string.group_name);
        vh.nameView.append(": ");
        vh.nameView.append(groupInfos.get(position).getName());
        vh.countView.setText(R.string.group_inis_count);
        vh.countView.append(": ");
        // The count is the size of the group's getYnaInverterInfoList().
        vh.countView.append(String.valueOf(groupInfos.get(position).getYnaInverterInfoList().size()));
        return convertView;
    }

    private class ViewHolder {
        private TextView nameView, countView;
    }
}
