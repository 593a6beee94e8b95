/*
 * Lets the user link a device ID to the current user, together with a timezone, and store that
 * link as a record. initViews creates the spinner and its backing list, then starts a worker
 * thread running loadData. loadData fills the device list and the area and zone lists. When it
 * finishes it posts message 0 to loadHandler, and the handler refreshes the spinner, shows the
 * stored default timezone and hides the loading indicator. The area/zone picker and the default
 * both write timezoneValue as "code/area/name". The confirm button reads timezoneValue after a
 * duplicate check on the selected ID.
 */
package com.elbetia.ecu_r.EmaAccount.User;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.BasePackage.TimeZoneData;
import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.StringPair;
import com.elbetia.ecu_r.util.InputValidator;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddECUActivity extends BaseActivity {

    private Spinner ecuSpinner;

    private TextView timezoneText;

    private Button confirmButton;

    private ArrayAdapter<StringPair> ecuAdapter;

    private EcuIdStore ecuListLoader;

    private StorageHelper prefs;

    private OptionsPickerView areaPicker;

    /**
     * Replaced wholesale in loadData with the loaders' fresh lists, so the clear() calls there
     * only empty the previous instances.
     */
    List<Map<String, Object>> ecuRows = new ArrayList<>();
    List<Map<String, String>> areaRows = new ArrayList<>();
    List<Map<String, String>> zoneRows = new ArrayList<>();

    /**
     * Backing list of ecuAdapter. It is created in setupSpinner and filled on the worker thread by
     * loadData, and both halves of each pair hold the same device ID.
     */
    private List<StringPair> ecuItems;
    /**
     * Set to the outcome of the last duplicate check in the confirm handler.
     */
    private boolean ecuExists;

    /**
     * Second half of the selected spinner pair. It stays null until the spinner reports a
     * selection.
     */
    private String selectedEcuId;
    /**
     * Value stored in the record, shaped "code/area/name". It is set by showDefaultTimezone after
     * loading and by each picker selection.
     */
    private String timezoneValue = "";
    private String timezoneCode;
    private String areaName;
    private String timezoneName;
    private String areaLabel = "";

    /**
     * Parallel lists: index i of areaNames, areaMaps, zoneNames and zoneMaps describes the same
     * area, and zoneNames[i][j] is the label for zoneMaps[i][j]. The picker's positions index
     * straight into them.
     */
    private List<String> areaNames = new ArrayList<>();
    private List<List<String>> zoneNames = new ArrayList<>();

    private List<Map<String, String>> areaMaps = new ArrayList<>();
    private List<List<Map<String, String>>> zoneMaps = new ArrayList<>();

    /**
     * Created as a field of the activity, so it runs on the main thread and the adapter refresh
     * and text updates made after the background load happen there.
     */
    private Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    ecuAdapter.notifyDataSetChanged();
                    showDefaultTimezone();
                    dismissLoading();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_ecu);
        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        mActionBarToolbar.setTitle("");
        setSupportActionBar(mActionBarToolbar);
        TextView mTitle = this.findViewById(androidx.core.R.id.title);
        mTitle.setText(R.string.add_ecu_des);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.white);
        initViews();
    }

    /**
     * Runs on the worker thread started in initViews. It needs ecuItems from setupSpinner to exist
     * already, and it only appends to the picker lists.
     */
    private void loadData(){
        areaRows.clear();
        ecuRows.clear();
        zoneRows.clear();
        ecuRows = ecuListLoader.getEcuIds();
        areaRows = TimeZoneData.getTimezoneAreas();
        zoneRows = TimeZoneData.getTimezones();

        // Each row must carry an "ecu_id" entry. Its string value becomes both the label and the
        // value of the spinner pair.
        for (Map map :ecuRows){
            String ecuId = map.get("ecu_id").toString();
            ecuItems.add(new StringPair(ecuId, ecuId));
        }

        // Groups zones under areas by matching each zone's "zoneArea" to the area's "code",
        // ignoring case. For example, an area with code "ab" collects zones whose zoneArea is "AB"
        // or "ab", in zoneRows order.
        for (Map<String, String> area: areaRows){
            areaMaps.add(area);
            areaNames.add(area.get("area"));
            List<String> nameList = new ArrayList<>();
            List<Map<String, String>> mapList = new ArrayList<>();

            for (Map<String, String> zone : zoneRows){
                String code = area.get("code");
                String subCode = zone.get("zoneArea");
                if (code.equalsIgnoreCase(subCode)){
                    mapList.add(zone);
                    nameList.add(zone.get("name"));
                }
            }

            // an area without zones is offered as its own single zone
            if (mapList.isEmpty()){
                nameList.add(area.get("area"));
                Map<String,String> areaToZone = new HashMap<>();
                areaToZone.put("code", area.get("code"));
                areaToZone.put("zoneArea", area.get("code"));
                areaToZone.put("name", area.get("area"));
                mapList.add(areaToZone);
                // Appending to zoneRows is allowed here because the outer loop walks areaRows.
                // Later areas scan this entry too but only pick it up if their code matches.
                zoneRows.add(areaToZone);
            }

            // Exactly one entry is added per area, even for areas with no zones, which keeps the
            // four lists aligned by index.
            zoneMaps.add(mapList);
            zoneNames.add(nameList);
        }
    }

    /**
     * Must run before the loader thread starts, because loadData appends to the ecuItems list
     * created here.
     */
    private void setupSpinner() {
        ecuItems = new ArrayList<>();
        ecuAdapter = new SpinnerItemAdapter<>(this, R.layout.simple_spinner_item, ecuItems);
        ecuAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        ecuSpinner.setAdapter(ecuAdapter);
        ecuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedEcuId = ((StringPair)ecuSpinner.getSelectedItem()).getSecond();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        timezoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAreaPicker();

            }
        });
    }

    /**
     * Reads code, area and timezone from the "defaultTimezone" preferences. If area or timezone is
     * empty, all three fall back to the fixed Africa/Abidjan entry. For example, a stored area
     * "Asia", timezone "Tokyo" and code c show "Asia/Tokyo" and set timezoneValue to
     * "c/Asia/Tokyo".
     */
    private void showDefaultTimezone(){
        timezoneCode = prefs.getPref("code","defaultTimezone");
        areaName = prefs.getPref("areas","defaultTimezone");
        timezoneName = prefs.getPref("timezone","defaultTimezone");

        if (areaName.isEmpty() || timezoneName.isEmpty()){
            timezoneCode = "500";
            areaName = "Africa";
            timezoneName = "Abidjan";
        }

        timezoneText.setText(areaName + "/" + timezoneName);
        timezoneValue = timezoneCode + "/" + areaName + "/" + timezoneName;
    }

    /**
     * Raw ArrayAdapter subclass that adds nothing beyond passing its arguments to the superclass
     * constructor.
     */
    class SpinnerItemAdapter<T> extends ArrayAdapter {
        public SpinnerItemAdapter(@NonNull Context context, int resource, @NonNull List<T> objects) {
            super(context, resource, objects);
        }
    }


    /**
     * Order matters here: the views, loader and preferences are set up and setupSpinner creates
     * ecuItems before the worker thread starts loading into it.
     */
    private void initViews(){
        timezoneText = findViewTyped(R.id.tv_timezones);
        ecuSpinner = findViewTyped(R.id.spinner);
        confirmButton = findViewTyped(R.id.add_ecu_confirm_btn);
        ecuListLoader = new EcuIdStore(this);
        prefs = new StorageHelper();
        setupSpinner();

        showLoading(this);
        new Thread(new Runnable() {
            // One Message per thread run. It carries what = 0, the only case loadHandler acts on.
            Message message = new Message();
            @Override
            public void run() {
                loadData();
                message.what = 0;
                loadHandler.sendMessage(message);
            }
        }).start();

        // Has three outcomes: an invalid ID shows invalid_ecu, an ID already stored under ECUDEVID
        // shows ecu_exists, and otherwise a new record is saved and the screen closes.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputValidator.isValidIdTypeTwo(selectedEcuId)){
                    if ((DaoManager.getInstance().getEcuInfoDao().queryWhere("WHERE ECUDEVID = ?", selectedEcuId)).size() > 0) {
                        ecuExists = true;
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddECUActivity.this);
                        alertDialogBuilder.setMessage(R.string.ecu_exists);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.shut), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        alertDialogBuilder.create().show();
                    } else {
                        ecuExists = false;
                        // The new record links the selected ID, the current timezoneValue and the
                        // current user's ID.
                        YNAEcuInfo ecuInfo = new YNAEcuInfo();
                        ecuInfo.setEcudevid(selectedEcuId);
                        ecuInfo.setTimezone(timezoneValue);
                        ecuInfo.setUserInfoId(ComApplication.getCurrentUserId());
                        DaoManager.getInstance().getEcuInfoDao().save(ecuInfo);
                        finish();
                    }

                } else {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(AddECUActivity.this);
                    alertDialogBuilder.setMessage(R.string.invalid_ecu);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.shut), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    alertDialogBuilder.create().show();
                }
            }
        });
    }

    /**
     * Builds a new two-level picker on each tap. The first column is areaNames, and the second
     * shows zoneNames for the chosen area. options1 picks the area and option2 the zone within it,
     * while options3 is unused. For example, options1 = 0 and option2 = 1 read zoneMaps[0][1], so
     * a zone-less area's synthetic entry yields its own code and name.
     */
    private void showAreaPicker()
    {
        //條件選擇器
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                timezoneValue = zoneMaps.get(options1).get(option2).get("code") + "/"
                        + areaMaps.get(options1).get("area") + "/"
                        + zoneMaps.get(options1).get(option2).get("name");
                areaLabel = areaMaps.get(options1).get("area") + "/"
                        + zoneMaps.get(options1).get(option2).get("name");

                timezoneText.setText(areaLabel);
            }
        });
        // The submit label comes from the "shut" string and the cancel label from "ok".
        optionsPickerBuilder.setSubmitText(getResources().getString(R.string.shut));
        optionsPickerBuilder.setCancelText(getResources().getString(R.string.ok));
        areaPicker = optionsPickerBuilder.build();
        areaPicker.setPicker(areaNames, zoneNames);
        areaPicker.show();
    }



}
