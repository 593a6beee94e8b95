/*
 * Lists rows with a uid, a result label and a spinner of four set-value options, keeping each
 * row's chosen option index in a position-to-Integer map. The constructor seeds the map from each
 * item's "setvalue", and the spinner listener overwrites entries when the user picks an option.
 * getResultEntries, getNonZeroEntries, getEntriesByValue and hasCompleteGroup build their results
 * by reading that map alongside the items. Every item must hold "uid", "setvalue" and "result",
 * since each is read with toString().
 */
package com.elbetia.ecu_r;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SetValueAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Ird activity;
	private List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
	private List<StringPair> options;
	/**
	 * Maps row position to option index 0 to 3, and is replaced by each constructor call.
	 */
	private static HashMap<Integer, Integer> setValues;

	public SetValueAdapter(Ird activity,
			List<Map<String, Object>> items, int resource,
			String[] from, int[] to) {

		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.items = items;

		setValues = new HashMap<Integer, Integer>();
		this.initSetValues();
	}

	/**
	 * Maps the setvalue text to an option index. "255" and "0" become 0, and the item's own
	 * "setvalue" is rewritten to "0" so that getView selects option 0; "1" to "3" map to 1 to 3. A
	 * null items list leaves the map empty.
	 */
	private void initSetValues() {

		if (this.items != null) {
			for (int i = 0; i < this.items.size(); i++) {

					if (this.items.get(i).get("setvalue").toString().equals("255")
							|| this.items.get(i).get("setvalue").toString().equals("0")) {
						this.getSetValueMap().put(i, 0);
						this.items.get(i).put("setvalue", "0");
					} else if (this.items.get(i).get("setvalue").toString().equals("1")) {
						this.getSetValueMap().put(i, 1);
					} else if (this.items.get(i).get("setvalue").toString().equals("2")) {
						this.getSetValueMap().put(i, 2);
					} else if (this.items.get(i).get("setvalue").toString().equals("3")) {
						// A value other than 255, 0, 1, 2 or 3 leaves the position with no map entry,
						// and the getters below would then throw when unboxing it.
						this.getSetValueMap().put(i, 3);
					}

			}
		}
	}

	/**
	 * True when every row has the same option, 1, 2 or 3. With 4 rows all set to 2,
	 * getEntriesByValue(2) has 4 entries and the result is true. An empty list also gives true,
	 * since 0 equals 0 for value 1, while rows at 0 never count.
	 */
	public Boolean hasCompleteGroup() {
		if ((this.getEntriesByValue(1).size() == this.getCount())
				|| (this.getEntriesByValue(2).size() == this.getCount())
				|| (this.getEntriesByValue(3).size() == this.getCount())) {
			return true;
		} else {
			return false;
		}
	}

	public HashMap<Integer, Integer> getSetValueMap() {
		return setValues;
	}

	/**
	 * Returns every row, pairing its uid and result text with the chosen option index from the
	 * map.
	 */
	public List<Map<String, Object>> getResultEntries() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < this.getCount(); i++) {

			Map<String, Object> entry = new HashMap<String, Object>();
			entry.put("uid", this.items.get(i).get("uid").toString());
			entry.put("setvalue", this.getSetValueMap().get(i));
			entry.put("result", this.items.get(i).get("result").toString());
			list.add(entry);
		}
		return list;
	}

	/**
	 * Same shape as getResultEntries, restricted to rows whose chosen index is not 0.
	 */
	public List<Map<String, Object>> getNonZeroEntries() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < this.getCount(); i++) {
			if (this.getSetValueMap().get(i) != 0) {
				Map<String, Object> entry = new HashMap<String, Object>();
				entry.put("uid", this.items.get(i).get("uid").toString());
				entry.put("setvalue", this.getSetValueMap().get(i));
				entry.put("result", this.items.get(i).get("result").toString());
				list.add(entry);
			}
		}
		return list;
	}

	public List<Map<String, Object>> getEntriesByValue(int value) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < this.getCount(); i++) {
			// The Integer from the map is unboxed before the comparison with value, so numbers are
			// compared, not object identity.
			if (this.getSetValueMap().get(i) == value) {
				Map<String, Object> entry = new HashMap<String, Object>();
				entry.put("uid", this.items.get(i).get("uid").toString());
				entry.put("setvalue", this.getSetValueMap().get(i));
				entry.put("result", this.items.get(i).get("result").toString());
				list.add(entry);
			}
		}
		return list;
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
	 * Builds the spinner adapter and its four options only when a new row view is inflated. A
	 * recycled view keeps its spinner adapter, and only its texts, selection, tag and listener are
	 * rebound.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		SpinnerViewHolder holder;
		View setValueView = convertView;
		if (convertView == null) {
			holder = new SpinnerViewHolder();
			
			inflater = LayoutInflater.from(activity);
			setValueView = inflater.inflate(R.layout.item_setvaluet, null);
			

			holder.uidText = (TextView) setValueView
					.findViewById(R.id.channel_text);
			holder.resultText = (TextView) setValueView
					.findViewById(R.id.short_text);
			holder.valueSpinner = (Spinner) setValueView
					.findViewById(R.id.type_spinner);
			// The option order must match the index values stored in the map, because the listener
			// stores the spinner position directly: index 0 is the prompt label, and 1 to 3 are
			// the three set values.
			options = new ArrayList<StringPair>();
			options.add(new StringPair("0", this.activity.getResources().getString(
					R.string.str_set_func_select)));
			options.add(new StringPair("1", this.activity.getResources().getString(
					R.string.str_set_storage)));
			options.add(new StringPair("2", this.activity.getResources().getString(
					R.string.str_set_generation_result)));
			options.add(new StringPair("3", this.activity.getResources().getString(
					R.string.str_set_machine_config)));
			OptionAdapter optionAdapter = new OptionAdapter(this.activity, R.layout.spinner_setvalue_popup,
					options);
			optionAdapter
					.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
			holder.valueSpinner.setAdapter(optionAdapter);
			setValueView.setTag(holder);
		} else {
			holder = (SpinnerViewHolder) convertView.getTag();
		}
		System.out.println("list="+this.items);
		holder.uidText.setText(this.items.get(position).get("uid").toString());
		// Results "1" to "3" show the matching option label; any other value, including "0", shows
		// the not-connected label.
		if ((this.items.get(position).get("result").toString()).equals("1")) {
			holder.resultText
					.setText(R.string.str_set_storage);
		} else if ((this.items.get(position).get("result").toString())
				.equals("2")) {
			holder.resultText
					.setText(R.string.str_set_generation_result);
		} else if ((this.items.get(position).get("result").toString())
				.equals("3")) {
			holder.resultText
					.setText(R.string.str_set_machine_config);
		} else {
			holder.resultText
			.setText(R.string.str_not_connected);
		}

		
		String setvalue_str = this.items.get(position).get("setvalue").toString();
		
		// "255" is treated as option 0; the text is then parsed with Integer.valueOf, so
		// non-numeric text throws NumberFormatException.
		if (setvalue_str.equals("255")) {
			setvalue_str = "0";
		} 

		holder.valueSpinner.setSelection(Integer.valueOf(setvalue_str));
		// The spinner's tag carries the row position that SelectionListener reads, since the
		// listener itself holds none.
		holder.valueSpinner.setTag(position);
		holder.valueSpinner.setOnItemSelectedListener(new SelectionListener());
		
		return setValueView;
	}

	private class SpinnerViewHolder {
		TextView uidText;
		TextView resultText;
		Spinner valueSpinner;
	}

	private class SelectionListener implements
			android.widget.AdapterView.OnItemSelectedListener {
		/**
		 * The spinner position is stored as the option index, so picking the third option stores 2
		 * for this row.
		 */
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			getSetValueMap().put((Integer) parent.getTag(), position);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/**
	 * Spinner adapter over the option pairs that shows each option's getSecond() text. The
	 * drop-down list uses the platform single-choice row, and the closed spinner uses
	 * R.layout.spinner_setvalue_popup.
	 */
	private class OptionAdapter extends ArrayAdapter<StringPair> {
		List<StringPair> optionItems;
		Context context;

		public OptionAdapter(Context context, int textViewResourceId,
				List<StringPair> optionItems) {
			super(context, textViewResourceId, optionItems);
			this.optionItems = optionItems;
			this.context = context;
		}

		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {
			View dropDownView = convertView;
			if (dropDownView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				dropDownView = inflater.inflate(
						android.R.layout.simple_list_item_single_choice,
						parent, false);
			}
			TextView textView = (TextView) dropDownView
					.findViewById(android.R.id.text1);
			textView.setText(this.optionItems.get(position).getSecond());
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(false);
			return dropDownView;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View dropDownView = convertView;
			if (dropDownView == null) {
				LayoutInflater inflater = LayoutInflater.from(context);
				dropDownView = inflater.inflate(R.layout.spinner_setvalue_popup,
						parent, false);
			}
			TextView textView = (TextView) dropDownView
					.findViewById(android.R.id.text1);
			// Positions 1 to 3 show their own text; position 0 and any other value fall back to
			// the first option's text.
			if (position < 4 && position > 0) {
				textView.setText(this.optionItems.get(position).getSecond());
			} else {
				textView.setText(this.optionItems.get(0).getSecond());
			}
			textView.setGravity(Gravity.CENTER);
			// setTextSize with a plain number uses scaled pixels, so 15 follows the user's font
			// scale.
			textView.setTextSize(15);
			textView.setSingleLine(false);
			return dropDownView;
		}
	}

}
