/*
 * Robolectric tests for the third-party Modbus device screens. ModbusThirdActivity lists devices
 * and the ECU's project settings. ModbusThirdAddActivity, started for result with request code 3,
 * returns a new device row. Added rows stay local until they are checked and sent with the
 * get-data button after a confirmation; a sent row turns visible "1" and appears in the fixture's
 * modbusDevices. Four- or eleven-digit serials and a 21-character project ID are refused before
 * anything reaches the ECU.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ModbusThirdTest extends EcuScreenTest {

    /**
     * Waits until the project ID field shows "1001", the fixture's projectID, so the ECU read is
     * complete.
     */
    private ModbusThirdActivity start() throws Exception {
        final ModbusThirdActivity screen = Robolectric.buildActivity(ModbusThirdActivity.class).setup().get();
        waitFor(() -> "1001".equals(((EditText) screen.findViewById(R.id.edt_ProjectID)).getText().toString()));
        return screen;
    }

    /** Opens the add screen as the list screen does and fills it. */
    private static ModbusThirdAddActivity openAdd(ModbusThirdActivity screen, String sn, String addr) {
        // The add screen is built from the exact intent the list screen started, so its extras
        // match a real launch.
        screen.findViewById(R.id.btn_add).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(3, started.requestCode);
        ModbusThirdAddActivity add = Robolectric.buildActivity(ModbusThirdAddActivity.class, started.intent).setup().get();
        ((EditText) add.findViewById(R.id.sn)).setText(sn);
        ((EditText) add.findViewById(R.id.addr)).setText(addr);
        // Confirm validates the entry. On success the add screen finishes with result code 3;
        // otherwise it stays open with an error dialog, which callers check.
        add.findViewById(R.id.confirm).performClick();
        return add;
    }

    @Test
    public void addsADeviceAndIssuesItToTheEcu() throws Exception {
        final ModbusThirdActivity screen = start();
        ModbusThirdAddActivity add = openAdd(screen, "12345", "7");
        // The type field was not filled, so the add screen's default "Inverter" is kept.
        assertEquals("Inverter", ((EditText) add.findViewById(R.id.type)).getText().toString());
        assertTrue(add.isFinishing());
        Intent back = shadowOf(add).getResultIntent();
        assertEquals(3, shadowOf(add).getResultCode());
        // The request intent names the add screen so Robolectric can match it to the request made
        // with code 3. The result code 3 is passed on as the add screen set it.
        shadowOf(screen).receiveResult(new Intent(screen, ModbusThirdAddActivity.class), 3, back);

        final ListView list = screen.findViewById(R.id.lv_deviceList);
        assertEquals("12345", ((TextView) row(list, 0).findViewById(R.id.serial_text)).getText().toString());
        ((CheckBox) screen.findViewById(R.id.cb_all)).performClick();
        screen.findViewById(R.id.btn_getData).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The send has landed once the only row reads visible "1". The fixture then holds one
        // device with the typed address 7.
        waitFor(() -> list.getAdapter().getCount() == 1 && "1".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("visible")));
        assertEquals(1, ecu.modbusDevices.size());
        assertEquals("sma001", ecu.modbusDevices.get(0).get("deviceModel"));
        assertEquals("7", ecu.modbusDevices.get(0).get("deviceModbusAddr"));
        assertTrue(((TextView) screen.findViewById(R.id.tv_deviceCount)).getText().toString().endsWith(": 1"));

        // Tapping a row opens a detail dialog filled from that device entry.
        list.performItemClick(row(list, 0), 0, 0);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("1200", ((TextView) info.findViewById(R.id.pd_4_3)).getText().toString());
        assertEquals("Inverter", ((TextView) info.findViewById(R.id.pd_6_3)).getText().toString());
    }

    @Test
    public void unsentAddedDevicesStayAfterASendAndClearedRowsLeaveTheList() throws Exception {
        ModbusThirdActivity screen = start();
        for (String sn : new String[]{"11111", "22222"}) {
            // substring(0, 1) gives addresses "1" and "2" for serials 11111 and 22222.
            ModbusThirdAddActivity add = openAdd(screen, sn, sn.substring(0, 1));
            shadowOf(screen).receiveResult(new Intent(screen, ModbusThirdAddActivity.class), 3, shadowOf(add).getResultIntent());
        }
        final ListView list = screen.findViewById(R.id.lv_deviceList);
        ((CheckBox) row(list, 0).findViewById(R.id.checkbox)).performClick();
        screen.findViewById(R.id.btn_getData).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "1".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("visible")));
        assertEquals(1, ecu.modbusDevices.size());
        // The unchecked 22222 is not sent, yet it stays listed as row 1.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("22222", ((TextView) row(list, 1).findViewById(R.id.serial_text)).getText().toString());

        ((CheckBox) row(list, 0).findViewById(R.id.checkbox)).performClick();
        // Clearing row 0 after confirmation removes it, so 22222 moves up to row 0, as its detail
        // dialog shows.
        screen.findViewById(R.id.btn_clear).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("22222", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.te_3_4)).getText().toString());
    }

    @Test
    public void outOfRangeSerialAndTooLongProjectIdAreRefused() throws Exception {
        ModbusThirdActivity screen = start();
        // 9999 has four digits and 12345678901 has eleven. Both are refused with ID_IS_EXIST and
        // the add screen stays open, while the five-digit 12345 was accepted above.
        ModbusThirdAddActivity add = openAdd(screen, "9999", "7");
        assertFalse(add.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ID_IS_EXIST), latestDialogMessage());
        add = openAdd(screen, "12345678901", "7");
        assertFalse(add.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ID_IS_EXIST), latestDialogMessage());

        ((EditText) screen.findViewById(R.id.edt_ProjectID)).setText("123456789012345678901");
        // The 21-character project ID is refused with projectIDError after the confirmation, and
        // the ECU keeps "1001".
        screen.findViewById(R.id.btn_getData).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the error dialog is showing before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.projectIDError), latestDialogMessage());
        assertEquals("1001", ecu.modbusCredentials.get("projectID"));
    }
}
