/*
 * Creates a user record or edits the current one, picking a state from the creator's country.
 * initViews binds the fields and attaches regex validators, reads the creator's slash-separated
 * country string and sets chineseUi from language.conf. It then starts a worker thread running
 * loadStates, and both values must be set before that thread starts. loadStates fills the aligned
 * stateNames and countryStateMaps lists and posts message 0. The handler then calls applyFormMode
 * on the main thread, which picks create or edit mode from the "toAction" extra. saveUser
 * validates the inputs, checks for a duplicate username and then updates, reports a conflict or
 * saves.
 */
package com.elbetia.ecu_r.EmaAccount.User;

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
import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.GreenDaoHelperPackage.dao.YNAUserInfoDao;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.EmailValidator;
import com.elbetia.ecu_r.util.InputValidator;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserCreateAndEditActivity extends BaseActivity {

    private EditText usernameEdit, passwordEdit, telEdit, emailEdit, addressEdit, cityEdit,regionEdit, trueNameEdit;

    private TextView stateText, titleText;

    private Button saveButton;
    /**
     * Copies of the field contents taken in saveUser. stateName is also set by a picker selection.
     */
    private String username, password, truename, email, tel, address, city, stateName;

    /**
     * Recomputed on each save from a username lookup.
     */
    private boolean userExists = false;

    /**
     * Creator's country string split on "/". Part 0 is matched against "country_id", part 1 is
     * shown in the Chinese UI and part 2 otherwise.
     */
    private String countryCode = "";

    /**
     * Decided by applyFormMode. It picks between the user_exists check and the current-user ID
     * assignment in saveUser.
     */
    private boolean isCreate = true;
    private OptionsPickerView statePicker;
    private String stateCode = "";

    /**
     * Full state list from TimeZoneData; only the entries for the creator's country are copied out
     * of it.
     */
    private List<Map<String, String>> stateMaps = new ArrayList<>();
    /**
     * Cleared in loadStates and not filled there.
     */
    private List<Map<String, String>> stateMaps1 = new ArrayList<>();
    /**
     * stateNames[i] is the displayed name of countryStateMaps[i], and picker positions index both
     * lists.
     */
    private List<String> stateNames = new ArrayList<>();
    private List<Map<String, String>> countryStateMaps = new ArrayList<>();

    /**
     * Set in initViews from language.conf. It selects the "state_cn" or "state_en" names and the
     * country part to show.
     */
    private boolean chineseUi = false;

    /**
     * Runs applyFormMode on the main thread only after loadStates has filled the state lists it
     * reads.
     */
    private Handler loadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    applyFormMode();
                    dismissLoading();
                    break;
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_and_edit_user);
        Toolbar mActionBarToolbar = findViewById(R.id.toolbar);
        mActionBarToolbar.setTitle("");
        setSupportActionBar(mActionBarToolbar);
        titleText = this.findViewById(androidx.core.R.id.title);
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
     * Username is required and email is optional but must be valid if given; the email error wins
     * when both fail. An existing username conflicts in create mode, and in edit mode when it
     * belongs to someone other than the current user. If it belongs to the current user, that row
     * is updated by its ID. A new username in edit mode is saved with the current user's ID.
     */
    private void saveUser() {

        username = usernameEdit.getText().toString();
        password = passwordEdit.getText().toString();
        truename = trueNameEdit.getText().toString();
        email = emailEdit.getText().toString();
        tel = telEdit.getText().toString();
        address = addressEdit.getText().toString();
        city = cityEdit.getText().toString();
        stateName = stateText.getText().toString();

        if ((DaoManager.getInstance().getUserInfoDao().queryWhere("WHERE USERNAME = ?", username)).size() > 0) {
            userExists = true;
        } else {
            userExists = false;
        }

        // For example, username "a" with email "x" shows email_invalid, while an empty username
        // with an empty email shows some_field_empty.
        if (username.isEmpty() || (!email.isEmpty() && !EmailValidator.isValidEmail(email))) {
            if (!email.isEmpty() && !EmailValidator.isValidEmail(email)) {
                showErrorDialog(this, R.string.email_invalid);
            } else {
                showErrorDialog(this, R.string.some_field_empty);
            }
        } else {
            YNAUserInfo userInfo = new YNAUserInfo();
            userInfo.setUsername(username);
            userInfo.setPassword(password);
            userInfo.setTruename(truename);
            userInfo.setEmail(email);
            userInfo.setTel(tel);
            userInfo.setAddress(address);
            userInfo.setCity(city);
            userInfo.setStates(stateName);
            userInfo.setStatecode(stateCode);
            userInfo.setCountry(countryCode);
            userInfo.setCreaterId(ComApplication.getCreaterId());

            if (userExists) {
                // The row is looked up again so its ID can be compared with the current user's ID;
                // a match means the user kept their own name.
                if (isCreate || !(DaoManager.getInstance().getUserInfoDao().queryWhere("WHERE USERNAME = ?", username)).get(0).getId().equals(ComApplication.getCurrentUserId())) {
                    AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(UserCreateAndEditActivity.this);
                    alertDialogBuilder.setMessage(R.string.user_exists);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(getResources().getString(R.string.shut), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                    alertDialogBuilder.create().show();
                } else {
                    userInfo.setId((DaoManager.getInstance().getUserInfoDao().queryWhere("WHERE USERNAME = ?", username)).get(0).getId());
                    DaoManager.getInstance().getUserInfoDao().updateEntity(userInfo);
                    finish();
                }
            } else {
                // In edit mode the record carries the current user's ID, so a renamed user keeps
                // their ID rather than getting a new one.
                if (!isCreate) {
                    userInfo.setId(ComApplication.getCurrentUserId());
                }
                DaoManager.getInstance().getUserInfoDao().save(userInfo);
                finish();
            }
        }
    }

    /**
     * Attaches one validator per field. Each is given the field's regex from InputValidator and a
     * "label:error" message built from two string resources.
     */
    private void setupValidators() {

        new RegexEditTextValidator(UserCreateAndEditActivity.this,
                false,
                true,
                usernameEdit,
                InputValidator.nameRegex,
                getResources().getString(R.string.userName) + ":" + getResources().getString(R.string.name_invalid)
        );

        new RegexEditTextValidator(UserCreateAndEditActivity.this,
                false,
                true,
                passwordEdit,
                InputValidator.passwordRegex,
                getResources().getString(R.string.login_password) + ":" + getResources().getString(R.string.password_invalid)
        );

        new RegexEditTextValidator(UserCreateAndEditActivity.this,
                false,
                true,
                emailEdit,
                InputValidator.emailRegex,
                getResources().getString(R.string.createtip2) + ":" + getResources().getString(R.string.email_invalid)
        );

        new RegexEditTextValidator(UserCreateAndEditActivity.this,
                false,
                true,
                telEdit,
                InputValidator.phoneRegex,
                getResources().getString(R.string.sharedTel) + ":" + getResources().getString(R.string.format_invalid)
        );

        new RegexEditTextValidator(UserCreateAndEditActivity.this,
                false,
                true,
                addressEdit,
                InputValidator.shortTextRegex,
                getResources().getString(R.string.sharedAdd1) + ":" + getResources().getString(R.string.format_invalid)
        );

        new RegexEditTextValidator(UserCreateAndEditActivity.this,
                false,
                true,
                cityEdit,
                InputValidator.shortTextRegex,
                getResources().getString(R.string.sharedCity) + ":" + getResources().getString(R.string.format_invalid)
        );

        new RegexEditTextValidator(UserCreateAndEditActivity.this,
                false,
                true,
                trueNameEdit,
                InputValidator.textRegex,
                getResources().getString(R.string.real_name) + ":" + getResources().getString(R.string.format_invalid)
        );

    }

    /**
     * Runs on the worker thread and only appends to stateNames and countryStateMaps. Its lookup
     * language depends on chineseUi being set before the thread starts.
     */
    private void loadStates(){
        stateMaps.clear();
        stateMaps1.clear();
        stateMaps = TimeZoneData.getCountryStatesLegacy(chineseUi);
        // Only the text before the first "/" is compared. For example, a countryCode "7/…/…" keeps
        // only entries whose country_id is "7".
        String countryId = countryCode.split("/")[0];
        for (Map<String, String> map : stateMaps){
            if (countryId.equals(map.get("country_id"))){

                if (chineseUi){
                    stateNames.add(map.get("state_cn"));
                }else{
                    stateNames.add(map.get("state_en"));
                }
                countryStateMaps.add(map);
            }
        }

    }


    /**
     * Mode comes from the "toAction" extra: "editUser" in any case gives edit mode, and anything
     * else, including no extras, gives create mode. Edit mode locks the form when the app's edit
     * mode is "uneditable".
     */
    private void applyFormMode(){

        Bundle bundle = this.getIntent().getExtras();
        String type = "";
        if (bundle != null && !bundle.isEmpty()){
            type = bundle.getString("toAction");
        }

        if ("editUser".equalsIgnoreCase(type)) {
            isCreate = false;
            titleText.setText(R.string.edit_user);
            if ("uneditable".equalsIgnoreCase(ComApplication.getEditMode())) {
                lockForm();
            } else {
               fillUserForm();
            }
        } else {
            isCreate = true;
            titleText.setText(R.string.create_user);
            if (chineseUi) {
                // The region shown uses the part of countryCode that matches the UI language.
                regionEdit.setText(countryCode.split("/")[1]);
            } else {
                regionEdit.setText(countryCode.split("/")[2]);
            }

            // Create mode preselects the first state of the country, so at least one state must
            // match the creator's country.
            stateCode = countryStateMaps.get(0).get("state_code");
            stateText.setText(stateNames.get(0));
        }
    }


    /**
     * Loads the current user by ID with unique() and copies the stored values into the form.
     */
    private void fillUserForm() {
        YNAUserInfo userInfo = DaoManager.getInstance().getUserInfoDao().newQueryBuilder().where(YNAUserInfoDao.Properties.Id.eq(ComApplication.getCurrentUserId())).build().unique();
        usernameEdit.setText(userInfo.getUsername());
        passwordEdit.setText(userInfo.getPassword());
        emailEdit.setText(userInfo.getEmail());
        telEdit.setText(userInfo.getTel());
        addressEdit.setText(userInfo.getAddress());
        cityEdit.setText(userInfo.getCity());
        trueNameEdit.setText(userInfo.getTruename());

        if (chineseUi) {
            regionEdit.setText(countryCode.split("/")[1]);
        } else {
            regionEdit.setText(countryCode.split("/")[2]);
        }

        stateCode = userInfo.getStatecode();

        // With no stored state code, the country's first state is used, as in create mode.
        if (stateCode == null || stateCode.isEmpty()){
            stateCode = countryStateMaps.get(0).get("state_code"); //for those who hasn't been assigned a state code
        }

        // The label is set only on a matching code. If the code matches no state, stateText keeps
        // its earlier text while stateCode still holds the stored code.
        for (Map<String, String> map : countryStateMaps){
            if (stateCode.equals(map.get("state_code"))) {
                if (chineseUi){
                    stateText.setText(map.get("state_cn"));
                }else{
                    stateText.setText(map.get("state_en"));
                }
            }
        }
    }

    /**
     * Hides the save button and disables every input before filling the form, so the stored values
     * are shown read-only.
     */
    private void lockForm() {

        saveButton.setVisibility(View.GONE);
        usernameEdit.setEnabled(false);
        passwordEdit.setEnabled(false);
        emailEdit.setEnabled(false);
        telEdit.setEnabled(false);
        addressEdit.setEnabled(false);
        cityEdit.setEnabled(false);
        stateText.setEnabled(false);
        regionEdit.setEnabled(false);
        trueNameEdit.setEnabled(false);
        fillUserForm();
    }


    private void initViews() {

        saveButton = findViewTyped(R.id.save);

        usernameEdit = findViewTyped(R.id.et_user);
        passwordEdit = findViewTyped(R.id.et_password);
        emailEdit = findViewTyped(R.id.et_email2);
        telEdit = findViewTyped(R.id.et_tel);
        addressEdit = findViewTyped(R.id.et_add1);
        cityEdit = findViewTyped(R.id.et_city);
        stateText = findViewTyped(R.id.tv_states);
        regionEdit = findViewTyped(R.id.et_region);
        trueNameEdit = findViewTyped(R.id.et_truename);

        setupValidators();

        // The country comes from the creator record found by ComApplication's creator ID, and that
        // record must exist.
        countryCode = (DaoManager.getInstance().getCreaterInfoDao().findByKey(ComApplication.getCreaterId())).getCountry();
        StorageHelper prefs = new StorageHelper();
        // If reading the file throws IOException, chineseUi keeps its initial false, so English
        // names are used.
        try {
            if (prefs.readFile(getApplicationContext(), "language.conf").equals("Simplified Chinese")) {
                chineseUi = true;
            }else{
                chineseUi = false;
            }
        } catch (IOException e) {

        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveUser();
            }
        });

        stateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    showStatePicker();
                }

        });
        showLoading(this);
        // Started last, after countryCode and chineseUi are set, because loadStates reads both.
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                loadStates();
                message.what = 0;
                loadHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Builds a single-level picker over stateNames on each tap. options1 indexes both aligned
     * lists, so it gives the state code and the name together.
     */
    private void showStatePicker()
    {
        //條件選擇器
        OptionsPickerBuilder optionsPickerBuilder = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {

                //返回的分别是三个级别的选中位置
                stateCode = countryStateMaps.get(options1).get("state_code");
                stateName = stateNames.get(options1);
                stateText.setText(stateName);
            }
        });
        // The submit label comes from the "shut" string and the cancel label from "ok".
        optionsPickerBuilder.setSubmitText(getResources().getString(R.string.shut));
        optionsPickerBuilder.setCancelText(getResources().getString(R.string.ok));
        statePicker = optionsPickerBuilder.build();
        statePicker.setPicker(stateNames);
        statePicker.show();
    }


}
