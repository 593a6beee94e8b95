/*
 * Supplies a list view with one row per ECU record in the list passed to the constructor, and each
 * row shows that record's device id. The adapter keeps the caller's list reference, so count,
 * items and rows always read that list's current contents. Rows are recycled by keeping a holder
 * with the row's subviews in the row's tag.
 */
package com.elbetia.ecu_r.EmaAccount.User;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;

import java.util.ArrayList;
import java.util.List;

public class EcuListAdapter extends BaseAdapter {
    private List<YNAEcuInfo> ecuList = new ArrayList<YNAEcuInfo>();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Package-private; the list reference is stored as given, not copied.
     */
    EcuListAdapter(Context context, List<YNAEcuInfo> ecuList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.ecuList = ecuList;
    }

    @Override
    public int getCount() {
        return ecuList.size();
    }

    @Override
    public Object getItem(int position) {
        return ecuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just row positions, so they change if the list order changes and do not identify
        // a record.
        return position;
    }

    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row can be reused, so one is inflated and its two subviews
        // are looked up once into a holder kept on the row's tag; recycled rows get the holder
        // back from the tag instead.
        if(convertView == null) {
            holder = new ViewHolder();
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.row_ecu_list_old, null);
            holder.idText = (TextView) convertView.findViewById(R.id.text_ecuid);
            holder.statusIcon = (ImageView) convertView.findViewById(R.id.image_ecuid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.idText.setText(ecuList.get(position).getEcudevid());
        // The status icon is hidden on every row, new or recycled.
        holder.statusIcon.setVisibility(View.GONE);
        return convertView;
    }

    private class ViewHolder {
        private TextView idText;
        private ImageView statusIcon;
    }
}
