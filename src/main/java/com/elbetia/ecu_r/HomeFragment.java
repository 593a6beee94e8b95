/*
 * Shows a summary of one ECU reading and reloads it on pull-to-refresh. bindViews finds the views,
 * starts the spinner and makes the first request. Each request runs EcuClient().getHomeInfo() on a
 * new background thread and posts the resulting map to a Handler, which stops the spinner and
 * fills the text views. A null map produces a toast instead.
 */
package com.elbetia.ecu_r;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.elbetia.ecu_r.BasePackage.BaseFragment;

import java.util.Map;

/**
 * 首页：ECU 概况（ECU ID、今日和累计发电量、当前功率、逆变器数量、时间、电网标准），
 * 来自一次 ECU 读取，下拉刷新。
 */
public class HomeFragment extends BaseFragment {
    private SwipeRefreshLayout refreshLayout;
    private TextView ecuIdText;
    private TextView lifetimeEnergyText;
    private TextView todayEnergyText;
    private TextView powerText;
    private TextView inverterNumText;
    private TextView dateTimeText;
    private TextView gridTypeText;

    /**
     * Created without a Looper argument, so handleMessage runs on the thread that created the
     * fragment, where the views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stopped before the null check so the spinner ends on every reply, including a
            // missing one.
            refreshLayout.setRefreshing(false);
            @SuppressWarnings("unchecked")
            Map<String, Object> info = (Map<String, Object>) msg.obj;
            if (info == null) {
                showToast(getString(R.string.home_no_reply));
                return;
            }
            // Values are turned into text as they come; a missing key shows as the text null.
            ecuIdText.setText(String.valueOf(info.get("ecu_id")));
            lifetimeEnergyText.setText(info.get("lifetime_energy") + " kWh");
            todayEnergyText.setText(info.get("today_energy") + " kWh");
            powerText.setText(info.get("last_system_power") + " W");
            // Shown as online count over total, e.g. 3/4.
            inverterNumText.setText(info.get("inverter_number_online") + "/" + info.get("inverter_number"));
            // the ECU's yyyyMMddHHmmss, shown as yyyy-MM-dd HH:mm:ss like the Data tab
            dateTimeText.setText(String.valueOf(info.get("date_time")).replaceAll("^(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)$", "$1-$2-$3 $4:$5:$6"));
            gridTypeText.setText(String.valueOf(info.get("grid_standard")));
        }
    };

    public HomeFragment() {
    }

    public interface FragmentInteractionListener {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home;
    }

    @Override
    protected void bindViews(View view) {
        refreshLayout = view.findViewById(R.id.swipeRefreshLayout_home);
        ecuIdText = view.findViewById(R.id.ecu_id);
        lifetimeEnergyText = view.findViewById(R.id.lift_time_energy);
        todayEnergyText = view.findViewById(R.id.current_day_energy);
        powerText = view.findViewById(R.id.last_system_power);
        inverterNumText = view.findViewById(R.id.inverter_number);
        dateTimeText = view.findViewById(R.id.datetime);
        gridTypeText = view.findViewById(R.id.tv_grid_type);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadHomeInfo();
            }
        });
        // Shows the spinner for the first load, which the swipe gesture would otherwise turn on by
        // itself.
        refreshLayout.setRefreshing(true);
        loadHomeInfo();
    }

    private void loadHomeInfo() {
        // The ECU request runs off the UI thread; each refresh starts a new thread, and the
        // handler processes replies in the order they are posted.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = new EcuClient().getHomeInfo();
                // The result, possibly null, goes to the handler for display.
                handler.sendMessage(msg);
            }
        }).start();
    }
}
