package com.elbetia.ecu_r;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elbetia.standin.EcuStandIn;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared base of the screen tests: an ECU stand-in on a free port, waiting for the screens' workers, and the helpers several tests use. */
public abstract class EcuScreenTest {

    protected EcuStandIn ecu;

    @Before
    public void startEcu() throws Exception {
        ecu = new EcuStandIn();
        // host and port are static, so every EcuClient the screens create talks to this ECU.
        EcuClient.host = "127.0.0.1";
        // start(0) binds a free port and returns it, so parallel runs do not collide.
        EcuClient.port = ecu.start(0);
    }

    @After
    public void stopEcu() {
        ecu.stop();
    }

    /** Runs the main looper until the condition holds (the worker thread has posted its reply). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // idle() does not wait for worker threads. The loop idles, checks, then sleeps so a worker
        // can post its reply, for up to 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            // The deadline is checked after the condition, so a reply that lands on the last pass
            // still counts.
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the screen");
            }
            Thread.sleep(20);
        }
    }

    /** As waitFor, but moves the looper's clock on as well, for screens that post delayed steps. */
    protected static void waitWithClock(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        // Checks before moving the clock. Each pass advances the paused looper 100 ms, so
        // postDelayed steps come due. The deadline is 20 s because those steps add up.
        while (!done.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the screen");
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Waits, without running the screen, until a worker has queued its reply. */
    protected static void queued(Handler handler, int what) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        // The looper is not run, so the queued message stays in place for the test to inspect or
        // handle itself.
        while (!handler.hasMessages(what)) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for the worker");
            }
            Thread.sleep(20);
        }
    }

    /** Starts the screen and waits until its list shows the given number of rows. */
    protected static <T extends Activity> T startListed(Class<T> screen, int listId, final int rows) throws Exception {
        T activity = Robolectric.buildActivity(screen).setup().get();
        final ListView list = activity.findViewById(listId);
        waitFor(() -> list.getAdapter().getCount() == rows);
        return activity;
    }

    /** The app learns the stand-in's ECU id, then the stand-in answers as another ECU. */
    protected void answerAsAnotherEcu() {
        new EcuClient().loadSettings();
        // Changed after loadSettings, so later replies carry an id different from the one the app
        // read.
        ecu.ecuId = "216000099999";
    }

    /** Waits until the latest toast shows the string. */
    protected static void waitForToast(final int text) throws Exception {
        waitFor(() -> RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The message of the app's latest dialog, or null when none was shown. */
    protected static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unlike AccountScreens.dialogMessage, a dismissed dialog still counts here, and a dialog
        // without R.id.message is not checked.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** Taps a button of the Settings tab and returns the screen it starts. */
    protected static Intent openFromSettings(int button) {
        // Flag 2 opens the Settings tab. getNextStartedActivity gives null when the button starts
        // no screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("fragment_flag", 2)).setup().get();
        main.findViewById(button).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** Sets the stand-in's clock to 12:00 today in its time zone. */
    protected void setEcuClockToNoon() {
        // The calendar is in the ECU's zone, so noon is the ECU's noon. Seconds are kept: at
        // 09:30:15 the ECU reads 12:00:15, an offset of 2 h 30 min.
        Calendar noon = Calendar.getInstance(TimeZone.getTimeZone(ecu.timezone));
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        ecu.clockOffset = noon.getTimeInMillis() - System.currentTimeMillis();
    }

    /** A row of the UID table (EcuIdStore). */
    public static Map<String, Object> uidRow(String uid, String ecuId, int visible) {
        Map<String, Object> m = new HashMap<>();
        m.put("uid", uid);
        m.put("ecu_id", ecuId);
        m.put("visible", visible);
        return m;
    }

    /** Writes a QR code of the text to a temporary PNG, as the camera would see it; returns its path. */
    public static String qrPicture(String text) throws Exception {
        // One matrix cell per pixel. Every pixel is set black or white, so no pixel stays
        // transparent.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        File file = File.createTempFile("uid-qr", ".png");
        // Removed when the JVM exits, not when the test ends.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value does not change the picture.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** The row view the list's adapter binds for a position. */
    protected static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row instead of reusing one.
        return list.getAdapter().getView(position, null, list);
    }
}
