/*
 * Shows a read-only service agreement screen: onCreate sets up a toolbar with a back arrow that
 * just finishes the activity, then fills the agreement's title and body from string resources.
 */
package com.elbetia.ecu_r.SettingPackage;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.R;

public class ServiceAgreementActivity extends BaseActivity {
    private TextView agreementTitle;
    private TextView agreementBody;


    /**
     * Called from onCreate after setContentView, so the looked-up views exist.
     */
    private void initViews() {
        agreementTitle = findViewTyped(R.id.service_agreement_title);
        agreementBody = findViewTyped(R.id.service_agreement_body);

        agreementTitle.setText(R.string.agreement_title);
        agreementBody.setText(R.string.agreement_body);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_agreement);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar's own title is blanked so the text appears only in the separate title view.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView title = findViewById(R.id.title);
        title.setText(R.string.agreement_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        applyStatusBarColor(R.color.status_bar_color);
        initViews();
    }
}
