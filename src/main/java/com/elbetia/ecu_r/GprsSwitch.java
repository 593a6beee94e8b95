/*
 * Reads and changes the ECU's GPRS on/off setting through a single switch. initViews shows a
 * loading dialog, fetches the current state on a worker thread and installs the switch listener.
 * resultHandler message 0 closes the dialog and sets the switch, or hides it when GPRS is
 * unsupported. A user toggle stores the requested value in pendingValue and asks for confirmation.
 * On confirm, a second thread sends the value and message 1 reports the outcome as a toast, while
 * cancel puts the switch back.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GprsSwitch extends AppCompatActivity {

    private Switch gprsSwitch;

    /**
     * Written by the loading thread and read only after message 0; the handler treats null as no
     * answer and an empty string as an error.
     */
    private String statusValue;

    /**
     * Value to send on confirm, using the same codes as statusValue: "2" for on, "1" for off. It
     * keeps its last value between toggles and is set again before each dialog opens.
     */
    private String pendingValue = "0";

    /**
     * Boxed so that null can mean the request gave no answer, which the handler reports with
     * cantDetect instead of the error toast.
     */
    private Boolean switchResult;

    private Dialog progressDialog;

    private void setupSwitchListener() {
        gprsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                //只处理用户点击引起的状态变化
                if (!buttonView.isPressed()) {
                    // Without this guard, the setChecked calls in resultHandler and in the cancel
                    // button would open the confirmation dialog again.
                    return;
                }
                if(isChecked){
                    pendingValue="2";
                }else {
                    pendingValue="1";
                }
                // The switch already shows the new position while the dialog is open; it changes
                // back only if cancel is pressed.
                new AlertDialog.Builder(GprsSwitch.this)
                        .setTitle(R.string.ifSettings)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                //确认更改，开启线程执行
                                new Thread(new Runnable() {
                                    Message message = new Message();
                                    @Override
                                    public void run() {
                                        EcuClient client = new EcuClient();
                                        // pendingValue is read when the thread runs, after the
                                        // confirm click, so it holds the value chosen by this
                                        // toggle.
                                        switchResult = client.setGprsSwitch(pendingValue);
                                        message.what=1;
                                        resultHandler.sendMessage(message);
                                    }
                                }).start();

                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //取消更改，将开关状态恢复到初始值，防止开关卡到一半
                                if(pendingValue.equals("2")){
                                    // Reverses the request: a request to turn on ("2") unchecks
                                    // the switch, and a request to turn off ("1") checks it again.
                                    gprsSwitch.setChecked(false);
                                }else if(pendingValue.equals("1")){
                                    gprsSwitch.setChecked(true);
                                }
                            }
                        })
                        .show();
            }
        });
    }


    private List<Map<String,Object>> resultList = new ArrayList<>();

    private void initViews(){
        gprsSwitch = (Switch)findViewById(R.id.gprs_switch);
        //创建并显示一个加载对话框
        progressDialog = LoadingDialogs.showLoadingDialog(GprsSwitch.this,"");
        // The state is fetched off the main thread; the switch is set only when message 0 reaches
        // resultHandler.
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                statusValue = client.getSwitchState(1);
                message.what=0;
                resultHandler.sendMessage(message);
            }
        }).start();
        // The listener is installed right after the thread starts. The isPressed guard keeps the
        // handler's initial setChecked from opening the dialog.
        setupSwitchListener();
    }

    /**
     * Bound to the main looper because it is created as the activity is constructed, so both
     * messages update the UI on the main thread.
     */
    private Handler resultHandler = new Handler(){
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            if(message.what==0){
                // 关闭加载对话框
                LoadingDialogs.dismissDialog(progressDialog);
                if(statusValue!=null){
                    // An empty status is reported as error_ecuid; a null status shows nothing
                    // after the dialog is closed.
                    if(!statusValue.isEmpty()){
                        if(!statusValue.equals("0")){
                            gprsSwitch.setVisibility(View.VISIBLE);//加载到开关状态后才显示
                            if(statusValue.equals("1")){//关闭状态：1
                                gprsSwitch.setChecked(false);
                            }
                            if(statusValue.equals("2")){//开启状态：2
                                gprsSwitch.setChecked(true);
                            }
                        }else {//不支持GPRS：0
                            gprsSwitch.setVisibility(View.GONE);
                        }
                    }else {
                        Toast.makeText(GprsSwitch.this,R.string.error_ecuid,Toast.LENGTH_SHORT).show();
                    }
                }
            }else if(message.what==1){
                // Message 1 maps true to change_success, false to error_ecuid and null to
                // cantDetect.
                if(switchResult!=null){
                    if(switchResult){
                        Toast.makeText(GprsSwitch.this,R.string.change_success,Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(GprsSwitch.this,R.string.error_ecuid,Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(GprsSwitch.this,R.string.cantDetect,Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gprs_switch);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView textView = (TextView)findViewById(R.id.title);
        textView.setText(R.string.Gprs_Switch);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initViews();
    }
}
