/*
 * Registration screen for the DIY flow. Each onResume redraws the ECU id, the user data from
 * ComApplication's user map and the number of distinct inverters in the kept layout. One click
 * listener leads to the form, the layout page or the legal notice, or starts submit. submit checks
 * the user, the layout and the notice box in that order, builds the upload JSON on the main
 * thread, then posts it from a background thread through EmaApiClient.saveInfo. resultHandler
 * turns the first result's resultcode into a dialog. saveResults and uploadJson are fields shared
 * between the worker thread and the handler.
 */
package com.elbetia.ecu_r.EmaAccount.DiyUserInfo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.DiyAddGroupView.DiyAddGroupViewActivity;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.EmaApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * DIY registration page: shows the scanned ECU, the user's account and the panel layout, leads to
 * the form, the layout and the legal notice, and registers everything on the server.
 */
public class DiyUserSubmitActivity extends BaseActivity {
    private TextView ecuIdView, userNameView, userPasswordView, countryView, deviceNumView, legalNoticeView;
    private LinearLayout editUserInfoLayout;
    private Button addGroupviewButton, submitButton;
    private CheckBox legalNoticeCheckBox;
    /**
     * Replaced by the worker with the server's answer and read by resultHandler after message 0
     * arrives; only its first map is looked at.
     */
    private List<Map<String, String>> saveResults = new ArrayList<Map<String, String>>();
    /**
     * Set by buildUploadJson just before the worker starts, so the worker always sends the JSON of
     * the current submit.
     */
    private String uploadJson = "";

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves four views, so the target is picked by view id.
            if (v.getId() == R.id.edit_user_info) {
                openActivityWithFlag(DiyUserCreateAndEditActivity.class);
            } else if (v.getId() == R.id.btn_add_groupview) {
                openActivityWithFlag(DiyAddGroupViewActivity.class);
            } else if (v.getId() == R.id.tv_legal_notice) {
                openActivityWithFlag(LegalNoticeActivity.class);
            } else if (v.getId() == R.id.btn_submit) {
                submit();
            }
        }
    };

    private void showInfo() {
        Map<String, String> userInfo = ComApplication.getUserInfoMap();
        ecuIdView.setText(ComApplication.getEcuId());
        // An empty map means the form has not been filled in. The fields are blanked so values
        // from an earlier resume do not stay on screen.
        if (userInfo.isEmpty()) {
            userNameView.setText("");
            userPasswordView.setText("");
            countryView.setText("");
        } else {
            userNameView.setText(userInfo.get("username"));
            // The password is never shown, only a fixed mask.
            userPasswordView.setText("******");
            // Shown as "state/city", e.g. "Ontario/Ottawa".
            countryView.setText(userInfo.get("countrystate") + "/" + userInfo.get("city"));
        }
        // Inverters, not channel rows
        Set<String> devices = new HashSet<>();
        // Rows A1, A2 and B1 count as 2 devices, because the set keeps each inverter id once.
        for (YNAInverterInfo inverterInfo : DiyAddGroupViewActivity.getSavedInverters()) {
            devices.add(inverterInfo.getInverterdevid());
        }
        deviceNumView.setText(String.valueOf(devices.size()));
    }

    /**
     * Same upload format as UserDetailActivity, without an installer: the user map, one ECU with
     * the user's time zone, one group view holding the layout (one column), positions doubled.
     */
    private void buildUploadJson(Map<String, String> userInfo, List<YNAInverterInfo> inverters) {
        // The single ECU takes the user's "timezonecode" entry as its time zone.
        YNAEcuInfo ecuInfo = new YNAEcuInfo();
        ecuInfo.setEcudevid(ComApplication.getEcuId());
        ecuInfo.setTimezone(userInfo.get("timezonecode"));
        YNAGroupviewInfo groupviewInfo = new YNAGroupviewInfo();
        groupviewInfo.setName(ComApplication.getEcuId());
        groupviewInfo.setEcudevid(ComApplication.getEcuId());
        // The group view is sized from the row list: rownum is fixed at 1 and linenum is the
        // number of channel rows, e.g. 6 for six rows.
        groupviewInfo.setRownum(1);
        groupviewInfo.setLinenum(inverters.size());
        groupviewInfo.setAngle(0);
        groupviewInfo.setType(1);
        List<YNAInverterInfo> uploadInverters = new ArrayList<YNAInverterInfo>();
        // Fresh objects get only the id, channel, orientation and positions, so the doubling below
        // never alters the kept rows.
        for (YNAInverterInfo inv : inverters) {
            YNAInverterInfo uploadInverter = new YNAInverterInfo();
            uploadInverter.setInverterdevid(inv.getInverterdevid());
            uploadInverter.setChannel(inv.getChannel());
            uploadInverter.setVertical(inv.getVertical());
            // Positions are doubled: the row at y 3 is sent as 6, and x 0 stays 0.
            uploadInverter.setXposition(inv.getXposition() * 2);
            uploadInverter.setYposition(inv.getYposition() * 2);
            uploadInverters.add(uploadInverter);
        }
        // The body is assembled from four fastjson parts: the user map as an object, the ECU and
        // the group view as one-element arrays, and the row list as an array.
        uploadJson = ("{\"userinfo\":" + JSON.toJSONString(userInfo) + "," +
                "\"eculist\":" + JSON.toJSONString(Collections.singletonList(ecuInfo)) + "," +
                "\"groupviewinfolist\":" + JSON.toJSONString(Collections.singletonList(groupviewInfo)) + "," +
                "\"inverterinfolist\":" + JSON.toJSONString(uploadInverters) + "}");
    }

    private void submit() {
        Map<String, String> userInfo = ComApplication.getUserInfoMap();
        List<YNAInverterInfo> inverters = DiyAddGroupViewActivity.getSavedInverters();
        // The checks run in order, and the first one that fails shows its error; nothing is sent
        // unless all three pass.
        if (userInfo.isEmpty()) {
            showErrorDialog(this, R.string.diy_err_no_user);
        } else if (inverters.isEmpty()) {
            showErrorDialog(this, R.string.sp_set_no_inverter);
        } else if (!legalNoticeCheckBox.isChecked()) {
            showErrorDialog(this, R.string.diy_err_legal_notice);
        } else {
            // The JSON is built before the thread starts, so the worker reads a value that is
            // already set.
            buildUploadJson(userInfo, inverters);
            showLoading(this);
            new Thread(new Runnable() {
                // The message is obtained on the main thread when the Runnable is built, and sent
                // once saveResults has been replaced.
                Message msg = resultHandler.obtainMessage();

                @Override
                public void run() {
                    EmaApiClient client = new EmaApiClient();
                    saveResults = client.saveInfo(uploadJson);
                    msg.what = 0;
                    resultHandler.sendMessage(msg);
                }
            }).start();
        }
    }

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                dismissLoading();
                // An empty list is treated as no answer from the server; otherwise only the first
                // map's resultcode decides the dialog.
                if (saveResults.isEmpty()) {
                    showErrorDialog(DiyUserSubmitActivity.this, R.string.err_server_no_response);
                } else if ("0".equals(saveResults.get(0).get("resultcode"))) {
                    // Registered: the flow ends when the message is closed
                    AlertDialogBuilder alert = new AlertDialogBuilder(DiyUserSubmitActivity.this);
                    alert.setMessage(R.string.diy_register_success);
                    // Not cancelable, so only OK closes it, and that finishes the page.
                    alert.setCancelable(false);
                    alert.setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
                    alert.create().show();
                } else if ("101".equals(saveResults.get(0).get("resultcode"))) {
                    showErrorDialog(DiyUserSubmitActivity.this, R.string.error_message_user_duplicate);
                } else if ("100".equals(saveResults.get(0).get("resultcode"))) {
                    showErrorDialog(DiyUserSubmitActivity.this, R.string.error_message_eca_duplicate);
                } else {
                    // Any other code, including a missing resultcode, gets the generic
                    // request-failed message.
                    showErrorDialog(DiyUserSubmitActivity.this, R.string.err_request_failed);
                }
            }
        }
    };

    private void initViews() {
        ecuIdView = findViewTyped(R.id.tv_ecuid);
        userNameView = findViewTyped(R.id.tv_user_name);
        userPasswordView = findViewTyped(R.id.tv_user_password);
        countryView = findViewTyped(R.id.tv_usr_country);
        deviceNumView = findViewTyped(R.id.tv_device_num);
        editUserInfoLayout = findViewTyped(R.id.edit_user_info);
        addGroupviewButton = findViewTyped(R.id.btn_add_groupview);
        legalNoticeCheckBox = findViewTyped(R.id.checkbox_legal_notice);
        legalNoticeView = findViewTyped(R.id.tv_legal_notice);
        submitButton = findViewTyped(R.id.btn_submit);

        // All four views share the listener above, which tells them apart by id.
        editUserInfoLayout.setOnClickListener(clickListener);
        addGroupviewButton.setOnClickListener(clickListener);
        legalNoticeView.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diy_user_submit);
        initToolbar(R.string.diy_title_submit);
        applyStatusBarColor(R.color.main_status_bar);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The form and the layout change what is shown here
        showInfo();
    }
}
