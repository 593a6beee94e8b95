/*
 * Shows a menu screen with two buttons under a toolbar whose back arrow closes it: one opens
 * MeterActivity, the other MeterChartActivity, both through openActivityWithFlag. onCreate sets
 * the content view before initView, so the button lookups find their views.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.R;

public class MeterMenuActivity extends BaseActivity {

    private Button meterDataBtn;
    private Button meterChartBtn;

    /**
     * Looks up both buttons in the layout set by onCreate and gives each a handler that opens its
     * screen.
     */
    private void initView() {
        meterDataBtn = findViewTyped(R.id.pc_button_info);
        meterChartBtn = findViewTyped(R.id.pc_button_chart);


        meterDataBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openActivityWithFlag(MeterActivity.class);
            }
        });

        meterChartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openActivityWithFlag(MeterChartActivity.class);
            }
        });


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meter_menu);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");

        setSupportActionBar(toolbar);

        TextView title = findViewById(androidx.core.R.id.title);
        title.setText(R.string.meter_meter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow finishes this activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.white);
        initView();
    }
}
