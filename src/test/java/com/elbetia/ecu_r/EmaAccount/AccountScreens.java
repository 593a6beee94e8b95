package com.elbetia.ecu_r.EmaAccount;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.elbetia.ecu_r.EmaAccount.LoginAndCreater.EmaLoginActivity;
import com.elbetia.ecu_r.R;
import com.elbetia.ecu_r.manager.AppStack;

import org.greenrobot.greendao.AbstractDao;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** What the account screen tests share: waiting for a screen's worker thread, reading and answering its dialogs. */
final class AccountScreens {

    private AccountScreens() {
    }

    /** The account tables outlive a test (one session per process): start and leave them empty. */
    static void clearAccountTables() {
        // Empties every table the session knows, so a new DAO needs no change here.
        for (AbstractDao<?, ?> dao : AppStack.getInstance(RuntimeEnvironment.getApplication()).getDaoSession().getAllDaos()) {
            dao.deleteAll();
        }
    }

    /** Opens the installer login, fills it in and taps Log in. */
    static EmaLoginActivity login(String account, String password, boolean online) {
        EmaLoginActivity screen = Robolectric.buildActivity(EmaLoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.et_account)).setText(account);
        ((EditText) screen.findViewById(R.id.et_password)).setText(password);
        ((Switch) screen.findViewById(R.id.switch_online)).setChecked(online);
        // Returns as soon as the tap is made. The login answer comes from a worker, so callers
        // wait for it.
        screen.findViewById(R.id.btn_login).performClick();
        return screen;
    }

    /** Runs the main looper until the condition holds (worker threads report through Handlers). */
    static <T> T waitFor(Callable<T> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.call();
            // Any non-null value other than FALSE ends the wait, so a condition can return the
            // Intent or text it found instead of a Boolean.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the screen");
            }
            Thread.sleep(20);
        }
    }

    /** The message of the app dialog (AlertDialogBuilder) shown last. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null while no app dialog is showing, so a waitFor on the message keeps polling instead
        // of failing.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.message) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Clicks a button (R.id.positive / R.id.negative) of the dialog shown last. */
    static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // Runs whatever the click posted before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The view with the given tag inside the dialog shown last (the picker's wheels and buttons). */
    static View dialogViewWithTag(String tag) {
        // The picker's parts are found by tag inside its window, since they carry no ids.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewWithTag(tag);
    }

    static String text(View root) {
        StringBuilder all = new StringBuilder();
        collect(root, all);
        return all.toString();
    }

    private static void collect(View view, StringBuilder all) {
        // Only a TextView's own visibility is checked. Children of a hidden group are still
        // visited, and each text ends with a newline.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            all.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), all);
            }
        }
    }
}
