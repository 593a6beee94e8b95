/*
 * Shows each map's "uid" value in a list row, with a signal icon on its right chosen from the
 * integer "level" value. The class extends SimpleAdapter but overrides the count, item and row
 * methods to read the same list directly. getView inflates each row once, keeps its TextView in a
 * holder on the row's tag, and sets the text, size and icon on every call.
 */
package com.elbetia.ecu_r;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class LevelIconAdapter extends SimpleAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<Map<String, Object>> items;

	LevelIconAdapter(Context context, List<Map<String, Object>> items,
			int resourceId, String[] from, int[] to) {
		super(context, items, resourceId, from, to);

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
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		LevelRowHolder holder;
		if(convertView == null){
			holder = new LevelRowHolder();
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.level_icon_text_item, null);
			holder.uidText = (TextView)convertView.findViewById(R.id.level_text);
			convertView.setTag(holder);
		}else{
			holder = (LevelRowHolder)convertView.getTag();
		}

        holder.uidText.setText(items.get(position).get("uid").toString());
        // The size is in scaled pixels and is set again on every bind.
        holder.uidText.setTextSize(16);
        //show level Icon
        if(Integer.valueOf(items.get(position).get("level").toString()) == 0){
        	holder.uidText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.signal_icon_00, 0);
        }else{
        	int dbm = Integer.valueOf(items.get(position).get("level").toString());
            if(dbm == 0){
            	holder.uidText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.signal_icon_00, 0);
            }else if(dbm <= 176){
            	holder.uidText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.signal_icon_01, 0);
            }else if(dbm <= 192){
            	holder.uidText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.signal_icon_02, 0);
            }else if(dbm <= 208){
            	holder.uidText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.signal_icon_03, 0);
            }else if(dbm > 208){
            	holder.uidText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.signal_icon_04, 0);
            }
        }

		return convertView;
	}

	private class LevelRowHolder{
		private TextView uidText;
	}

}
