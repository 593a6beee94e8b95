/*
 * Keeps a local copy of the ECU's meter settings and turns it into one write. readSettings loads
 * meterSettings on a worker, and handler case 0 copies it into the switches, fields, spinner and
 * three phase lists. The phase lists can then be changed in MeterPhaseConfActivity, while the
 * switches only change which rows are visible. save validates the shown numbers and builds
 * newSettings as string values, writeSettings sends it, and handler case 1 re-reads after success.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.EcuClient;
import com.elbetia.ecu_r.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Meter settings: meter on/off and type, zero export with its power, redundant energy with its
 * value, and the inverters of phases A, B and C (edited in MeterPhaseConfActivity, which answers
 * with result code 4). Read from the ECU on opening; Save writes everything back and re-reads.
 */
public class MeterActivity extends BaseActivity {
    private Switch meterSwitch, zeroExportSwitch, redundantEnergySwitch;
    private LinearLayout zeroExportLayout, zeroExportPowerLayout, redundantEnergyLayout, redundantEnergyPowerLayout, phaseConfigureLayout;
    private EditText zeroExportEdit, redundantEnergyEdit;
    private Spinner meterSpinner;
    private TextView phaseSummary;
    private Button phaseConfigureButton, saveButton;
    /**
     * Per-phase code lists: filled by splitCodes from the ECU or replaced by
     * MeterPhaseConfActivity, and joined back with commas in save.
     */
    private ArrayList<String> phaseACodes = new ArrayList<>();
    private ArrayList<String> phaseBCodes = new ArrayList<>();
    private ArrayList<String> phaseCCodes = new ArrayList<>();
    /**
     * Last reading from the ECU; null after a failed read, which case 0 reports instead of
     * showing.
     */
    private Map<String, Object> meterSettings;
    /**
     * Rebuilt in save on each attempt, so a key from an earlier attempt is not sent again.
     */
    private Map<String, String> newSettings = new HashMap<>();
    /**
     * Left null when the write gave no answer; case 1 treats null like false.
     */
    private Boolean saveResult;

    /**
     * readSettings and writeSettings pass codes 0 and 1 to runWithLoading together with this
     * handler.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissLoading();
            switch (msg.what) {
                case 0://读取
                    if (meterSettings == null) {
                        showShortToast(getString(R.string.failure_info));
                    } else {
                        showSettings();
                    }
                    break;
                case 1://设置
                    // The null check guards the unboxing, so both null and false show set_fail.
                    if (saveResult != null && saveResult) {
                        showShortToast(getString(R.string.set_success));
                        // Re-reading reloads every field and the phase lists, so the screen shows
                        // the values the ECU now reports.
                        readSettings();
                    } else {
                        showShortToast(getString(R.string.set_fail));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void readSettings() {
        runWithLoading(handler, 0, () -> meterSettings = new EcuClient().getMeterSettings());
    }

    private void writeSettings() {
        runWithLoading(handler, 1, () -> saveResult = new EcuClient().setMeterSettings(newSettings));
    }

    private void showSettings() {
        meterSwitch.setChecked("1".equals(meterSettings.get("meter_enable")));
        zeroExportSwitch.setChecked("1".equals(meterSettings.get("zero_export")));
        redundantEnergySwitch.setChecked("1".equals(meterSettings.get("redundant_energy")));
        // String.valueOf turns a missing key into the text "null" rather than throwing.
        zeroExportEdit.setText(String.valueOf(meterSettings.get("zero_export_power")));
        redundantEnergyEdit.setText(String.valueOf(meterSettings.get("redundant_energy_value")));
        // meter_type "1" is the first entry of the spinner
        try {
            // Example: meter_type "2" selects position 1; "0", a value beyond the list or
            // non-numeric text leaves the spinner where it was.
            int type = Integer.parseInt(String.valueOf(meterSettings.get("meter_type"))) - 1;
            if (type >= 0 && type < meterSpinner.getCount()) meterSpinner.setSelection(type);
        } catch (NumberFormatException e) {
        }
        // Replaces the phase lists with the ECU's, discarding any unsaved changes from
        // MeterPhaseConfActivity.
        phaseACodes = splitCodes(meterSettings.get("phase_a"));
        phaseBCodes = splitCodes(meterSettings.get("phase_b"));
        phaseCCodes = splitCodes(meterSettings.get("phase_c"));
        showPhases();
        // setChecked above fires the listener only when a state changes, so visibility is
        // refreshed here in any case.
        updateVisibility();
    }

    // "uid1,uid2" -> [uid1, uid2]; "" or absent -> []
    private ArrayList<String> splitCodes(Object codes) {
        if (codes == null || codes.toString().isEmpty()) return new ArrayList<>();
        // Copied into a new ArrayList because Arrays.asList is fixed-size and the fields are
        // ArrayLists; split drops trailing empty pieces, so "a,b," gives [a, b].
        return new ArrayList<>(Arrays.asList(codes.toString().split(",")));
    }

    private void showPhases() {
        // Only counts are shown; for example 2, 0 and 1 codes fill the three numbers of
        // meter_phase_summary.
        phaseSummary.setText(getString(R.string.meter_phase_summary, phaseACodes.size(), phaseBCodes.size(), phaseCCodes.size()));
    }

    private void updateVisibility() {
        // The meter switch gates everything: with it off, all sub-rows are hidden even if the
        // other switches are on.
        int meterVisibility = meterSwitch.isChecked() ? View.VISIBLE : View.GONE;
        zeroExportLayout.setVisibility(meterVisibility);
        redundantEnergyLayout.setVisibility(meterVisibility);
        phaseConfigureLayout.setVisibility(meterVisibility);
        zeroExportPowerLayout.setVisibility(meterSwitch.isChecked() && zeroExportSwitch.isChecked() ? View.VISIBLE : View.GONE);
        redundantEnergyPowerLayout.setVisibility(meterSwitch.isChecked() && redundantEnergySwitch.isChecked() ? View.VISIBLE : View.GONE);
    }

    // An empty field or a value outside 0..65535 shows a message and stops the save.
    private boolean checkValue(EditText editText) {
        String value = editText.getText().toString().trim();
        if (value.isEmpty()) {
            showErrorDialog(this, R.string.some_field_empty);
            return false;
        }
        // At most five digits keeps parseInt in range before the upper bound applies: "65535"
        // passes, "65536" and "123456" fail, and a minus sign or decimal point fails the pattern.
        if (!value.matches("\\d{1,5}") || Integer.parseInt(value) > 65535) {
            showErrorDialog(this, R.string.value_outofrange);
            return false;
        }
        return true;
    }

    private void save() {
        boolean meterOn = meterSwitch.isChecked();
        // Only visible fields are checked, so a bad value in a hidden field does not block saving.
        if (meterOn && zeroExportSwitch.isChecked() && !checkValue(zeroExportEdit)) return;
        if (meterOn && redundantEnergySwitch.isChecked() && !checkValue(redundantEnergyEdit)) return;
        newSettings = new HashMap<>();
        newSettings.put("meter_enable", meterOn ? "1" : "0");
        // Spinner position plus one, the inverse of showSettings: position 0 is sent as "1".
        newSettings.put("meter_type", String.valueOf(meterSpinner.getSelectedItemPosition() + 1));
        // Sub-features are sent as "0" whenever the meter is off, whatever their switches show.
        newSettings.put("zero_export", meterOn && zeroExportSwitch.isChecked() ? "1" : "0");
        newSettings.put("redundant_energy", meterOn && redundantEnergySwitch.isChecked() ? "1" : "0");
        // The power and value keys are left out entirely when their feature is not on.
        if (meterOn && zeroExportSwitch.isChecked())
            newSettings.put("zero_export_power", zeroExportEdit.getText().toString().trim());
        if (meterOn && redundantEnergySwitch.isChecked())
            newSettings.put("redundant_energy_value", redundantEnergyEdit.getText().toString().trim());
        // An empty list joins to "", which splitCodes reads back as an empty list.
        newSettings.put("phase_a", TextUtils.join(",", phaseACodes));
        newSettings.put("phase_b", TextUtils.join(",", phaseBCodes));
        newSettings.put("phase_c", TextUtils.join(",", phaseCCodes));
        writeSettings();
    }

    private void initViews() {
        meterSwitch = findViewTyped(R.id.meter_switch);
        meterSpinner = findViewTyped(R.id.spinner_meter);
        zeroExportLayout = findViewTyped(R.id.linearlayout_zero_export);
        zeroExportSwitch = findViewTyped(R.id.meter_zero_export_switch);
        zeroExportPowerLayout = findViewTyped(R.id.linearlayout_zero_export_power);
        zeroExportEdit = findViewTyped(R.id.edittext_zero_export);
        redundantEnergyLayout = findViewTyped(R.id.linearlayout_redundent_energy);
        redundantEnergySwitch = findViewTyped(R.id.meter_redundent_energy_swith);
        redundantEnergyPowerLayout = findViewTyped(R.id.linearlayout_redundent_energy_power);
        redundantEnergyEdit = findViewTyped(R.id.edittext_redundent_energy);
        phaseConfigureLayout = findViewTyped(R.id.linearlayout_phase_configure);
        phaseSummary = findViewTyped(R.id.textview_phase_summary);
        phaseConfigureButton = findViewTyped(R.id.btn_phase_configure);
        saveButton = findViewTyped(R.id.btn_save);

        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,
                getResources().getStringArray(R.array.meter_type_options));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        meterSpinner.setAdapter(adapter);

        CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateVisibility();
            }
        };
        meterSwitch.setOnCheckedChangeListener(switchListener);
        zeroExportSwitch.setOnCheckedChangeListener(switchListener);
        redundantEnergySwitch.setOnCheckedChangeListener(switchListener);

        phaseConfigureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The current lists, including earlier unsaved edits, are passed under keys a, b
                // and c; onActivityResult checks only the result code on return.
                bundle.putStringArrayList("a", phaseACodes);
                bundle.putStringArrayList("b", phaseBCodes);
                bundle.putStringArrayList("c", phaseCCodes);
                openActivityForResult(MeterPhaseConfActivity.class, bundle, 4);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        // Sets the summary and row visibility from the initial view state before any read arrives.
        showPhases();
        updateVisibility();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MeterPhaseConfActivity answers 4 with the three code lists; they are written on Save.
        if (resultCode == 4 && data != null) {
            phaseACodes = data.getStringArrayListExtra("a");
            phaseBCodes = data.getStringArrayListExtra("b");
            phaseCCodes = data.getStringArrayListExtra("c");
            showPhases();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter);
        initToolbar(R.string.meter_settings);
        applyStatusBarColor(R.color.white);
        // initViews runs before readSettings so that showSettings, called from the handler, finds
        // every view already set.
        initViews();
        readSettings();
    }
}
