/*
 * Lets the user view and edit the stored ECU record chosen by ComApplication.getEcuInfoId(): its
 * device ID, its time zone and the group views attached to it. Every onResume runs initViews,
 * which loads the record and its groups from the DAO on the main thread while a background thread
 * builds the area and zone picker lists. When that thread finishes, a handler message calls
 * applyTimezone, which parses the stored time zone and shows it. Picking a zone replaces the
 * timezone field and sets modified, which the toolbar back arrow checks before leaving. Save
 * writes timezone and ecuDevId back, and delete removes the record by key.
 */
package com.elbetia.ecu_r.EmaAccount.ECU;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.TimeZoneData;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.GroupView.AddGroupViewActivity;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.R;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class ECUEditActivity
 * <br> <b>ECU List Edit function</b>
 * <br>
 * <p>
 * Intro:
 * First, in this class,the page will show ECU ID,ECU time zone,ECU group,user can Remove or Edit.
 */
public class ECUEditActivity extends BaseActivity {

    // ui handler
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The message with what 0 comes only from the thread started in initViews after
            // buildAreaLists ends, so applyTimezone runs on the UI thread, where it may touch
            // timezoneText, and the loading indicator started in initViews is closed.
            if (msg.what == 0) {
                applyTimezone();
                dismissLoading();
            }
        }
    };
    private ListView groupList;
    private TextView timezoneText;
    private Button deleteButton, saveButton, addGroupButton;
    private EditText ecuIdField;

    private OptionsPickerView timezonePicker;
    /**
     * These hold the three slash-separated parts of the stored time zone, as parsed by
     * applyTimezone.
     */
    private String zoneCode, region, city;
    //all area picker
    List<Map<String, String>> areas = new ArrayList<>();
    /**
     * buildAreaLists replaces areas and zones with the TimeZoneData lists, and zones may gain
     * added entries there.
     */
    List<Map<String, String>> zones = new ArrayList<>();

    // GroupViewAdapter
    private GroupViewAdapter groupAdapter;
    /**
     * Only the time zone picker sets this to true, and save sets it back to false; while it is
     * true, the back arrow asks for confirmation.
     */
    private boolean modified = false;
    // all group info list
    private List<YNAGroupviewInfo> groupInfos = new ArrayList<>();

    // display group view list
    private List<YNAGroupviewInfo> viewList = new ArrayList<>();

    /**
     * ecuDevId is loaded in initViews and written by save, and timezone holds the
     * "code/region/city" string that save persists.
     */
    private String ecuDevId = "", timezone = "", timezoneLabel = "";

    /**
     * Index i of areaNames and zoneNames gives the labels for the picker's first and second
     * wheels, and the same index in areaList and zoneList gives the matching maps, so picker
     * positions can index the maps directly.
     */
    private List<String> areaNames = new ArrayList<>();
    private List<List<String>> zoneNames = new ArrayList<>();
    private List<Map<String, String>> areaList = new ArrayList<>();
    private List<List<Map<String, String>>> zoneList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ema_ecu_edit_layout);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(androidx.core.R.id.title)).setText(R.string.ema_ecu_lebel);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an unsaved time zone change, leaving needs a confirmation; Cancel has no
                // listener, so the user stays on the screen.
                if (modified) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ECUEditActivity.this);
                    dialogBuilder.setMessage(R.string.cancel_save_ecu);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setNegativeButton(ECUEditActivity.this.getResources().
                            getString(R.string.cancel), null);
                    dialogBuilder.setPositiveButton(ECUEditActivity.this.getResources().
                            getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ECUEditActivity.this.finish();
                        }
                    });
                    dialogBuilder.create().show();
                } else {
                    finish();
                }
            }
        });

        applyStatusBarColor(R.color.ema_green);
    }

    /**
     * The delete, save and add-group buttons share this listener, which branches on the clicked
     * view's id.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_registermessage) {
                AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(ECUEditActivity.this);
                dialogBuilder.setMessage(R.string.delete_ecu_alert);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setNegativeButton(ECUEditActivity.this.getResources().
                        getString(R.string.cancel), null);
                dialogBuilder.setPositiveButton(ECUEditActivity.this.getResources().
                        getString(R.string.ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Removes the record with ComApplication.getEcuInfoId() as its key through
                        // the DAO's cascade delete, then closes the screen.
                        DaoManager.getInstance().getEcuInfoDao().deleteByKeyCascadeEcu(ComApplication.getEcuInfoId());
                        finish();
                    }
                });

                dialogBuilder.create().show();
            } else if (v.getId() == R.id.save_ecu_setting) {
                // A new entity gets the current ECU id so that updateEntity addresses the existing
                // row; only the time zone, device ID and user ID are set on it.
                YNAEcuInfo ecuInfo = new YNAEcuInfo();
                ecuInfo.setTimezone(timezone);
                ecuInfo.setEcudevid(ecuDevId);
                ecuInfo.setUserInfoId(ComApplication.getCurrentUserId());
                ecuInfo.setId(ComApplication.getEcuInfoId());
                DaoManager.getInstance().getEcuInfoDao().updateEntity(ecuInfo);
                showShortToast(getResources().getString(R.string.settings_saved));
                modified = false;
                finish();

            } else if (v.getId() == R.id.bt_add_group) {
                Bundle bundle = new Bundle();
                // An empty groupName goes here, while tapping a list item passes that group's name
                // and first stores its groupview id.
                bundle.putString("groupName", "");
                openActivityWithBundle(AddGroupViewActivity.class, bundle);
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();

        // Because the views are set up on every resume, returning from AddGroupViewActivity
        // reloads the group list from the DAO and starts a new time zone load.
        initViews();
    }

    /**
     * Runs on a background thread and groups zones under areas: for each area, the zones whose
     * zoneArea matches the area's code, ignoring case, become its second-wheel entries, in the
     * order TimeZoneData returns them.
     */
    private void buildAreaLists() {
        areas.clear();
        zones.clear();
        // Clearing before refilling keeps the four lists index-aligned and stops a second resume
        // from adding duplicates.
        areaNames.clear();
        zoneNames.clear();
        areaList.clear();
        zoneList.clear();
        areas = TimeZoneData.getTimezoneAreas();
        zones = TimeZoneData.getTimezones();
        for (Map<String, String> area : areas
        ) {
            areaList.add(area);
            areaNames.add(area.get("area"));
            List<String> pickerZones = new ArrayList<>();
            List<Map<String, String>> allzones = new ArrayList<>();
            for (Map<String, String> zone : zones
            ) {
                if (area.get("code").equalsIgnoreCase(zone.get("zoneArea"))) {
                    allzones.add(zone);
                    pickerZones.add(zone.get("name"));
                }
            }
            // An area with no matching zone gets a single added zone named after the area itself.
            // For example, area code "X" with area "Y" shows "Y" under "Y" and saves as "X/Y/Y".
            if (allzones.isEmpty()) {
                pickerZones.add(area.get("area"));
                Map<String, String> thisZone = new HashMap<>();
                thisZone.put("code", area.get("code"));
                thisZone.put("zoneArea", area.get("code"));
                thisZone.put("name", area.get("area"));
                allzones.add(thisZone);
                zones.add(thisZone);
            }
            zoneList.add(allzones);
            zoneNames.add(pickerZones);
        }
    }

    // the stored timezone has the form "code/region/city"
    private void applyTimezone()
    {
        YNAEcuInfo ynaEcuInfo;
        // Reads the record from the DAO again rather than reusing the one loaded in initViews.
        ynaEcuInfo = DaoManager.getInstance().getEcuInfoDao().findByKey(ComApplication.getEcuInfoId());
        String timezone = ynaEcuInfo.getTimezone();
        zoneCode = timezone.substring(0, timezone.indexOf("/"));
        // The region is the text between the first and second slash, and the city starts after
        // both slashes. For "500/Africa/Abidjan": zoneCode "500", region "Africa", and the city
        // starts at 3+6+2=11, giving "Abidjan". With fewer than two slashes, indexOf returns -1
        // and substring throws.
        region = timezone.substring(timezone.indexOf("/") + 1).substring(0, timezone.substring(timezone.indexOf("/") + 1).indexOf("/"));
        city = timezone.substring(zoneCode.length() + region.length() + 2);
        // If the region or the city is empty, as in "500//Abidjan", the fixed default
        // 500/Africa/Abidjan is used.
        if (region.isEmpty() || city.isEmpty()) {
            zoneCode = "500";
            region = "Africa";
            city = "Abidjan";
        }
        timezoneText.setText(region + "/" + city);
        // Setting the field means that saving without picking a zone still writes the parsed
        // value, or the default that replaced it.
        this.timezone = zoneCode + "/" + region + "/" + city;
    }

    private void initViews() {
        deleteButton = findViewTyped(R.id.bt_registermessage);
        saveButton = findViewTyped(R.id.save_ecu_setting);
        addGroupButton = findViewTyped(R.id.bt_add_group);
        ecuIdField = findViewTyped(R.id.et_ecuid_message);
        timezoneText = findViewTyped(R.id.ecu_detail_timezone_txt);
        groupList = findViewTyped(R.id.group_list);
        deleteButton.setOnClickListener(buttonClickListener);
        saveButton.setOnClickListener(buttonClickListener);
        addGroupButton.setOnClickListener(buttonClickListener);

        // uneditable checked
        String editMode = ComApplication.getEditMode();
        if ("uneditable".equalsIgnoreCase(editMode)) {
            saveButton.setVisibility(View.GONE);
            addGroupButton.setEnabled(false);
            deleteButton.setVisibility(View.GONE);
            timezoneText.setEnabled(false);
        } else {
            saveButton.setVisibility(View.VISIBLE);
            addGroupButton.setEnabled(true);
            deleteButton.setVisibility(View.VISIBLE);
            timezoneText.setEnabled(true);
        }

        // The handler hides this indicator once the background thread has built the picker lists.
        showLoading(this);
        Thread timezoneData = new Thread(new Runnable() {

            // Each initViews call creates a new thread with its own Message.
            private Message msg = new Message();

            @Override
            public void run() {
                buildAreaLists();
                msg.what = 0;
                uiHandler.sendMessage(msg);
            }
        });
        timezoneData.start();
        YNAEcuInfo ynaEcuInfo;
        ynaEcuInfo = DaoManager.getInstance().getEcuInfoDao().findByKey(ComApplication.getEcuInfoId());

        ecuDevId = ynaEcuInfo.getEcudevid();
        ecuIdField.setText(ecuDevId);

        groupInfos.clear();
        viewList.clear();

        // Only groups whose ECU_INFO_ID equals the current ECU id are loaded. viewList copies them
        // and is the list the adapter holds, so click positions index the same list the rows show.
        groupInfos = DaoManager.getInstance().getGroupviewInfoDao().queryWhere("WHERE ECU_INFO_ID = ?", String.valueOf(ComApplication.getEcuInfoId()));

        viewList.addAll(groupInfos);

        groupAdapter = new GroupViewAdapter(this, viewList);
        groupList.setAdapter(groupAdapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The group's id is stored globally and its name is sent in the bundle before the
                // group screen opens.
                ComApplication.setGroupviewId(viewList.get(position).getGroupviewid());
                Bundle bundle = new Bundle();
                bundle.putString("groupName", viewList.get(position).getName());
                openActivityWithBundle(AddGroupViewActivity.class, bundle);
            }
        });
        timezoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezonePicker();
            }
        });
    }

    private void showTimezonePicker() {
        OptionsPickerBuilder timezoneBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // The saved form is "code/area/name", matching what applyTimezone parses; the
                // picker indices address areaList and zoneList, which are built in the same order
                // as areaNames and zoneNames.
                timezone = zoneList.get(options1).get(options2).get("code") + "/" + areaList.get(options1).get("area") + "/" + zoneList.get(options1).get(options2).get("name");
                // This is the label without the code. For example, area "Africa" and zone name
                // "Abidjan" show "Africa/Abidjan".
                timezoneLabel = areaList.get(options1).get("area") + "/" + zoneList.get(options1).get(options2).get("name");
                timezoneText.setText(timezoneLabel);
                modified = true;
            }
        });
        timezoneBuilder.setSubmitText(getResources().getString(R.string.ok));
        timezoneBuilder.setCancelText(getResources().getString(R.string.cancel));
        timezonePicker = timezoneBuilder.build();
        // A new picker is built on every tap. Its second wheel shows zoneNames.get(options1) for
        // the chosen area, so the two picker lists must stay the same length.
        timezonePicker.setPicker(areaNames, zoneNames);
        timezonePicker.show();
    }
}
