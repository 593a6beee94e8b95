/*
 * Logs a creator account in, either online by sending the account and password to EmaApiClient on
 * a worker thread, or offline by matching them against the name and password saved under
 * "arrayAccount" in preferences. A successful online login saves the returned username and the
 * password to preferences, inserts or updates the creator row in the local DAO, and stores the
 * creator id and password in ComApplication before opening UserListActivity. The login click
 * handler sets account, password and accountExists before startLogin runs, and uiHandler reads
 * those same fields after the worker thread has replaced loginResults. The "emaLogin_from_flag"
 * extra decides whether back closes this page or returns to IDmanagementActivity.
 */
package com.elbetia.ecu_r.EmaAccount.LoginAndCreater;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNACreaterInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.IDmanagementActivity;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.EmaApiClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EmaLoginActivity extends BaseActivity {
    private EditText accountInput;
    private EditText passwordInput;
    private Button loginButton;
    private Switch onlineSwitch;
    private StorageHelper preferences;
    private String account = "";
    private String password = "";
    private boolean useOnlineLogin = true;
    private List<Map<String, String>> loginResults = new ArrayList<>();
    private boolean accountExists = false;
    /**
     * Read from the intent in onCreate with 1 as the default; any value other than 1 or 2 makes
     * back and the toolbar arrow do nothing.
     */
    private int loginFromFlag = 1; // 1 返回时关闭页面，2 返回ID管理页面
    /**
     * Built without a Looper argument, so it binds to the thread that creates the activity, which
     * is the main thread; the dialogs and navigation below depend on that.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                dismissLoading();
                // A null result just ends the wait with no dialog, unlike an empty list, which is
                // reported as a server failure.
                if (loginResults == null) {
                    return;
                } else {
                    // The size check comes first so that get(0) is never called on an empty list;
                    // only a first entry whose resultcode is "0" counts as success.
                    if (loginResults.size() != 0 && loginResults.get(0).get("resultcode").equals("0")) {
                        // 存储account
                        preferences.putPref("name", loginResults.get(0).get("username"), "arrayAccount");
                        preferences.putPref("password", password, "arrayAccount");
                        // 存储account信息到创建表
                        YNACreaterInfo ynaCreaterInfo = new YNACreaterInfo();
                        ynaCreaterInfo.setCreatername(loginResults.get(0).get("username"));
                        ynaCreaterInfo.setCountry(loginResults.get(0).get("country"));
                        ynaCreaterInfo.setFirstname(loginResults.get(0).get("truename"));
                        ynaCreaterInfo.setTimezone(loginResults.get(0).get("timeZone"));
                        Long createrId;
                        // accountExists was set at click time from the typed account; an existing
                        // row keeps its id so updateEntity rewrites that row instead of adding a
                        // second one.
                        if (accountExists) {
                            createrId = DaoManager.getInstance().getCreaterInfoDao().queryWhere("WHERE CREATERNAME = ?", loginResults.get(0).get("username")).get(0).getId();
                            ynaCreaterInfo.setId(createrId);
                            DaoManager.getInstance().getCreaterInfoDao().updateEntity(ynaCreaterInfo);
                        } else {
                            // 插入当前的账号
                            createrId = DaoManager.getInstance().getCreaterInfoDao().save(ynaCreaterInfo);
                        }

                        // UserListActivity reads this id to load only this creator's users.
                        ComApplication.setCreaterId(createrId);

                        // 缓存账户密码
                        ComApplication.setCreaterPassword(password);
                        openActivityNewTask(UserListActivity.class);
                    } else if (loginResults.isEmpty()) {
                        // 没有返回结果，提示连接服务器失败
                        AlertDialogBuilder dialog = new AlertDialogBuilder(EmaLoginActivity.this);
                        // An empty list means no answer came back, so this is reported as a
                        // connection failure rather than as a wrong password.
                        dialog.setMessage(R.string.label_server_connection_failed);
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(getResources().getString(R.string.affirm), new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        dialog.create().show();

                    } else {
                        // 密码错误
                        AlertDialogBuilder dialog = new AlertDialogBuilder(EmaLoginActivity.this);
                        // Reached when the server answered but the first resultcode is not "0".
                        dialog.setMessage(R.string.label_account_password_mismatch);
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(getResources().getString(R.string.affirm), new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        dialog.create().show();
                    }
                }
            }

        }
    };

    /**
     * Must run after setContentView, since every view is looked up here; it also sets up the
     * saved-account fields and the login flow.
     */
    private void initViews() {

        accountInput = findViewTyped(R.id.et_account);
        passwordInput = findViewTyped(R.id.et_password);
        loginButton = findViewTyped(R.id.btn_login);
        onlineSwitch = findViewTyped(R.id.switch_online);
        preferences = new StorageHelper();
        accountInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                accountInput.setCursorVisible(true);
            }
        });

        passwordInput.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordInput.setCursorVisible(true);
            }
        });

        // Any stored value other than "offline", including an empty one, turns the switch on.
        if ("offline".equalsIgnoreCase(preferences.getPref("online", "lastLoginOnline"))) {
            onlineSwitch.setChecked(false);
        } else {
            onlineSwitch.setChecked(true);
        }

        // 初始化数据
        restoreSavedAccount();

        // 登录点击事件
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1.获取账号密码，判断是否填写
                account = accountInput.getText().toString();
                // account and password are fields, not locals, because startLogin's worker thread
                // and uiHandler read them later.
                password = passwordInput.getText().toString();
                // 判断是否存在
                if (DaoManager.getInstance().getCreaterInfoDao().queryWhere("WHERE CREATERNAME = ?", account).size() > 0) {
                    accountExists = true;
                } else {
                    accountExists = false;
                }

                // 判断是否在线登录
                if (onlineSwitch.isChecked() || preferences.getPref("name", "arrayAccount").isEmpty()) {
                    useOnlineLogin = true;
                } else {
                    useOnlineLogin = false;
                }

                // Blank fields are only checked in online mode; offline, a blank entry fails the
                // comparison against the saved name and password.
                if (useOnlineLogin) {
                    // 在线
                    if (account.length() == 0 || password.length() == 0) { // 未填写
                        // When both fields are empty, only the missing username is reported.
                        if (account.length() == 0) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(EmaLoginActivity.this);
                            dialog.setMessage(R.string.label_username_is_not_empty);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(getResources().getString(R.string.affirm), new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            dialog.create().show();
                        } else if (password.length() == 0) {
                            AlertDialogBuilder dialog = new AlertDialogBuilder(EmaLoginActivity.this);
                            dialog.setMessage(R.string.label_password_is_not_empty);
                            dialog.setCancelable(false);
                            dialog.setPositiveButton(getResources().getString(R.string.affirm), new OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                            dialog.create().show();
                        }
                    } else {
                        // 在线请求
                        ComApplication.setLoginMode("online"); // 存储在线
                        // The online choice is saved before the server answers, so the switch
                        // reopens as online even if this login then fails.
                        preferences.putPref("online", "online", "lastLoginOnline");
                        startLogin();
                    }
                } else {
                    // 离线
                    if (!accountExists || !account.equals(preferences.getPref("name", "arrayAccount")) || !password.equals(preferences.getPref("password", "arrayAccount"))) {
                        // Offline login needs a local creator row and an exact, case-sensitive
                        // match with both saved values; typing "Admin" when "admin" was saved
                        // fails here.
                        AlertDialogBuilder dialog = new AlertDialogBuilder(EmaLoginActivity.this);
                        dialog.setMessage(R.string.label_account_password_mismatch);
                        dialog.setCancelable(false);
                        dialog.setPositiveButton(getResources().getString(R.string.affirm), new OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        });
                        dialog.create().show();
                    } else {
                        ComApplication.setLoginMode("offline");
                        preferences.putPref("online", "offline", "lastLoginOnline");
                        // accountExists is true on this path, so the query returned at least one
                        // row when the button was clicked.
                        Long createrId = DaoManager.getInstance().getCreaterInfoDao().queryWhere("WHERE CREATERNAME = ?", account).get(0).getId();
                        ComApplication.setCreaterId(createrId);
                        openActivityNewTask(UserListActivity.class);
                    }
                }
            }
        });
    }

    /**
     * Fills the inputs from preferences and hides the switch when no name is saved, which leaves
     * online as the only mode for a first login.
     */
    private void restoreSavedAccount() {
        account = preferences.getPref("name", "arrayAccount");
        password = preferences.getPref("password", "arrayAccount");
        if (account.isEmpty()) {
            onlineSwitch.setVisibility(View.GONE);
        } else {
            onlineSwitch.setVisibility(View.VISIBLE);
            accountInput.setText(account);
            passwordInput.setText(password);
        }
    }

    /**
     * 发送请求 检验账号密码是否正确
     */
    private void startLogin() {
        // The loading indicator is dismissed in uiHandler once the worker thread posts its
        // message.
        showLoading(EmaLoginActivity.this);
        // 创建线程校验账号密码
        new Thread(new Runnable() {
            // The message is obtained when the Runnable is built on the main thread, before the
            // worker thread starts.
            Message message = uiHandler.obtainMessage();

            @Override
            public void run() {
                EmaApiClient emaApiClient = new EmaApiClient();
                // loginResults is replaced on the worker thread; uiHandler reads it only after
                // sendMessage, so it sees the new list.
                loginResults = emaApiClient.checkUserLogin(account, password);
                // what 0 is the only code uiHandler acts on.
                message.what = 0;
                uiHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Sets up the toolbar, reads the return flag, then builds the views; the toolbar listener
     * reads loginFromFlag only when clicked, so setting the flag later in this method is fine.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ynaad_ema_login);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 == loginFromFlag) {
                    finish();
                } else if (2 == loginFromFlag) {
                    openActivityWithExtra(IDmanagementActivity.class, "activity_flag", 2);
                }
            }
        });
        applyStatusBarColor(R.color.themeblue);

        Intent intent = this.getIntent();
        loginFromFlag = intent.getIntExtra("emaLogin_from_flag", 1);

        initViews();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down event of back is handled; it is consumed even when the flag is neither
        // 1 nor 2, so the page then stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (1 == loginFromFlag) {
                finish();
            } else if (2 == loginFromFlag) {
                openActivityWithExtra(IDmanagementActivity.class, "activity_flag", 2);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
