/*
 * Splash screen that picks the app's UI language and then opens MainActivity. After a 500 ms
 * delay, plus a storage-permission request on Android N and later, a worker loads settings through
 * EcuClient and posts message 1. If the device reported an "ecu_language", the handler first
 * stores it in language.conf. applyLanguageAndStart then reads that file to choose the locale and
 * launches MainActivity as a fresh task. The settings field is written by the worker and read by
 * the handler.
 */
package com.elbetia.ecu_r;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.BasePackage.StorageHelper;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

public class WelcomeActivity extends BaseActivity {

    private Map<String, Object> settings;
    private EcuIdStore ecuIdStore;
    private TextView copyrightText;

    /**
     * Created while the activity is built, so it handles messages on the UI thread.
     */
    private Handler settingsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Empty settings, or a missing "ecu_language", fall back to what language.conf
                // already holds.
                if (!settings.isEmpty()) {
                    if (settings.get("ecu_language") != null) {
                        saveLanguageAndStart(settings.get("ecu_language").toString());
                        return;
                    }
                    applyLanguageAndStart();
                    return;
                }
                applyLanguageAndStart();
            }
        }
    };

    /**
     * Matches the text in language.conf against four names, for example "French" gives
     * Locale.FRANCE. Any other text gives English. If reading the file throws IOException, no
     * locale is set, but MainActivity still starts.
     */
    void applyLanguageAndStart() {
        StorageHelper storageHelper = new StorageHelper();
        try {
            if (storageHelper.readFile(getApplicationContext(), "language.conf").equals("Simplified Chinese")) {
                setAppLocale(Locale.SIMPLIFIED_CHINESE);
            } else if (storageHelper.readFile(getApplicationContext(), "language.conf").equals("Spanish")) {
                setAppLocale(new Locale("es", "ES"));
            } else if (storageHelper.readFile(getApplicationContext(), "language.conf").equals("French")) {
                setAppLocale(Locale.FRANCE);
            } else if (storageHelper.readFile(getApplicationContext(), "language.conf").equals("Traditional Chinese")) {
                setAppLocale(Locale.TRADITIONAL_CHINESE);
            } else {
                setAppLocale(Locale.ENGLISH);
            }
        } catch (IOException e) {
        }
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // NEW_TASK plus CLEAR_TASK, so this splash screen is not left behind on the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * updateConfiguration applies the locale to the app's Resources, so screens inflated later
     * show the chosen strings.
     */
    void setAppLocale(Locale locale) {
        Configuration configuration = getResources().getConfiguration();
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // setLocale exists only from JELLY_BEAN_MR1 on, so older versions assign the locale field
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
        }
        getResources().updateConfiguration(configuration, displayMetrics);
    }

    void loadSettingsAsync() {
        // Runs on the calling UI thread, before the worker starts.
        ecuIdStore.deleteNonNumericUids();
        new Thread(new Runnable() {
            Message msg = new Message();

            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                settings = ecuClient.loadSettings();
                msg.what = 1;
                settingsHandler.sendMessage(msg);
            }
        }).start();
    }

    void saveLanguageAndStart(String language) {
        StorageHelper storageHelper = new StorageHelper();
        try {
            // If the write fails, the error is ignored and the language already in the file
            // decides the locale.
            storageHelper.writeFile(getApplicationContext(), language, "language.conf");
        } catch (IOException e) {
        }
        applyLanguageAndStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        ecuIdStore = new EcuIdStore(this);
        copyrightText = findViewTyped(R.id.welcome_copyright);
        copyrightText.setText("Copyright©2020 Example Solar Ltd.");
        // Settings load once 500 ms have passed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Log.d("WelcomeActivity", "进入创建文件问询");
                    requestPermission("android.permission.WRITE_EXTERNAL_STORAGE", new PermissionCallback() {

                        @Override
                        public void onPermissionResult(boolean granted) {
                            if (granted) {
                                Log.d("WelcomeActivity", "进入创建文件权限");
                            }
                            // Settings load whether the permission was granted or not.
                            loadSettingsAsync();
                        }
                    });
                    return;
                }
                loadSettingsAsync();
            }
        }, 500);
    }
}
