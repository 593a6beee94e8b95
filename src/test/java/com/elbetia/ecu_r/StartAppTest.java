/*
 * Starts the app from its launcher activity against the ECU and checks what the main screen shows.
 * The splash writes language.conf, stores the ECU id and starts MainActivity. The test takes that
 * intent, builds the main screen from it and waits for the ECU id to be filled in. collectTexts
 * then walks the visible view tree to print its texts, and the decor view is drawn into a bitmap
 * and saved as a PNG file; the native graphics mode makes that drawing produce real pixels.
 */
package com.elbetia.ecu_r;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as a phone runs it: the launcher activity (the splash) loads the ECU's settings
 * and language from the ECU stand-in, then opens the main screen, whose Home tab shows the ECU
 * overview. It prints the texts the main screen shows and writes target/start-screen.png.
 * The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppTest extends EcuScreenTest {

    /**
     * Depth-first walk that adds the text of each visible, non-empty TextView in child order.
     */
    private static void collectTexts(View view, List<String> texts) {
        // A view that is not VISIBLE is skipped together with all its children, so hidden parts of
        // the screen are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    @Test
    public void startsInTheEcusLanguageAndShowsTheOverview() throws Exception {
        // With the ECU language "03", the splash is expected to store "French" in language.conf.
        ecu.language = "03";
        // The storage write permission is granted before the splash starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The splash starts the next activity asynchronously, so the test waits until a started
        // intent is recorded.
        waitWithClock(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity takes the intent that peekNextStartedActivity only looked at.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("French", new StorageHelper().readFile(splash, "language.conf"));
        // The ECU id was stored application-wide by the splash.
        assertEquals("216000012345", ComApplication.getEcuId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView ecuId = main.findViewById(R.id.ecu_id);
        // The overview fills in after its own request, so the test waits for the id field.
        waitFor(() -> ecuId.getText().length() > 0);
        assertEquals("216000012345", ecuId.getText().toString());
        // Shown as two counts separated by "/", both equal to the number of inverters the ECU has.
        assertEquals(ecu.inverters.size() + "/" + ecu.inverters.size(),
                ((TextView) main.findViewById(R.id.inverter_number)).getText().toString());
        // The date and time are shown in yyyy-MM-dd HH:mm:ss form.
        assertTrue(((TextView) main.findViewById(R.id.datetime)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        View screen = main.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(screen, texts);
        System.out.println("Main screen shows: " + texts);
        // The bitmap takes the decor view's laid-out size, and ARGB_8888 keeps full colour with
        // alpha.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // The PNG goes to target/, relative to the working directory the tests run in.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A non-empty file shows that the bitmap was written.
        assertTrue(png.length() > 0);
    }
}
