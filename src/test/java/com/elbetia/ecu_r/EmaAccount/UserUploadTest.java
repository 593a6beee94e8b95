/*
 * Drives the upload button of UserDetailActivity against a local AccountWebServer, then checks two
 * things: the JSON registration the server received and the flag on the local user row. Setup
 * registers the installer on the server and points EmaApiClient's static host and port at it. It
 * also clears the account tables, saves an installer row and the stored login preferences, and
 * saves one user whose key becomes the current user. Each test may first add an ECU through
 * ecuWithOneGroup, then taps upload through uploadAndWait and reads the resulting dialog message.
 * Both the server and the tables are reset in @After.
 */
package com.elbetia.ecu_r.EmaAccount;

import static com.elbetia.ecu_r.EmaAccount.AccountScreens.clickDialogButton;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogMessage;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.User.UserDetailActivity;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNACreaterInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAEcuInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAGroupviewInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAInverterInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNAUserInfo;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.dao.DaoManager;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.util.EmaApiClient;
import com.elbetia.standin.AccountWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** A user with ECUs, group views and inverters uploaded to the account web server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserUploadTest {

    /**
     * getInstance hands back a shared DaoManager, so rows saved through it are the rows the
     * activity under test reads.
     */
    private final DaoManager daos = DaoManager.getInstance();
    private AccountWebServer web;
    /**
     * Key of the user saved in setup. The tests read this row's flag after an upload: 1 once it is
     * registered, 0 when the server refuses it.
     */
    private Long userId;

    @Before
    public void installerWithAUserReadyToUpload() throws Exception {
        web = new AccountWebServer();
        web.addAccount("installer", "install1", "Ina Installer", "500/Africa/Abidjan", "2/德国/Germany");
        // The host and port are static fields, so every request the activity makes goes to this
        // server. start is given port 0, and the port it returns becomes the client port.
        EmaApiClient.productionHost = "127.0.0.1";
        EmaApiClient.productionPort = web.start(0);

        // Clearing before inserting keeps the new keys and lookups free of rows from earlier
        // tests.
        AccountScreens.clearAccountTables();
        YNACreaterInfo creater = new YNACreaterInfo();
        creater.setCreatername("installer");
        // save returns the new key, and that key is the creater id the user row is tied to below.
        ComApplication.setCreaterId(daos.getCreaterInfoDao().save(creater));
        // what an online login stored
        new StorageHelper().putPref("name", "installer", "arrayAccount");
        new StorageHelper().putPref("password", "install1", "arrayAccount");
        // Online mode lets upload use the stored installer password directly; the offline test
        // switches this to force a password prompt.
        ComApplication.setLoginMode("online");
        ComApplication.setEditMode("editable");

        YNAUserInfo user = new YNAUserInfo();
        user.setUsername("alice");
        user.setPassword("secret12");
        user.setTruename("Alice");
        user.setTel("+49 30 123456");
        user.setEmail("alice@example.com");
        user.setCity("Berlin");
        user.setStates("Berlin");
        user.setStatecode("201");
        user.setCountry("2/德国/Germany");
        user.setCreaterId(ComApplication.getCreaterId());
        userId = daos.getUserInfoDao().save(user);
        // Must be set before uploadAndWait builds the detail activity, which works on the current
        // user.
        ComApplication.setCurrentUserId(userId);
    }

    @After
    public void stop() {
        // Stops the server and empties the tables, so the next setup starts from the same state.
        web.stop();
        AccountScreens.clearAccountTables();
    }

    /**
     * Saves one ECU for the user. Only when withGroup is true does it add a group view "Roof"
     * (rownum 1, linenum 2) holding two panels; without it, the ECU has no group view and the
     * upload is refused locally.
     */
    private void ecuWithOneGroup(boolean withGroup) {
        YNAEcuInfo ecu = new YNAEcuInfo();
        ecu.setEcudevid("216000000001");
        ecu.setTimezone("500/Africa/Abidjan");
        ecu.setUserInfoId(userId);
        long ecuId = daos.getEcuInfoDao().save(ecu);
        if (!withGroup) {
            return;
        }
        YNAGroupviewInfo group = new YNAGroupviewInfo();
        group.setName("Roof");
        group.setEcudevid("216000000001");
        group.setRownum(1);
        group.setLinenum(2);
        group.setType(1);
        group.setEcuInfoId(ecuId);
        long groupId = daos.getGroupviewInfoDao().save(group);
        List<YNAInverterInfo> panels = new ArrayList<>();
        for (int y = 0; y < 2; y++) {
            YNAInverterInfo panel = new YNAInverterInfo();
            panel.setInverterdevid("602000000001");
            // Channel is a 1-based string while y is 0-based: y=0 gives channel "1" and y=1 gives
            // "2". Both panels share one inverter device id.
            panel.setChannel(String.valueOf(y + 1));
            panel.setXposition(0);
            panel.setYposition(y);
            panel.setVertical(0);
            panel.setUserid(userId);
            panel.setEcuid(ecuId);
            panel.setGroupviewInfoId(groupId);
            // The group key is stored twice, as the relation field and as the int groupviewid
            // field.
            panel.setGroupviewid((int) groupId);
            panels.add(panel);
        }
        daos.getInverterInfoDao().saveAll(panels);
    }

    /**
     * Builds and resumes the screen, taps upload, then polls until a dialog message exists. The
     * upload ends asynchronously, so reading the message at once would see nothing.
     */
    private UserDetailActivity uploadAndWait() throws Exception {
        UserDetailActivity detail = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
        detail.findViewById(R.id.button_upload).performClick();
        waitFor(() -> dialogMessage() != null);
        return detail;
    }

    @Test
    public void uploadedUserIsRegisteredAndLockedLocally() throws Exception {
        ecuWithOneGroup(true);
        UserDetailActivity detail = uploadAndWait();
        assertEquals(detail.getString(R.string.error_message_success), dialogMessage());
        // Success marks the local user row with flag 1.
        assertEquals(1, daos.getUserInfoDao().findByKey(userId).getFlag());

        // registrations holds the requests the server received, in order; index 0 is this test's
        // only upload.
        JSONObject sent = web.registrations.get(0);
        assertEquals("installer", sent.getJSONObject("creater").getString("creater"));
        assertEquals("alice", sent.getJSONObject("userinfo").getString("username"));
        assertEquals("+49 30 123456", sent.getJSONObject("userinfo").getString("tel"));
        assertEquals("216000000001", sent.getJSONArray("eculist").getJSONObject(0).getString("ecudevid"));
        assertEquals("Roof", sent.getJSONArray("groupviewinfolist").getJSONObject(0).getString("name"));
        // positions go up at twice their stored value
        assertEquals(2, sent.getJSONArray("inverterinfolist").getJSONObject(1).getIntValue("yposition"));
    }

    @Test
    public void offlineTheInstallerPasswordIsCheckedFirst() throws Exception {
        ecuWithOneGroup(true);
        // In offline mode the first tap ends in the failure dialog. Confirming it opens a dialog
        // whose custom view holds the password field as its first child.
        ComApplication.setLoginMode("offline");
        UserDetailActivity detail = uploadAndWait();
        assertEquals(detail.getString(R.string.error_message_failure), dialogMessage());
        clickDialogButton(R.id.positive);
        EditText password = (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);

        password.setText("wrong");
        clickDialogButton(R.id.positive);
        // A wrong installer password ends in the login error, and nothing reaches the server.
        waitFor(() -> detail.getString(R.string.error_message_login).equals(dialogMessage()));
        assertTrue(web.registrations.isEmpty());

        // The retry repeats the failure-then-prompt sequence, this time with the right password,
        // and exactly one registration arrives.
        detail.findViewById(R.id.button_upload).performClick();
        clickDialogButton(R.id.positive);
        password = (EditText) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
        password.setText("install1");
        clickDialogButton(R.id.positive);
        waitFor(() -> detail.getString(R.string.error_message_success).equals(dialogMessage()));
        assertEquals(1, web.registrations.size());
    }

    @Test
    public void anInstallerPasswordWithAQuoteIsSentWhole() throws Exception {
        ecuWithOneGroup(true);
        // The server account and the stored login both get a password containing a double quote.
        // Success shows the password reached the server intact.
        web.addAccount("installer", "in\"stall1", "Ina Installer", "500/Africa/Abidjan", "2/德国/Germany");
        new StorageHelper().putPref("password", "in\"stall1", "arrayAccount");
        UserDetailActivity detail = uploadAndWait();
        assertEquals(detail.getString(R.string.error_message_success), dialogMessage());
    }

    @Test
    public void nothingIsSentForAnEcuWithoutGroupView() throws Exception {
        ecuWithOneGroup(false);
        UserDetailActivity detail = uploadAndWait();
        // With no group view, the upload stops locally with the empty-data message and sends
        // nothing.
        assertEquals(detail.getString(R.string.error_message_rwd_rsdempty), dialogMessage());
        assertTrue(web.registrations.isEmpty());
    }

    @Test
    public void aUsernameTakenOnTheServerIsRefused() throws Exception {
        ecuWithOneGroup(true);
        // An account with the local user's username already exists on the server, so registration
        // is refused with the duplicate message and the local flag stays 0.
        web.addAccount("alice", "other123", "Other Alice", "", "1");
        UserDetailActivity detail = uploadAndWait();
        assertEquals(detail.getString(R.string.error_message_user_duplicate), dialogMessage());
        assertEquals(0, daos.getUserInfoDao().findByKey(userId).getFlag());
    }
}
