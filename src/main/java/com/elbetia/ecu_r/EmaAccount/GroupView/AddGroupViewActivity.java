/*
 * Lets the user build or edit a group view that lays inverter channel records out in numbered
 * columns, each column a vertical stack ordered by yposition. A worker thread loads the stored
 * entries and builds the column spinner, then a handler message fills the views on the main
 * thread. The spinner picks a column; refreshCurrentColumn splits all entries into that column's
 * drag-sortable list and the rest, and setInverters merges a reordered column back. Adding,
 * inserting and removing columns renumber xposition values through updateColumns, and saving
 * writes the group record and replaces its stored inverter records.
 */
package com.elbetia.ecu_r.EmaAccount.GroupView;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.DividerItemDecoration;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.StringPair;
import com.elbetia.ecu_r.util.InputValidator;
import com.elbetia.ecu_r.util.touch.DragStartListener;
import com.elbetia.ecu_r.util.touch.ItemTouchCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AddGroupViewActivity extends BaseActivity implements DragStartListener {
    private RecyclerView recyclerView;

    private GroupItemAdapter inverterAdapter;
    private ItemTouchHelper itemTouchHelper;

    private Spinner spinner;
    private List<StringPair> spinnerItems;
    private ArrayAdapter<StringPair> spinnerAdapter;

    private TextView titleView;
    private EditText nameEdit;
    private Button deleteButton;
    private Button addButton;
    private Button saveButton;
    private ImageButton addColumnButton;
    private ImageButton removeColumnButton;

    /**
     * Every inverter channel record of the group being edited, across all columns; xposition is
     * the 0-based column and yposition the slot within it. This is the list persistGroup saves.
     */
    private List<YNAInverterInfo> inverters = new ArrayList<>();
    /**
     * Visible display-config records offered to the add dialog, each tagged with the 1-based
     * column that new entries will go to.
     */
    private List<Map<String, Object>> displayRows = new ArrayList<>();
    /**
     * Entries of the selected column sorted by yposition. The same list object is given to
     * GroupItemAdapter and is only cleared and refilled, never reassigned.
     */
    private List<YNAInverterInfo> currentColumnInverters = new ArrayList<>();
    /**
     * Entries outside the selected column, kept so setInverters can put them back after the
     * column's own list has been reordered.
     */
    private List<YNAInverterInfo> otherInverters = new ArrayList<>();
    private String ecuDevId;
    private Long groupViewId;
    private String groupName = "";
    /**
     * True when a group name arrived in the intent extras. It picks update or insert in
     * persistGroup, skips the duplicate-name check and lets deleteGroup remove stored data.
     */
    private boolean hasExistingGroup = false;
    /**
     * Set by edits; while true, leaving the screen first asks whether to save.
     */
    private boolean modified = false;
    /**
     * 0-based index of the shown column, as a string, taken from the first value of the selected
     * spinner item. Spinner items are numbered 0..n-1, so it also equals the spinner position.
     */
    private String selectedColumn = "0";

    private EcuIdStore viewConfigLoader;

    /**
     * Dispatches on view id. Adding a column is capped at 50 spinner items and removing needs at
     * least two, so these buttons never leave the column list empty.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialogBuilder builder;
            if (v.getId() == R.id.delete_button) {
                builder = new AlertDialogBuilder(AddGroupViewActivity.this);
                builder.setMessage(R.string.sp_set_confirm_delete_group);
                builder.setCancelable(false);
                builder.setNegativeButton(getResources().getString(R.string.cancel), null);
                builder.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteGroup();
                    }
                });
                builder.create().show();
            } else if (v.getId() == R.id.play_add_button) {
                // modified is set as soon as the dialog opens, whether or not anything is then
                // added.
                modified = true;
                showAddInverterDialog();
            } else if (v.getId() == R.id.add_column) {
                if (spinnerItems.size() < 50) {
                    modified = true;
                    updateColumns(1);
                } else {
                    builder = new AlertDialogBuilder(AddGroupViewActivity.this);
                    builder.setMessage(R.string.sp_set_maximun_5);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    builder.create().show();
                }

            } else if (v.getId() == R.id.reduce_column) {
                if (spinnerItems.size() > 1) {
                    modified = true;
                    updateColumns(-1);
                } else {
                    builder = new AlertDialogBuilder(AddGroupViewActivity.this);
                    builder.setMessage(R.string.sp_set_least);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    builder.create().show();
                }

            } else if (v.getId() == R.id.save_button) {
                validateAndSave();
            }
        }
    };

    /**
     * Deletes the group currently set in ComApplication together with its inverter records. A new
     * group is not stored yet, so it is only left.
     */
    private void deleteGroup() {
        if (hasExistingGroup) DaoManager.getInstance().getGroupviewInfoDao().deleteByKeyCascadeGroupview(ComApplication.getGroupviewId());
        finish();
    }

    private void loadDisplayRows() {
        displayRows.clear();
        // queryRecords is keyed by the ECU device id set in loadData, so this must run after that
        // id is known.
        List<Map<String, Object>> list = viewConfigLoader.queryRecords(ecuDevId, "display");
        for (Map<String, Object> record : list) {
            if ("1".equals(record.get("visible"))) {
                // The row is 1-based: with selectedColumn "2" every record gets row 3, and
                // onSelect subtracts 1 from a selected item's row to get xposition 2.
                record.put("row", Integer.valueOf(selectedColumn) + 1);
                displayRows.add(record);
            }
        }
    }

    /**
     * Prompts only when modified. Save-and-exit goes through validateAndSave, which finishes the
     * activity only when the save succeeds, so a failed check keeps the user here.
     */
    private void confirmExit() {
        if (modified) {
            AlertDialogBuilder builder = new AlertDialogBuilder(AddGroupViewActivity.this);
            builder.setMessage(R.string.sp_set_exit_save);
            builder.setCancelable(false);
            builder.setNegativeButton(getResources().getString(R.string.sp_set_exit_direct), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            builder.setPositiveButton(getResources().getString(R.string.sp_set_save_exit), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validateAndSave();
                }
            });
            builder.create().show();
        } else {
            finish();
        }
    }

    private void showAddInverterDialog() {
        // Reloaded so every offered record carries the column selected right now.
        loadDisplayRows();

        Dialog dialog = new InverterSelectDialog(this, displayRows, inverters, new InverterSelectDialog.OnSelectListener() {
            @Override
            public void onSelect(List<Map<String, String>> selectedItems) {
                List<YNAInverterInfo> knownInverters = new ArrayList<>();
                boolean valid = true;
                int compatibility = 0;
                // The first check compares each selected uid with every inverter of the current
                // user plus the unsaved entries here; the first non-zero code stops the loop and
                // chooses the message below.
                knownInverters.addAll(DaoManager.getInstance().getInverterInfoDao().queryWhere("WHERE USERID = ?", String.valueOf(ComApplication.getCurrentUserId())));
                knownInverters.addAll(inverters);
                for (Map<String, String> selected : selectedItems) {
                    compatibility = InputValidator.checkIdCompatibility(selected.get("uid"), knownInverters);
                    if (compatibility != 0) {
                        valid = false;
                        break;
                    }
                }

                if (valid) {
                    // The second check runs only when the first passed, and compares against the
                    // current ECU's inverters plus the unsaved entries instead.
                    List<YNAInverterInfo> ecuInverters = DaoManager.getInstance().getInverterInfoDao().queryWhere("WHERE ECUID = ?", String.valueOf(ComApplication.getEcuInfoId()));
                    knownInverters.clear();
                    knownInverters.addAll(ecuInverters);
                    knownInverters.addAll(inverters);
                    int mismatch = 0;
                    for (Map<String, String> selected : selectedItems) {
                        mismatch = InputValidator.checkInverterMismatch(selected.get("uid"), knownInverters);
                        if (mismatch != 0) {
                            valid = false;
                            break;
                        }
                    }
                    if (!valid) {
                        // Codes 1 to 3 each pick one message; any other non-zero code rejects the
                        // selection without a message.
                        if (1 == mismatch) {
                            showShortToast(getResources().getString(R.string.group_err_classic_only));
                        } else if (2 == mismatch) {
                            showShortToast(getResources().getString(R.string.group_err_gateway_only));
                        } else if (3 == mismatch) {
                            showShortToast(getResources().getString(R.string.group_err_type78_only));
                        }
                    }
                } else {
                    if (1 == compatibility) {
                        showShortToast(getResources().getString(R.string.group_err_updated_only));
                    } else if (2 == compatibility) {
                        showShortToast(getResources().getString(R.string.group_err_new_inverter_only));
                    } else if (3 == compatibility) {
                        showShortToast(getResources().getString(R.string.group_err_classic_only));
                    }
                }

                if (valid) {
                    List<YNAInverterInfo> storedInverters = new ArrayList<>();
                    boolean hasRepeat = false;
                    storedInverters.addAll(DaoManager.getInstance().getInverterInfoDao().findAll());
                    storedInverters.addAll(inverters);
                    // Drop selected ids that are already stored or already in this group
                    for (int i = 0; i < selectedItems.size(); i++) {
                        for (YNAInverterInfo stored : storedInverters) {
                            // Matching uses String.contains, so a stored id found anywhere inside
                            // the selected uid counts. After a removal, i steps back so the item
                            // that moved into slot i is checked too.
                            if (selectedItems.get(i).get("uid").contains(stored.getInverterdevid())) {
                                selectedItems.remove(i);
                                i = i - 1;
                                hasRepeat = true;
                                break;
                            }
                        }
                    }
                    for (Map<String, String> selected : selectedItems) {
                        // columnHeight starts at the number of entries already in the target
                        // column, so new entries stack below them.
                        int columnHeight = 0;
                        for (int i = 0; i < inverters.size(); i++) {
                            if (Integer.valueOf(selected.get("row")) - 1 == inverters.get(i).getXposition()) {
                                columnHeight++;
                            }
                        }
                        // One record is made per channel, numbered from "1". Example: a target
                        // column with 3 entries and a uid whose code is 2 gives yposition 3
                        // channel "1" and yposition 4 channel "2". A code of 0 or less adds
                        // nothing.
                        int channelCount = InputValidator.getCompatibleCode(selected.get("uid"));
                        for (int channel = 1; channel < channelCount + 1; channel++) {
                            YNAInverterInfo ynaInverterInfo = new YNAInverterInfo();
                            ynaInverterInfo.setInverterdevid(selected.get("uid"));
                            ynaInverterInfo.setXposition(Integer.valueOf(selected.get("row")) - 1);
                            ynaInverterInfo.setYposition(columnHeight);
                            ynaInverterInfo.setVertical(0);
                            ynaInverterInfo.setChannel(String.valueOf(channel));
                            ynaInverterInfo.setUserid(ComApplication.getCurrentUserId());
                            ynaInverterInfo.setEcuid(ComApplication.getEcuInfoId());
                            inverters.add(ynaInverterInfo);
                            columnHeight++;
                        }
                    }
                    // Grows the spinner if an entry landed beyond the last column, then rebuilds
                    // the shown column from the new entries.
                    updateColumns(2);
                    spinnerAdapter.notifyDataSetChanged();
                    refreshCurrentColumn();
                    inverterAdapter.notifyDataSetChanged();

                    if (hasRepeat) {
                        AlertDialogBuilder builder = new AlertDialogBuilder(AddGroupViewActivity.this);
                        builder.setMessage(R.string.inverter_add_repeat);
                        builder.setCancelable(false);
                        builder.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                            }
                        });
                        builder.create().show();
                    }
                }

            }

        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * loadData runs on a worker thread. The message is obtained when the Runnable is built on the
     * calling thread, and what 0 tells the handler to show the loaded data on the main thread.
     */
    private void loadDataInBackground(boolean existingGroup) {
        new Thread(new Runnable() {
            Message message = handler.obtainMessage();
            @Override
            public void run() {
                // 加载数据
                loadData(existingGroup);
                // 数据加载完成之后，通过handler通知主线程
                message.what = 0;
                handler.sendMessage(message);
            }
        }).start();

    }

    /**
     * Must run after any change to inverters or selectedColumn and before the adapter is notified;
     * setInverters also relies on the otherInverters it leaves behind.
     */
    private List<YNAInverterInfo> refreshCurrentColumn() {
        currentColumnInverters.clear();
        otherInverters.clear();
        for (YNAInverterInfo inverterInfo : inverters) {
            if (Integer.valueOf(selectedColumn) == inverterInfo.getXposition()) {
                currentColumnInverters.add(inverterInfo);
            } else {
                otherInverters.add(inverterInfo);
            }
        }
        sortByYPosition(currentColumnInverters);
        return currentColumnInverters;
    }

    /**
     * existingGroup is true when editing an existing group, so its stored inverters are loaded. A
     * new group starts empty with a single column.
     */
    private void loadData(boolean existingGroup) {
        List<YNAInverterInfo> inverterList = new ArrayList<>();
        inverters.clear();
        // The ECU record is looked up by ComApplication.getEcuInfoId(); its device id keys the
        // display config and becomes the title.
        ecuDevId = DaoManager.getInstance().getEcuInfoDao().findByKey(ComApplication.getEcuInfoId()).getEcudevid();
        groupViewId = ComApplication.getGroupviewId();
        if (existingGroup) {
            inverterList = DaoManager.getInstance().getInverterInfoDao().queryWhere("WHERE GROUPVIEW_INFO_ID = ?", String.valueOf(groupViewId));
            inverters.addAll(inverterList);
        }
        // Builds the spinner from the loaded xpositions, one item per column up to the highest, or
        // a single column for a new group.
        updateColumns(0);
        loadDisplayRows();
    }
    /**
     * Wires views and listeners, chooses edit or view-only mode, and decides new or existing from
     * the groupName extra, then shows the loading view and starts the background load. The spinner
     * and adapter are created before the load starts because the handler uses them.
     */
    private void initViews() {
        titleView = findViewTyped(R.id.nameValue);
        nameEdit = findViewTyped(R.id.name_edit);
        spinner = findViewTyped(R.id.spinner_select);
        deleteButton = findViewTyped(R.id.delete_button);
        addButton = findViewTyped(R.id.play_add_button);
        saveButton = findViewTyped(R.id.save_button);
        addColumnButton = findViewTyped(R.id.add_column);
        removeColumnButton = findViewTyped(R.id.reduce_column);
        recyclerView = findViewTyped(R.id.recycler_view);

        deleteButton.setOnClickListener(clickListener);
        addButton.setOnClickListener(clickListener);
        addColumnButton.setOnClickListener(clickListener);
        removeColumnButton.setOnClickListener(clickListener);
        saveButton.setOnClickListener(clickListener);

        spinnerItems = new ArrayList<>();

        viewConfigLoader = new EcuIdStore(this);

        nameEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nameEdit.setCursorVisible(true);
                modified = true;
            }
        });

        // In "uneditable" mode, compared ignoring case, every editing control is hidden and the
        // name field disabled; any other mode shows them.
        if ("uneditable".equalsIgnoreCase(ComApplication.getEditMode())) {
            saveButton.setVisibility(View.GONE);
            addColumnButton.setVisibility(View.GONE);
            removeColumnButton.setVisibility(View.GONE);
            nameEdit.setEnabled(false);
            addButton.setVisibility(View.GONE);
            deleteButton.setVisibility(View.GONE);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            addColumnButton.setVisibility(View.VISIBLE);
            removeColumnButton.setVisibility(View.VISIBLE);
            nameEdit.setEnabled(true);
            addButton.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.VISIBLE);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && !bundle.isEmpty()) {
            groupName = bundle.getString("groupName");
        }
        // A non-empty groupName means an existing group is being edited; its stored entries are
        // then loaded by ComApplication.getGroupviewId().
        if (groupName.isEmpty()) {
            hasExistingGroup = false;
        } else {
            hasExistingGroup = true;
        }

        spinnerAdapter = new GenericArrayAdapter<>(this, R.layout.layout_standar_spinner_background, spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spinner.setAdapter(spinnerAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selection changes, including those made by setSelection in updateColumns and the
                // handler, arrive here, so this is where the shown column is rebuilt.
                selectedColumn = ((StringPair) spinner.getSelectedItem()).getFirst();
                refreshCurrentColumn();
                inverterAdapter.notifyDataSetChanged();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, getResources().getColor(R.color.lighter_grey), 2));
        // The adapter is built on currentColumnInverters, the list refreshCurrentColumn refills.
        inverterAdapter = new GroupItemAdapter(this, currentColumnInverters, this);
        recyclerView.setAdapter(inverterAdapter);
        inverterAdapter.setOnItemClickListener(new GroupItemAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {}
        });

        // The activity is passed to GroupItemAdapter both as context and as listener; onStartDrag
        // hands each drag to this helper.
        itemTouchHelper = new ItemTouchHelper(new ItemTouchCallback(inverterAdapter));
        itemTouchHelper.attachToRecyclerView(recyclerView);
        showLoading(this);
        loadDataInBackground(hasExistingGroup);
    }

    /**
     * state 0 rebuilds the column list from the highest xposition, -1 deletes the selected column,
     * 1 opens an empty column after it, 2 grows the list after entries are added; other values do
     * nothing.
     */
    private void updateColumns(int state) {
        int sp_index;
        int sp_value = 0;
        switch (state) {
            case 0:
                spinnerItems.clear();
                for (YNAInverterInfo inverterInfo : inverters) {
                    // Example: entries at xposition 0 and 2 give three items ("0","1"), ("1","2"),
                    // ("2","3"), so an empty column in between is kept.
                    sp_value = sp_value < inverterInfo.getXposition() ? inverterInfo.getXposition() : sp_value;
                }
                for (sp_index = 0; sp_index < sp_value + 1; sp_index++) {
                    spinnerItems.add(new StringPair(String.valueOf(sp_index), String.valueOf(sp_index + 1)));
                }
                sortItems(spinnerItems);
                // With no inverters, the loop above still adds one item, so this guard only
                // matters if sortItems empties the list.
                if (spinnerItems.isEmpty()) spinnerItems.add(new StringPair("0", "1"));
                break;
            case -1:
                // Entries in the removed column are dropped and those to its right shift left by
                // one; i steps back after each removal so no entry is skipped. Example: columns
                // 0..2 with "1" selected drop x=1 entries and turn x=2 into 1.
                sp_index = Integer.valueOf(selectedColumn);
                for (int i = 0; i < inverters.size(); i++) {
                    if (inverters.get(i).getXposition() > sp_index) {
                        inverters.get(i).setXposition(inverters.get(i).getXposition() - 1);
                    } else if (inverters.get(i).getXposition() == sp_index) {
                        inverters.remove(i);
                        i--;
                    }
                }
                // Items are numbered by position, so dropping the last one is enough once the
                // xpositions have been renumbered.
                spinnerItems.remove(spinnerItems.size() - 1);
                if (spinnerItems.isEmpty()) spinnerItems.add(new StringPair("0", "1"));
                sortItems(spinnerItems);
                inverterAdapter.notifyDataSetChanged();
                // If the removed column was the last, the previous one is selected; otherwise the
                // spinner stays on the same position, which now holds the next column, so it is
                // rebuilt directly. Example: 3 columns with "2" selected leave size 2, and
                // position 1 is selected.
                if (sp_index == spinnerItems.size()) {
                    spinner.setSelection(sp_index - 1, true);
                } else {
                    spinnerAdapter.notifyDataSetChanged();
                    refreshCurrentColumn();
                    inverterAdapter.notifyDataSetChanged();
                }
                break;
            case 1:
                // Entries right of the selected column shift right, leaving the column after it
                // empty, and an item numbered after the last is appended. Example: 2 columns with
                // "0" selected move x=1 to 2, add ("2","3"), and select the now empty position 1.
                sp_index = spinnerItems.size();
                sp_value = Integer.valueOf(selectedColumn);
                for (int i = 0; i < inverters.size(); i++) {
                    if (inverters.get(i).getXposition() > sp_value) {
                        inverters.get(i).setXposition(inverters.get(i).getXposition() + 1);
                    }
                }
                spinnerItems.add(new StringPair(String.valueOf(sp_index), String.valueOf(sp_index + 1)));
                sortItems(spinnerItems);
                sp_value = sp_value + 1;
                // Select the newly opened column. The else branch only matters if the list changed
                // size inside sortItems.
                if (sp_value < spinnerItems.size()) {
                    spinner.setSelection(sp_value, true);
                } else {
                    spinner.setSelection(spinnerItems.size() - 1, true);
                }
                break;
            case 2:
                // Only grows the list: with a highest xposition of 4 and 3 items it is rebuilt
                // with 5, but it never shrinks here.
                sp_value = 0;
                for (YNAInverterInfo inverterInfo : inverters) {
                    sp_value = sp_value < inverterInfo.getXposition() ? inverterInfo.getXposition() : sp_value;
                }
                if (sp_value + 1 > spinnerItems.size()) {
                    spinnerItems.clear();
                    for (sp_index = 0; sp_index < sp_value + 1; sp_index++) {
                        spinnerItems.add(new StringPair(String.valueOf(sp_index), String.valueOf(sp_index + 1)));
                    }
                }

                sortItems(spinnerItems);
                if (spinnerItems.isEmpty()) spinnerItems.add(new StringPair("0", "1"));
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order that a name is entered, that the group holds at least one entry, and, for a
     * new group only, that no stored group has the same name; only then does persistGroup run.
     */
    private void validateAndSave() {
        if (nameEdit.getText().length() == 0) {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessage(R.string.sp_set_write_name);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            builder.create().show();
        } else if (inverters.size() > 0) {
            if (!hasExistingGroup) {
                List<YNAGroupviewInfo> existingGroups = DaoManager.getInstance().getGroupviewInfoDao().queryWhere("WHERE Name = ?", nameEdit.getText().toString());
                if (existingGroups.size() > 0) {
                    AlertDialogBuilder builder = new AlertDialogBuilder(this);
                    builder.setMessage(R.string.sp_set_repeated_name);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    builder.create().show();
                } else {
                    persistGroup();
                    // persistGroup finishes only on a successful save, so modified is cleared only
                    // then; a layout that is too tall keeps it set.
                    if (isFinishing()) modified = false;
                }
            } else {
                persistGroup();
                if (isFinishing()) modified = false;
            }
        } else {
            AlertDialogBuilder builder = new AlertDialogBuilder(this);
            builder.setMessage(R.string.sp_set_no_inverter);
            builder.setCancelable(false);
            builder.setPositiveButton(getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            builder.create().show();
        }
    }

    /**
     * rowNum ends as the tallest column's height, highest yposition plus one, and lineNum as the
     * highest xposition. The record stores the column count lineNum + 1 in rownum and the height
     * in linenum: entries up to x=2 and y=4 give rownum 3 and linenum 5.
     */
    private void persistGroup() {
        int rowNum = 0;
        int lineNum = 0;

        for (int i = 0; i < inverters.size(); i++) {
            if (inverters.get(i).getYposition() > rowNum)
                rowNum = inverters.get(i).getYposition();
            if (inverters.get(i).getXposition() > lineNum)
                lineNum = inverters.get(i).getXposition();
        }
        rowNum = rowNum + 1;
        // A column taller than 50 slots is refused with an error and nothing is written.
        if (rowNum > 50) {
            showErrorDialog(this, R.string.page_error_too_long_en);
        } else {
            Long groupViewId;
            YNAGroupviewInfo currentGroup = new YNAGroupviewInfo();
            currentGroup.setEcudevid(ecuDevId);
            currentGroup.setName(nameEdit.getText().toString());
            currentGroup.setRownum(lineNum + 1);
            currentGroup.setLinenum(rowNum);
            currentGroup.setAngle(0);
            currentGroup.setType(1);
            currentGroup.setEcuInfoId(ComApplication.getEcuInfoId());
            if (hasExistingGroup) {
                // The existing group is the one opened, ComApplication.getGroupviewId(), so
                // renaming it, or another group sharing its name, still finds the right record.
                groupViewId = ComApplication.getGroupviewId();
                currentGroup.setGroupviewid(groupViewId);
                for (YNAInverterInfo inverterInfo : inverters) {
                    inverterInfo.setGroupviewInfoId(ComApplication.getGroupviewId());
                    inverterInfo.setGroupviewid(Integer.valueOf(String.valueOf(ComApplication.getGroupviewId())));
                }
                DaoManager.getInstance().getGroupviewInfoDao().updateEntity(currentGroup);
            } else {
                // save returns the new group's key, which then becomes every entry's group id.
                groupViewId = DaoManager.getInstance().getGroupviewInfoDao().save(currentGroup);
                for (YNAInverterInfo inverterInfo : inverters) {
                    inverterInfo.setGroupviewInfoId(groupViewId);
                    inverterInfo.setGroupviewid(Integer.valueOf(String.valueOf(groupViewId)));
                }
            }
            // The group's stored inverter records are deleted and the current list written in
            // their place, so removed or moved entries leave no old rows behind.
            DaoManager.getInstance().getInverterInfoDao().deleteGroupviewInverters(groupViewId);
            DaoManager.getInstance().getInverterInfoDao().saveAll(inverters);
            showShortToast(getResources().getString(R.string.sp_set_add_success));
            finish();
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts dragging the given row through the ItemTouchHelper attached in initViews.
        itemTouchHelper.startDrag(viewHolder);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs last because it needs the inflated layout; the toolbar's up button goes
        // through confirmExit just like the back key.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_group_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView mTitleTextView = (TextView) findViewById(R.id.title);
        mTitleTextView.setText(R.string.page_add_group_en);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
        applyStatusBarColor(R.color.main_bar_action);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back press is consumed so confirmExit decides whether and how to leave.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void sortByYPosition(List<YNAInverterInfo> listItem) {
        // Sorts ascending by yposition; Collections.sort is stable, so entries with equal
        // positions keep their order.
        Collections.sort(listItem, new Comparator<YNAInverterInfo>() {
            @Override
            public int compare(YNAInverterInfo sup1, YNAInverterInfo sup2) {
                return Long.valueOf(sup1.getYposition()).compareTo(Long.valueOf(sup2.getYposition()));
            }
        });
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so its
     * messages are handled on that thread's looper, the main one.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 通知主线程更新UI
            if (msg.what == 0) {
                dismissLoading();
                nameEdit.setText(groupName);
                titleView.setText(ecuDevId);
                spinnerAdapter.notifyDataSetChanged();
                // Reselects the stored column; since spinner positions equal column indexes, this
                // also drives the first fill of the shown list.
                spinner.setSelection(Integer.valueOf(selectedColumn), true);
            }
        }
    };

    /**
     * Rebuilds inverters from the given column items, in their order, plus otherInverters, so
     * otherInverters must still match the selected column. It acts only when the edit mode is
     * "editable", compared ignoring case.
     */
    public void setInverters(List<YNAInverterInfo> items) {
        if ("editable".equalsIgnoreCase(ComApplication.getEditMode())) {
            modified = true;
            inverters.clear();
            inverters.addAll(items);
            inverters.addAll(otherInverters);
        }
    }


    /**
     * Plain ArrayAdapter subclass; each StringPair is shown in the spinner layout through its
     * toString().
     */
    class GenericArrayAdapter<T> extends ArrayAdapter {
        public GenericArrayAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
            super(context, resource, objects);
        }
    }
}
