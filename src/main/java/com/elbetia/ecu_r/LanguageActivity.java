/*
 * Lets the user pick one of five display languages, marks the saved choice with a check icon, and
 * applies a new choice. Each language button first starts a worker thread that sends a two-digit
 * language code through EcuClient and posts the result to the handler. It then switches the app
 * locale and restarts MainActivity in a fresh task, and finally records the language name in
 * language.conf. On the next visit, onCreate reads that file back and highlightLanguage marks the
 * matching button.
 */
package com.elbetia.ecu_r;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.StorageHelper;

import java.io.IOException;
import java.util.Locale;

public class LanguageActivity extends BaseActivity {
    private Button englishButton;
    private Button chineseButton;
    private Button spanishButton;
    private Button frenchButton;
    private Button traditionalChineseButton;

    /**
     * Written by the worker threads with the setLanguage reply and read by the handler; it stays
     * null until some button has been tapped.
     */
    private Boolean connected;
    /**
     * Runs on the thread that created the activity and reacts only to what == 1, the code every
     * language button posts after its device call.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A toast appears only for an explicit false, so a true or still-null value
                    // shows nothing.
                    if (connected != null && !connected) {
                        Toast.makeText(LanguageActivity.this, R.string.err_communication, Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Index mapping is 1 Simplified Chinese, 2 English, 3 Spanish, 4 French and 5 Traditional
     * Chinese. All five buttons are first reset to their flag alone, so at most one check mark can
     * show. An index outside 1 to 5 leaves every button unchecked.
     */
    private void highlightLanguage(int index) {
        chineseButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_cn, 0, 0, 0);
        englishButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_en, 0, 0, 0);
        spanishButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_es, 0, 0, 0);
        frenchButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_fr, 0, 0, 0);
        traditionalChineseButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_cn_tw, 0, 0, 0);
        if (1 == index) {
            chineseButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_cn, 0, R.mipmap.check_chosen, 0);
        } else if (2 == index) {
            englishButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_en, 0, R.mipmap.check_chosen, 0);
        } else if (3 == index) {
            spanishButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_es, 0, R.mipmap.check_chosen, 0);
        } else if (4 == index) {
            frenchButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_fr, 0, R.mipmap.check_chosen, 0);
        } else if(5 == index){
            traditionalChineseButton.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.flag_cn_tw, 0, R.mipmap.check_chosen, 0);
        }
    }

    /**
     * Sets the locale on the resources' configuration and pushes it with updateConfiguration. It
     * then starts MainActivity with NEW_TASK and CLEAR_TASK, so the existing task, including this
     * screen, is dropped and the main screen is built again with strings from the new locale.
     */
    void switchLocale(Locale locale) {
        Configuration config = getResources().getConfiguration();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Configuration.setLocale exists from API 17 (JELLY_BEAN_MR1); older releases only have
        // the public locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        getResources().updateConfiguration(config, dm);
        Intent intent = new Intent();
        intent.setClass(LanguageActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        TextView titleText = (TextView) findViewById(R.id.title);
        titleText.setText(R.string.title_language);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        englishButton = (Button) findViewById(R.id.english);
        chineseButton = (Button) findViewById(R.id.chinese);
        spanishButton = (Button) findViewById(R.id.spanish);
        frenchButton = findViewTyped(R.id.french);
        traditionalChineseButton = findViewTyped(R.id.chinese1);
        // Each branch reads language.conf again and compares the whole content. For example, a
        // file holding French fails the first three comparisons and reaches highlightLanguage(4).
        // Text matching none of the five names falls back to English (2), while an IOException
        // skips highlighting entirely, so no button gets a check.
        StorageHelper storageHelper = new StorageHelper();
        try {
            if(storageHelper.readFile(this.getApplicationContext(), "language.conf").equals("Simplified Chinese")) {
                highlightLanguage(1);
            }else if(storageHelper.readFile(this.getApplicationContext(), "language.conf").equals("Spanish")) {
                highlightLanguage(3);
            }else if(storageHelper.readFile(this.getApplicationContext(), "language.conf").equals("English")) {
                highlightLanguage(2);
            }else if(storageHelper.readFile(this.getApplicationContext(), "language.conf").equals("French")) {
                highlightLanguage(4);
            }else if(storageHelper.readFile(this.getApplicationContext(), "language.conf").equals("Traditional Chinese")) {
                highlightLanguage(5);
            }else{
                highlightLanguage(2);
            }
        } catch (IOException e) {
        }
        // All five click handlers use the same order: start the device thread, switch locale and
        // restart the task, then save the name. The device codes sent are English 00, Simplified
        // Chinese 01, Spanish 02, French 03 and Traditional Chinese 04.
        englishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    // Each click builds a new Runnable and with it a new Message, so no Message
                    // instance is sent twice.
                    Message message = new Message();
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        connected = ecuClient.setLanguage("00");
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();
                switchLocale(Locale.ENGLISH);
                StorageHelper storageHelper = new StorageHelper();
                try {
                    // The stored string must equal one of the names compared in onCreate, or the
                    // next visit falls back to marking English.
                    storageHelper.writeFile(LanguageActivity.this.getApplicationContext(), "English", "language.conf");
                } catch (IOException e) {
                }
            }
        });
        chineseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    Message message = new Message();
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        connected = ecuClient.setLanguage("01");
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();
                switchLocale(Locale.SIMPLIFIED_CHINESE);
                StorageHelper storageHelper = new StorageHelper();
                try {
                    storageHelper.writeFile(LanguageActivity.this.getApplicationContext(), "Simplified Chinese", "language.conf");
                } catch (IOException e) {
                }
            }
        });
        spanishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    Message message = new Message();
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        connected = ecuClient.setLanguage("02");
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();
                // Spanish has no Locale constant, so it is built from language es and country ES.
                switchLocale(new Locale("es", "ES"));
                StorageHelper storageHelper = new StorageHelper();
                try {
                    storageHelper.writeFile(LanguageActivity.this.getApplicationContext(), "Spanish", "language.conf");
                } catch (IOException e) {
                }
            }
        });
        frenchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    Message message = new Message();
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        connected = ecuClient.setLanguage("03");
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();
                switchLocale(Locale.FRANCE);
                StorageHelper storageHelper = new StorageHelper();
                try {
                    storageHelper.writeFile(LanguageActivity.this.getApplicationContext(), "French", "language.conf");
                } catch (IOException e) {
                }
            }
        });
        traditionalChineseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    Message message = new Message();
                    @Override
                    public void run() {
                        EcuClient ecuClient = new EcuClient();
                        connected = ecuClient.setLanguage("04");
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }).start();
                // Locale.TRADITIONAL_CHINESE is zh_TW, distinct from the zh_CN of
                // SIMPLIFIED_CHINESE used for the other Chinese button.
                switchLocale(Locale.TRADITIONAL_CHINESE);
                StorageHelper storageHelper = new StorageHelper();
                try {
                    storageHelper.writeFile(LanguageActivity.this.getApplicationContext(), "Traditional Chinese", "language.conf");
                } catch (IOException e) {
                }
            }
        });
    }
}
