/*
 * Robolectric tests for the Modbus slave settings screen. Modbus reads the enable state, address
 * and baud rate from the ECU, then sends changes after a confirmation dialog. Each test first
 * waits for the address field to show "4", the fixture's address, because the read arrives in the
 * background. The fixture's modbusAddr, modbusRate and modbusStatus fields show what was sent.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ECU as a Modbus slave (on/off, address 1-247, baud-rate code). */
@RunWith(RobolectricTestRunner.class)
public class ModbusTest extends EcuScreenTest {

    @Test
    public void readsTheSettingsAndAppliesAddressAndBaudRate() throws Exception {
        Modbus screen = Robolectric.buildActivity(Modbus.class).setup().get();
        final EditText address = screen.findViewById(R.id.address);
        final Spinner baud = screen.findViewById(R.id.baudSpinner);
        waitFor(() -> "4".equals(address.getText().toString()));
        assertTrue(((Switch) screen.findViewById(R.id.enableSwitch)).isChecked());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settingsPanel).getVisibility());
        // Each spinner item is a StringPair whose second part is the baud rate, here 56000 as read
        // from the ECU.
        assertEquals("56000", ((StringPair) baud.getSelectedItem()).getSecond());

        address.setText("17");
        baud.setSelection(9);
        // The main looper is idled so the new spinner selection reaches the screen before Apply is
        // pressed.
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.apply).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast(R.string.setting_succeeded);
        assertEquals("17", ecu.modbusAddr);
        // Spinner position 9 is sent as rate code "10".
        assertEquals("10", ecu.modbusRate);
    }

    @Test
    public void anAddressOutside1To247DisablesApply() throws Exception {
        Modbus screen = Robolectric.buildActivity(Modbus.class).setup().get();
        final EditText address = screen.findViewById(R.id.address);
        Button apply = screen.findViewById(R.id.apply);
        waitFor(() -> "4".equals(address.getText().toString()));

        // The range check runs on every text change. 248 opens the range warning and disables
        // Apply without any click. 247, the top of 1 to 247, enables it again.
        address.setText("248");
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.modbus_address_range),
                ((TextView) warning.findViewById(android.R.id.message)).getText().toString());
        assertFalse(apply.isEnabled());
        address.setText("247");
        assertTrue(apply.isEnabled());
    }

    @Test
    public void switchingOffIsSentAfterConfirmation() throws Exception {
        Modbus screen = Robolectric.buildActivity(Modbus.class).setup().get();
        final EditText address = screen.findViewById(R.id.address);
        final Switch enable = screen.findViewById(R.id.enableSwitch);
        waitFor(() -> "4".equals(address.getText().toString()));

        // The toggle is wrapped in a pressed state so it looks like a touch. Nothing is sent until
        // the confirmation dialog's positive button.
        enable.setPressed(true);
        enable.toggle();
        enable.setPressed(false);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Success means status "0" on the ECU, the switch off and the settings panel gone.
        waitFor(() -> "0".equals(ecu.modbusStatus) && !enable.isChecked()
                && screen.findViewById(R.id.settingsPanel).getVisibility() == View.GONE);
    }
}
