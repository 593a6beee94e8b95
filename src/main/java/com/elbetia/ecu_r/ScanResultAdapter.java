/*
 * Shows scanned records, each with a "uid", as numbered rows with a delete button. Deleting a row
 * saves that record with "visible" set to 0 through an EcuIdStore built on the activity. It then
 * asks the IDScanActivity to drop the record from its list by position.
 */
package com.elbetia.ecu_r;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanResultAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private IDScanActivity activity;
	private List<Map<String, Object>> items;
	private EcuIdStore uidStore; 
	
	public ScanResultAdapter(IDScanActivity activity,
			List<Map<String, Object>> items) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.items = items;
		this.uidStore = new EcuIdStore(activity);	
	}
	
	public int getCount() {
		return this.items.size();
	}
	
	public Object getItem(int position) {
		return this.items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Reused buffer for the single record saved on each delete click.
	 */
	private List<Map<String,Object>> hiddenRows = new ArrayList<Map<String,Object>>();
	
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ScanViewHolder holder;
		View resultView = convertView;

		if (convertView == null) {
			holder = new ScanViewHolder();		
			resultView = inflater.inflate(R.layout.item_device_scan_result, null);

			holder.indexText = (TextView) resultView
					.findViewById(R.id.dev_scan_1);
			holder.uidText = (TextView) resultView.findViewById(R.id.dev_scan_2);
			holder.deleteButton = (ImageButton) resultView
					.findViewById(R.id.btn_delete);
			resultView.setTag(holder);
		} else {
			holder = (ScanViewHolder) convertView.getTag();
		}
		// Numbers count down from the list size: with 5 items the first row shows 5 and the last
		// shows 1.
		holder.indexText.setText(Integer.toString(items.size() - position));
		holder.uidText.setText(items.get(position).get("uid").toString());
		// A new listener is set on every bind, so a recycled button acts on the position it now
		// shows.
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Cleared first so each click saves only this row's record.
				hiddenRows.clear();
				Map<String,Object> itemMap = new HashMap<String,Object>();
				
				itemMap.put("uid", items.get(position).get("uid"));
				itemMap.put("ecu_id", items.get(position).get("ecu_id"));
				itemMap.put("visible", 0);

				hiddenRows.add(itemMap);
				uidStore.saveRecords(hiddenRows);
				// The store is written before the activity removes the row, while position still
				// points at this record.
				activity.removeRecord(position);				
			}
		});

		return resultView;
	}

	private class ScanViewHolder {
		TextView indexText;
		TextView uidText;
		ImageButton deleteButton;
	}
}
