/*
 * Shows the ECU memory size. When the screen opens and on each press of the query button, a worker
 * thread asks EcuClient for the size, stores it in allsize and posts message 0. The main-thread
 * handler then turns that value into text or an error toast.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * ECUメモリ確認
 */

public class QueryMemory extends AppCompatActivity {

    private TextView memory_text;
    private Button query_button;
    //メモリサイズ
    private int allsize;
    /**
     * The message carries no data; the handler reads allsize, which the worker sets before
     * sending.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // -1 means the query failed and -2 that the ECU id was rejected. Any other
                    // value is shown in KB, so 512 becomes "512KB".
                    if (allsize!=-1) {
                        if (allsize!=-2) {
                            memory_text.setText(String.valueOf(allsize)+"KB");
                        }else{
                            Toast.makeText(QueryMemory.this,R.string.error_ecuid,Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(QueryMemory.this,R.string.config_getting_failed_text,Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };
    private void getDatas() {
        new Thread(new Runnable() {
            // Each call builds a new Message, so repeated presses never resend one that is already
            // queued.
            Message msg = new Message();
            @Override
            public void run() {
                    EcuClient ecuClient = new EcuClient();
                    allsize=ecuClient.queryMemorySize();
                    msg.what=0;
                    handler.sendMessage(msg);
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_query_memory);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView)findViewById(R.id.title)).setText(R.string.console_item_memory_size_query);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //toolbarClick
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        query_button = (Button)findViewById(R.id.query_button);
        memory_text = (TextView)findViewById(R.id.memory_text);
        // The size is queried once on opening; the button repeats the same query.
        getDatas();

        query_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDatas();
            }
        });
    }

}
