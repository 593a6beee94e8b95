/*
 * Shows each inverter's signal level in a list. initViews attaches an adapter over an empty list,
 * then loadLevels shows a loading indicator and fetches the rows on a worker thread, which posts
 * message 0. The handler dismisses the indicator and either installs a new adapter over the reply
 * or shows an error toast.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InverterSignalLevel extends BaseActivity {
    private ListView levelList;
    /**
     * The worker thread replaces this list, so the handler builds a new adapter instead of
     * notifying the old one.
     */
    private List<Map<String,Object>> levelRows = new ArrayList<>();
    private LevelIconAdapter levelAdapter;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    // Dismissed first so the indicator goes away on every outcome.
                    dismissLoading();
                    if (levelRows != null){
                        if (!levelRows.isEmpty()) {
                            // A first row whose uid is "error_ecuid" marks a failed reply and gets
                            // a network-error toast; any other non-empty reply is shown.
                            if (!levelRows.get(0).get("uid").equals("error_ecuid")) {
                                levelAdapter = new LevelIconAdapter(InverterSignalLevel.this, levelRows, R.layout.level_item, null, null);
                                levelList.setAdapter(levelAdapter);
                            }else {
                                Toast.makeText(InverterSignalLevel.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                            }
                        }else {
                            // An empty reply still gets a fresh adapter, which leaves the list
                            // empty.
                            levelAdapter = new LevelIconAdapter(InverterSignalLevel.this,levelRows, R.layout.level_item, null,null);
                            levelList.setAdapter(levelAdapter);
                        }
                    }else {
                        // null means the client returned no reply at all.
                        Toast.makeText(InverterSignalLevel.this, R.string.daily_report_hint3, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    private void loadLevels(){
        showLoading(InverterSignalLevel.this);
        Message message = new Message();
        new Thread(new Runnable() {
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                levelRows = client.fetchSignalLevels();
                message.what=0;
                handler.sendMessage(message);
            }
        }).start();
    }

    public void initViews() {
        levelList = findViewById(R.id.level_list);
        // Gives the list an adapter before the fetch finishes.
        levelAdapter = new LevelIconAdapter(this,levelRows, R.layout.level_item, null,null);
        levelList.setAdapter(levelAdapter);
        loadLevels();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_icon);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.title)).setText(R.string.click_to_signal_level);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initViews();
    }
}
