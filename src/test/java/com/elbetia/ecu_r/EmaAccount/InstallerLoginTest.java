/*
 * Drives the real login screen against a local account web server, which is started before each
 * test and stopped after it, and checks where each login path leads. An online login must save the
 * account as a local creater row, keep the typed name and password in preferences, and set the
 * application's creater id and login mode. A later offline login depends on that saved state, so
 * the steps in the first test must run in that order. A wrong password, a stopped server and an
 * account this phone does not know must each show a dialog and start no activity.
 */
package com.elbetia.ecu_r.EmaAccount;

import static com.elbetia.ecu_r.EmaAccount.AccountScreens.dialogMessage;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.login;
import static com.elbetia.ecu_r.EmaAccount.AccountScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;

import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.ComApplication;
import com.elbetia.ecu_r.EmaAccount.LoginAndCreater.EmaLoginActivity;
import com.elbetia.ecu_r.EmaAccount.LoginAndCreater.UserListActivity;
import com.elbetia.ecu_r.GreenDaoHelperPackage.bean.YNACreaterInfo;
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

/** The installer logs in online through the account web server stand-in, later offline from what was stored. */
@RunWith(RobolectricTestRunner.class)
public class InstallerLoginTest {

    private AccountWebServer web;

    @Before
    public void startWeb() throws Exception {
        // Cleared before and after each test, so rows left by another test never decide a login.
        AccountScreens.clearAccountTables();
        web = new AccountWebServer();
        web.addAccount("installer", "install1", "Ina Installer", "500/Africa/Abidjan", "2/德国/Germany");
        // The API client reads these static host and port fields, so they must be set before any
        // login. The port is whatever start(0) returns.
        EmaApiClient.productionHost = "127.0.0.1";
        EmaApiClient.productionPort = web.start(0);
    }

    @After
    public void stopWeb() {
        web.stop();
        AccountScreens.clearAccountTables();
    }

    @Test
    public void onlineLoginThenOfflineLoginOpenTheUserList() throws Exception {
        final EmaLoginActivity online = login("installer", "install1", true);
        // The online answer arrives after the click returns, so waitFor polls until the login
        // starts its next screen.
        Intent next = waitFor(() -> shadowOf(online).getNextStartedActivity());
        assertEquals(UserListActivity.class.getName(), next.getComponent().getClassName());
        // The clear-task flag shows that the user list replaces the login screen's task instead of
        // stacking on top of it.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The bound argument looks up the saved row by account name, and get(0) fails the test if
        // the login saved no row.
        YNACreaterInfo creater = DaoManager.getInstance().getCreaterInfoDao().queryWhere("WHERE CREATERNAME = ?", "installer").get(0);
        assertEquals("Ina Installer", creater.getFirstname());
        assertEquals("2/德国/Germany", creater.getCountry());
        // The application-wide creater id must be this row's id, because the user screens scope
        // their records by it.
        assertEquals(creater.getId(), ComApplication.getCreaterId());
        assertEquals("online", ComApplication.getLoginMode());
        // The password is kept exactly as typed, under the "password" key of the "arrayAccount"
        // group.
        assertEquals("install1", new StorageHelper().getPref("password", "arrayAccount"));

        // later, without the server: the stored account is filled in and the local record is used
        web.stop();
        // Clearing the id shows that the offline login sets it again from the local record, rather
        // than keeping the value left by the online login.
        ComApplication.setCreaterId(null);
        EmaLoginActivity offline = Robolectric.buildActivity(EmaLoginActivity.class).setup().get();
        // With no intent extras, the account field is filled from the stored "name" preference.
        assertEquals("installer", ((EditText) offline.findViewById(R.id.et_account)).getText().toString());
        ((Switch) offline.findViewById(R.id.switch_online)).setChecked(false);
        // The offline check runs before the click returns, so the next activity is read at once,
        // without waitFor.
        offline.findViewById(R.id.btn_login).performClick();
        assertEquals(UserListActivity.class.getName(), shadowOf(offline).getNextStartedActivity().getComponent().getClassName());
        assertEquals("offline", ComApplication.getLoginMode());
        assertEquals(creater.getId(), ComApplication.getCreaterId());
    }

    @Test
    public void aPasswordWithFormCharactersLogsIn() throws Exception {
        // The password holds characters with special meaning in form encoding (+, &, =, %), so
        // logging in proves they reach the server intact.
        web.addAccount("fitter", "a+b&c=d%", "Fay Fitter", "500/Africa/Abidjan", "2/德国/Germany");
        final EmaLoginActivity screen = login("fitter", "a+b&c=d%", true);
        Intent next = waitFor(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(UserListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordAndAnUnreachableServerAreTold() throws Exception {
        final EmaLoginActivity screen = login("installer", "nope", true);
        // The server is reachable but rejects the password, which gives the mismatch message and
        // no navigation.
        waitFor(() -> screen.getString(R.string.label_account_password_mismatch).equals(dialogMessage()));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // With the server stopped, the same correct credentials give a different message, so the
        // two failure causes can be told apart.
        web.stop();
        final EmaLoginActivity again = login("installer", "install1", true);
        waitFor(() -> again.getString(R.string.label_server_connection_failed).equals(dialogMessage()));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void offlineOnlyAnAccountKnownOnThisPhoneGetsIn() throws Exception {
        // Only the name is stored, so the offline check refuses any other account name.
        new StorageHelper().putPref("name", "installer", "arrayAccount");
        EmaLoginActivity screen = login("stranger", "whatever", false);
        assertEquals(screen.getString(R.string.label_account_password_mismatch), dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // the stored account, but not its stored password
        YNACreaterInfo creater = new YNACreaterInfo();
        // The local row and the stored password are now in place, but a wrong password is still
        // refused, so the offline check compares the password as well as the name.
        creater.setCreatername("installer");
        DaoManager.getInstance().getCreaterInfoDao().save(creater);
        new StorageHelper().putPref("password", "install1", "arrayAccount");
        screen = login("installer", "guess", false);
        assertEquals(screen.getString(R.string.label_account_password_mismatch), dialogMessage());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
