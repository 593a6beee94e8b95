/*
 * Lists uids as non-focusable text fields with checkboxes, tracks which are checked in a
 * position-keyed map, and saves the checked ones. Every row starts unchecked, and each toggle
 * updates the map and tells UidHistoryActivity whether all rows are checked. saveSelectedUids
 * writes the checked uids through EcuIdStore, each tagged with the ecuId read from "ecuid.conf" in
 * the constructor.
 */
package com.elbetia.ecu_r;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.BasePackage.StorageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UidSelectAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private UidHistoryActivity activity;
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	/**
	 * Static, so a new adapter resets the map that getCheckedStates returns for every instance.
	 */
	private static HashMap<Integer, Boolean> checkedStates;
	private EcuIdStore uidStore;
	private String ecuId = "000000000000";

	public UidSelectAdapter(UidHistoryActivity context, List<Map<String, Object>> items,
			int resourceId, String[] from, int[] to) {

		this.inflater = LayoutInflater.from(context);
		this.activity = context;
		this.items = items;
		checkedStates = new HashMap<Integer, Boolean>();
		uidStore = new EcuIdStore(context);
		initCheckedStates();
		StorageHelper storage = new StorageHelper();
		try {
			// If reading fails, the field keeps its default value, which the catch block sets
			// again.
			this.ecuId = storage.readFile(context, "ecuid.conf");
		} catch (IOException e) {
			this.ecuId = "000000000000";
		}
	}

	private void initCheckedStates() {
		for (int i = 0; i < items.size(); i++) {
			getCheckedStates().put(i, false);
		}
	}

	/**
	 * Returns false and writes nothing when no box is checked. Otherwise replaceRecords gets one
	 * record per checked uid, with "visible" set to 2.
	 */
	public Boolean saveSelectedUids() {
		List<Map<String, Object>> selectedItems = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < this.getCount(); i++) {
			if (getCheckedStates().get(i)) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("uid", items.get(i).get("uid").toString());
				map.put("visible", 2);
				map.put("ecu_id", this.ecuId);
				selectedItems.add(map);
			}
		}

		if (!selectedItems.isEmpty()) {
			uidStore.replaceRecords(selectedItems);
			return true;
		}else{
			return false;
		}
	}

	public Boolean isAllSelected() {
		// Compares the lengths of the concatenated uids: the selected string is the full string
		// minus the unchecked uids, so "A1B2" against "A1" gives false. An empty list gives two
		// empty strings and returns true.
		if (getSelectedUids().length() == getAllUids().length()) {
			return true;
		}else{
			return false;
		}
	}

	public HashMap<Integer, Boolean> getCheckedStates() {
		return checkedStates;
	}

	public String getAllUids(){
		String uids = "";
		for (int i = 0; i < this.getCount(); i++) {
			uids += items.get(i).get("uid").toString();
		}

		return uids;
	}

	public String getSelectedUids(){
		String uids = "";
		for (int i = 0; i < this.getCount(); i++) {
			if (getCheckedStates().get(i)) {
				uids += items.get(i).get("uid").toString();
			}
		}

		return uids;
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
		UidRowHolder holder;
		if(convertView == null){
			holder = new UidRowHolder();
			inflater = LayoutInflater.from(this.activity);
			convertView = inflater.inflate(R.layout.uid_select_row, null);
			holder.uidEdit = (EditText)convertView.findViewById(R.id.uid_edit);
			// Not focusable, so the field shows the uid without taking keyboard focus.
			holder.uidEdit.setFocusable(false);
			holder.checkBox = (CheckBox)convertView.findViewById(androidx.appcompat.R.id.checkbox);
			convertView.setTag(holder);
		}else{
			holder = (UidRowHolder)convertView.getTag();
		}

		String uid = items.get(position).get("uid").toString();
		holder.uidEdit.setText(uid);

		// The tag is set before setChecked because a recycled checkbox's previous listener fires
		// on setChecked and stores the value under the tag, so the tag must already hold this
		// position.
		holder.checkBox.setTag(position);
		holder.checkBox.setChecked(getCheckedStates().get(position));
		holder.checkBox.setOnCheckedChangeListener(new UidCheckChangeListener());

		return convertView;
	}

	//CheckBox状態を切り替え
	private class UidCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			getCheckedStates().put((Integer) buttonView.getTag(), isChecked);
			// isAllSelected rebuilds both strings from all items, so every toggle costs a pass
			// over the list.
			activity.setSelectAllChecked(isAllSelected());
		}
	}

	private class UidRowHolder {
		EditText uidEdit;
		CheckBox checkBox;
	}
}
