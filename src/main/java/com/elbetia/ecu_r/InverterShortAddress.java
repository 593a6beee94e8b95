/*
 * Polls EcuClient every 10 seconds for inverter rows and lists each inverter's UID and short
 * address under a shared progress bar. A worker thread loops while polling is true, stores each
 * reply in fetchedRows and posts message 0. The main-thread handler reads that reply, updates the
 * progress and the list, and clears polling to end the loop. Progress is read from the first row
 * of each reply.
 */
package com.elbetia.ecu_r;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InverterShortAddress extends AppCompatActivity {

    /**
     * fetchedRows is overwritten by the worker each round; displayRows is the list the adapter
     * holds, so it is refilled in place rather than replaced.
     */
    private List<Map<String,Object>> fetchedRows = new ArrayList<>();
    private List<Map<String,Object>> displayRows = new ArrayList<>();
    private ListView addressList;
    private ProgressBar progressBar;
    private TextView progressText;
    private InverterAddressAdapter addressAdapter;
    private int progress = 0;
    /**
     * Counts null replies over the whole session; a good reply does not reset it.
     */
    private int retryCount=0;
    /**
     * polling is cleared on 100% progress, an empty reply, the third null reply, back navigation
     * or when the screen is destroyed; the worker thread checks it once per round.
     */
    private Boolean polling = true;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    if (fetchedRows != null){
                        if (!fetchedRows.isEmpty()) {
                            // Cleared before refilling so rows from the previous round do not pile
                            // up.
                            displayRows.clear();
                            // Example: a first row with network_progress "45" sets the bar to 45
                            // and the text to "45%". Only exactly 100 clears polling here, while
                            // the worker's own check also stops at 100 or more.
                            progress = Integer.valueOf(fetchedRows.get(0).get("network_progress").toString());
                            if (progress==100){
                                polling=false;
                            }
                            progressBar.setProgress(progress);
                            progressText.setText(progress+"%");
                            System.out.println("progress_per="+progress);

                            // Only uid and short_address are copied, as strings, into the rows the
                            // adapter shows.
                            for (int i=0;i<fetchedRows.size();i++){
                                Map<String,Object> item=new HashMap<>();
                                item.put("uid",fetchedRows.get(i).get("uid").toString());
                                item.put("short_address",fetchedRows.get(i).get("short_address").toString());
                                displayRows.add(item);
                            }
                            addressAdapter.notifyDataSetChanged();
                        }else {
                            polling=false;
                            Toast.makeText(InverterShortAddress.this, R.string.network_error, Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        // Checked before the increment: the first two null replies only count up,
                        // and the third, seen with retryCount at 2, ends polling.
                        if (retryCount==2){
                            polling=false;
                            Toast.makeText(InverterShortAddress.this, R.string.daily_report_hint3, Toast.LENGTH_SHORT).show();
                        }
                        retryCount++;
                    }
                    break;
            }
        }
    };

    public void startPolling(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                EcuClient client = new EcuClient();
                // 每10秒查询一次，直到进度达到100%或停止轮询
                while (polling) {
                    // progress is written by the handler, and this check ends the loop even while
                    // polling is still true.
                    if (progress >= 100){ break; }
                    Message msg = handler.obtainMessage();
                    fetchedRows=client.fetchRows();
                    msg.what=0;
                    handler.sendMessage(msg);
                    try {
                        Thread.sleep(1000 * 10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt flag; the loop still runs for as long as polling
                        // is true.
                        Thread.currentThread().interrupt();
                    }
                }
            }
        }).start();
    }

    public void initViews() {
        addressList = findViewById(R.id.short_address_list);
        progressBar = findViewById(R.id.progress_shortaddr);
        progressText = findViewById(R.id.short_addr_hit);
        addressAdapter = new InverterAddressAdapter(InverterShortAddress.this,displayRows);
        addressList.setAdapter(addressAdapter);
        // Polling starts only after the adapter is attached, since the handler notifies it on
        // every reply.
        startPolling();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_short_address);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ((TextView) findViewById(R.id.title)).setText(R.string.short_address_text);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                polling=false;
                finish();
            }
        });
        initViews();
    }

    @Override
    protected void onDestroy() {
        // The worker exits at its next check of polling; a fetch already under way still posts its
        // message.
        polling=false;
        super.onDestroy();
    }
}
