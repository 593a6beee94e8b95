/*
 * Lets the user pick and store a default time zone. initViews shows a loading indicator and builds
 * the area and zone tables from TimeZoneData on a background thread. The thread then posts message
 * 0 to a main-thread handler, which shows the saved choice and dismisses the loading indicator.
 * Tapping the text opens a two-level picker of areas and their zones. A selection updates the text
 * and writes the zone's code, area and name to the "defaultTimezone" preferences.
 */
package com.elbetia.ecu_r.EmaAccount.LoginAndCreater;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.BasePackage.TimeZoneData;
import com.elbetia.ecu_r.R;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultTimeZoneActivity extends BaseActivity {

    private TextView timezoneText;
    private String displayName = "";
    private StorageHelper prefStore;

    private String savedArea;
    private String savedZone;

    private OptionsPickerView pickerView;

    /**
     * Index i of areaNames and areaMaps is the same area. zoneNames.get(i) and zoneMaps.get(i)
     * list that area's zones in the same order, so picker positions map straight back to the maps.
     */
    private List<String> areaNames = new ArrayList<>();
    private List<List<String>> zoneNames = new ArrayList<>();

    List<Map<String, String>> areaList = new ArrayList<>();
    List<Map<String, String>> zoneList = new ArrayList<>();

    private List<Map<String, String>> areaMaps = new ArrayList<>();
    private List<List<Map<String, String>>> zoneMaps = new ArrayList<>();

    private String selectedCode;

    /**
     * Created during construction on the main thread, so handleMessage runs there and may touch
     * views. Only what == 0 is handled.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    loadSavedTimezone();
                    dismissLoading();
                    break;
            }

        }
    };

    private void loadTimeZoneData() {
        areaList.clear();
        zoneList.clear();

        areaList = TimeZoneData.getTimezoneAreas();

        zoneList = TimeZoneData.getTimezones();

        // For each area row, collects every zone whose "zoneArea" equals the area's "code",
        // ignoring case.
        for (Map<String, String> areaRow : areaList) {
            areaMaps.add(areaRow);
            areaNames.add(areaRow.get("area"));
            // 各區中的子選單
            List<String> zonePart = new ArrayList<>();
            List<Map<String, String>> zoneMapPart = new ArrayList<>();

            // 搜尋各區中的分時資訊
            for (Map<String, String> timeZoneInfo : zoneList) {

                if (areaRow.get("code").equalsIgnoreCase(timeZoneInfo.get("zoneArea"))) {
                    zoneMapPart.add(timeZoneInfo);
                    zonePart.add(timeZoneInfo.get("name"));
                }
            }

            // An area with no matching zones gets itself as its only zone, so the picker always
            // has a second column for it. A synthesized zone map with the area's code and name is
            // also appended to zoneList.
            if (zoneMapPart.isEmpty()) {
                zoneMapPart.add(areaRow);
                zonePart.add(areaRow.get("area"));

                Map<String, String> fallbackZone = new HashMap<>();
                fallbackZone.put("code", areaRow.get("code"));
                fallbackZone.put("zoneArea", areaRow.get("code"));
                fallbackZone.put("name", areaRow.get("area"));
                zoneList.add(fallbackZone);
            }

            zoneMaps.add(zoneMapPart);
            zoneNames.add(zonePart);
        }
    }

    private void loadSavedTimezone() {
        prefStore.getPref("code", "defaultTimezone");
        savedArea = prefStore.getPref("areas", "defaultTimezone");
        savedZone = prefStore.getPref("timezone", "defaultTimezone");

        // If either stored value is empty, the screen falls back to the pair Africa/Abidjan.
        // Nothing is written to the preferences here.
        if (savedArea.isEmpty() || savedZone.isEmpty()) {
            savedArea = "Africa";
            savedZone = "Abidjan";
        }
        timezoneText.setText(savedArea + "/" + savedZone);
    }

    private void initViews() {
        timezoneText = findViewTyped(R.id.timezoneText);
        prefStore = new StorageHelper();

        timezoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerDialog();
            }
        });

        // The loading indicator is shown before the thread starts and dismissed by the handler
        // after the data is built.
        showLoading(this);

        new Thread(new Runnable() {

            Message msg = new Message();

            @Override
            public void run() {
                loadTimeZoneData();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void saveTimezone(String name, String area, String code) {
        prefStore.putPref("code", code, "defaultTimezone");
        prefStore.putPref("areas", area, "defaultTimezone");
        prefStore.putPref("timezone", name, "defaultTimezone");
    }

    private void showPickerDialog() {

        OptionsPickerBuilder builder = new OptionsPickerBuilder(this, new OnOptionsSelectListener
                () {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分別是三個級別的選中位置
                selectedCode = zoneMaps.get(options1).get(options2).get("code") + "/" + areaMaps.get(options1).get("area") +
                        "/" + zoneMaps.get(options1).get(options2).get("name");
                displayName = areaMaps.get(options1).get("area") + "/" + zoneMaps.get(options1).get(options2).get("name");
                timezoneText.setText(displayName);
                // Arguments go in the order name, area, code. They are stored under "timezone",
                // "areas" and "code".
                saveTimezone(zoneMaps.get(options1).get(options2).get("name"),
                        areaMaps.get(options1).get("area"),
                        zoneMaps.get(options1).get(options2).get("code"));
            }
        });

        builder.setSubmitText(getResources().getString(R.string.dialog_ok));
        builder.setCancelText(getResources().getString(R.string.dialog_cancel));

        pickerView = builder.build();
        pickerView.setPicker(areaNames, zoneNames);
        pickerView.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_time_zone);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView titleView = (TextView) this.findViewById(androidx.core.R.id.title);
        titleView.setText(R.string.title_default_timezone);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DefaultTimeZoneActivity.this.finish();
            }
        });

        applyStatusBarColor(R.color.main_status_bar);

        initViews();
    }
}
