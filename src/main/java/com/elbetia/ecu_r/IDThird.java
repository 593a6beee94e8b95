/*
 * Shows a device list that merges rows read from a host through EcuClient with rows added on this
 * page, and lets the user select, delete or time-sync them. Each host call runs on its own thread
 * and reports back to messageHandler with a message code, and the handler updates the screen. A
 * read (command "02") ends in refreshList, which rebuilds displayList from ecuList plus
 * localRecordList. A successful time sync leads to reloadData, which sends the checked rows as
 * settings (command "01") and then reads again. The sync button fills selectedList, which both
 * commands send.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IDThird extends AppCompatActivity implements View.OnClickListener {
    private DeviceListAdapter listAdapter;
    private CheckBox checkAllBox;
    private Button addIdButton, syncButton, deleteButton;
    private ListView listView;
    /**
     * The rows the list view shows and item clicks index into; refreshList clears and refills it,
     * and a confirmed delete replaces it with the unchecked rows.
     */
    private List<Map<String, Object>> displayList = new ArrayList<>();//显示的主数据集
    /**
     * Null after a failed read; refreshList and message case 0 both check for null before using
     * it.
     */
    private List<Map<String, Object>> ecuList = new ArrayList<>();//主机内数据
    /**
     * Replaced by the adapter's checked rows on each sync press and sent with both host commands;
     * it stays empty until the first press.
     */
    private List<Map<String, Object>> selectedList = new ArrayList<>();//需要同步时间的数据
    /**
     * Filled by parseRecord from the add page's result and cleared once the host confirms the
     * settings, so a local row is not sent again.
     */
    private List<Map<String, Object>> localRecordList = new ArrayList<>();//本地添加的数据
    /**
     * timestamp is written just before the sync thread starts reading it; ecuId is set only when a
     * read returns rows without the error marker.
     */
    private String timestamp, ecuId;
    /**
     * Built while the activity is constructed on the main thread, so its messages are handled
     * there. Codes: 0 read done, 1 settings accepted, 2 connection failed, 3 host id error, 4 send
     * failed, 5 time synced.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // 连接主机获取信息
                    if (ecuList != null) {
                        // An empty reply shows no toast, but the refresh below still runs, so only
                        // local rows remain on screen.
                        if (!ecuList.isEmpty()) {
                            // Only the first row is checked: a uid of error_ecuid marks a rejected
                            // host id; otherwise that row carries the host's ecu_id.
                            if ((ecuList.get(0).get("uid")).equals("error_ecuid")) {
                                Toast.makeText(IDThird.this,
                                        R.string.device_list_false, Toast.LENGTH_SHORT).show();
                            } else {
                                ecuId = ecuList.get(0).get("ecu_id").toString();
                            }
                        }
                    } else {
                        Toast.makeText(IDThird.this,
                                R.string.send_failed, Toast.LENGTH_SHORT).show();
                    }
                    // Runs for null, empty and error replies too, so the screen always follows the
                    // latest read; a null list adds no rows.
                    refreshList();//从主机读取后刷新显示
                    break;
                case 1:
                    //设置主机信息
                    Toast.makeText(IDThird.this, R.string.set_true, Toast.LENGTH_SHORT).show();
                    checkAllBox.setChecked(false);
                    // The local rows have now reached the host, so they are dropped here; they
                    // stay on screen until the next refreshList.
                    localRecordList.clear();
                    break;
                case 2:
                    //连接失败
                    Toast.makeText(IDThird.this, R.string.set_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                    //主机ID错误
                    Toast.makeText(IDThird.this, R.string.device_list_false, Toast.LENGTH_SHORT).show();
                    break;
                case 4:
                    //发送失败
                    Toast.makeText(IDThird.this, R.string.send_failed, Toast.LENGTH_SHORT).show();
                    break;
                case 5: {
                    //同步时间成功后等待主机，再刷新信息
                    try {
                        // This wait runs on the thread that handles the message, before the
                        // settings and read requests go out.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Catching the exception clears the interrupt flag, so it is set again
                        // here.
                        Thread.currentThread().interrupt();
                    }
                    reloadData();
                    break;
                }
            }
        }
    };

    //刷新列表
    private void reloadData() {
        // The settings thread starts first, and the pause only gives it a head start; the two
        // replies can still reach the handler in either order.
        requestEcuSettings();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Thread.currentThread().interrupt();
        }
        // Only the load thread writes ecuList; the settings thread keeps its reply to itself, so
        // refreshList shows the list that was read.
        loadEcuList();
    }

    //子线程，连接主机，获取信息
    private void loadEcuList() {
        new Thread(new Runnable() {
            // Each Runnable owns a fresh Message, so no message object is sent twice.
            Message message = new Message();

            @Override
            public void run() {
                EcuClient client = new EcuClient();
                // Assigned on this worker thread; the handler reads ecuList only after the message
                // below arrives.
                ecuList = client.sendCommand("02", selectedList);//发送指令，读取信息
                message.what = 0;
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    //读取本地信息
    private void parseRecord(String msg) {
        // The result must hold at least five comma-separated fields: "u,f,t,a,r" fills uid,
        // factory, type, address and rate, and extra fields are ignored. String.split drops
        // trailing empty strings, so "u,f,t,a," gives four fields and fields[4] throws.
        String[] fields = msg.split(",");
        Map<String, Object> map = new HashMap<>();
        map.put("uid", fields[0]);
        map.put("factory", fields[1]);
        map.put("type", fields[2]);
        map.put("address", fields[3]);
        map.put("rate", fields[4]);
        // Local rows always get visible "0"; host rows carry whatever value the reply holds.
        map.put("visible", "0");
        localRecordList.add(map);
    }

    private void refreshList() {
        displayList.clear();//清空显示数据
        if (ecuList != null)
            displayList.addAll(ecuList);
        if (localRecordList != null)
            displayList.addAll(localRecordList);
        // A new adapter over displayList replaces the old one, and select-all is unchecked to
        // match the fresh list.
        listAdapter = new DeviceListAdapter(this, displayList, R.layout.activity_id_list,
                null, null);
        listView.setAdapter(listAdapter);
        checkAllBox.setChecked(false);
    }

    private void showDeviceDetail(Map<String, Object> map) {
        // Opens the detail dialog for the tapped row's map, using the AppCompat day/night alert
        // theme.
        DeviceDetailDialog dialog = new DeviceDetailDialog(this,
                androidx.appcompat.R.style.Theme_AppCompat_DayNight_Dialog_Alert, map);
        dialog.show();
    }

    //连接主机，设定信息
    private void requestEcuSettings() {
        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                // 连接主机设定信息
                EcuClient client = new EcuClient();
                // Command "01" sends the selection as settings; the reply stays in this thread
                // and never replaces the list that the load reads into ecuList.
                List<Map<String, Object>> reply = client.sendCommand("01", selectedList);//发送设定指令

                if (reply == null) {//返回空，连接失败
                    // If the first uid is neither marker, what stays 0, so case 0 runs and shows
                    // the list last read. An empty reply throws on get(0).
                    message.what = 2;
                } else if ((reply.get(0).get("uid")).equals("error_ecuid")) {
                    //返回错误指令，主机错误
                    message.what = 3;
                } else if ((reply.get(0).get("uid")).equals("set_success")) {
                    //返回设定成功
                    message.what = 1;
                }
                messageHandler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Runs on every onResume, so the listeners are set again and a fresh read starts each time the
     * page returns, including after the add page closes.
     */
    protected void initViews() {
        addIdButton = findViewById(R.id.id_button_add_id);
        syncButton = findViewById(R.id.id_button_sysc_id);
        deleteButton = findViewById(R.id.id_button_delete_id);
        listView = findViewById(R.id.id_listview_list_view);
        checkAllBox = findViewById(R.id.id_checkbox_select_all);

        checkAllBox.setChecked(false);
        checkAllBox.setOnClickListener(this);//全选
        addIdButton.setOnClickListener(this);//添加ID
        syncButton.setOnClickListener(this);//同步时间
        deleteButton.setOnClickListener(this);//删除ID
        // Until the first read arrives, the list shows only local rows; refreshList then swaps in
        // an adapter over displayList.
        listAdapter = new DeviceListAdapter(this, localRecordList, R.layout.activity_id_list,
                null, null);
        listView.setAdapter(listAdapter);
        loadEcuList();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            //点击弹出详情
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes displayList, which holds the rows the adapter was built on
                // after a refresh or a delete.
                showDeviceDetail(displayList.get(position));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initViews();
    }

    public void setCheckAll(Boolean isChecked) {
        // setChecked does not fire the box's OnClickListener, so this changes only the box and
        // leaves the row checks as they are.
        checkAllBox.setChecked(isChecked);
    }

    //同步主机时间
    public void sendTimestamp() {
        // Gives 14 digits: a four-digit year, then two digits each for month, day, hour (0–23),
        // minute and second.
        timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(
                new Date(System.currentTimeMillis()));
        new Thread(new Runnable() {
            Message message = new Message();

            @Override
            public void run() {
                EcuClient client = new EcuClient();
                // 1 means synced and leads to the reload; 2 means a host id error; any other value
                // counts as a connection failure.
                int sendResult = client.syncTime(timestamp);//同步时间
                if (sendResult == 1) {
                    message.what = 5;
                } else if (sendResult == 2) {
                    message.what = 3;
                } else {
                    message.what = 2;
                }

                messageHandler.sendMessage(message);
            }
        }).start();
    }

    @Override
    //从添加ID页面获取返回值
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 2 matches the add button's request. Android calls this before onResume, so
        // the new local row is merged in by the read that initViews starts.
        if (requestCode == 2 && resultCode == 2) {
            Bundle bundle = data.getExtras();
            String msg = bundle.getString("back");
            parseRecord(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_checkbox_select_all://全选
                if (checkAllBox.isChecked()) {
                    // Marks indices 0 to size−1: with three rows, positions 0, 1 and 2 become
                    // true.
                    for (int i = 0; i < displayList.size(); i++) {
                        listAdapter.getCheckedStates().put(i, true);
                    }
                    listAdapter.notifyDataSetChanged();
                } else {
                    for (int i = 0; i < displayList.size(); i++) {
                        // Only rows that are now true are set to false; the others are left
                        // unchanged.
                        if (listAdapter.getCheckedStates().get(i))
                            listAdapter.getCheckedStates().put(i, false);
                    }
                    listAdapter.notifyDataSetChanged();
                }
                break;
            case R.id.id_button_add_id://添加ID
                startActivityForResult(new Intent(this, IdthirdAddId.class), 2);
                break;
            case R.id.id_button_sysc_id://同步时间
                // selectedList now holds the checked rows, which the settings command sends after
                // a successful sync.
                selectedList = listAdapter.getCheckedItems();//获取选中项目

                if (selectedList.isEmpty()) {//未选中项目
                    // Nothing is checked and nothing is listed, yet the dialog still offers a
                    // sync: it sets the time, and the settings sent afterward carry an empty
                    // selection.
                    if (listAdapter.getAllItems().isEmpty()) {//列表中无项目
                        new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                                .setTitle(R.string.null_device_list)//示例列表为空
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.enter,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int i) {
                                                sendTimestamp();//同步
                                            }
                                        }
                                )
                                .setNegativeButton(R.string.cancel,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int i) {
                                            }
                                        }
                                )
                                .show();
                    } else {//列表中有项目
                        // Rows exist but none are checked, so only a notice is shown and no sync
                        // starts.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.sysc_device_list_error_null);//选择项为空
                        builder.setPositiveButton(R.string.enter, null);
                        builder.show();
                    }
                } else {//选中部分项目或者全部项目
                    // The title puts the checked count between two resource strings: with two rows
                    // checked it reads first string, "2", second string.
                    new AlertDialog.Builder(this,
                            AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                            .setTitle(Html.fromHtml("<font>" +
                                    this.getResources().getString(R.string.sysc_device_list_error_no) +
                                    listAdapter.getCheckedItems().size() +
                                    this.getResources().getString(R.string.sysc_device_list_error_yes) +
                                    "</font>"))//显示同步数量
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(
                                    R.string.enter,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int i) {
                                            sendTimestamp();//同步
                                        }
                                    }
                            )
                            .setNegativeButton(
                                    R.string.cancel,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int i) {
                                        }
                                    }
                            )
                            .show();
                }
                break;
            case R.id.id_button_delete_id://删除ID
                // The title shows the checked count between two resource strings, just as in the
                // sync dialog.
                new AlertDialog.Builder(this,
                        AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                        .setTitle(Html.fromHtml("<font>" + this.getResources().getString(R.string.sysc_device_list) +
                                listAdapter.getCheckedItems().size() +
                                this.getResources().getString(R.string.sysc_device_list_yes) +
                                "</font>"))//显示数量
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(R.string.enter,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                        // The unchecked rows become displayList, so clicks and
                                        // select-all match the rows shown; deleted local records
                                        // are dropped too, while the host keeps its rows until
                                        // the next set.
                                        displayList = listAdapter.getUncheckedItems();
                                        // retainAll compares maps by their contents, so a local
                                        // row is kept only if an equal map is still unchecked.
                                        localRecordList.retainAll(displayList);
                                        listAdapter = new DeviceListAdapter(IDThird.this,
                                                displayList,
                                                R.layout.activity_id_list,
                                                null, null);//保留未选中项目
                                        listView.setAdapter(listAdapter);
                                        // The new adapter has no checked rows, so the select-all
                                        // box is unchecked to match.
                                        checkAllBox.setChecked(false);
                                    }
                                }
                        )
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int i) {
                                    }
                                }
                        )
                        .show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_id);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked; the TextView set below shows the page title.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);//设置工具条

        TextView title = findViewById(androidx.core.R.id.title);
        title.setText(R.string.third_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The toolbar's up arrow closes this page and returns to the one that opened it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });//返回键监听
    }
}
