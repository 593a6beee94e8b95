/*
 * Shows the ECU's GPRS state and, when data was received, its IP and two DNS addresses. onCreate
 * calls loadGprsInfo, which binds the views, shows a loading dialog and fetches the info on a
 * worker thread. The main-thread handler closes the dialog, then reads the "flag" of the first
 * entry to choose the status icon and to show or hide the details panel.
 */
package com.elbetia.ecu_r;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GprsActivity extends AppCompatActivity {

    /**
     * Replaced by the worker thread before message 0 is sent, so the handler sees the fetched
     * list.
     */
    private List<Map<String,Object>> gprsInfoList = new ArrayList<>();

    private TextView statusText;

    private TextView ipText;

    private TextView dns1Text;

    private TextView dns2Text;

    private LinearLayout detailsLayout;

    private Dialog progressDialog;

    private void loadGprsInfo(){
        statusText = (TextView)findViewById(R.id.gprs_status);
        ipText = (TextView)findViewById(R.id.ip);
        dns1Text = (TextView)findViewById(R.id.dns_1);
        dns2Text = (TextView)findViewById(R.id.dns_2);
        detailsLayout = (LinearLayout)findViewById(R.id.gprs_details);
        //创建并显示一个加载对话框
        progressDialog = LoadingDialogs.showLoadingDialog(GprsActivity.this,"");

        // The fetch runs off the main thread; its result reaches the UI only through handler
        // message 0.
        new Thread(new Runnable() {
            Message message = new Message();
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                gprsInfoList = client.getGprsInfo();
                message.what=0;
                handler.sendMessage(message);
            }
        }).start();
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            if(message.what==0){

                // 关闭加载对话框
                LoadingDialogs.dismissDialog(progressDialog);

                // The dialog is closed before these checks, so it closes whatever the result. A
                // null list then shows nothing further, while an empty one shows the error_ecuid
                // toast.
                if(gprsInfoList!=null){
                    if(!gprsInfoList.isEmpty()){

                        // Flags other than "0" and "1" leave the panel and icon as the layout set
                        // them.
                        if(gprsInfoList.get(0).get("flag").toString().equals("0")){//未连接
                            detailsLayout.setVisibility(View.GONE);
                            Drawable drawable= getResources().getDrawable(R.drawable.g2);
                            // setCompoundDrawables draws with the drawable's own bounds, so they
                            // are set to its minimum size first; otherwise the icon would have
                            // zero size and not show.
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            statusText.setCompoundDrawables(null, null, drawable, null);
                        }

                        // When flag is "1", the first entry must also hold non-null "ip", "dns1"
                        // and "dns2" values, since each is read with toString.
                        if(gprsInfoList.get(0).get("flag").toString().equals("1")){//收到了数据
                            detailsLayout.setVisibility(View.VISIBLE);
                            // Same sizing step as for the disconnected icon, for the same reason.
                            Drawable drawable= getResources().getDrawable(R.drawable.g1);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            statusText.setCompoundDrawables(null, null, drawable, null);
                            //设置ip、dns内容
                            ipText.setText(gprsInfoList.get(0).get("ip").toString());
                            dns1Text.setText(gprsInfoList.get(0).get("dns1").toString());
                            dns2Text.setText(gprsInfoList.get(0).get("dns2").toString());
                        }
                    }else {
                        Toast.makeText(GprsActivity.this,R.string.error_ecuid,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gprs);
        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView textView = (TextView)findViewById(R.id.title);
        textView.setText(R.string.Gprs);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        loadGprsInfo();
    }
}
