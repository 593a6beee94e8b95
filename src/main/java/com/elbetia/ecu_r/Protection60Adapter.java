/*
 * Shows a list of parameter rows, each a string-keyed map, and picks a widget for each row from
 * its "flag": a read-only or editable text field, a checkbox, a spinner, or a plain header label.
 * Edits go back into the same maps. ValueWatcher writes typed text, CheckListener writes a part of
 * an area-table pair, and SpinnerListener writes an option code. Touches call setModified(true) on
 * the activity. After a CI, CJ or CH change, isValidCombination checks the rows against areaTable,
 * and a dialog restores the earlier value when the check fails. Callers read results through
 * getDataWithoutHeader and isAllInRange, and refresh re-runs prepareItems before redrawing.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter over the caller's own row maps. Each row is read through the keys ty, name, value,
 * unit, min, max, flag, code and tyCode.
 */
public class Protection60Adapter extends BaseAdapter
{
    /**
     * The caller's list itself is kept, not a copy, so every "value" written by the listeners
     * below is visible to whoever passed the list in.
     */
    private List<Map<String, Object>> items;
    private LayoutInflater inflater;
    /**
     * One watcher for the whole adapter, created on first focus. It is attached only to the
     * EditText that currently has focus and is pointed at that row's position.
     */
    private ValueWatcher valueWatcher;
    private Protection60Activity activity;
    /**
     * Static, so each new adapter replaces the map for all instances. Keys are positions of flag
     * "4" rows, and prepareItems sets each to false.
     */
    private static HashMap<Integer, Boolean> checkedMap;
    /**
     * Position of the value field last tapped, or -1 for none. getView requests focus on that row
     * again, so focus follows the row rather than a recycled view.
     */
    private int selectedPosition = -1;
    /**
     * Static list of area rows. Each maps "araeCode" to an area code and a row code such as CI to
     * a "first,second" string. initAreaTable appends to it on every construction.
     */
    private static List<Map<String, Object>> areaTable = new ArrayList();
    /**
     * Each pair's getFirst value is the code written into a row's "value". Spinner indices equal
     * list indices, which getView and SpinnerListener both rely on.
     */
    private List<StringPair> pfOptions;
    private List<StringPair> cjOptions;
    private List<StringPair> brazilOptions;
    private ArrayAdapter<StringPair> pfAdapter;
    private ArrayAdapter<StringPair> cjAdapter;
    private ArrayAdapter<StringPair> brazilAdapter;
    

    public Protection60Adapter(Protection60Activity activity, List<Map<String, Object>> items, int resource,
            String[] from, int[] to)
    {
        super();
        // activity is needed by prepareItems and initAdapters for string resources, so it is
        // stored before either runs.
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.items = items;
        // Reset before prepareItems, which fills it with the flag "4" positions.
        checkedMap = new HashMap<Integer, Boolean>();
        prepareItems();
        initAreaTable();
        initAdapters();
    }

    private class ViewHolder
    {
        LinearLayout layout;
        TextView title;
        EditText valueEdit;
        TextView unitText;
        TextView descText;
        Spinner spinner;
        CheckBox checkBox;
    }

    /**
     * When the first item's tyCode is "44", a header row with flag "999999" is appended unless the
     * last row already is one, as after an earlier call through refresh. Every flag "4" row gets a
     * false entry in checkedMap.
     */
    private void prepareItems()
    {
        if (items.size() > 0)
        {
            if ("44".equals(items.get(0).get("tyCode"))
                    && !"999999".equals(items.get(items.size() - 1).get("flag")))
            {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ty", "");
                map.put("name", activity.getResources().getString(R.string.Header_44));
                map.put("value", "1");
                map.put("unit", "");
                map.put("min", "0");
                map.put("max", "99");
                map.put("flag", "999999");
                map.put("code", "");
                map.put("tyCode", "44");
                items.add(map);
            }
        }
        for (int pos = 0; pos < items.size(); pos++)
        {
            // Every row needs a non-null flag here, since toString is called on it. The comparison
            // ignores case.
            if (items.get(pos).get("flag").toString().equalsIgnoreCase("4"))
            {
                getCheckedMap().put(pos, false);
            }
        }
    }
    
    /**
     * Builds the spinner choices. For example, pfOptions index 3 carries code "25" with the label
     * "+0.85", so selecting index 3 on a CH row writes "25", and a row holding 25 is shown at
     * index 3.
     */
    private void initAdapters()
    {
        pfOptions = new ArrayList<StringPair>();
        pfOptions.add(new StringPair("31", "1"));
        pfOptions.add(new StringPair("26", "+0.95"));
        pfOptions.add(new StringPair("20", "+0.9"));
        pfOptions.add(new StringPair("25", "+0.85"));
        pfOptions.add(new StringPair("19", "+0.8"));
        pfOptions.add(new StringPair("16", "-0.95"));
        pfOptions.add(new StringPair("10", "-0.9"));
        pfOptions.add(new StringPair("15", "-0.85"));
        pfOptions.add(new StringPair("9", "-0.8"));

        cjOptions = new ArrayList<StringPair>();
        cjOptions.add(new StringPair("7", activity.getResources().getString(R.string.grid_range)));
        cjOptions.add(new StringPair("1", "0.9PF"));
        cjOptions.add(new StringPair("2", "0.95PF"));

        brazilOptions = new ArrayList<StringPair>();
        brazilOptions.add(new StringPair("7", activity.getResources().getString(R.string.grid_range)));
        brazilOptions.add(new StringPair("3", "BRA0.9PF"));

        // pfAdapter and cjAdapter use the platform spinner item layout, while brazilAdapter below
        // uses the app's own spinner_item layout. All three use a single-choice drop-down.
        pfAdapter = new ArrayAdapter<StringPair>(activity, android.R.layout.simple_spinner_item,
                pfOptions);
        pfAdapter
                .setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        cjAdapter = new ArrayAdapter<StringPair>(activity, android.R.layout.simple_spinner_item,
                cjOptions);
        cjAdapter
                .setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

        brazilAdapter = new ArrayAdapter<StringPair>(activity, R.layout.spinner_item, brazilOptions);
        brazilAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
    }

    /**
     * Each code entry holds "first,second". A checked checkbox writes the first part and an
     * unchecked one the second. For example, area "10" with CI "3,15" gives 3 when checked and 15
     * when unchecked. isValidCombination reads only the first CI part.
     */
    private void initAreaTable()
    {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("araeCode", "1");
        map.put("CI", "1,15");
        map.put("CK", "1,0");
        map.put("CU", "1,15");
        map.put("CV", "1,15");
        map.put("CW", "1,15");
        areaTable.add(map);
        map = new HashMap<String, Object>();
        map.put("araeCode", "10");
        map.put("CI", "3,15");
        map.put("CK", "1,0");
        map.put("CU", "3,15");
        map.put("CV", "3,15");
        map.put("CW", "3,15");

        areaTable.add(map);
        map = new HashMap<String, Object>();
        map.put("araeCode", "11");
        map.put("CI", "3,15");
        map.put("CK", "1,0");
        map.put("CU", "3,15");
        map.put("CV", "3,15");
        map.put("CW", "3,15");
        areaTable.add(map);
        map = new HashMap<String, Object>();
        map.put("araeCode", "12");
        map.put("CI", "3,15");
        map.put("CK", "1,0");
        map.put("CU", "3,15");
        map.put("CV", "3,15");
        map.put("CW", "3,15");
        areaTable.add(map);
        map = new HashMap<String, Object>();
        map.put("araeCode", "UL1741 SA");
        map.put("CI", "3,15");
        map.put("CK", "1,0");
        map.put("CU", "3,15");
        map.put("CV", "3,15");
        map.put("CW", "3,15");
        areaTable.add(map);
        map = new HashMap<String, Object>();
        map.put("araeCode", "33");
        map.put("CI", "1,15");
        map.put("CK", "1,0");
        map.put("CU", "1,15");
        map.put("CV", "1,15");
        map.put("CW", "1,15");
        areaTable.add(map);
    }

    /**
     * Counts up to three conditions: a CI row equal to the area's first CI part, a CJ row not at
     * cjOptions' first code (7), and a CH row not at pfOptions' first code (31). It fails once two
     * hold. Example for area "10" (ciValue 3): CI=3, CJ=1 counts 2 and gives false, while CI=3,
     * CJ=7, CH=31 counts 1 and gives true. An area with a CI row is expected to appear in
     * areaTable.
     */
    private boolean isValidCombination(String area)
    {
        String ciValue = "";
        for (Map<String, Object> table : areaTable)
        {
            if (area.equalsIgnoreCase(table.get("araeCode").toString()))
            {
                // Only the first-listed match is used. Only the checked part of the pair, before
                // the comma, is compared.
                ciValue = table.get("CI").toString().split(",")[0];
                break;
            }
        }
        int notSameCount = 0;
        for (Map<String, Object> item : items)
        {
            String shortCode = item.get("code").toString();
            if (shortCode.equalsIgnoreCase("CI"))
            {

                if (Double.parseDouble(item.get("value").toString()) == Double.parseDouble(ciValue))
                {
                    notSameCount = notSameCount + 1;
                }
            }
            else if (shortCode.equalsIgnoreCase("CJ"))
            {

                if (Double.parseDouble(item.get("value").toString()) != Double.parseDouble(cjOptions
                        .get(0).getFirst()))
                {
                    notSameCount = notSameCount + 1;
                }
            }
            else if (shortCode.equalsIgnoreCase("CH"))
            {

                if (Double.parseDouble(item.get("value").toString()) != Double.parseDouble(pfOptions
                        .get(0).getFirst()))
                {
                    notSameCount = notSameCount + 1;
                }
            }

            // Checked after every row, so the method returns as soon as a second condition is
            // found without scanning the rest.
            if (notSameCount > 1)
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Positions serve as ids, since rows carry no id of their own.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;
        // A header row's view has lost its child views, so it carries no holder and is never reused.
        if (convertView == null || convertView.getTag() == null)
        {
            holder = new ViewHolder();
            // The view is inflated without a parent. The touch listener below is attached once per
            // inflated view, not on each bind.
            inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.protection_60_item, null);

            holder.layout = (LinearLayout) convertView.findViewById(R.id.protection_60_item_layout);
            holder.title = (TextView) convertView.findViewById(R.id.protection_60_item_title);
            holder.valueEdit = (EditText) convertView
                    .findViewById(R.id.protection_60_item_value);
            holder.unitText = (TextView) convertView.findViewById(R.id.protection_60_item_unit);
            holder.descText = (TextView) convertView.findViewById(R.id.protection_60_item_desc);
            holder.spinner = (Spinner) convertView.findViewById(R.id.protection_60_spinner_value);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.protection_60_item_checkbox_value);

            holder.valueEdit.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        // Only a finished tap (ACTION_UP) records the row, read from the tag that
                        // each bind of a value row sets, since this view is reused for other rows.
                        // Returning false lets the EditText still handle the touch normally, so it
                        // takes focus and shows the keyboard.
                        selectedPosition = (Integer) v.getTag();
                    }
                    return false;
                }
            });

            // Storing the holder lets later binds reuse the found child views instead of searching
            // again.
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }
        // Header rows replace the item's contents with a single centered label. Because getView
        // returns here, none of the listeners below are attached to such a view.
        if ("999999".equals(items.get(position).get("flag")))
        {
            convertView.setTag(null);
            holder.layout.removeAllViews();
            TextView tv = new TextView(activity);
            tv.setText(String.valueOf(items.get(position).get("name")));
            tv.setTextColor(activity.getResources().getColor(R.color.item_wifi_textview_color));
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,17);
            tv.setPadding(10, 30, 10, 20);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER;
            holder.layout.addView(tv, layoutParams);
            // A click on the header reaches ImageClickListener, which sees flag "999999" and shows
            // the header message dialog.
            holder.layout.setOnClickListener(new ImageClickListener(position));
            return convertView;
        }
        // A unit longer than three characters must contain "(" and ")". For example, "ab(cd)"
        // gives strUnit "ab" and decUnit "cd". Shorter units show "s" with an empty description.
        String unit = items.get(position).get("unit").toString();
        String strUnit;
        String decUnit;
        if (unit.length()>3)
        {
            strUnit = unit.substring(0, unit.lastIndexOf("("));
            decUnit = unit.substring(unit.indexOf("(") + 1, unit.lastIndexOf(")"));
        }
        else
        {
            strUnit="s";
            decUnit="";
        }
        // Flag "9" rows keep their position in the list but collapse to nothing.
        if (items.get(position).get("flag").toString().equals("9"))
        {
            holder.layout.setVisibility(View.GONE);
        }
        else
        {
            holder.layout.setVisibility(View.VISIBLE);
        }
        
        // Looks up the string resource named "protection60_" plus the row code by reflection, so
        // code "CI" uses R.string.protection60_CI. If no such field exists, the exception is
        // printed and the title keeps whatever text the recycled view had.
        String fieldName = "protection60_" + items.get(position).get("code").toString();
        try
        {
            Field mField = R.string.class.getDeclaredField(fieldName);
            
            holder.title.setText(mField.getInt(R.string.class));
        }
        catch (Exception e)
        {
            System.out.println(e.toString());
        }
        // Clears any warning icon left on a recycled title. SpinnerListener sets the icon again
        // when it handles a selection for this row.
        holder.title.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        holder.unitText.setText(strUnit);
        holder.descText.setText(decUnit);
        // The four branches below set visibility only for flags 0, 1, 4 and 8. Other flags leave
        // the child visibility from the view's previous binding.
        if (items.get(position).get("flag").toString().equals("0"))
        {
            // read-only value
            holder.valueEdit.setTag(position);
            holder.checkBox.setVisibility(View.GONE);
            holder.spinner.setVisibility(View.GONE);
            holder.unitText.setVisibility(View.VISIBLE);
            holder.valueEdit.setVisibility(View.VISIBLE);
            holder.descText.setVisibility(View.VISIBLE);
            holder.valueEdit.setEnabled(false);
        }
        if (items.get(position).get("flag").toString().equals("1"))
        {
            // editable value
            holder.valueEdit.setTag(position);
            holder.checkBox.setVisibility(View.GONE);
            holder.spinner.setVisibility(View.GONE);
            holder.unitText.setVisibility(View.VISIBLE);
            holder.valueEdit.setVisibility(View.VISIBLE);
            holder.descText.setVisibility(View.VISIBLE);
            holder.valueEdit.setEnabled(true);
        }
        if (items.get(position).get("flag").toString().equals("4"))
        {
            // checkbox toggle between the area's on/off values
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.spinner.setVisibility(View.GONE);
            holder.unitText.setVisibility(View.GONE);
            holder.valueEdit.setVisibility(View.GONE);
            holder.descText.setVisibility(View.GONE);
            // CheckListener reads the row position from this tag.
            holder.checkBox.setTag(position);

            // Checks the box when the value equals the first part of the area's pair for this
            // code, and unchecks it when it equals the second. Any other value leaves the recycled
            // state. For example, area "1" with CI "1,15" and value 15 unchecks it.
            for (int i = 0; i < areaTable.size(); i++)
            {
                if (items.get(position).get("tyCode").toString().equalsIgnoreCase((String) areaTable.get(i).get("araeCode")))
                {
                    for (Map.Entry<String, Object> entry : areaTable.get(i).entrySet())
                    {
                        String key = entry.getKey();
                        Object val = entry.getValue();
                        if (items.get(position).get("code").toString().equalsIgnoreCase(key))
                        {
                            if (Double.parseDouble(items.get(position).get("value").toString()) == Double
                                    .parseDouble(val.toString().split(",")[0]))
                            {
                                // This runs while the CheckListener from an earlier bind may still
                                // be attached. Since the tag already holds this position, that
                                // listener writes back the same pair part the value already
                                // matched.
                                holder.checkBox.setChecked(true);
                            }
                            else if (Double.parseDouble(items.get(position).get("value").toString()) == Double
                                    .parseDouble(val.toString().split(",")[1]))
                            {
                                holder.checkBox.setChecked(false);
                            }
                            break;
                        }
                    }
                }
            }
        }

        if (items.get(position).get("flag").toString().equals("8"))
        {
            // spinner selection (CJ range or power factor)
            holder.spinner.setVisibility(View.VISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.unitText.setVisibility(View.GONE);
            holder.valueEdit.setVisibility(View.GONE);
            holder.descText.setVisibility(View.GONE);

            // CJ rows choose their list by "ty". Both lists map 7 and 255 to index 0. Index 1 is 3
            // for the Brazil list, and 1 or 2 for the other list give index 1 or 2. Other CJ
            // values keep the previous selection.
            if (items.get(position).get("code").toString().equalsIgnoreCase("CJ"))
            {
                if (items.get(position).get("ty").toString().equalsIgnoreCase("Brazil/220 Standard range"))
                {
                    holder.spinner.setAdapter(brazilAdapter);
                    // SpinnerListener reads the row position from this tag, so it is set alongside
                    // each adapter.
                    holder.spinner.setTag(position);
                    if (Double.parseDouble(items.get(position).get("value").toString()) == 7 || Double.parseDouble(items.get(position).get("value").toString()) == 255)
                    {
                        holder.spinner.setSelection(0);
                    }
                    else if (Double.parseDouble(items.get(position).get("value").toString()) == 3)
                    {
                        holder.spinner.setSelection(1);
                    }
                }
                else
                {
                    holder.spinner.setAdapter(cjAdapter);
                    holder.spinner.setTag(position);

                    if (Double.parseDouble(items.get(position).get("value").toString()) == 7 || Double.parseDouble(items.get(position).get("value").toString()) == 255)
                    {
                        holder.spinner.setSelection(0);
                    }
                    else if (Double.parseDouble(items.get(position).get("value").toString()) == 1)
                    {
                        holder.spinner.setSelection(1);
                    }
                    else if (Double.parseDouble(items.get(position).get("value").toString()) == 2)
                    {
                        holder.spinner.setSelection(2);
                    }
                }
            }
            else
            {
                // Every flag "8" row whose code isn't CJ uses the power-factor list. Values not
                // listed, apart from 255, fall back to index 0, so 25 selects index 3 but 42
                // selects index 0.
                holder.spinner.setAdapter(pfAdapter);
                holder.spinner.setTag(position);
                if (Double.parseDouble(items.get(position).get("value").toString()) == 31 || Double.parseDouble(items.get(position).get("value").toString()) == 255)
                {
                    holder.spinner.setSelection(0);
                }
                else if (Double.parseDouble(items.get(position).get("value").toString()) == 26)
                {
                    holder.spinner.setSelection(1);
                }
                else if (Double.parseDouble(items.get(position).get("value").toString()) == 20)
                {
                    holder.spinner.setSelection(2);
                }
                else if (Double.parseDouble(items.get(position).get("value").toString()) == 25)
                {
                    holder.spinner.setSelection(3);
                }
                else if (Double.parseDouble(items.get(position).get("value").toString()) == 19)
                {
                    holder.spinner.setSelection(4);
                }
                else if (Double.parseDouble(items.get(position).get("value").toString()) == 16)
                {
                    holder.spinner.setSelection(5);
                }
                else if (Double.parseDouble(items.get(position).get("value").toString()) == 10)
                {
                    holder.spinner.setSelection(6);
                }
                else if (Double.parseDouble(items.get(position).get("value").toString()) == 15)
                {
                    holder.spinner.setSelection(7);
                }
                else if (Double.parseDouble(items.get(position).get("value").toString()) == 9)
                {
                    holder.spinner.setSelection(8);
                }
                else
                {
                    holder.spinner.setSelection(0);
                }
            }
        }
        
        // Created on every bind so it captures this position. The shared watcher is added on focus
        // gain and removed on focus loss, so only the focused field writes into items.
        holder.valueEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                EditText editText = (EditText) v;
                if (valueWatcher == null)
                    valueWatcher = new ValueWatcher();
                if (hasFocus)
                {
                    editText.addTextChangedListener(valueWatcher);
                    valueWatcher.setPosition(position);
                }
                else
                {
                    editText.removeTextChangedListener(valueWatcher);
                }
            }
        });
        // Clearing focus first detaches the watcher, so the setText below cannot write this row's
        // text into another row. For the tapped row, focus is requested again, which reattaches
        // the watcher with this position. A numeric text then compares equal and does not mark the
        // activity modified.
        holder.valueEdit.clearFocus();
        if (selectedPosition != -1 && selectedPosition == position)
        {
            holder.valueEdit.requestFocus();
        }
        holder.valueEdit.setText(items.get(position).get("value").toString());
        // Puts the caret after the last character.
        holder.valueEdit.setSelection(holder.valueEdit.getText().length());
        // CheckListener keeps no state and takes the row from the checkbox tag, so a fresh one per
        // bind is enough.
        holder.checkBox.setOnCheckedChangeListener(new CheckListener());
        holder.title.setOnClickListener(new ImageClickListener(position));

        // The title is passed in so the listener can put the warning icon on this row's title.
        holder.spinner.setOnItemSelectedListener(new SpinnerListener(holder.title));
        
        // Any touch marks the activity modified, even one that changes nothing. Returning false
        // lets the checkbox handle the touch as usual; the spinner listener below does the same.
        holder.checkBox.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                activity.setModified(true);
                return false;
            }
        });

        holder.spinner.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                activity.setModified(true);
                return false;
            }
        });
        
        
        return convertView;
    }

    /**
     * Handles clicks on row titles and header labels. CJ rows may show an image popup, and header
     * rows show a message dialog.
     */
    private class ImageClickListener implements View.OnClickListener
    {
        private int position;

        /**
         * Shows the drawable as the background of an untitled dialog that closes on an outside
         * tap. The title feature is requested before show, as Android requires. Size comes from
         * the screen width after showing: a 1080-pixel-wide screen gives 972 by 864.
         */
        @SuppressWarnings("deprecation")
        private void showPopup(int imageRid)
        {
            Dialog dialog = new Dialog(activity, 0);
            dialog.getWindow().setBackgroundDrawable(
                    activity.getResources().getDrawable(imageRid));
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int pWidth = dm.widthPixels;
            lp.width = pWidth * 9 / 10; // 设置宽度
            lp.height = pWidth * 4 / 5;
            dialog.getWindow().setAttributes(lp);
        }

        @Override
        public void onClick(View v)
        {
            // CJ values 1 and 3 show the frequency image and 2 shows the voltage image. Other
            // values, such as 7, show nothing.
            if (items.get(position).get("code").toString().equalsIgnoreCase("CJ"))
            {
                double value = Double.parseDouble(items.get(position).get("value").toString());
                if (value == 1 || value == 3)
                {
                    showPopup(R.drawable.frequency_safe_range);
                }
                else if (value == 2)
                {
                    showPopup(R.drawable.voltage_safe_range);
                }
            }

            if ("999999".equals(items.get(position).get("flag")))
            {
                AlertDialogBuilder alertDialogBuilder2 = new AlertDialogBuilder(
                        activity);
                alertDialogBuilder2.setMessage(activity.getResources().getString(
                        R.string.Header_Message_44));
                alertDialogBuilder2.setCancelable(false);
                alertDialogBuilder2.setPositiveButton(
                        activity.getResources().getString(R.string.OK), null);
                alertDialogBuilder2.create().show();
            }
        }

        private ImageClickListener(int position)
        {
            this.position = position;
        }
    }

    /**
     * Writes the chosen option code into the row whose position is on the spinner's tag, updates
     * the warning icon for CJ rows, and validates CJ and CH changes.
     */
    private class SpinnerListener implements AdapterView.OnItemSelectedListener
    {
        private TextView hintView;

        public SpinnerListener(TextView view)
        {
            hintView = view;
        }

        @Override
        public void onItemSelected(final AdapterView<?> parent, View view, final int position,
                long id)
        {
            // Taken from pfOptions at the selected index for every row code. On a failed check,
            // the dialog's OK writes it back after resetting the spinner to index 0.
            final String oldValue = pfOptions.get(position).getFirst();
            if (items.get((Integer) parent.getTag()).get("code").toString().equalsIgnoreCase("CJ"))
            {
                // Index 0 of either CJ list is code 7 and clears the icon. Higher indices set a
                // warning icon, a second style for index 2 of the non-Brazil list. For example,
                // Brazil index 1 writes "3" and non-Brazil index 2 writes "2".
                if (position > 0)
                {
                    if (items.get((Integer) parent.getTag()).get("ty").toString().equalsIgnoreCase("Brazil/220 Standard range"))
                    {
                        hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.option_warn, 0);
                        items.get((Integer) parent.getTag()).put("value", brazilOptions.get(position).getFirst());
                    }
                    else
                    {
                        switch (position)
                        {
                            case 1:
                                hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.option_warn, 0);
                                break;
    
                            case 2:
                                hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.option_warn_second, 0);
                                break;
                        }
                        items.get((Integer) parent.getTag()).put("value", cjOptions.get(position).getFirst());
                    }
                }
                else
                {
                    hintView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    items.get((Integer) parent.getTag()).put("value", cjOptions.get(position).getFirst());
                }
            }
            if (items.get((Integer) parent.getTag()).get("code").toString().equalsIgnoreCase("CH"))
            {
                items.get((Integer) parent.getTag()).put("value", pfOptions.get(position).getFirst());
            }

            // The dialog cannot be cancelled, so leaving it requires OK, which returns the spinner
            // to its first option.
            if (items.get((Integer) parent.getTag()).get("code").toString().equalsIgnoreCase("CJ")
                    || items.get((Integer) parent.getTag()).get("code").toString()
                            .equalsIgnoreCase("CH"))
            {
                if (!isValidCombination(items.get((Integer) parent.getTag()).get("tyCode")
                        .toString()))
                {
                    new AlertDialog.Builder(activity)
                            .setCancelable(false)
                            .setMessage(
                                    "\""
                                            + activity.getResources().getString(
                                                    R.string.protection60_CJ)
                                            + "\" "
                                            + activity.getResources().getString(R.string.And)
                                            + "\" "
                                            + activity.getResources().getString(
                                                    R.string.protection60_CI)
                                            + "\" "
                                            + activity.getResources().getString(R.string.And)
                                            + "\" "
                                            + activity.getResources().getString(
                                                    R.string.protection60_CH)
                                            + "\" "
                                            + activity.getResources().getString(
                                                    R.string.Must_Match_The_Selected_Model))
                            .setPositiveButton(R.string.OK,
                                    new DialogInterface.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            parent.setSelection(0);
                                            items.get((Integer) parent.getTag()).put("value", oldValue);
                                        }
                                    }).show();
                    return;
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {
            
        }

    }
    
    /**
     * Maps the checked state to the first or second part of the area pair and writes it into the
     * row. A newly checked CI row is then validated.
     */
    private class CheckListener implements CompoundButton.OnCheckedChangeListener
    {
        @Override
        public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
        {
            // Captured before the write below so a failed check can restore it.
            final String currentValue = items.get((Integer) buttonView.getTag()).get("value").toString();
            
            for (int i = 0; i < areaTable.size(); i++)
            {
                // For example, area "33" with CI "1,15": checking writes "1" and unchecking writes
                // "15".
                if (items.get((Integer) buttonView.getTag()).get("tyCode").toString().equalsIgnoreCase((String) areaTable.get(i).get("araeCode")))
                {
                    for (Map.Entry<String, Object> entry : areaTable.get(i).entrySet())
                    {
                        String key = entry.getKey();
                        Object val = entry.getValue();
                        if (items.get((Integer) buttonView.getTag()).get("code").toString()
                                .equalsIgnoreCase(key))
                        {
                            if (isChecked)
                            {
                                items.get((Integer) buttonView.getTag()).put("value", val.toString().split(",")[0]);
                            }
                            else
                            {
                                items.get((Integer) buttonView.getTag()).put("value", val.toString().split(",")[1]);
                            }
                            break;
                        }
                    }
                }
            }
            // Any exception here, such as a parse failure inside isValidCombination, is printed
            // and the new value stays.
            try
            {
                if (isChecked
                        && items.get((Integer) buttonView.getTag()).get("code").toString()
                                .equalsIgnoreCase("CI"))
                {
                    if (!isValidCombination(items.get((Integer) buttonView.getTag()).get("tyCode")
                            .toString()))
                    {
                        new AlertDialog.Builder(activity)
                                .setCancelable(false)
                                .setMessage(
                                        "\""
                                                + activity.getResources().getString(
                                                        R.string.protection60_CJ)
                                                + "\" "
                                                + activity.getResources().getString(R.string.And)
                                                + "\" "
                                                + activity.getResources().getString(
                                                        R.string.protection60_CI)
                                                + "\" "
                                                + activity.getResources().getString(R.string.And)
                                                + "\" "
                                                + activity.getResources().getString(
                                                        R.string.protection60_CH)
                                                + "\" "
                                                + activity.getResources().getString(
                                                        R.string.Must_Match_The_Selected_Model))
                                .setPositiveButton(R.string.OK,
                                        new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which)
                                            {
                                                // Unchecking fires this listener again with
                                                // isChecked false, which writes the second pair part
                                                // without validating. The next line then overwrites
                                                // that with currentValue.
                                                buttonView.setChecked(false);
                                                items.get((Integer) buttonView.getTag()).put("value", currentValue);
                                            }
                                        }).show();
                        return;
                    }
                }
            }
            catch (Exception e)
            {
                System.out.println(e.toString());
            }
        }
    }

    /**
     * Keeps at most two decimals in the focused field, marks the activity modified when the number
     * differs, and stores the text as the row's value.
     */
    class ValueWatcher implements TextWatcher
    {
        /**
         * Set by the focus listener in getView each time a field gains focus.
         */
        private int position;

        public void setPosition(int position)
        {
            this.position = position;
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String msg = s.toString();
            if (msg.contains("."))
            {
                int posDot = msg.indexOf(".");
                int decimals = msg.length() - posDot - 1;
                // "1.234" has 3 decimals, so the character at index 4 is deleted, giving "1.23".
                // Editing s triggers afterTextChanged again, so a longer tail is trimmed one
                // character per pass.
                if (decimals > 2)
                {
                    s.delete(posDot + 3, posDot + 4);
                }
            }
            boolean changed;
            try
            {
                changed = s.toString().isEmpty()
                        || Double.parseDouble(s.toString()) != Double.parseDouble(items
                                .get(position).get("value").toString());
            }
            catch (NumberFormatException e)
            {
                // partial or cleared input cannot be compared numerically
                changed = true;
            }
            if (changed)
            {
                activity.setModified(true);
            }
            // The raw text is stored even when it is empty or not a number.
            items.get(position).put("value", s.toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }
    }

    /**
     * Returns the shared static map itself, so callers' changes affect every adapter.
     */
    public HashMap<Integer, Boolean> getCheckedMap()
    {
        return checkedMap;
    }

    /**
     * Copies each non-header row into a new map with the same nine keys. Values are the same
     * objects, not copies. With the header appended, n+1 rows give n.
     */
    public List<Map<String, Object>> getDataWithoutHeader()
    {
        List<Map<String, Object>> protectionList = new ArrayList<Map<String, Object>>();
        for (int j = 0; j < items.size(); j++)
        {
            // equals on the stored object matches only a flag held as the String "999999".
            if (!items.get(j).get("flag").equals("999999"))
            {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("ty", items.get(j).get("ty"));
                map.put("name", items.get(j).get("name"));
                map.put("value", items.get(j).get("value"));
                map.put("unit", items.get(j).get("unit"));
                map.put("min", items.get(j).get("min"));
                map.put("max", items.get(j).get("max"));
                map.put("flag", items.get(j).get("flag"));
                map.put("code", items.get(j).get("code"));
                map.put("tyCode", items.get(j).get("tyCode"));
                protectionList.add(map);
            }
        }
        return protectionList;
    }

    /**
     * Bounds are inclusive. For example, min 0, max 99 and value 100 gives false. The header row's
     * value 1 with range 0 to 99 passes. Every row's value, min and max are parsed with
     * Double.valueOf.
     */
    public boolean isAllInRange()
    {
        for (int i = 0; i < items.size(); i++)
        {
            Double currentVal = Double.valueOf(items.get(i).get("value").toString());
            Double maxVal = Double.valueOf(items.get(i).get("max").toString());
            Double minVal = Double.valueOf(items.get(i).get("min").toString());
            if (minVal > currentVal || currentVal > maxVal)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * prepareItems does not add a second header when the last row is already one. It resets the
     * checkedMap entries of flag "4" rows to false before the list is redrawn.
     */
    public void refresh()
    {
        prepareItems();
        notifyDataSetChanged();
    }
}
