package com.elbetia.ecu_r;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.elbetia.standin.EcuStandIn;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The grid-protection screens against the ECU stand-in. */
@RunWith(RobolectricTestRunner.class)
public class Protection60Test extends EcuScreenTest {

    @After
    public void forgetEcuId() {
        // The ECU id sits in a static field, which outlives each test instance. Resetting it after
        // every test keeps an id learned in one test from being compared against the ECU in the
        // next.
        ReflectionHelpers.setStaticField(EcuClient.class, "ecuId", "");   // learned by loadSettings below
    }

    private static void waitForLoading() throws Exception {
        // The dialog is captured before waiting, so this must be called while the loading box is
        // the newest dialog. A dialog opened later would not be the one waited on.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
    }

    private static String text(int resId) {
        return RuntimeEnvironment.getApplication().getString(resId);
    }

    /**
     * A ListView only creates child views during layout, so without this measure and layout,
     * getChildAt would return null. The fixed 1080x1920 size leaves room for the rows these tests
     * read.
     */
    private static ListView laidOut(Activity activity, int id) {
        ListView list = activity.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** Turns a wheel as a swipe does, so the wheels below it are refilled. */
    private static void turn(NumberPicker wheel, int value) {
        // Passing true as the second argument makes the picker call its value-change listener, as
        // a user's swipe does; plain setValue changes the wheel silently.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ReflectionHelpers.ClassParameter.from(int.class, value),
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** Opens the screen, waits for its first read, then picks continent/area/profile in the picker. */
    private Protection60Activity openAndPick(int continent, int area, int profile) throws Exception {
        Protection60Activity activity = Robolectric.buildActivity(Protection60Activity.class).setup().get();
        waitForLoading();
        // Tapping the profile label opens the three-wheel picker as the newest dialog, so its
        // decor view holds the tagged wheels.
        activity.findViewById(R.id.text_grid_profile).performClick();
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The wheels are turned top-down because each turn refills the wheels below it; turning
        // the area wheel before the continent wheel would have its choice overwritten.
        turn((NumberPicker) picker.findViewWithTag("options1"), continent);
        turn((NumberPicker) picker.findViewWithTag("options2"), area);
        turn((NumberPicker) picker.findViewWithTag("options3"), profile);
        picker.findViewById(R.id.submit).performClick();
        // Idling the main looper lets the screen apply the submitted choice before the caller
        // reads the label or the list.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Set only opens a confirmation dialog; nothing is written until its positive button is
     * clicked.
     */
    private void setAndConfirm(Activity activity) {
        activity.findViewById(R.id.button_set).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
    }

    @Test
    public void setsTheChosenProfileAndAnEditedValueOnTheEcu() throws Exception {
        // Indices 0, 0, 0 pick the first continent, area and profile, which the screen labels
        // Profile 10 with five value rows.
        Protection60Activity activity = openAndPick(0, 0, 0);
        assertEquals("Profile 10", ((TextView) activity.findViewById(R.id.text_grid_profile)).getText().toString());
        ListView list = laidOut(activity, R.id.listview);
        assertEquals(5, list.getAdapter().getCount());
        View first = list.getChildAt(0);
        assertEquals("Over-voltage limit", ((TextView) first.findViewById(R.id.protection_60_item_title)).getText().toString());
        EditText value = first.findViewById(R.id.protection_60_item_value);
        value.requestFocus();
        value.setText("260");

        setAndConfirm(activity);
        waitForLoading();
        assertEquals(text(R.string.success), ShadowToast.getTextOfLatestToast());
        // The write carries the profile number and every row: the edited over-voltage limit, and
        // CV with the value the profile listed.
        assertEquals("10", ecu.protectionTy);
        assertEquals("260", ecu.protection.get("CU"));
        assertEquals("195.5", ecu.protection.get("CV"));
        // the read-back after the write lists the ECU's values
        assertEquals("260", ((EditText) laidOut(activity, R.id.listview).getChildAt(0)
                .findViewById(R.id.protection_60_item_value)).getText().toString());
    }

    @Test
    public void aValueTappedOnAReusedRowKeepsTheFocusAfterARedraw() throws Exception {
        Protection60Activity activity = openAndPick(0, 0, 0);
        ListView list = laidOut(activity, R.id.listview);
        // the first row's view, reused for the second row, is tapped
        View reused = list.getAdapter().getView(1, list.getChildAt(0), list);
        // The touch lands on the recycled view while it shows row 1. After the redraw, focus must
        // follow row 1 rather than the view object that first held row 0.
        reused.findViewById(R.id.protection_60_item_value).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ((Protection60Adapter) list.getAdapter()).notifyDataSetChanged();
        assertTrue(laidOut(activity, R.id.listview).getChildAt(1).findViewById(R.id.protection_60_item_value).isFocused());
    }

    @Test
    public void anOutOfRangeValueIsRefusedBeforeAnythingIsSent() throws Exception {
        Protection60Activity activity = openAndPick(0, 0, 0);
        // Child 1 is the under-voltage row.
        EditText value = laidOut(activity, R.id.listview).getChildAt(1).findViewById(R.id.protection_60_item_value);
        value.requestFocus();
        value.setText("240");   // under-voltage limit: 150..230

        // This click skips the confirmation step: the range check runs on Set itself and opens its
        // own message dialog.
        activity.findViewById(R.id.button_set).performClick();
        assertEquals(text(R.string.value_outofrange), latestDialogMessage());
        // The profile number still holds its starting "0", so no write reached the ECU.
        assertEquals("0", ecu.protectionTy);
    }

    @Test
    public void theEcusProfileSelectsItsRowsAndUnlocksTheDetails() throws Exception {
        // Seeding the ECU before the screen opens lets its first read select profile 44 itself,
        // with no picker step.
        ecu.protectionTy = "44";
        ecu.protection.put("CU", "250");
        Protection60Activity activity = Robolectric.buildActivity(Protection60Activity.class).setup().get();
        waitForLoading();

        assertEquals("Profile 44", ((TextView) activity.findViewById(R.id.text_grid_profile)).getText().toString());
        ListView list = laidOut(activity, R.id.listview);
        assertEquals(3, list.getAdapter().getCount());   // CH, CU and the profile-44 header row
        // Position 1 is the CU row, whose value comes from the ECU rather than from the profile.
        assertEquals("250", ((Map<?, ?>) list.getAdapter().getItem(1)).get("value"));
        // the header row's view, scrolled away and reused for a value row, gives way to a whole row
        View reused = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list);
        assertEquals("Over-voltage limit", ((TextView) reused.findViewById(R.id.protection_60_item_title)).getText().toString());
        // With a profile on the ECU, Detail starts Protection60Data directly, with no message
        // dialog.
        activity.findViewById(R.id.button_detail).performClick();
        assertEquals(Protection60Data.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void detailsStayLockedWhileTheEcuHasNoProfile() throws Exception {
        // The ECU keeps its starting profile "0", so Detail must refuse and show the profile_unset
        // message.
        Protection60Activity activity = Robolectric.buildActivity(Protection60Activity.class).setup().get();
        waitForLoading();
        activity.findViewById(R.id.button_detail).performClick();
        assertEquals(text(R.string.profile_unset), latestDialogMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aRefusedEcuIdClosesTheLoadingBox() throws Exception {
        // loadSettings makes the client learn the ECU's current id, so the later id change on the
        // ECU becomes a mismatch.
        new EcuClient().loadSettings();
        Protection60Activity activity = openAndPick(0, 0, 0);
        ecu.ecuId = "216000099999";
        setAndConfirm(activity);
        waitForToast(R.string.error_ecuid);
        Dialog loading = ReflectionHelpers.getField(activity, "mProgressDialog");
        // The refusal path must dismiss the activity's own progress dialog, not just show the
        // error toast.
        assertFalse(loading.isShowing());
    }

    @Test
    public void aBrazilRangeSpinnerStoresTheBrazilOption() throws Exception {
        // Indices 1, 1, 0 reach the profile the ECU stores as 20, whose first row holds a spinner
        // instead of a text field.
        Protection60Activity activity = openAndPick(1, 1, 0);
        Spinner spinner = laidOut(activity, R.id.listview).getChildAt(0).findViewById(R.id.protection_60_spinner_value);
        spinner.setSelection(1);
        // Laying out again and idling lets the spinner's selection reach the screen before Set
        // reads the rows.
        laidOut(activity, R.id.listview);
        shadowOf(Looper.getMainLooper()).idle();

        setAndConfirm(activity);
        waitForLoading();
        assertEquals("20", ecu.protectionTy);
        // The second spinner entry reaches the ECU as CJ = 3.
        assertEquals("3", ecu.protection.get("CJ"));
    }

    /** Profile 10 on the ECU and on its inverters; one inverter is 0.5 V off. */
    private void profile10OnEveryInverter() {
        ecu.protectionTy = "10";
        ecu.protection.put("CU", "264.5");
        ecu.protection.put("CV", "195.5");
        for (EcuStandIn.Inverter inverter : ecu.inverters) {
            inverter.protectionTy = "10";
            // putAll copies the entries into each inverter's own map, so an inverter's values can
            // later differ without touching the ECU's.
            inverter.protection.putAll(ecu.protection);
        }
        ecu.inverters.get(1).protection.put("CU", "265.0");
    }

    @Test
    public void checksEachInverterAgainstTheProfileAndResends() throws Exception {
        profile10OnEveryInverter();
        // 264.7 is 0.2 V from the profile's 264.5, inside the tolerance, while inverter 1's 265.0
        // is 0.5 V off.
        ecu.inverters.get(2).protection.put("CU", "264.7");   // within 0.3
        Protection60Data activity = Robolectric.buildActivity(Protection60Data.class).setup().get();
        waitForLoading();

        ListView devices = laidOut(activity, R.id.all_device);
        // There is one row for each of the six inverters the ECU starts with.
        assertEquals(6, devices.getAdapter().getCount());
        // the inverter out of range shows red; one within the tolerance, on a recycled row, does not
        View failed = row(devices, 1);
        assertEquals(Color.RED, ((TextView) failed.findViewById(R.id.uid)).getCurrentTextColor());
        // Reusing the red row's view for the passing inverter checks that the adapter resets the
        // colour, not only that it sets red.
        View passed = devices.getAdapter().getView(2, failed, devices);
        assertNotEquals(Color.RED, ((TextView) passed.findViewById(R.id.uid)).getCurrentTextColor());
        View row = laidOut(activity, R.id.all_data).getChildAt(0);
        assertEquals("Over-voltage limit", ((TextView) row.findViewById(R.id.textview_name)).getText().toString());
        assertEquals("264.5", ((TextView) row.findViewById(R.id.textview_realvalue)).getText().toString());

        // Resending the profile pushes 264.5 back to the inverter that was off.
        activity.findViewById(R.id.message_set).performClick();
        waitForLoading();
        assertEquals(text(R.string.config_send_success_text), ShadowToast.getTextOfLatestToast());
        assertEquals("264.5", ecu.inverters.get(1).protection.get("CU"));
    }

    @Test
    public void pagesThroughAllInvertersAndResends() throws Exception {
        profile10OnEveryInverter();
        for (int i = 1; i <= 6; i++) {
            // The six inverters added here come after profile10OnEveryInverter, so they hold no
            // profile; with them the ECU has twelve.
            ecu.addInverter("80700001234" + i, "01");
        }
        Protection60AllData activity = Robolectric.buildActivity(Protection60AllData.class).setup().get();
        final ListView uids = activity.findViewById(R.id.all_device);
        // The first page stops at ten of the twelve inverters.
        waitFor(() -> uids.getAdapter().getCount() == 10);
        assertEquals(2, laidOut(activity, R.id.all_data).getAdapter().getCount());   // CU and CV of the first inverter

        final SmartRefreshLayout more = activity.findViewById(R.id.refreshLayout_2);
        // This load-more fetches the remaining two inverters. The second load-more finds nothing
        // further and the screen shows the message_verify_text toast.
        more.autoLoadMore();
        waitFor(() -> uids.getAdapter().getCount() == 12);
        more.autoLoadMore();
        assertEquals(text(R.string.message_verify_text), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.message_set).performClick();
        waitForToast(R.string.config_send_success_text);
        // Index 11 is the last inverter added, listed only on the second page, so the send must
        // also cover pages loaded later.
        assertEquals("10", ecu.inverters.get(11).protectionTy);
        assertEquals("264.5", ecu.inverters.get(11).protection.get("CU"));
    }

    @Test
    public void sendingWhileTheNextPageLoadsKeepsEachReplyToItsRequest() throws Exception {
        profile10OnEveryInverter();
        for (int i = 1; i <= 6; i++) {
            ecu.addInverter("80700001234" + i, "01");
        }
        // Both inverter screens go through the same sequence.
        for (Class<? extends Activity> screen : Arrays.asList(Protection60Data.class, Protection60AllData.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            final ListView uids = activity.findViewById(R.id.all_device);
            waitFor(() -> uids.getAdapter().getCount() == 10);
            Handler handler = ReflectionHelpers.getField(activity, "handler");
            ((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout_2)).autoLoadMore();
            queued(handler, 0);
            // Send is clicked while the load-more request is still outstanding, so two requests
            // are in flight at once.
            activity.findViewById(R.id.message_set).performClick();
            queued(handler, 1);
            waitForToast(R.string.config_send_success_text);
            // Twelve rows show that the page reply was not taken as the reply to the send, and the
            // success toast shows the reverse.
            assertEquals(12, uids.getAdapter().getCount());
        }
    }

    @Test
    public void aPullDownRefreshThatGetsNoReplyEmptiesTheInverterList() throws Exception {
        // Both screens are opened and filled before the ECU stops, so each has rows that a failed
        // refresh must clear.
        Activity[] screens = {Robolectric.buildActivity(Protection60Data.class).setup().get(),
                Robolectric.buildActivity(Protection60AllData.class).setup().get()};
        for (Activity activity : screens) {
            final ListView uids = activity.findViewById(R.id.all_device);
            waitFor(() -> uids.getAdapter().getCount() == 6);
        }
        // From here on the ECU gives no reply.
        ecu.stop();
        for (Activity activity : screens) {
            // Clearing toasts for each screen keeps the first screen's failure toast from
            // satisfying the second screen's wait.
            ShadowToast.reset();
            ((SmartRefreshLayout) activity.findViewById(R.id.refreshLayout)).autoRefresh();
            waitWithClock(() -> text(R.string.config_getting_failed_text).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(0, ((ListView) activity.findViewById(R.id.all_device)).getChildCount());   // no stale rows left to tap
        }
    }
}
