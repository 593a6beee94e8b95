/*
 * Shows one stored user with that user's ECUs, and lets the operator upload the user, edit it, add
 * or open ECUs, or delete it. The current user id held by the application drives every database
 * lookup here. The views and ECU list are rebuilt on each resume, so changes made in screens
 * opened from here show on return. An upload first packs the user, ECUs, groupviews and inverters
 * into one JSON string. Online mode sends it at once; any other mode first asks for the creator's
 * password and checks it with the server. Network calls run on worker threads that store results
 * in fields and post a message whose what code (0 login, 1 upload) tells the handler which field
 * to read.
 */
package com.elbetia.ecu_r.EmaAccount.User;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.ECU.ECUEditActivity;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.util.EmaApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UserDetailActivity extends BaseActivity {
    private TextView usernameText, cityText;
    private Button uploadButton, addEcuButton, deleteButton;
    private LinearLayout editLayout;
    private EcuListAdapter ecuAdapter;
    private ListView ecuListView;
    private StorageHelper preferenceStore;
    /**
     * Written by the worker thread in verifyAccount and read only in the handler's case 0;
     * uploadResults pairs the same way with uploadUserData and case 1.
     */
    private List<Map<String, String>> loginResults = new ArrayList<Map<String, String>>();
    private List<Map<String, String>> uploadResults = new ArrayList<Map<String, String>>();
    /**
     * userEcus takes the raw query result, while ecuList is the list handed to the adapter and the
     * item click listener, so both read the same positions.
     */
    private List<YNAEcuInfo> userEcus = new ArrayList<YNAEcuInfo>();
    private List<YNAEcuInfo> ecuList = new ArrayList<YNAEcuInfo>();
    /**
     * uploadJson is set only by a successful buildUploadJson and sent as it stands by
     * uploadUserData; password keeps the text typed in the password dialog until a login succeeds
     * and it is saved.
     */
    private String uploadJson = "", creatorName, password;
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.button_upload) {
                // No ECUs, or an ECU without groupviews, stops the upload here with a message and
                // nothing is sent.
                if (!buildUploadJson()) {
                    AlertDialogBuilder alert = new AlertDialogBuilder(UserDetailActivity.this);
                    alert.setMessage(R.string.error_message_rwd_rsdempty);
                    alert.setCancelable(false);
                    alert.setPositiveButton(getResources().getString(R.string.button_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    alert.create().show();
                } else {
                    // Only the online login mode uploads at once; any other mode, including a null
                    // one, shows the failure message and then the creator password prompt.
                    if ("online".equalsIgnoreCase(ComApplication.getLoginMode())) {
                        uploadUserData();
                    } else {
                        AlertDialogBuilder alert = new AlertDialogBuilder(UserDetailActivity.this);
                        alert.setMessage(R.string.error_message_failure);
                        alert.setCancelable(false);
                        alert.setPositiveButton(getResources().getString(R.string.button_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final EditText input = new EditText(UserDetailActivity.this);
                                input.setBackgroundResource(R.drawable.login_input_bg);
                                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                input.requestFocus();
                                input.setHint(R.string.hint_eca_pw);
                                AlertDialogBuilder passwordDialog = new AlertDialogBuilder(UserDetailActivity.this);
                                // The prompt's title is the name of the creator stored under the
                                // application's creator id.
                                passwordDialog.setTitle(DaoManager.getInstance().getCreaterInfoDao().findByKey(ComApplication.getCreaterId()).getCreatername());
                                passwordDialog.setCancelable(false);
                                passwordDialog.setView(input);
                                passwordDialog.setNegativeButton(getResources().getString(R.string.button_cancel), null);
                                passwordDialog.setPositiveButton(getResources().getString(R.string.button_next), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The typed text is read when Next is pressed, not when
                                        // the dialog is built.
                                        verifyAccount(ComApplication.getCreaterId(), input.getText().toString());
                                    }
                                });
                                passwordDialog.create().show();
                            }
                        });
                        alert.create().show();
                    }
                }
            }
            else if (v.getId() == R.id.button_add_ecu) {
                openActivityWithFlag(AddECUActivity.class);
            }
            else if (v.getId() == R.id.button_delete) {
                AlertDialogBuilder alert = new AlertDialogBuilder(UserDetailActivity.this);
                alert.setMessage(R.string.error_message_delete);
                alert.setCancelable(false);
                alert.setNegativeButton(getResources().getString(R.string.button_cancel), null);
                alert.setPositiveButton(getResources().getString(R.string.button_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the current user through the DAO's cascade delete, then closes
                        // this screen because the user it shows no longer exists.
                        DaoManager.getInstance().getUserInfoDao().deleteByKeyCascadeUser(ComApplication.getCurrentUserId());
                        finish();
                    }
                });
                alert.create().show();
            }
            else if (v.getId() == R.id.layout_createuser_dynamic) {
                Bundle bundle = new Bundle();
				// The toAction value tells the opened screen to edit the current user rather than
				// create one.
				bundle.putString("toAction", "editUser");
                openActivityWithBundle(UserCreateAndEditActivity.class, bundle);
            }
        }
    };
    /**
     * A no-argument Handler binds to the looper of the thread that creates it; the activity is
     * built on the main thread, so the dialogs below run there even though the messages come from
     * worker threads.
     */
    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: {
                    dismissLoading();
                    if (loginResults != null) {
                        // A first row with result code "0" means the login passed: the returned
                        // username and the typed password are saved under arrayAccount, then
                        // uploadUserData sends the uploadJson built when the upload button was
                        // pressed.
                        if (loginResults.size() != 0 && (loginResults.get(0).get("resultcode")).equals("0")) {
                            preferenceStore.putPref("name", loginResults.get(0).get("username"), "arrayAccount");
                            preferenceStore.putPref("password", password, "arrayAccount");
                            uploadUserData();
                        } else {
                            // An empty result gives the general failure message; a non-empty
                            // result with any other code gives the login error message.
                            if (loginResults.isEmpty()) {
                                AlertDialogBuilder passwordAlert = new AlertDialogBuilder(UserDetailActivity.this);
                                passwordAlert.setMessage(R.string.error_message_failure);
                                passwordAlert.setCancelable(false);
                                passwordAlert.setPositiveButton(getResources().getString(R.string.button_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                passwordAlert.create().show();
                            } else {
                                AlertDialogBuilder passwordAlert = new AlertDialogBuilder(UserDetailActivity.this);
                                passwordAlert.setMessage(R.string.error_message_login);
                                passwordAlert.setCancelable(false);
                                passwordAlert.setPositiveButton(getResources().getString(R.string.button_ok), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                passwordAlert.create().show();
                            }
                        }
                    }
                    break;
                }

                case 1: {
                    dismissLoading();
                    if (uploadResults != null) {
                        // Any first-row code other than "0" is an error; "010", "110" and "011"
                        // all map to the login message, and codes not listed reach the default
                        // branch and show no message at all.
                        if (uploadResults.size() == 0 || !(uploadResults.get(0).get("resultcode")).equals("0")) {
                            if (uploadResults.isEmpty()) {
                                showMessageDialog(R.string.error_message_failure);
                            } else {
                                switch (uploadResults.get(0).get("resultcode")) {
                                    case "100": {
                                        showMessageDialog(R.string.error_message_eca_duplicate);
                                        break;
                                    }
                                    case "010": {
                                        showMessageDialog(R.string.error_message_login);
                                        break;
                                    }
                                    case "110": {
                                        showMessageDialog(R.string.error_message_login);
                                        break;
                                    }
                                    case "011": {
                                        showMessageDialog(R.string.error_message_login);
                                        break;
                                    }
                                    case "101": {
                                        showMessageDialog(R.string.error_message_user_duplicate);
                                        break;
                                    }
                                    case "001": {
                                        showMessageDialog(R.string.error_message_wrong_eca);
                                        break;
                                    }
                                    case "4": {
                                        showMessageDialog(R.string.error_message_wrong_ema);
                                        break;
                                    }
                                    default:
                                }
                            }
                        } else {
                            // On success the stored user is loaded again, marked with flag 1,
                            // given the current id and written back.
                            YNAUserInfo updateInfo = new YNAUserInfo();
                            updateInfo = DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId());
                            updateInfo.setFlag(1);
                            updateInfo.setId(ComApplication.getCurrentUserId());
                            DaoManager.getInstance().getUserInfoDao().updateEntity(updateInfo);
                            showMessageDialog(R.string.error_message_success);
                        }
                    }
                    break;
                }
            }
        }
    };

    private boolean buildUploadJson() {
        List<YNAGroupviewInfo> groupviews = new ArrayList<YNAGroupviewInfo>();
        List<YNAGroupviewInfo> groupviewResult = new ArrayList<YNAGroupviewInfo>();
        List<YNAInverterInfo> inverters = new ArrayList<YNAInverterInfo>();
        List<YNAInverterInfo> inverterResult;
        // Pieces are joined in order into one object: creater, userinfo, eculist,
        // groupviewinfolist, inverterinfolist; every piece but the last ends in a comma and only
        // the last closes the outer brace. Example: name abc and password p1 give
        // {"creater":{"creater":"abc","password":"p1"}, because toJSONString quotes each string.
        String createrJson = "{\"creater\":{\"creater\":" + JSON.toJSONString(preferenceStore.getPref("name", "arrayAccount")) +
                ",\"password\":" + JSON.toJSONString(preferenceStore.getPref("password", "arrayAccount")) + "},";
        String userJson = "\"userinfo\":" + JSON.toJSONString(DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId())) + ",";
        String ecuJson, groupviewJson, inverterJson;
        List<YNAEcuInfo> ecuResult = DaoManager.getInstance().getEcuInfoDao().queryWhere("WHERE USER_INFO_ID = ?", String.valueOf(ComApplication.getCurrentUserId()));
        if (ecuResult.size() > 0) {
            ecuJson = "\"eculist\":" + JSON.toJSONString(ecuResult) + ",";
            // Every ECU must have at least one groupview; the first ECU with none ends the build
            // with false and leaves uploadJson unchanged.
            for (YNAEcuInfo ecu : ecuResult) {
                groupviewResult.clear();
                groupviewResult = DaoManager.getInstance().getGroupviewInfoDao().queryWhere("WHERE ECU_INFO_ID = ?", String.valueOf(ecu.getId()));
                if (groupviewResult.size() > 0) {
                    groupviews.addAll(groupviewResult);
                } else {
                    return false;
                }
            }
            groupviewJson = "\"groupviewinfolist\":" + JSON.toJSONString(groupviews) + ",";
            for (YNAGroupviewInfo group : groupviews) {
                inverterResult = new ArrayList<YNAInverterInfo>();
                // Inverters are matched on the groupview's groupviewid value; a groupview without
                // inverters adds nothing and does not fail the build.
                inverterResult = DaoManager.getInstance().getInverterInfoDao().queryWhere("WHERE GROUPVIEW_INFO_ID = ?", String.valueOf(group.getGroupviewid()));
                // Positions are uploaded at twice their stored value
                for (YNAInverterInfo inv : inverterResult) {
                    // Example: stored x 12 and y 7 become 24 and 14 in the JSON; the doubling is
                    // applied to the loaded inverter objects before they are serialized.
                    int xPosition = inv.getXposition();
                    int yPosition = inv.getYposition();
                    xPosition *= 2;
                    yPosition *= 2;
                    inv.setXposition(xPosition);
                    inv.setYposition(yPosition);
                }
                inverters.addAll(inverterResult);
            }
            inverterJson = "\"inverterinfolist\":" + JSON.toJSONString(inverters) + "}";
            uploadJson = createrJson + userJson + ecuJson + groupviewJson + inverterJson;
        } else {
            return false;
        }
        // True only when the user has at least one ECU and each ECU has a groupview.
        return true;
    }

    private void initViews() {
        uploadButton = findViewTyped(R.id.button_upload);
        addEcuButton = findViewTyped(R.id.button_add_ecu);
        deleteButton = findViewTyped(R.id.button_delete);
        editLayout = findViewTyped(R.id.layout_createuser_dynamic);
        usernameText = findViewTyped(R.id.text_username_value);
        cityText = findViewTyped(R.id.text_citystate_value);
        ecuListView = findViewTyped(R.id.list_ecuids);
        preferenceStore = new StorageHelper();

        // Uneditable mode hides upload and delete and disables adding ECUs; the edit layout stays
        // enabled in both modes.
        if ("uneditable".equalsIgnoreCase(ComApplication.getEditMode())) {
            uploadButton.setVisibility(View.GONE);
            addEcuButton.setEnabled(false);
            deleteButton.setVisibility(View.GONE);
            editLayout.setEnabled(true);
        }
        else {
            uploadButton.setVisibility(View.VISIBLE);
            addEcuButton.setEnabled(true);
            deleteButton.setVisibility(View.VISIBLE);
            editLayout.setEnabled(true);
        }
		
		// Both texts come from the current user's record; the city line reads as the localized
		// label, a colon and the city, for example "City: Springfield".
		usernameText.setText(DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId()).getUsername());
        cityText.setText(R.string.text_city);
        cityText.append(": ");
        cityText.append(DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId()).getCity());

        uploadButton.setOnClickListener(clickListener);
        addEcuButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        editLayout.setOnClickListener(clickListener);

        // Lists, adapter and item listener are rebuilt on every resume, so ECUs added or edited
        // elsewhere appear on return.
        userEcus.clear();
        ecuList.clear();

        userEcus = DaoManager.getInstance().getEcuInfoDao().queryWhere("WHERE USER_INFO_ID = ?", String.valueOf(ComApplication.getCurrentUserId()));
        ecuList.addAll(userEcus);
        ecuAdapter = new EcuListAdapter(UserDetailActivity.this, ecuList);
        ecuListView.setAdapter(ecuAdapter);

        ecuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes ecuList, the same list the adapter shows, so the tapped
                // row's ECU id is placed in the application for the editor to read.
                ComApplication.setEcuInfoId(ecuList.get(position).getId());
                openActivityWithFlag(ECUEditActivity.class);
            }
        });
    }

    /**
     * Called with the application's creator id; looks up that creator's name, keeps the typed
     * password for the handler to save, and sends the login check on a worker thread with result
     * code 0.
     */
    private void verifyAccount(Long userID, String pwd) {
        creatorName = DaoManager.getInstance().getCreaterInfoDao().findByKey(userID).getCreatername();
        password = pwd;
        showLoading(this);
        new Thread(new Runnable() {
            // The message is obtained when the Runnable is built, on the calling thread; run()
            // sets its what code and sends it from the worker thread.
            Message msg = resultHandler.obtainMessage();

            @Override
            public void run() {
                EmaApiClient client = new EmaApiClient();
                loginResults = client.checkUserLogin(creatorName, password);
                msg.what = 0;
                resultHandler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Unlike the other dialogs here, this one does not set cancelable to false.
     */
    private void showMessageDialog(int stringResource) {
        AlertDialogBuilder alert = new AlertDialogBuilder(UserDetailActivity.this);
        alert.setMessage(stringResource);
        alert.setPositiveButton(getResources().getString(R.string.button_ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        alert.create().show();
    }

    /**
     * Seven fields of the current user are checked in order and only the first empty one is
     * reported; the upload starts only when all are non-empty.
     */
    private void uploadUserData() {
        String userName = DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId()).getUsername();
        String passWord = DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId()).getPassword();
        String trueName = DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId()).getTruename();
        String eMail = DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId()).getEmail();
        String city = DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId()).getCity();
        String state = DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId()).getStates();
        String country = DaoManager.getInstance().getUserInfoDao().findByKey(ComApplication.getCurrentUserId()).getCountry();
        if (userName.isEmpty()) {
            showErrorDialog(this, R.string.error_message_user_field);
        } else if (passWord.isEmpty()) {
            showErrorDialog(this, R.string.error_message_password_field);
        } else if (trueName.isEmpty()) {
            showErrorDialog(this, R.string.error_message_name_field);
        } else if (eMail.isEmpty()) {
            showErrorDialog(this, R.string.error_message_email_field);
        } else if (city.isEmpty()) {
            showErrorDialog(this, R.string.error_message_city_field);
        } else if (state.isEmpty()) {
            showErrorDialog(this, R.string.error_message_state_field);
        } else if (country.isEmpty()) {
            showErrorDialog(this, R.string.error_message_country_field);
        } else {
            showLoading(this);
            new Thread(new Runnable() {
                Message msg = resultHandler.obtainMessage();

                @Override
                public void run() {
                    EmaApiClient client = new EmaApiClient();
                    // Sends the uploadJson built earlier; this method does not rebuild it.
                    uploadResults = client.saveInfo(uploadJson);
                    msg.what = 1;
                    resultHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    /**
     * Sets only the layout and toolbar; views and data are loaded in onResume through initViews.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inflater_activity_detail_user);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar_main);
        // The toolbar's own title is blanked and the screen title is shown in the TextView with
        // that id found in the activity's layout.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = findViewById(androidx.core.R.id.title);
        title.setText(R.string.text_detail_user);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Applies the blue status bar color through the base activity helper.
        applyStatusBarColor(R.color.bg_blue);
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the user name, city and ECU list reflect
        // changes made while this screen was in the background.
        initViews();
    }
}
