/*
 * Exercises the language screen, the help screen and the installer unlock, checking the files
 * written through StorageHelper and the activities each tap starts. The update tests build an FTP
 * root in a temporary folder, holding version.json and optionally the package. They point
 * UpdateChecker's static host and port at a local UpdateFtpServer and act on the prompt that check
 * update brings up. Each update test stops the server in finally, so a failed assertion does not
 * leave it running.
 */
package com.elbetia.ecu_r;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elbetia.ecu_r.BasePackage.StorageHelper;
import com.elbetia.ecu_r.InstallerPackage.MaxPower;
import com.elbetia.ecu_r.SettingPackage.ServiceAgreementActivity;
import com.elbetia.standin.UpdateFtpServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Language, help and its texts, the app update over FTP, the hidden menus. */
@RunWith(RobolectricTestRunner.class)
public class HelpMenusTest extends EcuScreenTest {
    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so newFolder("ftp") starts
     * empty each time.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aLanguageIsSentToTheEcuSavedAndTheAppRestarts() throws Exception {
        LanguageActivity screen = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        screen.findViewById(R.id.french).performClick();
        // The choice goes to the ECU first; the test waits for the ECU's language to change before
        // checking the saved file and the restart.
        waitFor(() -> "03".equals(ecu.language));
        assertEquals("French", new StorageHelper().readFile(screen, "language.conf"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOpensTheAgreementThePrivacyPolicyAndTheWebsite() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.service_agreement).performClick();
        assertEquals(ServiceAgreementActivity.class.getName(),
                shadowOf(help).getNextStartedActivity().getComponent().getClassName());
        help.findViewById(R.id.privacy_policy).performClick();
        Intent privacy = shadowOf(help).getNextStartedActivity();
        // The intent from the privacy tap is fed to a new PrivacyPolicy, so the body is checked as
        // that intent configures it.
        PrivacyPolicy policy = Robolectric.buildActivity(PrivacyPolicy.class, privacy).setup().get();
        assertEquals(policy.getString(R.string.privacy_body),
                ((TextView) policy.findViewById(R.id.service_agreement_body)).getText().toString());
        help.findViewById(R.id.website).performClick();
        // The website button starts a VIEW intent rather than one of the app's activities.
        assertEquals(Intent.ACTION_VIEW, shadowOf(help).getNextStartedActivity().getAction());
    }

    @Test
    public void aNewerVersionIsDownloadedOverFtpAndHandedToTheInstaller() throws Exception {
        UpdateFtpServer ftp = updateServer(true);
        try {
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
            AlertDialog prompt = updatePrompt(help);
            // version.json gives verName "1.1", which the prompt message must show.
            assertTrue(shadowOf(prompt).getMessage().toString().contains("1.1"));
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling shows the progress dialog that the positive button opens before the check.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            // The download finishes off the main thread, so the test polls until the install
            // intent is started.
            waitFor(() -> shadowOf(help).peekNextStartedActivity() != null);
            Intent install = shadowOf(help).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The install intent's data URI carries the app's package name as its authority.
            assertEquals("com.elbetia.ecu_r", install.getData().getAuthority());
            // After the download, autoupdate.conf holds "1".
            assertEquals("1", new StorageHelper().readFile(help, "autoupdate.conf"));
        } finally {
            ftp.stop();
        }
    }

    /** Starts the update FTP server on a folder whose version.json names ECUAPP.apk, which it holds only withApk. */
    private UpdateFtpServer updateServer(boolean withApk) throws Exception {
        File root = folder.newFolder("ftp");
        File dir = new File(root, "APP/ECUAPP");
        // mkdirs must succeed, or version.json could not be written under APP/ECUAPP.
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "version.json").toPath(),
                "{\"verCode\":\"2\",\"verName\":\"1.1\",\"apkaddr\":\"APP/ECUAPP/ECUAPP.apk\",\"apkname\":\"ECUAPP.apk\"}".getBytes("UTF-8"));
        if (withApk) {
            // 4096 zero bytes act as the package, since only their presence on the server matters
            // to the download.
            Files.write(new File(dir, "ECUAPP.apk").toPath(), new byte[4096]);
        }
        UpdateFtpServer ftp = new UpdateFtpServer();
        UpdateChecker.ftpHost = "127.0.0.1";
        // Port 0 again; the port start returns is where UpdateChecker connects.
        UpdateChecker.ftpPort = ftp.start(root.getPath(), 0);
        return ftp;
    }

    /** Taps check update and returns the update prompt that the FTP server's version.json brings. */
    private static AlertDialog updatePrompt(HelpActivity help) throws Exception {
        // Keeping the previous dialog makes the wait end only on a new one. Otherwise a second
        // call in the same test would return the old prompt at once.
        final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        help.findViewById(R.id.check_update).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aFailedDownloadClosesTheProgressAndSaysSo() throws Exception {
        UpdateFtpServer ftp = updateServer(false);
        try {
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
            // the package named in version.json is not on the server
            updatePrompt(help).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitForToast(R.string.Download_Failure);
            // The failure closes the progress dialog as well as showing the toast.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // the server goes away between the prompt and the download
            AlertDialog prompt = updatePrompt(help);
            // The server is stopped before confirming, so the download cannot connect. The toast
            // count then reaches 2 (the earlier failure plus this one), and no install intent is
            // started.
            ftp.stop();
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowToast.shownToastCount() == 2);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertNull(shadowOf(help).getNextStartedActivity());
        } finally {
            ftp.stop();
        }
    }

    @Test
    public void sevenQuickTapsUnlockTheInstallerMenuAndItsCloseButtonLocksIt() throws Exception {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        View installer = help.findViewById(R.id.installer);
        // Seven taps in a row write "1" to installerflag.conf and restart the app at MainActivity.
        for (int i = 0; i < 7; i++) {
            installer.performClick();
        }
        assertEquals("1", new StorageHelper().readFile(help, "installerflag.conf"));
        Intent restart = shadowOf(help).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        // The restart intent, with fragment_flag 2 added, opens the main screen; there the
        // installer button shows and the advanced button is hidden.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart.putExtra("fragment_flag", 2)).setup().get();
        View installerButton = main.findViewById(R.id.installer_button);
        assertEquals(View.VISIBLE, installerButton.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.advanced_button).getVisibility());
        installerButton.performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(InstallerTable.class.getName(), open.getComponent().getClassName());

        InstallerTable table = Robolectric.buildActivity(InstallerTable.class, open).setup().get();
        table.findViewById(R.id.btn_maxpower).performClick();
        assertEquals(MaxPower.class.getName(), shadowOf(table).getNextStartedActivity().getComponent().getClassName());
        // Closing installer mode writes "0" and returns to the main screen with fragment_flag 2.
        table.findViewById(R.id.btn_close_installermode).performClick();
        assertEquals("0", new StorageHelper().readFile(table, "installerflag.conf"));
        assertEquals(2, shadowOf(table).getNextStartedActivity().getIntExtra("fragment_flag", 0));
    }
}
