/*
 * Settings screen with two buttons that share one click listener. The time zone button opens
 * DefaultTimeZoneActivity. The logout button shows a non-cancelable confirmation dialog.
 * Confirming it blanks the stored account name and password in the "arrayAccount" store, then
 * opens EmaLoginActivity with the extra "emaLogin_from_flag" set to 2.
 */
package com.elbetia.ecu_r.EmaAccount.LoginAndCreater;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.elbetia.ecu_r.BasePackage.AlertDialogBuilder;
import com.elbetia.ecu_r.BasePackage.BaseActivity;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.R;

public class CreaterSettingActivity extends BaseActivity {

    private Button timeZoneButton;
    private Button logoutButton;

    /**
     * Created in initViews before the listeners are attached, so the dialog's confirm handler
     * always finds it set.
     */
    private StorageHelper accountStore;

    /**
     * Dispatches on the clicked view's id. Ids other than the two buttons do nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.defaultTimeZoneButton) {
                openActivityWithFlag(DefaultTimeZoneActivity.class);
            } else if (v.getId() == R.id.logout_button) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(CreaterSettingActivity.this);
                alertDialogBuilder.setTitle(R.string.logout_title);
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.setMessage(R.string.logout_confirm);
                // A null listener here means cancel only closes the dialog, leaving stored
                // credentials untouched.
                alertDialogBuilder.setNegativeButton(getResources().getString(R.string.dialog_cancel), null);
                alertDialogBuilder.setPositiveButton(getResources().getString(R.string.dialog_ok), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Logout writes empty strings rather than removing the keys. Both values
                        // are cleared before the login screen is opened.
                        accountStore.putPref("name", "", "arrayAccount");
                        accountStore.putPref("password", "", "arrayAccount");

                        openActivityWithExtra(EmaLoginActivity.class, "emaLogin_from_flag", 2);
                    }
                });
                alertDialogBuilder.create().show();

            }
        }
    };

    private void initViews() {

        timeZoneButton = findViewTyped(R.id.defaultTimeZoneButton);

        logoutButton = findViewTyped(R.id.logout_button);

        accountStore = new StorageHelper();

        timeZoneButton.setOnClickListener(clickListener);

        logoutButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_creater_setting);
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        TextView titleView = (TextView) this.findViewById(androidx.core.R.id.title);
        titleView.setText(R.string.tab_settings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CreaterSettingActivity.this.finish();
            }
        });

        applyStatusBarColor(R.color.main_status_bar);

        initViews();
    }

}
