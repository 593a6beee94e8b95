/*
 * Collects the settings for one third-party Modbus device and returns them to the activity that
 * started it. onCreate sets up the toolbar and then calls initViews, which loads the existing
 * devices passed in, fills a hard-coded model catalog and wires the spinners, text fields and
 * confirm button. Choosing a company rebuilds the model list from the catalog, and choosing a
 * model fills the type field from a string resource. The confirm button stays disabled until the
 * type, SN and address fields all hold text. On confirm the input is checked against the existing
 * devices and ranges, and a one-device record list is sent back as the result.
 */
package com.elbetia.ecu_r;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.device.RecordList;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModbusThirdAddActivity extends BaseActivity {
    private Spinner companySpinner;
    private Spinner modelSpinner;
    private Spinner baudRateSpinner;
    private ArrayAdapter<StringPair> companyAdapter;
    private ArrayAdapter<StringPair> modelAdapter;
    private ArrayAdapter<StringPair> baudRateAdapter;
    private List<StringPair> companyItems;
    private List<StringPair> modelItems;
    private List<StringPair> baudRateItems;
    private EditText snEdit;
    private EditText addrEdit;
    private EditText typeEdit;
    private Button confirmButton;

    /**
     * Hard-coded catalog rows with keys company, model, type, modelCode and typeCode; both spinner
     * listeners and lookupTypeCode search it.
     */
    private List<Map<String, String>> modelCatalog = new ArrayList<>();

    /**
     * Devices already configured, read from the "pass" extra; only their deviceSN and
     * deviceModbusAddr values are read, for the duplicate check.
     */
    private List<Map<String, String>> existingDevices = new ArrayList<>();

    // Rejects an SN or Modbus address already in use, then checks both ranges
    private Boolean validateInput() {
        // Duplicates are found by exact text, so an address typed as "07" does not match a stored
        // "7".
        for (Map<String, String> device : existingDevices) {
            if (device.get("deviceSN").equals(snEdit.getText().toString())
                    || device.get("deviceModbusAddr").equals(addrEdit.getText().toString())) {
                return false;
            }
        }
        // SN must be a five-digit number from 10000 to 99999 and the Modbus address 0 to 255;
        // text that is not an integer, such as "12a" or a value past int range, is out of range too.
        try {
            return Integer.parseInt(snEdit.getText().toString()) <= 99999
                    && Integer.parseInt(snEdit.getText().toString()) >= 10000
                    && Integer.valueOf(addrEdit.getText().toString()) <= 255
                    && Integer.valueOf(addrEdit.getText().toString()) >= 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Packs the form into a list holding a single device map, which the confirm handler wraps in a
     * RecordList.
     */
    private List<Map<String, String>> buildDeviceMaps() {
        List<Map<String, String>> devices = new ArrayList<>();
        Map<String, String> device = new HashMap<>();
        device.put("company", ((StringPair) companySpinner.getSelectedItem()).getFirst());
        device.put("deviceModel", ((StringPair) modelSpinner.getSelectedItem()).getFirst());
        // The type code comes from the catalog row for the selected model; for "sma001" this gives
        // "03005".
        device.put("deviceType", lookupTypeCode(((StringPair) modelSpinner.getSelectedItem()).getFirst()));
        device.put("deviceSN", snEdit.getText().toString());
        device.put("deviceModbusAddr", addrEdit.getText().toString());
        device.put("deviceBaudRate", ((StringPair) baudRateSpinner.getSelectedItem()).getFirst());
        device.put("model", ((StringPair) modelSpinner.getSelectedItem()).getSecond());
        device.put("type", typeEdit.getText().toString());
        device.put("modelCode", ((StringPair) modelSpinner.getSelectedItem()).getFirst());
        device.put("visible", "0");
        devices.add(device);
        return devices;
    }

    /**
     * Scans the whole catalog without stopping, so the last row whose modelCode matches ignoring
     * case wins; returns "" when none matches.
     */
    private String lookupTypeCode(String modelCode) {
        String typeCode = "";
        for (Map<String, String> entry : modelCatalog) {
            if (modelCode.equalsIgnoreCase(entry.get("modelCode"))) {
                typeCode = entry.get("typeCode");
            }
        }
        return typeCode;
    }

    /**
     * Each company value here has to equal a company spinner entry, and each type value has to
     * name a string resource, or the model and type lists stay empty.
     */
    private void loadModelCatalog() {
        Map<String, String> row0 = new HashMap<>();
        row0.put("company", "SMA");
        row0.put("model", "SMA SOLID-Q 50 / PRO 60");
        row0.put("type", "modbus_third_array_inverter");
        row0.put("modelCode", "sma001");
        row0.put("typeCode", "03005");
        modelCatalog.add(row0);

        Map<String, String> row1 = new HashMap<>();
        row1.put("company", "fjlead(福建力得)");
        row1.put("model", "LD-B10-10FP");
        row1.put("type", "modbus_third_temperature_controller");
        row1.put("modelCode", "fjlead001");
        row1.put("typeCode", "03014");
        modelCatalog.add(row1);

        Map<String, String> row2 = new HashMap<>();
        row2.put("company", "SIEMENS");
        row2.put("model", "P35/P36");
        row2.put("type", "modbus_third_electricity_meter");
        row2.put("modelCode", "siemens001");
        row2.put("typeCode", "03001");
        modelCatalog.add(row2);

        Map<String, String> row3 = new HashMap<>();
        row3.put("company", "邯郸市耕农智慧农业有限公司");
        row3.put("model", "SRYQ-3");
        row3.put("type", "modbus_third_environmental_detector");
        row3.put("modelCode", "gnzhny001");
        row3.put("typeCode", "03007");
        modelCatalog.add(row3);

        Map<String, String> row4 = new HashMap<>();
        row4.put("company", "东莞绿光新能源科技有限公司");
        row4.put("model", "TWS-4B");
        row4.put("type", "modbus_third_environmental_detector");
        row4.put("modelCode", "dglgxny001");
        row4.put("typeCode", "03007");
        modelCatalog.add(row4);

        Map<String, String> row5 = new HashMap<>();
        row5.put("company", "华为");
        // A single catalog row can cover several models, listed one per line in one string.
        row5.put("model", "SUN2000-70KTL-C1\nSUN2000-65KTL\nSUN2000-60KTL\n" +
                "SUN2000-59KTL-IN-C1\nSUN2000-55KTL\nSUN2000-48KTL\n" +
                "SUN2000-62.5KTL-JP\nSUN2000-55.5KTL-JP\nSUN2000-50KTL-JP\n" +
                "SUN2000-65KTL-C1");
        row5.put("type", "modbus_third_array_inverter");
        row5.put("modelCode", "huawei001");
        row5.put("typeCode", "03005");
        modelCatalog.add(row5);

        Map<String, String> row6 = new HashMap<>();
        row6.put("company", "华为");
        row6.put("model", "SUN2000-100KTL-M0\nSUN2000-100KTL-M1\nSUN2000-100KTL\n" +
                "SUN2000-110KTL-M0\nSUN2000-125KTL-M0");
        row6.put("type", "modbus_third_array_inverter");
        row6.put("modelCode", "huawei002");
        row6.put("typeCode", "03005");
        modelCatalog.add(row6);

        Map<String, String> row7 = new HashMap<>();
        row7.put("company", "安科瑞");
        row7.put("model", "PZ系列可编程智能电测表\n三相功率、三相电能部分\n（P3/P4、E3/E4)");
        row7.put("type", "modbus_third_electricity_meter");
        row7.put("modelCode", "acrel001");
        row7.put("typeCode", "03001");
        modelCatalog.add(row7);

        Map<String, String> row8 = new HashMap<>();
        row8.put("company", "SMA");
        row8.put("model", "Eeversol-TLC15K/17K/20K\nZeverlution Pro 30K/33K/40K-MV");
        row8.put("type", "modbus_third_array_inverter");
        row8.put("modelCode", "sma002");
        row8.put("typeCode", "03005");
        modelCatalog.add(row8);

        Map<String, String> row9 = new HashMap<>();
        row9.put("company", "华为");
        row9.put("model", "SUN2000-60KTL-M0");
        row9.put("type", "modbus_third_array_inverter");
        row9.put("modelCode", "huawei003");
        row9.put("typeCode", "03005");
        modelCatalog.add(row9);
    }

    /**
     * Runs once from onCreate, after the layout is set, since every findViewById here needs the
     * inflated views.
     */
    private void initViews() {
        companySpinner = findViewById(R.id.company);
        modelSpinner = findViewById(R.id.model);
        baudRateSpinner = findViewById(R.id.baud_rate);
        typeEdit = findViewById(R.id.type);
        snEdit = findViewById(R.id.sn);
        addrEdit = findViewById(R.id.addr);
        confirmButton = findViewById(R.id.confirm);

        // Without extras existingDevices stays empty, so no SN or address is rejected as a
        // duplicate.
        Bundle extras = getIntent().getExtras();
        if (extras != null && !extras.isEmpty()) {
            existingDevices.clear();
            // When extras are present they must carry a RecordList under "pass", because its
            // result is dereferenced without a check.
            RecordList list = (RecordList) extras.get("pass");
            if (list.getRecords() != null) {
                existingDevices.addAll(list.getRecords());
            }
        }

        loadModelCatalog();
        // The button starts dimmed and disabled; only the watcher enables it.
        confirmButton.setBackgroundResource(R.drawable.buttonshapery_dim);
        confirmButton.setEnabled(false);

        // typeEdit is watched too, so the button stays off until a model has been picked and its
        // type text filled in.
        new ButtonEnablingWatcher().watch(confirmButton, typeEdit, snEdit, addrEdit);


        // Each company's text must match the catalog's company strings, ignoring case, for its
        // models to appear.
        companyItems = new ArrayList<>();
        companyItems.add(new StringPair("SMA", "SMA"));
        companyItems.add(new StringPair("fjlead(\u798f\u5efa\u529b\u5f97)", "fjlead(\u798f\u5efa\u529b\u5f97)"));
        companyItems.add(new StringPair("SIEMENS", "SIEMENS"));
        companyItems.add(new StringPair("\u90af\u90f8\u5e02\u8015\u519c\u667a\u6167\u519c\u4e1a\u6709\u9650\u516c\u53f8", "\u90af\u90f8\u5e02\u8015\u519c\u667a\u6167\u519c\u4e1a\u6709\u9650\u516c\u53f8"));
        companyItems.add(new StringPair("\u4e1c\u839e\u7eff\u5149\u65b0\u80fd\u6e90\u79d1\u6280\u6709\u9650\u516c\u53f8", "\u4e1c\u839e\u7eff\u5149\u65b0\u80fd\u6e90\u79d1\u6280\u6709\u9650\u516c\u53f8"));
        companyItems.add(new StringPair("\u534e\u4e3a", "\u534e\u4e3a"));
        companyItems.add(new StringPair("\u5b89\u79d1\u745e", "\u5b89\u79d1\u745e"));
        companyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, companyItems);
        companyAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        companySpinner.setAdapter(companyAdapter);


        // Left empty here; the company listener fills it on every company selection.
        modelItems = new ArrayList<>();

        // The first value of each pair is what buildDeviceMaps stores, such as "04" for the 9600
        // entry.
        baudRateItems = new ArrayList<>();
        baudRateItems.add(new StringPair("01", "1200"));
        baudRateItems.add(new StringPair("02", "2400"));
        baudRateItems.add(new StringPair("03", "4800"));
        baudRateItems.add(new StringPair("04", "9600"));
        baudRateItems.add(new StringPair("05", "14400"));
        baudRateItems.add(new StringPair("06", "19200"));
        baudRateItems.add(new StringPair("07", "38400"));
        baudRateItems.add(new StringPair("08", "56000"));
        baudRateItems.add(new StringPair("09", "57600"));
        baudRateItems.add(new StringPair("10", "115200"));
        baudRateItems.add(new StringPair("11", "128000"));
        baudRateItems.add(new StringPair("12", "256000"));
        baudRateAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, baudRateItems);
        baudRateAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        baudRateSpinner.setAdapter(baudRateAdapter);

        // Filters the catalog by the chosen company; selecting "SMA" yields the two rows sma001
        // and sma002.
        companySpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                modelItems.clear();
                for (int index = 0; index < modelCatalog.size(); index++) {
                    String company = ((StringPair) companySpinner.getSelectedItem()).getFirst();
                    if (modelCatalog.get(index).get("company").equalsIgnoreCase(company)) {
                        modelItems.add(new StringPair(modelCatalog.get(index).get("modelCode"), modelCatalog.get(index).get("model")));
                    }
                }

                // A new adapter is set on each company change, so the model spinner selects again
                // and the model listener refills the type field.
                modelAdapter = new ArrayAdapter<>(ModbusThirdAddActivity.this, android.R.layout.simple_spinner_item, modelItems);
                modelAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                modelSpinner.setAdapter(modelAdapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Finds the selected model's type name, then reads the R.string field of that name by
        // reflection to get the resource id for typeEdit.
        modelSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    String typeName = "";
                    for (Map<String, String> model : modelCatalog) {
                        if (((StringPair) modelSpinner.getSelectedItem()).getFirst().equals(model.get("modelCode"))) {
                            typeName = model.get("type");
                        }
                    }
                    // The model's type is the name of a string resource
                    Field field = R.string.class.getDeclaredField(typeName);
                    int typeNameId = field.getInt(R.string.class);
                    typeEdit.setText(typeNameId);
                } catch (Exception e) {
                    System.out.println("" + e.toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Valid input is returned under the key "back" with result code 3 and the screen closes;
        // otherwise the activity stays open with an error dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    Intent backIntent = new Intent();
                    RecordList recordList = new RecordList();
                    recordList.setRecords(buildDeviceMaps());
                    Bundle backBundle = new Bundle();
                    backBundle.putSerializable("back", recordList);
                    backIntent.putExtras(backBundle);
                    setResult(3, backIntent);
                    finish();
                } else {
                    // The same dialog is shown whether the input failed as a duplicate or as out
                    // of range.
                    showErrorDialog(ModbusThirdAddActivity.this, R.string.ID_IS_EXIST);
                }

            }
        });
    }

    /**
     * Builds the toolbar, sets the status bar colour and then hands all view setup to initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_modbus_third_add);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(androidx.core.R.id.title)).setText(R.string.AddIPC);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Closing through the navigation icon sets no result, so the caller gets no device.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModbusThirdAddActivity.this.finish();
            }
        });

        applyStatusBarColor(R.color.headerbar);

        initViews();

    }

    /**
     * Enables a button only while every watched field holds text.
     */
    public class ButtonEnablingWatcher implements TextWatcher {
        private Button button;
        private EditText[] editText;

        /**
         * Registers this watcher on each non-null field; afterTextChanged later reads every array
         * element, without the null check done here.
         */
        public void watch(Button button, EditText... editText) {
            this.button = button;
            this.editText = editText;
            for (int i = 0; i < editText.length; i++) {
                if (editText[i] != null) {
                    editText[i].addTextChangedListener(this);
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        /**
         * Walks the fields in order: each non-empty one enables the button and the first empty one
         * disables it and stops, so with texts "a", "", "b" the button ends disabled.
         */
        @Override
        public void afterTextChanged(Editable s) {
            for (int i = 0; i < editText.length; i++) {
                if (editText[i].length() == 0) {
                    button.setBackgroundResource(R.drawable.buttonshapery_dim);
                    button.setEnabled(false);
                    break;
                }
                button.setBackgroundResource(R.drawable.buttonshapery);
                button.setEnabled(true);

            }
        }
    }
}
