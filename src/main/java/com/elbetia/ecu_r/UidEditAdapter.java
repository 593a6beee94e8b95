/*
 * Backs an editable list of uids with a checkbox per row. Each row's EditText carries a
 * UidTextWatcher that, once a deletion has been seen and the text reaches 12 characters, checks
 * the new uid with EcuIdStore and either passes it to IDmanagementActivity.updateUid or shows a
 * toast. Ticks go into a static position-keyed map that every instance shares and each constructor
 * resets, and after each tick the activity is told whether every row is ticked. The row last
 * touched keeps focus, with the cursor at the end, when the list redraws.
 */
package com.elbetia.ecu_r;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("InflateParams")
public class UidEditAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> items;
    private IDmanagementActivity activity;
    private static HashMap<Integer, Boolean> checkedStates;
    private EcuIdStore uidValidator;
    /**
     * Position of the EditText last touched, or -1 before any touch.
     */
    private int selectedPosition = -1;
    private String checkedUids = "";
    private String allUids = "";
    /**
     * Scratch list holding one candidate entry per check; cleared at the start of every
     * afterTextChanged.
     */
    private List<Map<String, Object>> pendingEntries = new ArrayList<>();

    public UidEditAdapter(IDmanagementActivity activity, List<Map<String, Object>> items, int
            resource, String[] from, int[] to) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = items;
        checkedStates = new HashMap<>();
        uidValidator = new EcuIdStore(activity);
        initChecked();
    }

    private void initChecked() {
        for (int i = 0; i < items.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    /**
     * Compares the lengths of the concatenated checked and all uid strings rather than row counts:
     * with uids "A1" and "B22", ticking only B22 gives 3 against 5, and an empty list gives 0
     * against 0, which is true.
     */
    public Boolean isAllChecked(){
        if(getCheckedUidString().length() == getAllUidString().length()){
            return true;
        }else {
            return false;
        }
    }

    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * String.valueOf turns a null uid into "null" instead of throwing.
     */
    public List<String> getAllUidList() {
        List<String> uidList = new ArrayList<String>();
        for (int i = 0; i < getCount(); i++) {
            uidList.add(String.valueOf(items.get(i).get("uid")));
        }
        return uidList;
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

    /**
     * One watcher lives with each row view and is re-pointed at the current position by
     * ViewHolder.bind.
     */
    class UidTextWatcher implements TextWatcher {
        private int position;
        /**
         * Set by any text change that inserts nothing, such as a deletion, and cleared after each
         * 12-character check, so a later check needs another deletion first.
         */
        private boolean validFlag = false;

        public void setPosition(int pos) {
            this.position = pos;
        }

        @Override
        public void afterTextChanged(final Editable s) {
            pendingEntries.clear();
            // Example: deleting the last of 12 characters sets the flag with 11 left, then typing
            // one more makes 12 and runs the check.
            if (validFlag && s.length() == 12) {
                Map<String, Object> itemMap = new HashMap<>();
                itemMap.put("uid", s.toString());
                itemMap.put("visible", 2);
                pendingEntries.add(itemMap);
                // The candidate goes in as a one-entry list with visible 2; on success the
                // activity stores it at this watcher's position.
                if(uidValidator.isUidInsertable(pendingEntries)) {
                    activity.updateUid(position, s.toString());
                    validFlag = false;
                } else {
                    validFlag = false;
                    Toast.makeText(activity, pendingEntries.get(0).get("uid").toString()+activity.getString(R.string.uid_used), Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (count == 0){
                validFlag = true;
            }
        }
    }

    private class ViewHolder {
        EditText uidInput;
        CheckBox checkBox;
        UidTextWatcher watcher;

        /**
         * Must run on every getView, new or recycled, or edits would update the row the view was
         * first built for.
         */
        public void bind(int position) {
            // 设置输入框的位置
            watcher.setPosition(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.uidedit_row, null);

            holder.uidInput = convertView.findViewById(R.id.uid_edittext);
            holder.checkBox = convertView.findViewById(androidx.appcompat.R.id.checkbox);

            // The touch handler records the row from the view tag and returns false so the
            // EditText still handles the touch.
            holder.uidInput
                    .setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent event) {
                            // 记录选中 EditText的位置
                            selectedPosition = (Integer) view.getTag();
                            return false;
                        }
                    });
            holder.watcher = new UidTextWatcher();
            holder.uidInput.addTextChangedListener(holder.watcher);

            holder.bind(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // 绑定数据, 方便编辑UID
            holder.bind(position);
        }

        holder.uidInput.setText(items.get(position).get("uid").toString());
        if (items.get(position).get("visible").toString().equals("1")) {
            holder.uidInput.setTextColor(Color.parseColor("#EB7203"));
        } else {
            holder.uidInput.setTextColor(Color.parseColor("#000000"));
        }
        // Both tags are refreshed before setChecked, so the recycled checkbox's old listener and
        // the touch handler read the row now shown.
        holder.checkBox.setTag(position);
        holder.uidInput.setTag(position);
        holder.checkBox.setChecked(getCheckedStates().get(position));
        holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener());

        if (selectedPosition == position) {
            // 如果当前的行正在被编辑, 则继续保持编辑的状态, 和 光标的位置
            holder.uidInput.requestFocus();
            holder.uidInput.setSelection(holder.uidInput.getText().length());
        } else {
            holder.uidInput.clearFocus();
        }

        return convertView;
    }

    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            getCheckedStates().put((Integer) buttonView.getTag(), isChecked);
            activity.setSelectAll(isAllChecked());
        }
    }

    /**
     * Rebuilds allUids from empty on every call, joining uids with no separator.
     */
    public String getAllUidString() {
        allUids = "";
        for (int i = 0; i < getCount(); i++) {
            allUids = allUids+items.get(i).get("uid").toString();
        }
        return allUids;
    }

    public String getCheckedUidString() {
        checkedUids = "";
        for (int i = 0; i < getCount(); i++) {
            if (getCheckedStates().get(i) == true) {
                checkedUids = checkedUids+items.get(i).get("uid").toString();
            }
        }
        return checkedUids;
    }
}
