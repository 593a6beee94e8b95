/*
 * Drives the end-user registration screens under Robolectric against an AccountWebServer on a free
 * port, with two inverter rows stored under one ECU id in EcuIdStore and that id set as the app's
 * ECU. Helpers scan a QR picture made from text, follow the intent a screen started into the next
 * screen, and open and fill the user form. The tests follow the path from scan to registration,
 * then check refusals by the scanner, by the form itself and by the server, and which stored user
 * values the form keeps.
 */
package com.elbetia.ecu_r.EmaAccount;

import com.elbetia.ecu_r.EcuScreenTest;

import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogMessage;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogViewWithTag;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.login;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.elbetia.ecu_r.BasePackage.EcuIdStore;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.DiyAddGroupView.DiyAddGroupViewActivity;
import com.elbetia.ecu_r.EmaAccount.DiyScan.DiyScanActivity;
import com.elbetia.ecu_r.EmaAccount.DiyUserInfo.DiyUserCreateAndEditActivity;
import com.elbetia.ecu_r.EmaAccount.DiyUserInfo.DiyUserSubmitActivity;
import com.elbetia.ecu_r.EmaAccount.DiyUserInfo.LegalNoticeActivity;
import com.elbetia.ecu_r.EmaAccount.GroupViewPreview.GroupViewPreviewActivity;
import com.elbetia.ecu_r.EmaAccount.LoginAndCreater.EmaLoginActivity;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.EmaApiClient;
import com.elbetia.standin.AccountWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An end user scans the ECU's QR code, fills in the form, lays out the panels, agrees and registers. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiyRegistrationTest {

    /**
     * The id the setup stores the inverter rows under and makes the app's current ECU; the scanner
     * accepts it.
     */
    private static final String ECU = "216000012345";
    /**
     * A new server for each test, started in setup on a free port and stopped after the test; it
     * records registrations and can be given a fixed reply.
     */
    private AccountWebServer web;

    @Before
    public void ecuWithTwoInvertersAndTheServer() throws Exception {
        web = new AccountWebServer();
        // An existing account, so a submit with the username "taken" is refused by the server.
        web.addAccount("taken", "secret12", "Tom", "500/Africa/Abidjan", "1");
        // The API client's static production host and port point at the local server; start(0)
        // returns the port it bound.
        EmaApiClient.productionHost = "127.0.0.1";
        EmaApiClient.productionPort = web.start(0);
        // a 4-channel and a 2-channel inverter on the ECU (what ID management stores)
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String uid : new String[]{"806000000123", "406000000456"}) {
            Map<String, Object> row = new HashMap<>();
            row.put("uid", uid);
            row.put("ecu_id", ECU);
            row.put("visible", "1");
            rows.add(row);
        }
        // These rows give the layout screen 6 channel rows and the hub an inverter count of 2.
        new EcuIdStore(RuntimeEnvironment.getApplication()).saveRecords(rows);
        ComApplication.setEcuId(ECU);
        // An empty user-info map, so values kept by an earlier test cannot prefill the form; the
        // refusal test checks that it is still empty afterwards.
        ComApplication.setUserInfoMap(new HashMap<String, String>());
    }

    @After
    public void stop() {
        web.stop();
    }

    /**
     * The scanner gets a PNG path in the "scan_image" extra, a picture of the QR code of the given
     * text.
     */
    private static DiyScanActivity scan(String text) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DiyScanActivity.class)
                .putExtra("scan_image", EcuScreenTest.qrPicture(text));
        return Robolectric.buildActivity(DiyScanActivity.class, intent).setup().get();
    }

    /** The screen the given one started last, brought up. */
    private static <T extends Activity> ActivityController<T> started(Activity from, Class<T> screen) {
        // getNextStartedActivity hands back the intent the screen started and takes it off the
        // queue; building with that intent passes its extras on to the next screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    private static DiyUserCreateAndEditActivity openForm() throws Exception {
        // Two ways to be ready: a fresh form shows the app's ECU id, while a form opened on a kept
        // user-info map shows its username.
        final DiyUserCreateAndEditActivity form = Robolectric.buildActivity(DiyUserCreateAndEditActivity.class).setup().get();
        // the region lists load on a worker; the form is filled when they are in
        waitFor(() -> ECU.equals(((EditText) form.findViewById(R.id.et_ecudevid)).getText().toString())
                || !((EditText) form.findViewById(R.id.et_username)).getText().toString().isEmpty());
        return form;
    }

    /**
     * Sets the four fields the form checks on submit; the tests vary the confirmation and the
     * city.
     */
    private static void fill(Activity form, String username, String password, String confirm, String city) {
        ((EditText) form.findViewById(R.id.et_username)).setText(username);
        ((EditText) form.findViewById(R.id.et_password)).setText(password);
        ((EditText) form.findViewById(R.id.et_confirmpassword)).setText(confirm);
        ((EditText) form.findViewById(R.id.et_city)).setText(city);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void anEndUserRegistersTheScannedEcuWithItsPanelLayout() throws Exception {
        DiyScanActivity scanner = scan(ECU);
        final Button next = scanner.findViewById(R.id.submit_button);
        // waitFor keeps running the looper while isEnabled returns false, so this passes once the
        // scan result has enabled Next.
        waitFor(next::isEnabled);
        assertEquals("ECU id: " + ECU, text(scanner, R.id.ecuid_text));
        next.performClick();
        ActivityController<DiyUserSubmitActivity> hubScreen = started(scanner, DiyUserSubmitActivity.class);
        DiyUserSubmitActivity hub = hubScreen.get();
        assertEquals(ECU, text(hub, R.id.tv_ecuid));

        hub.findViewById(R.id.edit_user_info).performClick();
        final DiyUserCreateAndEditActivity form = started(hub, DiyUserCreateAndEditActivity.class).get();
        waitFor(() -> ECU.equals(text(form, R.id.et_ecudevid)));
        fill(form, "dora", "secret12", "secret12", "Le Puy");
        ((EditText) form.findViewById(R.id.et_phone)).setText("0612345678");
        // the time-zone picker confirms with OK
        form.findViewById(R.id.tv_timezone).performClick();
        // The time-zone picker is a dialog whose wheels and buttons are found by tag; its confirm
        // button is labelled OK.
        Button ok = (Button) dialogViewWithTag("btnSubmit");
        assertEquals("OK", ok.getText().toString());
        ok.performClick();
        // The zone the picker confirmed without changes, read back so the saved registration can
        // be compared with it.
        String zone = text(form, R.id.tv_timezone);
        form.findViewById(R.id.submit).performClick();
        // waitFor returns the intent once the form's server check has passed and started the next
        // screen; until then getNextStartedActivity gives null, which counts as not done.
        Intent toLayout = waitFor(() -> shadowOf(form).getNextStartedActivity());

        // one row per channel; the preview shows one cell per inverter
        DiyAddGroupViewActivity layout = Robolectric.buildActivity(DiyAddGroupViewActivity.class, toLayout).setup().get();
        final RecyclerView rows = layout.findViewById(R.id.recyclerView);
        // 4 channels plus 2 channels, one row per channel: 6 rows once loaded.
        waitFor(() -> rows.getAdapter().getItemCount() == 6);
        layout.findViewById(R.id.btn_preview).performClick();
        GroupViewPreviewActivity preview = started(layout, GroupViewPreviewActivity.class).get();
        // The preview counts inverters, not channels: 2 cells.
        assertEquals(2, ((RecyclerView) preview.findViewById(R.id.inverterDataRecycler)).getAdapter().getItemCount());
        layout.findViewById(R.id.btn_save).performClick();
        assertEquals(DiyUserSubmitActivity.class.getName(), shadowOf(layout).getNextStartedActivity().getComponent().getClassName());

        // A pause and resume, as when the user comes back to the hub, before checking the name and
        // inverter count it shows.
        hubScreen.pause().resume();
        assertEquals("dora", text(hub, R.id.tv_user_name));
        assertEquals("2", text(hub, R.id.tv_device_num));
        hub.findViewById(R.id.tv_legal_notice).performClick();
        LegalNoticeActivity notice = started(hub, LegalNoticeActivity.class).get();
        assertTrue(shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl().endsWith(".pdf"));
        ((CheckBox) hub.findViewById(R.id.checkbox_legal_notice)).setChecked(true);
        // Submitting with the notice ticked sends the registration; success is reported in a
        // dialog.
        hub.findViewById(R.id.btn_submit).performClick();
        final String success = hub.getString(R.string.diy_register_success);
        waitFor(() -> success.equals(dialogMessage()));

        // The body of the first registration the server received, as parsed JSON.
        JSONObject saved = web.registrations.get(0);
        assertEquals("0612345678", saved.getJSONObject("userinfo").getString("tel"));
        assertEquals("Le Puy", saved.getJSONObject("userinfo").getString("city"));
        assertEquals(ECU, saved.getJSONArray("eculist").getJSONObject(0).getString("ecudevid"));
        // The saved value may carry more before the zone name, so only its end is compared with
        // what the picker showed.
        assertTrue(saved.getJSONArray("eculist").getJSONObject(0).getString("timezone").endsWith(zone));
        // One entry per channel, 4 + 2.
        assertEquals(6, saved.getJSONArray("inverterinfolist").size());
        // an end user, not an installer: the installer sign-in does not know the account
        final EmaLoginActivity login = login("dora", "secret12", true);
        // The installer login answers the registered end-user account with its password-mismatch
        // message.
        waitFor(() -> login.getString(R.string.label_account_password_mismatch).equals(dialogMessage()));
    }

    @Test
    public void aCodeThatIsNoKnownEcuIsRefused() throws Exception {
        // An id other than the one stored in setup; the scanner shows its refusal dialog and keeps
        // Next disabled.
        final DiyScanActivity scanner = scan("216000099999");
        final String refused = scanner.getString(R.string.to_ecu_ques);
        waitFor(() -> refused.equals(dialogMessage()));
        assertFalse(scanner.findViewById(R.id.submit_button).isEnabled());
    }

    @Test
    public void theFormShowsWhatIsWrongBeforeAskingTheServer() throws Exception {
        DiyUserCreateAndEditActivity form = openForm();
        fill(form, "dora", "secret12", "secret13", "Lyon");
        form.findViewById(R.id.submit).performClick();
        // Asserted straight after the click with no waiting, so this check runs on the main thread
        // before any request.
        assertEquals(form.getString(R.string.err_password_mismatch), dialogMessage());
        fill(form, "dora", "secret12", "secret12", "");
        form.findViewById(R.id.submit).performClick();
        assertEquals(form.getString(R.string.err_city_empty), dialogMessage());
        // Neither refusal started the next screen.
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void theServerRefusesATakenUsernameOrAnUnknownCompanyCode() throws Exception {
        final DiyUserCreateAndEditActivity form = openForm();
        fill(form, "taken", "secret12", "secret12", "Lyon");
        form.findViewById(R.id.submit).performClick();
        // The server's refusal is shown as the string followed by " !\n", so the expected text is
        // built the same way.
        final String taken = form.getString(R.string.err_username_taken) + " !\n";
        waitFor(() -> taken.equals(dialogMessage()));
        fill(form, "dora", "secret12", "secret12", "Lyon");
        ((EditText) form.findViewById(R.id.et_companycode)).setText("NOSUCH9");
        form.findViewById(R.id.submit).performClick();
        final String unknownCompany = form.getString(R.string.err_company_code) + " !\n";
        waitFor(() -> unknownCompany.equals(dialogMessage()));
        assertNull(shadowOf(form).getNextStartedActivity());
        // A refused submit stores nothing in the shared user-info map.
        assertTrue(ComApplication.getUserInfoMap().isEmpty());
    }

    @Test
    public void aServerAnsweringNoRecordsIsToldAsNoAnswer() throws Exception {
        // Requests get this HTML page in place of a JSON reply, which the form reports as no
        // answer from the server.
        web.fixedReply = "<html><body>Service Unavailable</body></html>";
        final DiyUserCreateAndEditActivity form = openForm();
        fill(form, "dora", "secret12", "secret12", "Lyon");
        form.findViewById(R.id.submit).performClick();
        final String noAnswer = form.getString(R.string.err_server_no_response);
        waitFor(() -> noAnswer.equals(dialogMessage()));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    @Test
    public void theFormKeepsTheStoredPlaceAndTimeZoneAndAZoneOfItsOwn() throws Exception {
        // User info as an earlier pass through the form would leave it, with a state code and
        // time-zone code the form must carry through unchanged.
        Map<String, String> kept = new HashMap<>();
        kept.put("username", "dora");
        kept.put("password", "secret12");
        kept.put("city", "Lyon");
        kept.put("country", "2");
        kept.put("statecode", "201");
        kept.put("states", "Berlin");
        kept.put("countrystate", "Germany/Berlin");
        kept.put("timezonecode", "601/Europe/Paris");
        kept.put("timezone", "Europe/Paris");
        ComApplication.setUserInfoMap(kept);
        final DiyUserCreateAndEditActivity form = openForm();
        ((EditText) form.findViewById(R.id.et_confirmpassword)).setText("secret12");
        form.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(form).getNextStartedActivity());
        assertEquals("201", ComApplication.getUserInfoMap().get("statecode"));
        assertEquals("601/Europe/Paris", ComApplication.getUserInfoMap().get("timezonecode"));

        // UTC has no zones and is offered as its own
        final DiyUserCreateAndEditActivity again = openForm();
        // Index 3 of the first wheel is UTC, which has no zones below it, so the shown text
        // repeats it as UTC/UTC and the stored code as UTC/UTC/UTC.
        again.findViewById(R.id.tv_timezone).performClick();
        ((NumberPicker) dialogViewWithTag("options1")).setValue(3);
        dialogViewWithTag("btnSubmit").performClick();
        assertEquals("UTC/UTC", text(again, R.id.tv_timezone));
        ((EditText) again.findViewById(R.id.et_confirmpassword)).setText("secret12");
        again.findViewById(R.id.submit).performClick();
        waitFor(() -> shadowOf(again).getNextStartedActivity());
        assertEquals("UTC/UTC/UTC", ComApplication.getUserInfoMap().get("timezonecode"));
    }

    @Test
    public void theFormShowsThePhoneItKept() throws Exception {
        Map<String, String> kept = new HashMap<>();
        kept.put("username", "dora");
        kept.put("tel", "0612345678");
        ComApplication.setUserInfoMap(kept);
        DiyUserCreateAndEditActivity form = openForm();
        // The kept phone number is put back in its field when the form opens.
        assertEquals("0612345678", text(form, R.id.et_phone));
    }
}
