/*
 * Lists modules as rows with a uid, an on/off status label and a switch, and keeps each switch's
 * state in a position-keyed map that RemoteControl reads back. The constructor seeds the map from
 * each item's "status", where only "0" counts as on, and tells RemoteControl whether all, none or
 * some are on. Each switch toggle updates the map and repeats that report. buildStatusList,
 * getCheckedItems and getUncheckedItems turn the map back into uid/status records.
 */
package com.elbetia.ecu_r;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModuleSwitchAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private RemoteControl remoteControl;
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Static, so each new adapter replaces the map that every instance reads through
	 * getCheckedStates. Its keys are list positions from 0 to getCount()-1.
	 */
	private static HashMap<Integer, Boolean> checkedStates;

	public ModuleSwitchAdapter(RemoteControl context, List<Map<String, Object>> items,
			int resourceId, String[] from, int[] to) {

		this.inflater = LayoutInflater.from(context);
		this.remoteControl = context;
		this.items = items;
		checkedStates = new HashMap<Integer, Boolean>();
		initCheckedStates();
	}

	private void initCheckedStates() {
		if (items != null) {
			int checkedFlag = 0;
			int uncheckedFlag = 0;
			// Every position gets an entry here, so later get(i) lookups find a value while the
			// list is unchanged.
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).get("status").toString().equals("0")) {
					getCheckedStates().put(i, true);
					checkedFlag = 1;
				}else{
					getCheckedStates().put(i, false);
                    uncheckedFlag = 2;
				}
			}
			//1:全てオン, 2:全てオフ, 3:混在
			int flag = checkedFlag + uncheckedFlag;
			if (flag == 3) {
				remoteControl.setSelectAllChecked(null);
			}else if (flag == 1) {
				remoteControl.setSelectAllChecked(true);
			}else if (flag == 2) {
				remoteControl.setSelectAllChecked(false);
			}
		}
	}

	/**
	 * Returns null when the switches are mixed. An empty list matches both counts at 0 and returns
	 * true.
	 */
	public Boolean getAllCheckState() {
		Boolean ret = null;
		if (this.getCheckedItems().size() == this.getCount()) {
			ret = true;
		}else if (this.getUncheckedItems().size() == this.getCount()) {
			ret = false;
		}
		return ret;
	}

	public HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	/**
	 * Unlike the labels in getView, this emits only "0" or "1", so a row whose original status was
	 * "2" comes back as "1" unless it was switched on.
	 */
	public List<Map<String, Object>> buildStatusList(){
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < this.getCount(); i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("uid", items.get(i).get("uid").toString());
			if (getCheckedStates().get(i)) {
				map.put("status", "0");
			}else{
				map.put("status", "1");
			}
			ret.add(map);
		}

		return ret;
	}

	public List<Map<String, Object>> getUncheckedItems(){
		List<Map<String, Object>> uncheckedItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < this.getCount(); i++) {
			if (! getCheckedStates().get(i)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", items.get(i).get("uid").toString());
				map.put("status", "1");
				uncheckedItems.add(map);
			}
		}

		return uncheckedItems;
	}

	public List<Map<String, Object>> getCheckedItems(){
		List<Map<String, Object>> checkedItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < this.getCount(); i++) {
			if (getCheckedStates().get(i)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", items.get(i).get("uid").toString());
				map.put("status", "0");
				checkedItems.add(map);
			}
		}

		return checkedItems;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		SwitchRowHolder holder;
		if(convertView == null){
			holder = new SwitchRowHolder();
			inflater = LayoutInflater.from(this.remoteControl);
			convertView = inflater.inflate(R.layout.module_switch_row, null);
			holder.uidText = (TextView)convertView.findViewById(R.id.uid_text);
			holder.statusText = (TextView)convertView.findViewById(R.id.status_text);
			holder.switchView = (Switch)convertView.findViewById(R.id.module_switch);
			convertView.setTag(holder);
		}else{
			holder = (SwitchRowHolder)convertView.getTag();
		}

		holder.uidText.setText(items.get(position).get("uid").toString());
		// Status "2" shows "-" and starts unchecked, since only "0" seeds a checked switch.
		if (items.get(position).get("status").toString().equals("0")) {
			holder.statusText.setText(R.string.status_on);
		}else if (items.get(position).get("status").toString().equals("1")) {
			holder.statusText.setText(R.string.status_off);
		} else if(items.get(position).get("status").toString().equals("2")) {
			holder.statusText.setText("-");
		}

		// The tag is set before setChecked because a recycled switch still has its previous
		// listener, which fires on the change and stores isChecked under the tag. With the new
		// position already tagged, it writes the value just read rather than overwriting the old
		// row's state.
		holder.switchView.setTag(position);
		holder.switchView.setChecked(getCheckedStates().get(position));
		holder.switchView.setOnCheckedChangeListener(new CheckChangeListener());

		return convertView;
	}

	//Switch状態を切り替え
	private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			getCheckedStates().put((Integer) buttonView.getTag(), isChecked);
			remoteControl.setSelectAllChecked(getAllCheckState());
		}
	}

	private class SwitchRowHolder{
		TextView uidText;
		TextView statusText;
		Switch switchView;
	}
}
