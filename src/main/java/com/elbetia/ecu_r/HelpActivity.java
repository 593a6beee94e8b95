/*
 * Shows the help and about screen: the app version, the privacy policy, the service agreement, the
 * website, and a manual update check. Three text views act as hidden switches: seven taps within
 * 1.5 seconds write "1" to a flag file, then restart the app at MainActivity in a cleared task.
 * The update check fetches version info on a worker thread. On success it posts message 0, so
 * updateHandler runs checkUpdate on the main thread.
 */
package com.elbetia.ecu_r;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.SettingPackage.ServiceAgreementActivity;

import java.io.IOException;

public class HelpActivity extends AppCompatActivity{

    private TextView debugModeText;
    private TextView versionText;
    private Button privacyButton;
    private Button checkUpdateButton;
    private Button agreementButton;
    private TextView installerText;
    private TextView websiteText;

    /**
     * Created in onCreate before any listener can use it, then shared by the version label, the
     * worker thread and updateHandler.
     */
    private UpdateChecker updateChecker;

    /**
     * Created while the activity is constructed on the main thread, so checkUpdate runs on the UI
     * thread rather than on the fetching thread.
     */
    private Handler updateHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            if(message.what==0){
                updateChecker.checkUpdate();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help_and_about);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView textView = (TextView)findViewById(R.id.title);
        textView.setText(R.string.Help_About);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        debugModeText = (TextView)findViewById(R.id.debug_mode);
        versionText = (TextView)findViewById(R.id.version);
        privacyButton = (Button)findViewById(R.id.privacy_policy);
        checkUpdateButton = findViewById(R.id.check_update);
        installerText = findViewById(R.id.installer);
        websiteText = findViewById(R.id.website);
        agreementButton = findViewById(R.id.service_agreement);

        //设置检查更新的版本名称
        updateChecker = new UpdateChecker(HelpActivity.this);
        // The version label built here also carries the seven-tap listener below.
        String versionStr = "ECUAPP "+updateChecker.getCurrentVersionName();
        versionText.setText(versionStr);

        //连续七次点击安装人员
        installerText.setOnClickListener(new View.OnClickListener() {
            //long數組，長度爲7
            long[] mHitClick = new long[7];

            @Override
            public void onClick(View v) {
                // Shifts the last six tap times one slot left and stores the newest at the end, so
                // index 0 holds the time of the tap six taps earlier. Example: taps at 1000, 1200,
                // up to 2200 ms leave index 0 at 1000, and 2200 - 1000 = 1200 is at most 1500, so
                // it triggers. With fewer than seven taps, index 0 is still 0, so the check fails
                // unless uptime is under 1.5 s.
                System.arraycopy(mHitClick,1,mHitClick,0,mHitClick.length-1);
                mHitClick[mHitClick.length-1] = SystemClock.uptimeMillis();
                // The time is read again here, a moment after the stored one, so the seven taps
                // must fit in slightly less than 1500 ms.
                if(SystemClock.uptimeMillis() - mHitClick[0] <= 1500)
                {
                    StorageHelper storageHelper = new StorageHelper();
                    try {
                        // A failed write is ignored; the toast and restart still happen.
                        storageHelper.writeFile(HelpActivity.this,"1","installerflag.conf");
                    } catch (IOException ignored) {
                    }
                    Toast.makeText(HelpActivity.this,R.string.installer,Toast.LENGTH_SHORT).show();
                    //回界面
                    finish();
                    //创建并配置意图
                    Intent intent = new Intent();
                    intent.setClass(HelpActivity.this,MainActivity.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing task before
                    // MainActivity starts, so the app comes back at its main screen with no old
                    // activities behind it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    //启动一个活动组件
                    startActivity(intent);
                }
            }
        });

        //连续七次点击版本号
        versionText.setOnClickListener(new View.OnClickListener() {
            // Same seven-tap window as the installer label, but it writes advancedflag.conf. Each
            // listener has its own array, so taps on different labels do not mix.
            long[] mHitClick = new long[7];
            @Override
            public void onClick(View v) {
                System.arraycopy(mHitClick,1,mHitClick,0,mHitClick.length-1);
                mHitClick[mHitClick.length-1] = SystemClock.uptimeMillis();
                if(SystemClock.uptimeMillis() - mHitClick[0] <= 1500)
                {
                    StorageHelper storageHelper = new StorageHelper();
                    try {
                        storageHelper.writeFile(HelpActivity.this,"1","advancedflag.conf");
                    } catch (IOException ignored) {
                    }
                    Toast.makeText(HelpActivity.this,R.string.advanced,Toast.LENGTH_SHORT).show();
                    //回界面
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(HelpActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });

        //连续七次点击调试模式
        debugModeText.setOnClickListener(new View.OnClickListener() {
            // Has its own tap history, so taps on the other two labels do not count toward this
            // one.
            long[] mHitClick = new long[7];
            @Override
            public void onClick(View v) {
                System.arraycopy(mHitClick,1,mHitClick,0,mHitClick.length-1);
                mHitClick[mHitClick.length-1] = SystemClock.uptimeMillis();
                if(SystemClock.uptimeMillis() - mHitClick[0] <= 1500)
                {
                    StorageHelper storageHelper = new StorageHelper();
                    try {
                        storageHelper.writeFile(HelpActivity.this,"1","debugmodeflag.conf");
                    } catch (IOException ignored) {
                    }
                    Toast.makeText(HelpActivity.this,R.string.debug_mode,Toast.LENGTH_SHORT).show();
                    //回界面
                    finish();
                    Intent intent = new Intent();
                    intent.setClass(HelpActivity.this,MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });

        //隐私政策Button
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HelpActivity.this,PrivacyPolicy.class);
                //无切换动画
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        agreementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with no transition animation, like the privacy policy screen.
                Intent intent = new Intent(HelpActivity.this,ServiceAgreementActivity.class);
                //无切换动画
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        //检查更新Button
        checkUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The version fetch runs off the main thread. When fetchVersionInfo returns false,
                // nothing is posted and the tap gives no feedback.
                new Thread(new Runnable() {
                    // Each tap builds a new Runnable and so a new Message, which is sent at most
                    // once.
                    Message message = new Message();
                    @Override
                    public void run() {
                        if(updateChecker.fetchVersionInfo()){
                            message.what=0;
                            updateHandler.sendMessage(message);
                        }
                    }
                }).start();
            }
        });

        // Opens the website with an ACTION_VIEW intent, leaving the choice of app to the system.
        websiteText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 打开浏览器
                Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example"));
                startActivity(intent);
            }
        });
    }
}
