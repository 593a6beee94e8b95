/*
 * Checks two settings screens. The time zone picker writes its choice as three keys in the
 * "defaultTimezone" preference group, and a fresh add-ECU screen reads those keys back and shows
 * the choice. Logout clears the stored account name and password, then starts the login screen
 * with an intent that makes it hide the online switch and send back to ID management.
 */
package com.elbetia.ecu_r.EmaAccount;

import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogViewWithTag;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.waitFor;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.clickDialogButton;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogMessage;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.EmaAccount.LoginAndCreater.CreaterSettingActivity;
import com.elbetia.ecu_r.EmaAccount.LoginAndCreater.DefaultTimeZoneActivity;
import com.elbetia.ecu_r.EmaAccount.LoginAndCreater.EmaLoginActivity;
import com.elbetia.ecu_r.EmaAccount.User.AddECUActivity;
import com.elbetia.ecu_r.IDmanagementActivity;
import com.elbetia.ecu_r.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The installer's default time zone (used for new ECUs), and logging out. */
@RunWith(RobolectricTestRunner.class)
public class InstallerSettingsTest {

    @Test
    public void theChosenDefaultTimeZoneIsKeptAndOfferedForNewEcus() throws Exception {
        final DefaultTimeZoneActivity screen = Robolectric.buildActivity(DefaultTimeZoneActivity.class).setup().get();
        final TextView zone = screen.findViewById(R.id.timezoneText);
        // The first zone shown appears only after setup returns, so it is polled for before the
        // picker is opened.
        waitFor(() -> "Africa/Abidjan".equals(zone.getText().toString()));
        zone.performClick();
        ((NumberPicker) dialogViewWithTag("options1")).setValue(1); // Asia, whose first zone is Shanghai
        dialogViewWithTag("btnSubmit").performClick();
        assertEquals("Asia/Shanghai", zone.getText().toString());
        StorageHelper prefs = new StorageHelper();
        // The choice is stored as three separate keys, the code, the area and the zone, and not as
        // one combined string.
        assertEquals("550", prefs.getPref("code", "defaultTimezone"));
        assertEquals("Asia", prefs.getPref("areas", "defaultTimezone"));
        assertEquals("Shanghai", prefs.getPref("timezone", "defaultTimezone"));

        // A new add-ECU screen shows the stored choice instead of Africa/Abidjan, which shows that
        // this preference seeds the time zone of new ECUs.
        final AddECUActivity addEcu = Robolectric.buildActivity(AddECUActivity.class).setup().get();
        waitFor(() -> "Asia/Shanghai".equals(((TextView) addEcu.findViewById(R.id.tv_timezones)).getText().toString()));
    }

    @Test
    public void logoutForgetsTheStoredAccountAndLeavesTowardsIdManagement() throws Exception {
        StorageHelper prefs = new StorageHelper();
        prefs.putPref("name", "installer", "arrayAccount");
        prefs.putPref("password", "install1", "arrayAccount");
        CreaterSettingActivity settings = Robolectric.buildActivity(CreaterSettingActivity.class).setup().get();
        settings.findViewById(R.id.logout_button).performClick();
        assertEquals(settings.getString(R.string.logout_confirm), dialogMessage());
        // The stored account is cleared only after the confirm dialog's positive button is
        // pressed.
        clickDialogButton(R.id.positive);
        assertEquals("", prefs.getPref("name", "arrayAccount"));
        assertEquals("", prefs.getPref("password", "arrayAccount"));

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(EmaLoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen is built from the intent that logout started, so any extras logout put
        // there take effect. With them the account field stays empty and the online switch is
        // hidden.
        EmaLoginActivity login = Robolectric.buildActivity(EmaLoginActivity.class, next).setup().get();
        assertEquals("", ((EditText) login.findViewById(R.id.et_account)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.switch_online).getVisibility());
        // opened after a logout, back goes to ID management rather than into the account area
        login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent back = shadowOf(login).getNextStartedActivity();
        assertEquals(IDmanagementActivity.class.getName(), back.getComponent().getClassName());
        // This flag value differs from the 3 that the user list sends when leaving by back, so ID
        // management receives a different flag depending on which screen sent it.
        assertEquals(2, back.getIntExtra("activity_flag", 0));
    }
}
