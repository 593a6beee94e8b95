/*
 * Binds each reply row (uid, set power and real power) to a list item and writes what the user
 * types back into the row maps. A single PowerTextWatcher is attached to whichever row's EditText
 * has focus. After each edit it stores the text in that row's "power_set" and calls
 * MaxPower.collectChanges. getFilledItems and isAllPowerValid read the same maps to build and
 * check what the activity sends. "65535" marks an unset value: it is shown as a hint, stored for
 * empty input, and skipped by both readers.
 */
package com.elbetia.ecu_r.InstallerPackage;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.elbetia.ecu_r.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PowerAdapter extends BaseAdapter {

    /**
     * Holds the list passed in rather than a copy, so text edits change the caller's maps
     * directly.
     */
    private List<Map<String, String>> dataList = new ArrayList<>();

    private LayoutInflater inflater;
    private MaxPower activity;
    private ViewHolder holder;
    private PowerTextWatcher watcher;
    /**
     * Row whose input was last touched, with -1 meaning none; getView reads it to give focus back
     * after a rebind.
     */
    private int selectedPosition = -1;

    public PowerAdapter(MaxPower activity, List<Map<String, String>> data, int resource,
                        String[] keys, int[] ids) {
        this.dataList = data;
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Returns the same map objects, filtered. For example, rows with power_set "65535", "300" and
     * "0" yield one entry, the "300" map.
     */
    public List<Map<String, String>> getFilledItems() {
        List<Map<String, String>> list = new ArrayList<>();
        for (Map<String, String> m :
                dataList) {
            if ("65535".equals(m.get("power_set")) || "0".equals(m.get("power_set")) || m.get("power_set").isEmpty()) {
                continue;
            }
            list.add(m);
        }
        return list;
    }

    /**
     * Checks power_set only, and "65535" rows are skipped, so a list where every row is unset
     * passes; "300" with "65535" passes, while "15" fails.
     */
    public boolean isAllPowerValid(){
        for (int i = 0; i < dataList.size(); i++) {
            int power = Integer.parseInt(dataList.get(i).get("power_set"));
            if (power == 65535){
                continue;
            }
            if (20 <= power && power <= 500){
            }else {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new ViewHolder();
            inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.max_power_ele, null);

            holder.uidView = (TextView) convertView.findViewById(R.id.text_uid);
            holder.powerSetInput = (EditText) convertView.findViewById(R.id.text_power);
            holder.powerRealView = (TextView) convertView.findViewById(R.id.text_pow_real);

            // Remembers the row the finger lifted on so a rebind can restore focus to it; the
            // row is read from the tag, which each bind sets, since this view is reused for other
            // rows. Returning false lets the EditText still handle the touch.
            holder.powerSetInput.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        selectedPosition = (Integer) v.getTag();
                    }
                    return false;
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.uidView.setText(dataList.get(position).get("uid"));
        if ("65535".equalsIgnoreCase(dataList.get(position).get("power_real"))) {
            holder.powerRealView.setText(R.string.no_power);
        } else {
            holder.powerRealView.setText(dataList.get(position).get("power_real"));
        }

        // Set on every bind because a recycled view may have shown another row; the touch listener
        // reads this tag.
        holder.powerSetInput.setTag(position);
        // The listener captures this bind's position, so the shared watcher is pointed at the row
        // that now owns the view.
        holder.powerSetInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                EditText editText = (EditText) v;
                if (watcher == null) {
                    watcher = new PowerTextWatcher();
                }
                if (hasFocus) {
                    editText.addTextChangedListener(watcher);
                    watcher.setPosition(position);
                } else {
                    editText.removeTextChangedListener(watcher);
                }
            }
        });
        // Because the focus listener is already set, dropping focus here detaches the watcher
        // before setText below. Filling a recycled row therefore does not write into another row;
        // only the row at selectedPosition regains focus and the watcher.
        holder.powerSetInput.clearFocus();

        if (selectedPosition != -1 && selectedPosition == position) {
            holder.powerSetInput.requestFocus();
        }

        // "65535" shows an empty field with the not-set hint instead of the number.
        if ("65535".equalsIgnoreCase(dataList.get(position).get("power_set"))){
            holder.powerSetInput.setText("");
            holder.powerSetInput.setHint(R.string.power_not_set);
        }else {
            holder.powerSetInput.setText(dataList.get(position).get("power_set"));

        }

        return convertView;
    }

    private class ViewHolder {
        TextView uidView;
        EditText powerSetInput;
        TextView powerRealView;
    }

    /**
     * One instance, created lazily on first focus, is shared by all rows; setPosition runs on
     * focus gain, so edits land on the focused row.
     */
    class PowerTextWatcher implements TextWatcher {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Clearing the field stores "65535" again, so getFilledItems and isAllPowerValid skip
            // that row.
            if ("65535".equals(s.toString()) || s.toString().isEmpty()){
                dataList.get(position).put("power_set", "65535");
            }else {
                dataList.get(position).put("power_set", s.toString());
            }
            // Each keystroke rebuilds the activity's changedList and resets its add-dialog flag.
            activity.collectChanges();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

}
