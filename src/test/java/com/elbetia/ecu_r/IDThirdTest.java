/*
 * Tests the third-party device list IDThird and its add form IdthirdAddId against the thirdIds
 * list of the ecu object. fillForm fills the uid, type and address, picks a rate and taps OK. The
 * form finishes with result code 2 and a comma-joined "back" string, which the tests hand to
 * IDThird between pause and resume. A row added locally has black text; after a sync puts it on
 * the ECU, its "visible" becomes "1" and the uid turns #EB7203.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IDThirdTest extends EcuScreenTest {

    private static IdthirdAddId fillForm(String uid, String type, String address) {
        IdthirdAddId form = Robolectric.buildActivity(IdthirdAddId.class).setup().get();
        ((EditText) form.findViewById(R.id.edittext_addid)).setText(uid);
        ((EditText) form.findViewById(R.id.edittext_addtype)).setText(type);
        ((EditText) form.findViewById(R.id.edittext_address)).setText(address);
        ((Spinner) form.findViewById(R.id.spinner_addrate)).setSelection(3);
        form.findViewById(R.id.btn_addok).performClick();
        return form;
    }

    @Test
    public void addsADeviceThenSyncsTimeWhichSetsItOnTheEcu() throws Exception {
        ActivityController<IDThird> controller = Robolectric.buildActivity(IDThird.class).setup();
        IDThird screen = controller.get();
        final ListView list = screen.findViewById(R.id.id_listview_list_view);
        screen.findViewById(R.id.id_button_add_id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(IdthirdAddId.class.getName(), started.intent.getComponent().getClassName());

        IdthirdAddId form = fillForm("SN0001", "Meter", "12");
        // 2 is the result code IDThird is given back below.
        assertEquals(2, shadowOf(form).getResultCode());
        Intent back = shadowOf(form).getResultIntent();
        assertEquals("SN0001,HW001,Meter,12,4", back.getStringExtra("back"));
        // The screen is paused before the result is delivered and resumed after, as it would be on
        // returning from the form; resuming reloads the list.
        controller.pause();
        shadowOf(screen).receiveResult(started.intent, 2, back);
        controller.resume();
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Color.BLACK, ((TextView) row(list, 0).findViewById(R.id.typeText)).getCurrentTextColor());

        ((CheckBox) screen.findViewById(R.id.id_checkbox_select_all)).performClick();
        screen.findViewById(R.id.id_button_sysc_id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The sync is complete once the single row's "visible" is "1".
        waitFor(() -> list.getAdapter().getCount() == 1 && "1".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("visible")));
        assertEquals("SN0001", ecu.thirdIds.get(0).get("uid"));
        assertEquals("4", ecu.thirdIds.get(0).get("rate"));
        assertEquals(Color.parseColor("#EB7203"), ((TextView) row(list, 0).findViewById(R.id.uidText)).getCurrentTextColor());

        // Tapping a row opens its detail dialog: the factory field shows the str_factory_HW text,
        // and rate "4" shows as "9600".
        list.performItemClick(row(list, 0), 0, 0);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.str_factory_HW),
                ((TextView) detail.findViewById(R.id.pd_1_3)).getText().toString());
        assertEquals("9600", ((TextView) detail.findViewById(R.id.pd_4_3)).getText().toString());
    }

    private static void addFromForm(ActivityController<IDThird> controller, String uid) {
        IDThird screen = controller.get();
        screen.findViewById(R.id.id_button_add_id).performClick();
        ShadowActivity.IntentForResult started = shadowOf(screen).getNextStartedActivityForResult();
        IdthirdAddId form = fillForm(uid, "Meter", "12");
        controller.pause();
        shadowOf(screen).receiveResult(started.intent, 2, shadowOf(form).getResultIntent());
        controller.resume();
    }

    @Test
    public void aDeletedRowLeavesTheListThatTapsAndLaterLoadsUse() throws Exception {
        Map<String, String> onEcu = new HashMap<>();
        // A row already on the ECU: visible "1" and the ECU's own id.
        for (String[] pair : new String[][]{{"uid", "SN0001"}, {"factory", "HW001"}, {"type", "Meter"},
                {"address", "11"}, {"rate", "4"}, {"visible", "1"}, {"ecu_id", ecu.ecuId}}) {
            onEcu.put(pair[0], pair[1]);
        }
        ecu.thirdIds.add(onEcu);
        ActivityController<IDThird> controller = Robolectric.buildActivity(IDThird.class).setup();
        final ListView list = controller.get().findViewById(R.id.id_listview_list_view);
        waitFor(() -> list.getAdapter().getCount() == 1);
        addFromForm(controller, "SN0002");
        waitFor(() -> list.getAdapter().getCount() == 2);

        deleteRow(controller.get(), list, 0);   // the ECU's row
        // After the first delete, row 0 is the form's row, so a tap shows its uid SN0002. The rows
        // that taps use no longer include the deleted one.
        list.performItemClick(row(list, 0), 0, 0);
        assertEquals("SN0002", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pd_3_3)).getText().toString());

        deleteRow(controller.get(), list, 0);   // the row added here
        // Pause and resume reload the list. The reload brings back SN0001 from the ECU, without
        // the deleted SN0002, so one row remains.
        controller.pause().resume();
        waitFor(() -> list.getAdapter().getCount() > 0 && "SN0001".equals(((Map<?, ?>) list.getAdapter().getItem(0)).get("uid")));
        assertEquals(1, list.getAdapter().getCount());
    }

    private static void deleteRow(IDThird screen, ListView list, int position) {
        ((CheckBox) row(list, position).findViewById(androidx.appcompat.R.id.checkbox)).performClick();
        screen.findViewById(R.id.id_button_delete_id).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling applies the delete before the next row lookup.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theFormRefusesAnEmptyFieldAndAnAddressOutsideOneTo247() {
        // An empty type is refused: the form stays open and shows the ctl_field_empty message.
        IdthirdAddId form = fillForm("SN0002", "", "12");
        assertFalse(form.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ctl_field_empty), latestDialogMessage());

        // 248 is one past the highest accepted address, so the form shows the range message.
        form = fillForm("SN0002", "Meter", "248");
        assertFalse(form.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.modbus_address_range), latestDialogMessage());
    }
}
