/*
 * Screen for the ECU clock. On create it reads the ECU's date, time and zone. The user can then
 * edit the date and time with pickers and save them, choose a zone from a list, or copy both the
 * zone and the local time from the phone. The Calendar picked is shared state: the read fills it,
 * the pickers change parts of it, and save formats it. Each ECU call stores its result in a field
 * before posting to handler, which hides the loading view and updates the screen.
 */
package com.elbetia.ecu_r;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.TimeZoneData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads the ECU clock and time zone, and sets the date and time, the time zone, or both from the
 * phone. Each ECU call runs on a worker thread and reports through handler: 0 the clock was read,
 * 1 a syncTime result, 2 a setTimeZone result.
 */
public class DateTimeActivity extends BaseActivity {

    private TextView nowDateText;
    private TextView dateText;
    private TextView timeText;
    private TextView timezoneText;

    /**
     * Starts as the phone's current time in the phone's default zone until an ECU read replaces
     * it.
     */
    private Calendar picked = Calendar.getInstance();
    /**
     * Null when the ECU did not answer; otherwise holds "date_time" as fourteen digits
     * yyyyMMddHHmmss and "timezone".
     */
    private Map<String, Object> dateTime;
    /**
     * Comes from EcuClient.syncTime: 1 means set, 2 means wrong ECU id, 0 means failure.
     */
    private int timeResult;
    /**
     * Comes from EcuClient.setTimeZone: true when accepted, false when refused or the ECU id is
     * wrong, null when there was no reply.
     */
    private Boolean zoneResult;

    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Dismissed first for every message, so the loading view also goes away on errors.
            dismissLoading();
            switch (msg.what) {
                case 0:
                    if (dateTime == null) {
                        showShortToast(getString(R.string.machine_communication_error));
                        break;
                    }
                    try {
                        // Parsing and the formats below both use the phone's default zone, so the
                        // ECU's digits are shown unchanged.
                        picked.setTime(new SimpleDateFormat("yyyyMMddHHmmss").parse(dateTime.get("date_time").toString()));
                    } catch (ParseException e) {
                        // On a parse failure the fields keep their previous text and no toast is
                        // shown.
                        break;
                    }
                    nowDateText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(picked.getTime()));
                    dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(picked.getTime()));
                    timeText.setText(new SimpleDateFormat("HH:mm").format(picked.getTime()));
                    timezoneText.setText(dateTime.get("timezone").toString());
                    break;
                case 1:
                    // 1 set, 2 wrong ECU id, anything else failed
                    if (timeResult == 1) {
                        showShortToast(getString(R.string.set_success));
                        // Re-reading after a successful write shows the clock as the ECU now holds
                        // it.
                        readDateTime();
                    } else if (timeResult == 2) {
                        showShortToast(getString(R.string.error_ecuid));
                    } else {
                        showShortToast(getString(R.string.set_fail));
                    }
                    break;
                case 2:
                    // The clock is re-read only when showSetResult reports success.
                    if (showSetResult(zoneResult)) {
                        readDateTime();
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_time);
        initToolbar(R.string.set_date_time);
        nowDateText = (TextView) findViewById(R.id.textView_now_date);
        dateText = (TextView) findViewById(R.id.text_set_date);
        timeText = (TextView) findViewById(R.id.text_set_time);
        timezoneText = (TextView) findViewById(R.id.text_set_timezone);

        findViewById(R.id.layout_set_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at picked's date. Calendar months are zero-based, the same as
                // the picker's, so the values pass straight through.
                new DatePickerDialogNoStop(DateTimeActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // set(year, month, day) leaves the hour and minute that are already in
                        // picked unchanged.
                        picked.set(year, month, dayOfMonth);
                        dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(picked.getTime()));
                    }
                }, picked.get(Calendar.YEAR), picked.get(Calendar.MONTH), picked.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        findViewById(R.id.layout_set_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialogNoStop(DateTimeActivity.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        picked.set(Calendar.MINUTE, minute);
                        // Seconds are zeroed, so a saved time always ends in "00".
                        picked.set(Calendar.SECOND, 0);
                        timeText.setText(new SimpleDateFormat("HH:mm").format(picked.getTime()));
                    }
                }, picked.get(Calendar.HOUR_OF_DAY), picked.get(Calendar.MINUTE), true).show();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Date and time come from the ECU read or the pickers; without them nothing is sent.
                if (dateText.getText().toString().isEmpty() || timeText.getText().toString().isEmpty()) {
                    showShortToast(getString(R.string.dateSelectMessage));
                    return;
                }
                // Sends picked, which combines the ECU read with any picker edits.
                sendTime(new SimpleDateFormat("yyyyMMddHHmmss").format(picked.getTime()));
            }
        });
        findViewById(R.id.layout_sync_timezone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezoneDialog();
            }
        });
        findViewById(R.id.layout_sync_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                syncFromPhone();
            }
        });
        // The first read fills the fields and picked with the ECU's values.
        readDateTime();
    }

    private void readDateTime() {
        // The lambda writes the field before the what-0 message is handled, so the handler reads
        // the fresh value.
        runWithLoading(handler, 0, () -> dateTime = new EcuClient().getDateTime());
    }

    private void sendTime(final String time) {
        runWithLoading(handler, 1, () -> timeResult = new EcuClient().syncTime(time));
    }

    private void sendTimezone(final String timezone) {
        runWithLoading(handler, 2, () -> zoneResult = new EcuClient().setTimeZone(timezone));
    }

    /**
     * The phone's zone first, then its local time; the clock is only sent once the zone is set.
     */
    private void syncFromPhone() {
        showLoading(this);
        new Thread(new Runnable() {
            // One Message per thread; it is sent once, with what set according to which step ended
            // the sync.
            Message msg = new Message();

            @Override
            public void run() {
                EcuClient ecuClient = new EcuClient();
                // Uses the phone's zone id, such as "Europe/Berlin".
                zoneResult = ecuClient.setTimeZone(TimeZone.getDefault().getID());
                // The null check prevents unboxing a missing reply; in that case the time is not
                // sent.
                if (zoneResult != null && zoneResult) {
                    timeResult = ecuClient.syncTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                    // what 1 reuses the syncTime branch. If the zone step fails, what 2 reports
                    // zoneResult instead.
                    msg.what = 1;
                } else {
                    msg.what = 2;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void showTimezoneDialog() {
        // "area" and "timezone" are the two halves of a zone id split at its first slash.
        List<Map<String, String>> zones = TimeZoneData.getSortedTimezones();
        final String[] ids = new String[zones.size()];
        for (int i = 0; i < zones.size(); i++) {
            String area = zones.get(i).get("area");
            String zone = zones.get(i).get("timezone");
            // For example, area "Europe" with timezone "Berlin" gives "Europe/Berlin", while "UTC"
            // with "UTC" stays "UTC".
            ids[i] = area.equals(zone) ? area : area + "/" + zone;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_timezone)
                .setItems(ids, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ids is final so that the listener can send the chosen entry as the zone
                        // id.
                        sendTimezone(ids[which]);
                    }
                })
                .show();
    }
}
