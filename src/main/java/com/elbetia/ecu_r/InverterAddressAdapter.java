/*
 * Adapts a list of maps into list rows that show a 1-based index, the "uid" value and the
 * "short_address" value. getView inflates a row once, caches its three TextViews in a holder
 * stored on the row's tag, and refills them from the map at each position.
 */
package com.elbetia.ecu_r;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

public class InverterAddressAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> items;

	public InverterAddressAdapter(InverterShortAddress context, List<Map<String, Object>> items){
		this.inflater = LayoutInflater.from(context);
		this.items = items;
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
		AddressRowHolder holder;
		// A recycled row already carries its holder, so the view lookups run only when a row is
		// first inflated.
		if(convertView == null){
			holder = new AddressRowHolder();
			convertView = inflater.inflate(R.layout.shortaddress_list_row, null);
			holder.indexText = (TextView)convertView.findViewById(R.id.address_index);
			holder.uidText = (TextView)convertView.findViewById(R.id.inverter_id);
			holder.shortAddressText = (TextView)convertView.findViewById(R.id.short_address);
			convertView.setTag(holder);
		}else{
			holder = (AddressRowHolder)convertView.getTag();
		}

		System.out.println("position="+position);
		holder.indexText.setText(String.valueOf(position+1));     //String.valueOf():intをStringに変換

		// Both keys must be present with non-null values in every map, because toString is called
		// on them directly.
		holder.uidText.setText(items.get(position).get("uid").toString());
		holder.shortAddressText.setText(items.get(position).get("short_address").toString());

		return convertView;
	}

	private class AddressRowHolder {
		TextView indexText;
		TextView uidText;
		TextView shortAddressText;
	}

}
