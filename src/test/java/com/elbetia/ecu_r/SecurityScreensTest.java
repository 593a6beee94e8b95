/*
 * Walks the security screens against the ECU. Login checks the account and then opens the status
 * screen. The status screen reads the timeout, then sends a new encryption code and timeout. The
 * edit screen replaces the account only when the old credentials match. The other tests cover
 * input the screens refuse locally, and a password the ECU refuses. In those cases no screen is
 * opened and the ECU's values stay unchanged.
 */
package com.elbetia.ecu_r;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Logging in to ECU security, viewing and setting the encryption code and timeout, changing the security account. */
@RunWith(RobolectricTestRunner.class)
public class SecurityScreensTest extends EcuScreenTest {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void logsInSetsCodeAndTimeoutAndChangesTheAccount() throws Exception {
        final SecurityLoginActivity login = Robolectric.buildActivity(SecurityLoginActivity.class).setup().get();
        type(login, R.id.edit_account, "admin");
        type(login, R.id.edit_password, "admin123");
        login.findViewById(R.id.btn_login).performClick();
        // The next activity starts only after the ECU accepts the login, so the test waits for it
        // instead of reading it at once.
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(SecurityStatusActivity.class.getName(), next.getComponent().getClassName());
        // A successful login saves the account name in the securityAccount preferences.
        assertEquals("admin", RuntimeEnvironment.getApplication()
                .getSharedPreferences("securityAccount", Context.MODE_PRIVATE).getString("name", ""));

        // The status screen is built from the login's own intent, so it opens as the login left
        // it.
        final SecurityStatusActivity status = Robolectric.buildActivity(SecurityStatusActivity.class, next).setup().get();
        final EditText timeout = status.findViewById(R.id.edit_pswd_timeout_value);
        // 240 is the timeout the ECU starts with, so seeing it means the first read has returned.
        waitFor(() -> "240".equals(timeout.getText().toString()));
        // Both the encryption and the expiry sections are visible after a login.
        assertEquals(View.VISIBLE, status.findViewById(R.id.layout_pswd_encryption).getVisibility());
        assertEquals(View.VISIBLE, status.findViewById(R.id.layout_pswd_expire).getVisibility());
        type(status, R.id.edit_password, "Kx7Qp2Wz");
        timeout.setText("300");
        status.findViewById(R.id.btn_submit).performClick();
        // The code and the timeout go out in one submit, so once the code lands the timeout is
        // checked directly.
        waitFor(() -> "Kx7Qp2Wz".equals(ecu.encryCode));
        assertEquals("300", ecu.encryTimeout);

        status.findViewById(R.id.btn_edit_account).performClick();
        next = shadowOf(status).getNextStartedActivity();
        SecurityEditAccountActivity edit = Robolectric.buildActivity(SecurityEditAccountActivity.class, next).setup().get();
        type(edit, R.id.edit_old_account, "admin");
        type(edit, R.id.edit_old_password, "admin123");
        type(edit, R.id.edit_account, "installer");
        type(edit, R.id.edit_password, "secret77");
        type(edit, R.id.edit_confirm_password, "secret77");
        // The new account takes effect only if the old account and password match the ECU's and
        // both new passwords agree.
        edit.findViewById(R.id.btn_submit).performClick();
        waitForToast(R.string.toast_modify_success);
        assertEquals("installer", ecu.account);
        assertEquals("secret77", ecu.password);
    }

    @Test
    public void wrongOrMalformedCredentialsDoNotLogIn() throws Exception {
        final SecurityLoginActivity login = Robolectric.buildActivity(SecurityLoginActivity.class).setup().get();
        type(login, R.id.edit_account, "adm");
        type(login, R.id.edit_password, "admin123");
        login.findViewById(R.id.btn_login).performClick();
        // A three-letter account is refused on the screen itself, so the toast is there at once
        // without waiting for the ECU.
        assertEquals(login.getString(R.string.toast_error_account), ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_account, "admin");
        type(login, R.id.edit_password, "wrong12");
        login.findViewById(R.id.btn_login).performClick();
        // A well-formed but wrong password goes to the ECU, and its refusal comes back as a toast.
        waitForToast(R.string.toast_account_password_error);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aTimeoutOutside10To600OrAShortCodeIsNotSaved() throws Exception {
        SecurityStatusActivity status = Robolectric.buildActivity(SecurityStatusActivity.class).setup().get();
        final EditText timeout = status.findViewById(R.id.edit_pswd_timeout_value);
        waitFor(() -> "240".equals(timeout.getText().toString()));

        // A seven-character code is one short of the eight that was accepted, so the screen
        // refuses it.
        type(status, R.id.edit_password, "Kx7Qp2W");
        status.findViewById(R.id.btn_submit).performClick();
        assertEquals(status.getString(R.string.toast_error_encryption_value), ShadowToast.getTextOfLatestToast());
        type(status, R.id.edit_password, "Kx7Qp2Wz");
        // With a valid code, the timeout alone fails: 601 is one past the 600 limit.
        timeout.setText("601");
        status.findViewById(R.id.btn_submit).performClick();
        assertEquals(status.getString(R.string.toast_error_password_timeout), ShadowToast.getTextOfLatestToast());
        // Any stray send is given time to land before the test checks that the ECU still holds its
        // starting code.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12345678", ecu.encryCode);
    }
}
