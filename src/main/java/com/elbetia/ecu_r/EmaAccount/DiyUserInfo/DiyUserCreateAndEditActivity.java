/*
 * Collects the details for a new DIY account, checks them with the server and, once they are
 * accepted, stores them through ComApplication and opens the group view. onCreate sets up the
 * toolbar and calls initViews. initViews binds the fields, reads the language setting and starts a
 * background thread that builds the timezone and country/state picker lists in loadRegionData.
 * That thread and the submit thread both report back through the handler: message 0 fills the form
 * once the lists exist, and message 1 reads the server reply held in arrResult. The two pickers
 * read index-aligned label and row lists, and write the chosen codes into fields that submit and
 * saveAccountInfo later send or store.
 */
package com.elbetia.ecu_r.EmaAccount.DiyUserInfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.RegexEditTextValidator;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.BasePackage.TimeZoneData;
import com.elbetia.ecu_r.BasePackage.AssetJsonUtils;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.DiyAddGroupView.DiyAddGroupViewActivity;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.EmaApiClient;
import com.elbetia.ecu_r.util.InputValidator;
import com.elbetia.ecu_r.util.JsonUtil;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiyUserCreateAndEditActivity extends BaseActivity {
    private TextView titleView, countryStateView, timezoneView;
    private EditText usernameEdit, passwordEdit, emailEdit, phoneEdit, addressEdit, companyCodeEdit, ecuDevIdEdit, confirmPasswordEdit, cityEdit, trueNameEdit;
    private Button submitButton;
    /**
     * The timezone and country defaults are used until the user picks from either picker or a
     * stored account brings back its own.
     * timezoneCode keeps the "code/area/name" form built in showTimezonePicker.
     */
    private String username, password, confirmPassword, email, phone, address, city, trueName, companyCode, ecuDevId, timezoneName = "Africa/Abidjan", timezoneCode = "500/Africa/Abidjan", countryId = "1", countryState = "China/Beijing", stateCode = "11", stateName = "Beijing";
    /**
     * Area rows, read by their "code" and "area" keys; loadRegionData matches each one against the
     * zone rows' "zoneArea".
     */
    private List<Map<String, String>> timezoneRes = new ArrayList<>();
    /**
     * Zone rows with "code", "zoneArea" and "name"; loadRegionData appends a fallback row here for
     * each area that has no zones.
     */
    private List<Map<String, String>> timezoneResClass = new ArrayList<>();
    /**
     * Country/state rows with "country_id", "state_code" and language-specific state names,
     * attached to a country by equal country_id.
     */
    private List<Map<String, String>> countryStatesRes = new ArrayList<>();
    /**
     * One row per country after grouping by country_id, sorted by numeric id so "2" comes before
     * "10"; this order fixes the first column of the state picker.
     */
    private List<Map<String, String>> countryRes = new ArrayList<>();
    /**
     * Timezone picker labels: one area name per area row, and at the same index in arrTimezone the
     * names of that area's zones.
     */
    private List<String> arrTimezoneArea = new ArrayList<>();
    private List<List<String>> arrTimezone = new ArrayList<>();
    /**
     * Rows behind the timezone picker, index-aligned with the label lists, so a pick (options1,
     * options2) maps to settingTimezoneArea.get(options1) and
     * settingTimezone.get(options1).get(options2).
     */
    private List<Map<String, String>> settingTimezoneArea = new ArrayList<>();
    private List<List<Map<String, String>>> settingTimezone = new ArrayList<>();
    /**
     * Country/state picker labels in the chosen language; settingCountry and settingCountryState
     * hold the matching rows at the same indices, which showStatePicker relies on to read
     * country_id and state_code.
     */
    private List<String> arrCountryName = new ArrayList<>();
    private List<List<String>> arrCountryState = new ArrayList<>();
    private List<Map<String, String>> settingCountry = new ArrayList<>();
    private List<List<Map<String, String>>> settingCountryState = new ArrayList<>();
    private OptionsPickerView pvTimezone, pvCountryState;
    /**
     * Set in initViews before loadRegionData runs; it picks Chinese or English country and state
     * names.
     */
    private boolean isChinese = false;
    /**
     * Query string for the account check, rebuilt on each valid submit and read by the request
     * thread.
     */
    private String url = "";
    /**
     * Reply from the account check: the first entry carries "code" and any later entries carry an
     * "error" key; each request replaces it and handler message 1 reads it.
     */
    private List<Map<String, String>> arrResult = new ArrayList<>();

    /**
     * Attaches a regex validator to every editable field except the device id, each with a message
     * built from the field label and a rule or format text; it needs the EditTexts already bound,
     * as initViews does first.
     */
    private void bindValidators() {
        new RegexEditTextValidator(this,
                false, true, usernameEdit, InputValidator.nameRegex, getResources().getString(R.string.label_username) + ":" + getResources().getString(R.string.hint_username_rule));
        new RegexEditTextValidator(this,
                false, true, passwordEdit, InputValidator.passwordRegex, getResources().getString(R.string.label_password) + ":" + getResources().getString(R.string.hint_password_rule));
        new RegexEditTextValidator(this,
                false, true, confirmPasswordEdit, InputValidator.passwordRegex, getResources().getString(R.string.label_confirm_password) + ":" + getResources().getString(R.string.hint_password_rule));
        new RegexEditTextValidator(this,
                false, true, emailEdit, InputValidator.emailRegex, getResources().getString(R.string.label_email) + ":" + getResources().getString(R.string.err_email_format));
        new RegexEditTextValidator(this,
                false, true, phoneEdit, InputValidator.phoneRegex, getResources().getString(R.string.label_phone) + ":" + getResources().getString(R.string.err_format_invalid));
        new RegexEditTextValidator(this,
                false, true, addressEdit, InputValidator.shortTextRegex, getResources().getString(R.string.label_address) + ":" + getResources().getString(R.string.err_format_invalid));
        new RegexEditTextValidator(this,
                false, true, cityEdit, InputValidator.shortTextRegex, getResources().getString(R.string.label_city) + ":" + getResources().getString(R.string.err_format_invalid));
        new RegexEditTextValidator(this,
                false, true, trueNameEdit, InputValidator.textRegex, getResources().getString(R.string.label_real_name) + ":" + getResources().getString(R.string.err_format_invalid));
        new RegexEditTextValidator(this,
                false, true, companyCodeEdit, InputValidator.alphanumericRegex, getResources().getString(R.string.label_company_code) + ":" + getResources().getString(R.string.err_format_invalid));
    }
    /**
     * Runs on a background thread. Each area row collects the zone rows whose zoneArea equals its
     * code ignoring case; each country row collects the state rows with an equal country_id,
     * labelled in Chinese or English by isChinese. Labels and rows are added in step, so index i
     * in arrTimezoneArea and arrCountryName matches index i in the setting lists.
     */
    private void loadRegionData() {
        timezoneRes.clear();
        timezoneResClass.clear();
        countryStatesRes.clear();
        countryRes.clear();
        timezoneRes = TimeZoneData.getTimezoneAreas();
        timezoneResClass = TimeZoneData.getTimezones();
        countryStatesRes = TimeZoneData.getCountryStatesLegacy(isChinese);
        // groupByKey leaves one row per country_id, which gives the picker's country column; the
        // state rows still come from countryStatesRes.
        countryRes = AssetJsonUtils.groupByKey(TimeZoneData.getCountryStates(isChinese), "country_id");
        AssetJsonUtils.sortByNumericKey(countryRes, "country_id");

        for (Map<String, String> areaRow : timezoneRes) {
            settingTimezoneArea.add(areaRow);
            arrTimezoneArea.add(areaRow.get("area"));
            List<String> zoneNames = new ArrayList<>();
            List<Map<String, String>> zoneRows = new ArrayList<>();
            for (Map<String, String> zoneRow : timezoneResClass) {
                // Example: an area row with code "X" collects every zone row whose zoneArea is "X"
                // or "x", in the data's order.
                if (areaRow.get("code").equalsIgnoreCase(zoneRow.get("zoneArea"))) {
                    zoneRows.add(zoneRow);
                    zoneNames.add(zoneRow.get("name"));
                }
            }
            // An area without zones is offered as its own single zone
            if (zoneRows.isEmpty()) {
                zoneNames.add(areaRow.get("area"));
                // The fallback uses the area code as both code and zoneArea and the area name as
                // name; for code "X" and area "Foo" a pick gives timezoneCode "X/Foo/Foo" and
                // timezoneName "Foo/Foo". It is also appended to timezoneResClass.
                Map<String, String> fallbackZoneData = new HashMap<>();
                fallbackZoneData.put("code", areaRow.get("code"));
                fallbackZoneData.put("zoneArea", areaRow.get("code"));
                fallbackZoneData.put("name", areaRow.get("area"));
                zoneRows.add(fallbackZoneData);
                timezoneResClass.add(fallbackZoneData);
            }
            settingTimezone.add(zoneRows);
            arrTimezone.add(zoneNames);
        }

        for (Map<String, String> countryRow : countryRes) {
            settingCountry.add(countryRow);
            List<String> stateNames = new ArrayList<>();
            List<Map<String, String>> currentSettingCountryState = new ArrayList<>();
            // The branches differ only in the label keys, country_cn/state_cn or
            // country_en/state_en; the rows stored in settingCountryState are the same either way.
            if (isChinese) {
                arrCountryName.add(countryRow.get("country_cn"));
                for (Map<String, String> stateRow : countryStatesRes) {
                    if (stateRow.get("country_id").equals(countryRow.get("country_id"))) {
                        stateNames.add(stateRow.get("state_cn"));
                        currentSettingCountryState.add(stateRow);
                    }
                }
                arrCountryState.add(stateNames);
            } else{
                arrCountryName.add(countryRow.get("country_en"));
                for (Map<String, String> stateRow : countryStatesRes) {
                    if (stateRow.get("country_id").equals(countryRow.get("country_id"))) {
                        stateNames.add(stateRow.get("state_en"));
                        currentSettingCountryState.add(stateRow);
                    }
                }

                arrCountryState.add(stateNames);
            }
            // Added for every country, even with no states, so settingCountryState stays aligned
            // with settingCountry.
            settingCountryState.add(currentSettingCountryState);
        }
    }
    /**
     * Runs on the main thread from handler message 0, after loadRegionData. A non-empty stored map
     * restores the earlier picker selections into the fields that submit and saveAccountInfo use,
     * and refills the text boxes. An empty map shows the device id and the default timezone and
     * country/state.
     */
    private void fillFormFromAccount() {
        Map<String, String> accountInfo = new HashMap<>();
        // The empty map created above is replaced by the application's map, and the branch below
        // depends only on whether that map is empty.
        accountInfo = ComApplication.getUserInfoMap();

        if (!accountInfo.isEmpty()) {
            countryId = accountInfo.get("country");
            stateCode = accountInfo.get("statecode");
            stateName = accountInfo.get("states");
            countryState = accountInfo.get("countrystate");
            timezoneCode = accountInfo.get("timezonecode");
            timezoneName = accountInfo.get("timezone");
            usernameEdit.setText(accountInfo.get("username"));
            passwordEdit.setText(accountInfo.get("password"));
            trueNameEdit.setText(accountInfo.get("truename"));
            emailEdit.setText(accountInfo.get("email"));
            phoneEdit.setText(accountInfo.get("tel"));
            addressEdit.setText(accountInfo.get("address"));
            cityEdit.setText(accountInfo.get("city"));
            companyCodeEdit.setText(accountInfo.get("companycode"));
            // Only the text box gets the stored device id; the request and saveAccountInfo use the
            // ecuDevId field, set from ComApplication.getEcuId.
            ecuDevIdEdit.setText(accountInfo.get("ecudevid"));
            timezoneView.setText(accountInfo.get("timezone"));
            countryStateView.setText(accountInfo.get("countrystate"));
        }
        else{
            ecuDevIdEdit.setText(ecuDevId);
            timezoneView.setText(timezoneName);
            // In Chinese mode only the displayed text changes, so countryState keeps its English
            // default until the picker is used.
            if(isChinese){
                countryStateView.setText("中国/北京");
            }
            else{
                countryStateView.setText(countryState);
            }
        }
    }

    /**
     * Called only after the server accepts the check with no error entries. Username and real name
     * come from the values captured at submit. City, email, phone, address, password and company
     * code are read again from their text boxes. Country, state and timezone come from the picker
     * fields or their defaults.
     */
    private void saveAccountInfo() {
        Map<String, String> accountInfo = new HashMap<>();
        accountInfo.put("username", username);
        accountInfo.put("truename", trueName);
        accountInfo.put("country", countryId);
        accountInfo.put("states", stateName);
        accountInfo.put("statecode", stateCode);
        accountInfo.put("city", cityEdit.getText().toString());
        accountInfo.put("email", emailEdit.getText().toString());
        accountInfo.put("tel", phoneEdit.getText().toString());
        accountInfo.put("address", addressEdit.getText().toString());
        accountInfo.put("password", passwordEdit.getText().toString());
        accountInfo.put("companycode", companyCodeEdit.getText().toString());
        accountInfo.put("ecudevid", ecuDevId);
        accountInfo.put("timezonecode", timezoneCode);
        accountInfo.put("timezone", timezoneName);
        accountInfo.put("countrystate", countryState);

        ComApplication.setUserInfoMap(accountInfo);
    }
    /**
     * Order matters: views are bound before validators, and the language is read before the
     * background load that depends on it.
     */
    private void initViews() {
        submitButton = findViewTyped(R.id.submit);
        usernameEdit = findViewTyped(R.id.et_username);
        passwordEdit = findViewTyped(R.id.et_password);
        emailEdit = findViewTyped(R.id.et_email);
        phoneEdit = findViewTyped(R.id.et_phone);
        addressEdit = findViewTyped(R.id.et_address);
        cityEdit = findViewTyped(R.id.et_city);
        trueNameEdit = findViewTyped(R.id.et_truename);
        companyCodeEdit = findViewTyped(R.id.et_companycode);
        ecuDevIdEdit = findViewTyped(R.id.et_ecudevid);

        countryStateView = findViewTyped(R.id.tv_country_state);
        timezoneView = findViewTyped(R.id.tv_timezone);
        confirmPasswordEdit = findViewTyped(R.id.et_confirmpassword);

        bindValidators();

        // Only the exact text "Simplified Chinese" selects Chinese; an IOException leaves
        // isChinese false.
        StorageHelper storageHelper = new StorageHelper();
        try {
            String currentLanguage = storageHelper.readFile(getApplicationContext(), "language.conf");
            if (currentLanguage.equals("Simplified Chinese")) {
                isChinese = true;
            } else {
                isChinese = false;
            }
        } catch (IOException e) {
        }

        ecuDevId = ComApplication.getEcuId();

        // The loading indicator stays until handler message 0 dismisses it after
        // fillFormFromAccount, so the form is filled only once the picker lists are built.
        showLoading(this);
        new Thread(new Runnable() {
            Message m = new Message();

            @Override
            public void run() {
                loadRegionData();
                m.what = 0;
                handler.sendMessage(m);

            }
        }).start();

        // Shown at once, while the lists are still loading in the background.
        showErrorDialog(this, R.string.diy_register_notice);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checks run in order and only the first failure is shown. For example, an empty
                // username reports only that, and a 31-character username reports the username
                // rule. An empty email passes, but a non-empty one must satisfy
                // JsonUtil.isValidEmail. Besides the username and both passwords, city is the only
                // required field.
                username = usernameEdit.getText().toString();
                password = passwordEdit.getText().toString();
                trueName = trueNameEdit.getText().toString();
                email = emailEdit.getText().toString();
                phone = phoneEdit.getText().toString();
                address = addressEdit.getText().toString();
                city = cityEdit.getText().toString();
                companyCode = companyCodeEdit.getText().toString();
                confirmPassword = confirmPasswordEdit.getText().toString();

                if (username.isEmpty()) {
                    showErrorDialog(DiyUserCreateAndEditActivity.this, R.string.err_username_empty);
                } else if (username.length() > 30) {
                    showErrorDialog(DiyUserCreateAndEditActivity.this, R.string.hint_username_rule);
                } else if (password.isEmpty()) {
                    showErrorDialog(DiyUserCreateAndEditActivity.this, R.string.err_password_empty);
                } else if (confirmPassword.isEmpty()) {
                    showErrorDialog(DiyUserCreateAndEditActivity.this, R.string.err_password_empty);
                } else if (!password.equals(confirmPassword)) {
                    showErrorDialog(DiyUserCreateAndEditActivity.this, R.string.err_password_mismatch);
                }
                else if (!email.isEmpty() && !JsonUtil.isValidEmail(email)) {
                    showErrorDialog(DiyUserCreateAndEditActivity.this, R.string.err_email_format);
                }
                else if (city.isEmpty()) {
                    showErrorDialog(DiyUserCreateAndEditActivity.this, R.string.err_city_empty);
                } else {
                    url = "";
                    showLoading(DiyUserCreateAndEditActivity.this);

                    // The typed values are URL-encoded, so a value containing '&' or '=' stays one
                    // parameter. countryId and stateCode keep their defaults (or the stored
                    // account's) until the state picker is used.
                    url = "username=" + EmaApiClient.encode(username) + "&ecu=" + ecuDevId + "&code=" + EmaApiClient.encode(companyCode) + "&country=" + countryId + "&state=" + stateCode;
                    // The server check runs off the main thread; its reply goes into arrResult and
                    // handler message 1 reads it.
                    new Thread(new Runnable() {
                        Message m = handler.obtainMessage();
                        @Override
                        public void run() {
                            EmaApiClient emaApiClient = new EmaApiClient();
                            arrResult = emaApiClient.checkSystemInfo(url);
                            m.what = 1;
                            handler.sendMessage(m);
                        }
                    }).start();
                }

            }
        });

        timezoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTimezonePicker();
            }
        });
        countryStateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showStatePicker();
            }
        });
    }
    /**
     * Message 0 ends region loading and message 1 ends the account check; for message 1, a null
     * arrResult only dismisses the loader.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    fillFormFromAccount();
                    dismissLoading();
                    break;
                case 1:
                    dismissLoading();
                    if (arrResult != null) {
                        // An empty reply reports no response from the server; a first entry whose
                        // code is not "1" reports a failed request.
                        if (arrResult.size() == 0 || !arrResult.get(0).get("code").equals("1")) {
                            if (arrResult.isEmpty()) {
                                showErrorDialog(DiyUserCreateAndEditActivity.this, R.string.err_server_no_response);
                            } else {
                                showErrorDialog(DiyUserCreateAndEditActivity.this, R.string.err_request_failed);
                            }
                        } else {
                            // Entries after the first describe the fields the server rejected
                            if (arrResult.size() > 1) {
                                // Example: the reply
                                // [{code:1},{error:usernamecode},{error:companymatchcode}] gives
                                // the username-taken text and the company-code text, each followed
                                // by " !" on its own line. An error key not checked below adds a
                                // line holding only " !".
                                String result = "";

                                for (int i = 1; i < arrResult.size(); i++) {
                                    String res = "";

                                    if ("usernamecode".equals(arrResult.get(i).get("error"))) {
                                        res = getResources().getString(R.string.err_username_taken);
                                    }

                                    if ("ecucode".equals(arrResult.get(i).get("error"))) {
                                        res = getResources().getString(R.string.err_ecu_code);
                                    }

                                    if ("countrycode".equals(arrResult.get(i).get("error"))) {
                                        res = getResources().getString(R.string.err_country_code);
                                    }

                                    if ("companycode".equals(arrResult.get(i).get("error")) || "companymatchcode".equals(arrResult.get(i).get("error"))) {
                                        res = getResources().getString(R.string.err_company_code);
                                    }

                                    result += res + " !\n";
                                }

                                showErrorMessage(DiyUserCreateAndEditActivity.this, result);

                            } else {
                                // Reached only by a one-entry reply with code "1": the data is
                                // saved and the group view opens.
                                saveAccountInfo();
                                openActivityWithFlag(DiyAddGroupViewActivity.class);
                            }
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Builds a new picker on each call. A pick (options1, options2) reads country_id from
     * settingCountry and state_code from settingCountryState at those indices, takes the state
     * label from arrCountryState, and sets countryState to "country/state" in the current
     * language.
     */
    private void showStatePicker() {
        OptionsPickerBuilder countryStateBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                countryId = settingCountry.get(options1).get("country_id");
                stateCode = settingCountryState.get(options1).get(options2).get("state_code");
                stateName = arrCountryState.get(options1).get(options2);
                countryState = arrCountryName.get(options1) + "/" + stateName;
                countryStateView.setText(countryState);
            }
        });

        countryStateBuilder.setSubmitText(getResources().getString(R.string.dialog_ok));
        countryStateBuilder.setCancelText(getResources().getString(R.string.dialog_cancel));
        pvCountryState = countryStateBuilder.build();
        pvCountryState.setPicker(arrCountryName, arrCountryState);
        pvCountryState.show();
    }

    /**
     * A pick sets timezoneCode to "zoneCode/area/zoneName" and timezoneName to "area/zoneName"
     * from the aligned rows; only timezoneName is shown.
     */
    private void showTimezonePicker() {
        OptionsPickerBuilder timezoneBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {

                timezoneCode = settingTimezone.get(options1).get(options2).get("code") + "/" + settingTimezoneArea.get(options1).get("area") + "/" + settingTimezone.get(options1).get(options2).get("name");
                timezoneName = settingTimezoneArea.get(options1).get("area") + "/" + settingTimezone.get(options1).get(options2).get("name");
                timezoneView.setText(timezoneName);
            }
        });

        timezoneBuilder.setSubmitText(getResources().getString(R.string.dialog_ok));
        timezoneBuilder.setCancelText(getResources().getString(R.string.dialog_cancel));
        pvTimezone = timezoneBuilder.build();
        pvTimezone.setPicker(arrTimezoneArea, arrTimezone);
        pvTimezone.show();
    }

    /**
     * The toolbar title is cleared and the screen title goes into a separate TextView, and the
     * back arrow finishes the activity. initViews runs last, once the content view exists.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_user_create);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        titleView = (TextView) findViewById(androidx.core.R.id.title);
        titleView.setText(R.string.title_diy_register);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        applyStatusBarColor(R.color.main_status_bar);
        initViews();
    }
}
