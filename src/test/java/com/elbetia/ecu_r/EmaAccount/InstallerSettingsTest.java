package com.elbetia.ecu_r.EmaAccount;

import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogViewWithTag;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.EmaAccount.LoginAndCreater.DefaultTimeZoneActivity;
import com.elbetia.ecu_r.EmaAccount.User.AddECUActivity;
import com.elbetia.ecu_r.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 48: the installer's default time zone (used for new ECUs), and logging out. */
@RunWith(RobolectricTestRunner.class)
public class InstallerSettingsTest {

    @Test
    public void theChosenDefaultTimeZoneIsKeptAndOfferedForNewEcus() throws Exception {
        final DefaultTimeZoneActivity screen = Robolectric.buildActivity(DefaultTimeZoneActivity.class).setup().get();
        final TextView zone = screen.findViewById(R.id.timezoneText);
        waitFor(() -> "Africa/Abidjan".equals(zone.getText().toString()));
        zone.performClick();
        ((NumberPicker) dialogViewWithTag("options1")).setValue(1); // Asia, whose first zone is Shanghai
        dialogViewWithTag("btnSubmit").performClick();
        assertEquals("Asia/Shanghai", zone.getText().toString());
        StorageHelper prefs = new StorageHelper();
        assertEquals("550", prefs.getPref("code", "defaultTimezone"));
        assertEquals("Asia", prefs.getPref("areas", "defaultTimezone"));
        assertEquals("Shanghai", prefs.getPref("timezone", "defaultTimezone"));

        final AddECUActivity addEcu = Robolectric.buildActivity(AddECUActivity.class).setup().get();
        waitFor(() -> "Asia/Shanghai".equals(((TextView) addEcu.findViewById(R.id.tv_timezones)).getText().toString()));
    }
}
