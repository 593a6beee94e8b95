/*
 * Shows stored UID records as a checkable list, filtered by a spinner built from the ECU ids in
 * EcuIdStore. onCreate sets up the toolbar and then initViews binds the widgets, creates an
 * adapter over uidRows, wires submit and select-all, and calls loadSpinnerItems. Choosing a
 * spinner entry queries EcuIdStore with that entry's key and replaces both uidRows and the
 * adapter. Submit hands the work to the current adapter's saveSelectedUids and shows a toast
 * chosen by its boolean result. Select-all writes per-row checked states into the adapter.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.EcuIdStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UidHistoryActivity extends AppCompatActivity {


    private Spinner displaySpinner;
    private CheckBox selectAllCheckBox;
    private ListView uidListView;
    private Button submitButton;
    private EcuIdStore uidHelper;
    private UidSelectAdapter uidAdapter;
    /**
     * Replaced with a new list on each spinner selection, not changed in place; the listeners read
     * this field at click time, so they always see the current rows.
     */
    private List<Map<String, Object>> uidRows = new ArrayList<Map<String,Object>>();
    private List<Map<String, Object>> ecuList = new ArrayList<Map<String,Object>>();
    private List<StringPair> spinnerItems;
    private ArrayAdapter<StringPair> spinnerAdapter;
    private String selectedItem;

    private void initViews() {
        displaySpinner = (Spinner) findViewById(R.id.spinner);
        selectAllCheckBox = (CheckBox) findViewById(R.id.select_all_checkbox);
        uidListView = (ListView) findViewById(R.id.uid_list);
        submitButton = (Button) findViewById(R.id.btn_submit);
        uidHelper = new EcuIdStore(this);
        selectAllCheckBox.setChecked(false);
        // The first adapter wraps the still-empty list; a spinner selection replaces it with one
        // built over the queried rows.
        uidAdapter = new UidSelectAdapter(
                this, uidRows, R.layout.uid_select_view_item, null, null);
        uidListView.setAdapter(uidAdapter);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // uidAdapter is read at click time, so submit always acts on the adapter of the
                // latest spinner selection.
                if (uidAdapter.saveSelectedUids())
                    Toast.makeText(UidHistoryActivity.this, R.string.operation_successful, Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(UidHistoryActivity.this, R.string.uid_delete_failed, Toast.LENGTH_SHORT).show();
            }
        });
        selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When checked, every row index from 0 to size-1 is marked true. When unchecked,
                // only the indices currently true are reset. Either way notifyDataSetChanged
                // redraws the checkboxes.
                if(selectAllCheckBox.isChecked()) {
                    for (int i = 0; i < uidRows.size(); i++)
                        uidAdapter.getCheckedStates().put(i, true);
                    uidAdapter.notifyDataSetChanged();
                }else{
                    for (int i=0;i<uidRows.size();i++){
                        if (uidAdapter.getCheckedStates().get(i))
                            uidAdapter.getCheckedStates().put(i,false);
                    }
                    uidAdapter.notifyDataSetChanged();
                }
            }
        });

        loadSpinnerItems();
    }

    public void loadSpinnerItems(){
        // Each map from getEcuIds is read through its "ecu_id" key below.
        ecuList =uidHelper.getEcuIds();
        spinnerItems= new ArrayList<StringPair>();
        // The first entry always has key "display_alluid". Each later entry has key "history" plus
        // the ECU id and the bare id as its second value; for example, id 1234 gives key
        // "history1234".
        spinnerItems.add(new StringPair("display_alluid", getString(R.string.uid_histroy_all_item)));
        for(int i=0;i<ecuList.size();i++) {
            // Rows whose ecu_id is an empty string get no spinner entry.
            if(!ecuList.get(i).get("ecu_id").toString().equals("")) {
                spinnerItems.add(new StringPair("history"+ecuList.get(i).get("ecu_id").toString(),ecuList.get(i).get("ecu_id").toString()));
            }
        }
        // ArrayAdapter renders each StringPair through its toString().
        spinnerAdapter = new ArrayAdapter<StringPair>(this,android.R.layout.simple_spinner_item,spinnerItems);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        displaySpinner.setAdapter(spinnerAdapter);
        displaySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Only the first value of the selected pair, its key, is used to query records;
                // position and id are ignored.
                selectedItem = ((StringPair)displaySpinner.getSelectedItem()).getFirst();
                System.out.println("display_item="+selectedItem);
                uidRows= uidHelper.queryRecords("", selectedItem);
                System.out.println("uids="+String.valueOf(uidRows));
                // Unchecking select-all and building a fresh adapter drops the checked states left
                // from the previous filter.
                selectAllCheckBox.setChecked(false);
                uidAdapter=new UidSelectAdapter(UidHistoryActivity.this,uidRows,R.layout.uid_select_view_item,null,null);
                uidListView.setAdapter(uidAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * setChecked does not fire the checkbox's OnClickListener, so this changes only the checkbox
     * and leaves the row states alone.
     */
    public void setSelectAllChecked(Boolean selected_all){
        selectAllCheckBox.setChecked(selected_all);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_uid_delete);
        Toolbar toolbar = (Toolbar) findViewById(R.id.recen_setting_bar0);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // The toolbar's own title was set to empty above; the visible title comes from this
        // separately found TextView.
        TextView titleView = (TextView) findViewById(androidx.core.R.id.title);
        titleView.setText(R.string.uid_history);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initViews runs last because it looks up views in the content view set above.
        initViews();
    }
}
