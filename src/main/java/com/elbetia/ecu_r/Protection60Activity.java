/*
 * Shows the device's protection parameters for one grid profile and sends edited values back to
 * it. onResume reloads the parameter table and the profile tree from JSON assets, then setupViews
 * starts a background query whose reply goes through messageHandler. The handler writes the
 * reply's values into the matching rows and picks out the rows whose tyCode equals
 * selectedGridCode for the adapter. Sending a set (what 1) leads to a follow-up query (what 2)
 * that reloads the values shown. The worker threads and the handler share responseData and
 * checkedItems, and the profile picker changes selectedGridCode and refilters the list.
 */
package com.elbetia.ecu_r;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.BasePackage.AssetJsonUtils;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

public class Protection60Activity extends BaseActivity {
    private Button refreshButton;
    private Button setButton;
    private Button detailButton;
    private TextView gridProfileText;
    /**
     * Holds the latest reply from sendCommand, assigned on a worker thread and read in
     * messageHandler; element 0 carries the "ty" key plus one entry per parameter code.
     */
    private List<Map<String, Object>> responseData;
    /**
     * Rows sent by the set command; queries also pass this list.
     */
    private List<Map<String, Object>> checkedItems;
    private ListView listView;
    /**
     * Every row read from parameters.json, for all profiles; applyResponseValues writes device
     * values into these maps in place.
     */
    private List<Map<String, Object>> parameters = new ArrayList<>();
    /**
     * Holds the same map objects as parameters, so changing a row changes it in both lists.
     */
    private List<Map<String, Object>> loadedParameters = new ArrayList<>();
    /**
     * The list object the adapter was built with; filterParameters refills it in place, so it must
     * never be reassigned.
     */
    private List<Map<String, Object>> filteredParameters = new ArrayList<>();
    private String selectedGridName = "00";
    /**
     * String compared with each row's "tyCode" in filterParameters; the default "0" keeps only
     * rows whose tyCode is exactly "0".
     */
    private String selectedGridCode = "0";
    private Protection60Adapter adapter;
    /**
     * Set true by Refresh and false after a successful set; confirmExit asks before leaving only
     * while it is true.
     */
    private Boolean modified = false;
    /**
     * Only ever assigned false here, once a query returns a nonzero ty; while true the Detail
     * button shows profile_unset instead of opening the data screen.
     */
    private Boolean profileUnset = true;

    // Grid profile management
    private OptionsPickerView pickerView;
    private List<String> continentNames = new ArrayList<>();
    /**
     * Per continent, every profile name across all of its areas in one flat list.
     */
    private List<List<String>> profileNamesByContinent = new ArrayList<>();
    /**
     * Indexed [continent][area]; this and the two lists below share the index order the picker
     * reports, so picker positions can be looked up directly.
     */
    private List<List<String>> areaNames = new ArrayList<>();
    private List<List<List<String>>> profileNamesByArea = new ArrayList<>();
    /**
     * Same shape as profileNamesByArea, holding the codes at the same positions; showGridPicker
     * reads the code from here.
     */
    private List<List<List<String>>> profileCodesByArea = new ArrayList<>();
    /**
     * One entry per profile read from the asset; messageHandler searches it to turn a numeric ty
     * from the device into a profile name.
     */
    private List<EcuDevice> gridProfiles = new ArrayList<>();
    /**
     * Maps profile name to code; if two profiles share a name, the later code wins.
     */
    private Map<String, String> gridProfileCodes = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protection60);

        // 初始化 Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked so that only the centered title view below shows
        // text.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView textView = findViewById(androidx.core.R.id.title);
        textView.setText(R.string.protection_level_6_0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // 设置导航点击事件
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmExit();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is taken over on key down so unsaved changes go through the same confirmation as
        // the toolbar arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on every resume, so each return to the screen reloads both assets and queries the
     * device again. loadParameters comes first so the rows exist before the reply is applied.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadParameters();
        setupViews();
    }

    /**
     * Leaves at once when nothing is modified; otherwise it finishes only after the positive
     * button is pressed, and Cancel keeps the screen.
     */
    private void confirmExit() {
        if (modified) {
            AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(Protection60Activity.this);
            alertDialogBuilder.setMessage(R.string.individualization_settings_lose);
            alertDialogBuilder.setCancelable(false);
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.button_cancel), null);
            alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_determine), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            alertDialogBuilder.create().show();
        } else {
            finish();
        }

    }

    /**
     * Built on the main thread with the default constructor, so the worker threads' results are
     * handled on the UI thread. The what code tells the initial query (0), the set reply (1) and
     * the follow-up query (2) apart.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reply to the query started in setupViews; an empty list shows nothing, a null
                // one shows failure_info, and loading is dismissed either way.
                case 0:
                    if (responseData != null) {
                        if (!responseData.isEmpty()) {
                            // "error_ecuid" arrives in the ty slot where a number is otherwise
                            // expected, so it is checked before any integer parsing.
                            if (responseData.get(0).get("ty").toString().equals("error_ecuid")) {
                                showShortToast(getResources().getString(R.string.error_ecuid));
                            } else {
                                if (Integer.valueOf(responseData.get(0).get("ty").toString())!=0)
                                    profileUnset=false;//查询到有ty且不为0
                                applyResponseValues();
                                // 检查特殊情况
                                if (Integer.valueOf(responseData.get(0).get("ty").toString()) > 0) {
                                    int targetProfileId = Integer.parseInt(responseData.get(0).get("ty").toString());
                                    for (EcuDevice profile : gridProfiles) {
                                        // The comparison is numeric, so a ty of "7" matches a uid
                                        // of "07".
                                        if (Integer.parseInt(profile.getUid()) == targetProfileId) {
                                            gridProfileText.setText(profile.getName());
                                            selectedGridName = profile.getName();
                                            selectedGridCode = profile.getUid();
                                            filterParameters(); // 根据方案刷新数据
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        showShortToast(getResources().getString(R.string.failure_info));
                    }
                    dismissLoading();
                    break;
                // Reply to the set command; each failure path dismisses loading itself, while
                // success leaves it open for the follow-up query.
                case 1:
                    if (responseData != null) {
                        if (!responseData.isEmpty()) {
                            if (responseData.get(0).get("ty").toString().equals("error_ecuid")) {
                                dismissLoading();
                                showShortToast(getResources().getString(R.string.error_ecuid));
                            } else {
                                // On an ack that reads anything but "set_success", no re-query
                                // starts: the loading indicator is closed and set_fail is shown.
                                if (responseData.get(0).get("ty").toString().equals("set_success")) {
                                    setModified(false);
                                    showShortToast(getResources().getString(R.string.success));

                                    // Pauses 200 ms after the success ack before the device is
                                    // queried again.
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e1) {
                                        e1.printStackTrace();
                                        Thread.currentThread().interrupt();
                                    }
                                    // The follow-up query answers as what 2, which dismisses the
                                    // loading indicator.
                                    queryParameters();

                                } else {
                                    dismissLoading();
                                    showShortToast(getResources().getString(R.string.set_fail));
                                }
                            }
                        } else {
                            // An empty reply closes loading without any toast.
                            dismissLoading();
                        }
                    } else {
                        dismissLoading();
                        showShortToast(getResources().getString(R.string.set_fail));
                    }
                    break;
                // Unlike case 0 this keeps the current selectedGridCode and only refilters, so the
                // list stays on the profile that was just sent.
                case 2:
                    if (responseData != null) {
                        if (!responseData.isEmpty()) {
                            if (responseData.get(0).get("ty").toString().equals("error_ecuid")) {
                                showShortToast(getResources().getString(R.string.error_ecuid));
                            } else {
                                if (Integer.valueOf(responseData.get(0).get("ty").toString())!=0)
                                    profileUnset=false;//查询到有ty且不为0
                                applyResponseValues();
                                filterParameters();
                            }
                        }
                    } else {
                        showShortToast(getResources().getString(R.string.failure_info));
                    }
                    dismissLoading();
                    break;
            }
        }
    };

    /**
     * One listener serves Refresh, Set, Detail and the profile text; each branch is chosen by view
     * id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_refresh) {
                // Reloading replaces every row with a fresh map from the asset, so values applied
                // from the device are lost. The list then falls back to the asset values, which is
                // why the screen is marked modified.
                loadParameters();
                filterParameters();
                setModified(true);
            } else if (v.getId() == R.id.button_set) {
                // Disabled while the checks run; the line at the end of this branch enables it
                // again once the dialog has been shown.
                setButton.setEnabled(false);
                Boolean rangeControl = true;  // 是否允许下发标志位
                // Any row the adapter reports out of range blocks sending and shows
                // value_outofrange.
                if (adapter.isAllInRange()) {
                    rangeControl = true;
                } else {
                    rangeControl = false;
                }
                if (rangeControl) {
                    //是否允许下发, 此处判断是否有输入信息为越界信息
                    checkedItems = adapter.getDataWithoutHeader();
                    if (checkedItems.size() == 0) {
                        //没修改任何参数
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(Protection60Activity.this);
                        alertDialogBuilder.setMessage(R.string.not_modify_data);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_determine), null);
                        alertDialogBuilder.create().show();
                    } else {
                        AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(Protection60Activity.this);
                        alertDialogBuilder.setMessage(R.string.whether_set);
                        alertDialogBuilder.setCancelable(false);
                        alertDialogBuilder.setNegativeButton(getResources().getString(R.string.button_cancel), null);
                        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_determine), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Loading stays shown until messageHandler handles what 1, or what
                                // 2 after a success.
                                showLoading(Protection60Activity.this);
                                new Thread(new Runnable() {
                                    Message message = new Message();

                                    @Override
                                    public void run() {
                                        EcuClient goodWeClient = new EcuClient();
                                        // The set command uses code "02" and the selected grid
                                        // code, while the queries use "03" and "00".
                                        responseData = goodWeClient.sendCommand("02", 1, checkedItems, "00", selectedGridCode);
                                        message.what = 1;
                                        messageHandler.sendMessage(message);
                                    }
                                }).start();
                            }
                        });
                        alertDialogBuilder.create().show();
                    }
                } else {
                    //越界信息提示
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(Protection60Activity.this);
                    alertDialogBuilder.setMessage(R.string.value_outofrange);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_determine), null);
                    alertDialogBuilder.create().show();
                }
                setButton.setEnabled(true);
            } else if (v.getId() == R.id.button_detail) {
                // profileUnset turns false only after a query returns a nonzero ty, so Detail
                // stays blocked until the device reports a profile.
                if (profileUnset) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(Protection60Activity.this);
                    alertDialogBuilder.setMessage(R.string.profile_unset);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.button_determine), null);
                    alertDialogBuilder.create().show();
                } else
                    openActivityWithFlag(Protection60Data.class);
            } else if (v.getId() == R.id.text_grid_profile) {
                showGridPicker();
            }
        }
    };

    /**
     * Keeps only the rows whose tyCode string equals selectedGridCode, then redraws the adapter.
     * For example, with selectedGridCode "5", rows with tyCode "5" pass but "05" does not, because
     * this compares strings while applyResponseValues compares numbers.
     */
    private void filterParameters() {
        filteredParameters.clear();
        for (int i = 0; i < parameters.size(); i++) {
            if (parameters.get(i).get("tyCode").equals(selectedGridCode)) {
                filteredParameters.add(parameters.get(i));
            }
        }
        adapter.refresh();
    }

    /**
     * Runs from onResume: it binds the views, rebuilds the profile tree and a new adapter, then
     * starts the initial device query on a worker thread.
     */
    private void setupViews() {
        listView = findViewById(R.id.listview);
        refreshButton = findViewById(R.id.button_refresh);
        setButton = findViewById(R.id.button_set);
        detailButton = findViewById(R.id.button_detail);
        gridProfileText = findViewTyped(R.id.text_grid_profile);
        refreshButton.setOnClickListener(this.clickListener);
        setButton.setOnClickListener(this.clickListener);
        detailButton.setOnClickListener(this.clickListener);
        gridProfileText.setOnClickListener(this.clickListener);
        responseData = new ArrayList();
        checkedItems = new ArrayList();
        // Placeholder text until a reply with a known nonzero ty or a picker choice replaces it.
        gridProfileText.setText(R.string.not_modify_data);

        // Must finish before the query reply arrives, because case 0 of messageHandler searches
        // gridProfiles.
        loadGridProfiles();
        filteredParameters.clear();
        responseData.clear();
        // The adapter is given filteredParameters itself, so later in-place refills show up after
        // adapter.refresh.
        adapter = new Protection60Adapter(this, filteredParameters, R.layout.layout_protection_setting, null, null);
        listView.setAdapter(adapter);
        showLoading(this);
        // Each Runnable creates its own Message and sends it once, since a Message may not be sent
        // twice.
        new Thread(new Runnable() {
            Message message = new Message();

            public void run() {
                EcuClient ecuClient = new EcuClient();
                responseData = ecuClient.sendCommand("03", 1, checkedItems, "00", "00");
                message.what = 0;
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Copies device values into the parameters of the profile the device reports. Rows whose
     * tyCode equals ty numerically are updated, each from the response entry whose key equals the
     * row's "code". Example: a reply {ty:"3", A1:"230"} sets value "230" on a row with tyCode "3"
     * and code "A1". The value then holds a String where loadParameters stored a Double, and rows
     * with no matching key keep their old value.
     */
    private void applyResponseValues() {
        Set<Map.Entry<String, Object>> responseSet = responseData.get(0).entrySet();
        for (int i = 0; i < parameters.size(); i++) {
            if (Integer.valueOf(parameters.get(i).get("tyCode").toString()).equals(Integer.valueOf(responseData.get(0).get("ty").toString()))) {
                for (Map.Entry<String, Object> entry : responseSet) {
                    if (parameters.get(i).get("code").toString().equals(entry.getKey())) {
                        parameters.get(i).put("value", entry.getValue().toString());
                        break;
                    }
                }
            }
        }
    }


    /**
     * Same query as setupViews but answered as what 2, used after a successful set to show the
     * device's new values.
     */
    private void queryParameters() {
        new Thread(new Runnable() {
            Message message = new Message();

            public void run() {
                EcuClient ecuClient = new EcuClient();
                responseData = ecuClient.sendCommand("03", 1, checkedItems, "00", "00");
                message.what = 2;
                messageHandler.sendMessage(message);
            }
        }).start();
    }


    /**
     * Public, so other code holding the activity can mark the screen dirty or clean.
     */
    public void setModified(Boolean modifiedStatus) {
        modified = modifiedStatus;
    }

    // ========== 电网方案加载与选择 ==========
    private void loadGridProfiles() {
        // Rebuilds the continent, area and profile lists from gridProfileAreaConfig.json. An
        // exception midway stops the parse and keeps whatever was added before it.
        continentNames.clear();
        areaNames.clear();
        profileNamesByArea.clear();
        profileNamesByContinent.clear();
        gridProfileCodes.clear();
        profileCodesByArea.clear();

        try {
            String jsonContent = AssetJsonUtils.readAssetFile("gridProfileAreaConfig.json");
            // The asset's top level is a list whose first element holds a "continents" array;
            // every level after that is parsed from its own JSON string field.
            for (Map<String, String> continentMap : AssetJsonUtils.parseJsonList(AssetJsonUtils.parseJsonList(jsonContent).get(0).get("continents"))) {
                continentNames.add(continentMap.get("name"));
                List<Map<String, String>> areaListJson = AssetJsonUtils.parseJsonList(continentMap.get("areas"));
                List<String> singleAreaNames = new ArrayList<>();//存储一级（洲）的二级（区）
                List<List<String>> profilesByArea = new ArrayList<>();//存储一级（洲）的二级（区）的三级（方案名）
                List<List<String>> codesByArea = new ArrayList<>();
                List<String> profilesByContinent = new ArrayList<>();//存储一级（洲）的三级（方案名）
                for (Map<String, String> areaMap : areaListJson) {
                    singleAreaNames.add(areaMap.get("name"));
                    List<Map<String, String>> profileMapList = AssetJsonUtils.parseJsonList(areaMap.get("gridProfiles"));
                    List<String> profilesInArea = new ArrayList<>();
                    List<String> singleProfileCodes = new ArrayList<>();
                    for (Map<String, String> profileMap : profileMapList) {
                        profilesInArea.add(profileMap.get("gridProfileName"));

                        profilesByContinent.add(profileMap.get("gridProfileName"));
                        singleProfileCodes.add( profileMap.get("gridProfileCode"));
                        gridProfileCodes.put(profileMap.get("gridProfileName"), profileMap.get("gridProfileCode"));
                        // Fields passed to EcuDevice, in order: profile code, profile name, area
                        // code, area name, continent code, continent name.
                        gridProfiles.add(new EcuDevice(profileMap.get("gridProfileCode"), profileMap.get("gridProfileName"),
                                areaMap.get("code"), areaMap.get("name"), continentMap.get("code"), continentMap.get("name")));
                    }

                    // Appended in the same order as singleAreaNames, so index [area][profile]
                    // lines up with the names.
                    profilesByArea.add(profilesInArea);
                    codesByArea.add(singleProfileCodes);
                }

                areaNames.add(singleAreaNames);
                this.profileNamesByArea.add(profilesByArea);
                profileNamesByContinent.add(profilesByContinent);
                this.profileCodesByArea.add(codesByArea);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Reads parameters.json as an array of rows, each an array of columns, into one map per row
     * keyed by column position. Column 3 and any column past 9 are dropped.
     */
    private void loadParameters() {
        loadedParameters.clear();
        parameters.clear();
        try {
            String jsonContent = AssetJsonUtils.readAssetFile("parameters.json");
            JSONArray jsonArray = null;
            try {
                jsonArray = new JSONArray(jsonContent);
                for (int i = 0; i < jsonArray.length(); i++) {

                    // Column order is ty, name, value, (skipped), unit, min, max, flag, code,
                    // tyCode.
                    JSONArray row = jsonArray.getJSONArray(i);
                    Map<String, Object> map = new HashMap<>();
                    for (int j = 0; j < row.length(); j++) {
                        String str = row.getString(j);
                        // A literal "null" in the asset becomes an empty string, checked
                        // case-insensitively.
                        if (str.equalsIgnoreCase("null"))
                            str = "";
                        switch (j) {
                            case 0:
                                map.put("ty", str);  //ty
                                break;
                            case 1:
                                map.put("name", str);  //name
                                break;

                            case 2:
                                // The value column is parsed to a Double; a non-number throws and
                                // is caught below, which ends the loop and keeps the rows read so
                                // far.
                                map.put("value", Double.valueOf(str));  //value
                                break;
                            case 4:
                                map.put("unit", str);  //unit
                                break;
                            case 5:
                                map.put("min", str);  //min
                                break;
                            case 6:
                                map.put("max", str);  //max
                                break;
                            case 7:
                                map.put("flag", str);  //flag
                                break;
                            case 8:
                                map.put("code", str);  //code
                                break;
                            case 9:
                                map.put("tyCode", str);  //tyCode
                                break;
                            default:
                                break;
                        }
                    }

                    // The same map is added to both lists, so no copy is made.
                    loadedParameters.add(map);
                    parameters.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new three-level picker on each tap; confirming stores the chosen profile's name and
     * code and refilters the list.
     */
    private void showGridPicker() {
        OptionsPickerBuilder pickerBuilder = new OptionsPickerBuilder(Protection60Activity.this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int continentIndex, int areaIndex, int profileIndex, View v) {


// 更新选中的方案名称和代码
                selectedGridName = profileNamesByArea.get(continentIndex).get(areaIndex).get(profileIndex);
                // Both values come from the parallel lists at the same three indexes, so the name
                // and code always belong to the same profile.
                selectedGridCode = profileCodesByArea.get(continentIndex).get(areaIndex).get(profileIndex);
                gridProfileText.setText(selectedGridName);

                // 根据新选择的方案刷新列表
                filterParameters();
            }
        });

        // The custom layout's buttons replace the picker's default controls and reach the picker
        // through the pickerView field, which is assigned before the picker is shown.
        pickerBuilder.setLayoutRes(R.layout.layout_pickerview_options, new CustomListener() {
            @Override
            public void customLayout(View view) {
                Button confirmButton = (Button) view.findViewById(R.id.submit);
                Button cancelButton = (Button) view.findViewById(R.id.cancel);

                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // returnData passes the current wheel positions to the
                        // OnOptionsSelectListener above; cancel only dismisses, so the selection
                        // stays unchanged.
                        pickerView.returnData();
                        pickerView.dismiss();
                    }
                });

                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pickerView.dismiss();
                    }
                });
            }
        });

        pickerView = pickerBuilder.build();

        // three-level data: continent -> area -> profile
        pickerView.setPicker(continentNames, areaNames, profileNamesByArea);

        // The wheels list continents, then the areas of the chosen continent, then the profile
        // names of the chosen area.
        pickerView.show();
    }
}
