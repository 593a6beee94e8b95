/*
 * Tests the Wi-Fi screens against the ECU: WLANSTAActivity joins a network in the way the ECU's
 * wifiMode chooses, WLANAPActivity sets the ECU hotspot and WlanDetail shows the interfaces. In
 * mode 00 the phone's WifiManager, given fake scan results, is handed the network. In mode 01 a
 * WifiModuleStandIn server on localhost, reached through WLANSTAActivity.moduleHost, receives it.
 * Otherwise the ECU itself is told. join() taps a row, fills the first EditText in the password
 * dialog and confirms; row() returns "" until the list has the expected size so that waits can
 * poll on it. The module server is stopped after any test that started one.
 */
package com.elbetia.ecu_r;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.elbetia.standin.WifiModuleStandIn;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Joining the ECU to Wi-Fi in modes 00, 01 and 02, the ECU hotspot and the WLAN details. */
@RunWith(RobolectricTestRunner.class)
public class WlanScreensTest extends EcuScreenTest {

    /**
     * Set only by the mode 01 test and null otherwise, which stopModule checks.
     */
    private WifiModuleStandIn module;

    @After
    public void stopModule() {
        if (module != null) {
            module.stop();
        }
    }

    /** The text of list row i once the list holds count rows, else "". */
    private static String row(ListView list, int count, int i) {
        // Returns "" while the list is still loading or has a different count, so a wait keeps
        // polling instead of reading the wrong row.
        if (list.getAdapter().getCount() != count) {
            return "";
        }
        // Each row is a single TextView: the SSID, plus a newline and a status for the connected
        // network.
        return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
    }

    /**
     * Depth-first search for the first EditText under a view; returns null if there is none.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps row i, types the key into the password dialog and connects. */
    private static void join(ListView list, int i, String key) {
        // No row view is passed; the position and the id are both i.
        list.performItemClick(null, i, i);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(dialog.getWindow().getDecorView()).setText(key);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive button posted before the test checks the results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mode02_theEcuJoinsTheChosenNetwork() throws Exception {
        ecu.staSsid = "HomeNet";
        WLANSTAActivity screen = Robolectric.buildActivity(WLANSTAActivity.class, openFromSettings(R.id.wlansta_button)).setup().get();
        final ListView list = screen.findViewById(R.id.wlanlist);
        // The ECU's current network, HomeNet, is shown first with its status line.
        waitFor(() -> row(list, 3, 0).startsWith("HomeNet\n"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.connect_button).getVisibility());

        // Joining Office (row 1) with its key makes it the connected network in row 0 and the
        // ECU's staSsid.
        join(list, 1, "office12");
        waitFor(() -> row(list, 3, 0).equals("Office\n" + screen.getString(R.string.wifi_connected)));
        assertEquals("Office", ecu.staSsid);
    }

    @Test
    public void mode00_thePhoneJoinsTheChosenNetwork() throws Exception {
        ecu.wifiMode = "00";
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        // Two scan results; HomeNet is WPA2, so it asks for a key.
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:01", "[ESS]", -80, 2437),
                ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -50, 2412)));
        // The phone reports Cafe as its current network, which is shown first with a status line.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Cafe");
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);
        WLANSTAActivity screen = Robolectric.buildActivity(WLANSTAActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.wlanlist);
        waitFor(() -> row(list, 2, 0).startsWith("Cafe\n") && row(list, 2, 1).equals("HomeNet"));

        join(list, 1, "home1234");
        assertEquals(screen.getString(R.string.wlan_connecting_phone), ShadowToast.getTextOfLatestToast());
        // Enabling the network happens after the connecting toast, so the test waits for it.
        waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        // The SSID and the key are stored in double quotes, the form WifiConfiguration uses for
        // text values.
        assertEquals("\"HomeNet\"", joined.SSID);
        assertEquals("\"home1234\"", joined.preSharedKey);
        // The enabled network is the one just configured.
        assertEquals(joined.networkId, (int) shadowOf(wifi).getLastEnabledNetwork().first);
    }

    @Test
    public void mode01_theWifiModuleIsGivenTheChosenNetwork() throws Exception {
        ecu.wifiMode = "01";
        module = new WifiModuleStandIn();
        module.staSsid = "Office";
        // start(0) lets the module pick a free port; the value it returns builds the host string
        // the screen uses.
        WLANSTAActivity.moduleHost = "127.0.0.1:" + module.start(0);
        final WLANSTAActivity screen = Robolectric.buildActivity(WLANSTAActivity.class).setup().get();
        // the module's settings arrive through a callback after the first round, and the list follows them
        final ListView list = screen.findViewById(R.id.wlanlist);
        waitFor(() -> row(list, 3, 0).startsWith("Office\n") && row(list, 3, 1).equals("HomeNet"));

        // The key contains &, = and +, which must reach the module unchanged.
        join(list, 1, "home&12=34+");
        waitFor(() -> "home&12=34+".equals(module.staPsk));
        assertEquals("HomeNet", module.staSsid);
    }

    @Test
    public void aWrongKeyOrTheConnectedNetworksButtonLeavesTheEcuOffline() throws Exception {
        ecu.staSsid = "HomeNet";
        final WLANSTAActivity screen = Robolectric.buildActivity(WLANSTAActivity.class).setup().get();
        final ListView list = screen.findViewById(R.id.wlanlist);
        waitFor(() -> row(list, 3, 0).startsWith("HomeNet\n"));
        // A wrong key leaves the ECU offline: HomeNet loses its status line, the connect button is
        // hidden and staSsid is cleared.
        join(list, 1, "wrongkey");
        waitFor(() -> screen.findViewById(R.id.connect_button).getVisibility() == View.GONE && row(list, 3, 0).equals("HomeNet"));
        assertEquals("", ecu.staSsid);

        // A refresh that finds the ECU connected again shows the button, and pressing it
        // disconnects the ECU.
        ecu.staSsid = "Office";
        screen.findViewById(R.id.refresh_button).performClick();
        waitFor(() -> screen.findViewById(R.id.connect_button).getVisibility() == View.VISIBLE);
        screen.findViewById(R.id.connect_button).performClick();
        waitForToast(R.string.wlan_disconnected_ecu);
        assertEquals("", ecu.staSsid);
        assertEquals(View.GONE, screen.findViewById(R.id.connect_button).getVisibility());
    }

    @Test
    public void noEcuReplyIsReported() throws Exception {
        // With the ECU stopped, the screen reports a communication error.
        ecu.stop();
        WLANSTAActivity screen = Robolectric.buildActivity(WLANSTAActivity.class).setup().get();
        waitForToast(R.string.err_communication);
    }

    private static void fillHotspot(WLANAPActivity screen, String ssid, String password, String confirm) {
        ((EditText) screen.findViewById(R.id.ssid)).setText(ssid);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.confirm_password)).setText(confirm);
        // In these tests, apply checks the form on the screen before anything is sent.
        screen.findViewById(R.id.apply).performClick();
    }

    @Test
    public void setsTheEcuHotspot() throws Exception {
        // Opened from the settings screen's hotspot button, as a user would open it.
        WLANAPActivity screen = Robolectric.buildActivity(WLANAPActivity.class, openFromSettings(R.id.wlanap_button)).setup().get();
        fillHotspot(screen, "SolarAP", "sunshine42", "sunshine42");
        waitForToast(R.string.operation_successful);
        assertEquals("SolarAP", ecu.apSsid);
        assertEquals("sunshine42", ecu.apPassword);
    }

    @Test
    public void hotspotPasswordsAreCheckedByTheScreenAndTheEcu() throws Exception {
        WLANAPActivity screen = Robolectric.buildActivity(WLANAPActivity.class).setup().get();
        // "short" has five characters, too few for the screen to accept.
        fillHotspot(screen, "SolarAP", "short", "short");
        assertEquals(screen.getString(R.string.password_length_error), ShadowToast.getTextOfLatestToast());
        // A mismatched confirmation is caught by the screen.
        fillHotspot(screen, "SolarAP", "sunshine42", "sunshine43");
        assertEquals(screen.getString(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        // A password with non-ASCII characters passes the screen's checks, but the ECU refuses it,
        // so its apPassword is unchanged.
        fillHotspot(screen, "SolarAP", "pässwörter", "pässwörter");
        waitForToast(R.string.password_format_incorrect);
        assertEquals("88888888", ecu.apPassword);
    }

    @Test
    public void showsTheWlanInterfaces() throws Exception {
        ecu.staSsid = "HomeNet";
        final WlanDetail screen = Robolectric.buildActivity(WlanDetail.class).setup().get();
        // The station IP appears when the reply arrives, and the other fields are read from the
        // same reply.
        waitFor(() -> "192.168.1.101".equals(((TextView) screen.findViewById(R.id.sta_ip)).getText().toString()));
        assertEquals("80:97:1B:01:23:46", ((TextView) screen.findViewById(R.id.ap_mac)).getText().toString());
        assertEquals("192.168.1.1", ((TextView) screen.findViewById(R.id.sta_gateway)).getText().toString());
    }

    @Test
    public void wlanDetailsOfAnotherEcuAreRefused() throws Exception {
        // The ECU answers under another ECU's id; the screen refuses that reply and leaves the
        // fields empty.
        answerAsAnotherEcu();
        WlanDetail screen = Robolectric.buildActivity(WlanDetail.class).setup().get();
        waitForToast(R.string.err_communication);
        assertEquals("", ((TextView) screen.findViewById(R.id.ap_mac)).getText().toString());
    }
}
