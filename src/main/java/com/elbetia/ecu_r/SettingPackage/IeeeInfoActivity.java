/*
 * Shows the IEEE settings menu, where two buttons open the parameter screen and the server screen
 * through one shared click listener, and the toolbar's navigation icon closes the activity.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.R;

public class IeeeInfoActivity extends BaseActivity {
    private Button parameterButton;
    private Button serverButton;

    /**
     * One listener serves both buttons and tells them apart by view id, so a new menu button needs
     * its id handled here as well as being wired in initButtons.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btn_setting_ieee_parameter) {
                openActivityWithFlag(IeeeParameterActivity.class);
            } else if (v.getId() == R.id.btn_setting_ieee_server) {
                openActivityWithFlag(IeeeServerActivity.class);
            }
        }
    };

    private void initButtons() {
        parameterButton = findViewTyped(R.id.btn_setting_ieee_parameter);
        serverButton = findViewTyped(R.id.btn_setting_ieee_server);

        parameterButton.setOnClickListener(menuClickListener);
        serverButton.setOnClickListener(menuClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ieee_info);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Blanks the toolbar's own title; the visible screen name is set on the separate title
        // TextView below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView mTitle = findViewById(R.id.title);
        mTitle.setText(R.string.title_setting_ieee);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        applyStatusBarColor(R.color.color_setting);

        // Runs after setContentView so the button ids resolve in the inflated layout.
        initButtons();
    }
}
