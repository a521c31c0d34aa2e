/*
 * Checks the update offer against a stub live-score server started once for the class.
 * VersionService asks the server for its latest version; a newer one makes the screen on top show
 * an alert, whose positive button starts DownloadService under a progress dialog, while the
 * negative one only dismisses it. Each test first clears PlatformManager's isVersionChecked flag,
 * and afterwards Host.reset and a latest version of "3.1.0" put the shared services and server
 * back. The helpers poll through Host for up to 10 seconds, either for a dialog or for the version
 * service to come and go.
 */
package ui.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telririo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import livescorestub.LiveScoreServer;
import services.download.DownloadService;
import services.version.VersionService;
import testsupport.Started;
import utils.PlatformManager;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * Static so one server serves every test; tests change its latest version and closeServices
     * puts "3.1.0" back.
     */
    private static LiveScoreServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @Before
    public void notCheckedYet() {
        // Reset so each test's screens run the version check again instead of treating it as done.
        PlatformManager.getInstance().isVersionChecked = false;
    }

    @After
    public void closeServices() {
        Host.reset();
        server.setLatestVersion("3.1.0");
    }

    @Test
    public void aNewerVersionIsOfferedOnceAndLaterClosesTheOffer() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlertDialog offer = waitForOffer();
        assertEquals(home.getString(R.string.uygulamanin_guncel_versiyonu_var),
                ((TextView) offer.findViewById(android.R.id.message)).getText().toString());

        // Two more update broadcasts and a second screen after the first offer must not bring
        // another dialog: the shown-dialog count stays at one.
        home.sendBroadcast(new Intent(VersionService.UPDATE_ACTION));
        home.sendBroadcast(new Intent(VersionService.UPDATE_ACTION));
        Robolectric.buildActivity(WebViewActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        Host.runServices();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Declining only dismisses the offer; the home screen stays open and no download starts.
        offer.getButton(BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertFalse(offer.isShowing());
        assertFalse(home.isFinishing());
        assertFalse(Started.service(DownloadService.class));
    }

    @Test
    public void installNowOnTheDownloadPageStartsTheDownloadUnderTheWaitDialog() {
        // Only the download page is opened, so the offer here comes from its own version check.
        Robolectric.buildActivity(WebViewActivity.class).setup();
        waitForOffer().getButton(BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(Started.service(DownloadService.class));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theSameOrAnOlderVersionOffersNothing() {
        // The server now reports "3.0.2"; no dialog may follow once the version answer has
        // arrived.
        server.setLatestVersion("3.0.2");
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        waitForVersionAnswer();
        assertNull(ShadowDialog.getLatestDialog());

        server.setLatestVersion("3.0.1");
        // Pausing and resuming runs the check again, now against the older "3.0.1".
        home.pause().resume();
        waitForVersionAnswer();
        assertNull(ShadowDialog.getLatestDialog());
        // While home is alive exactly one UPDATE_ACTION receiver is registered; destroying the
        // activity unregisters it.
        assertEquals(1, Started.receivers(VersionService.UPDATE_ACTION));
        home.pause().stop().destroy();
        assertEquals(0, Started.receivers(VersionService.UPDATE_ACTION));
    }

    private static AlertDialog waitForOffer() {
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null, 10000);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The service stops itself once the server has answered; its broadcast, if any, is then delivered. */
    private static void waitForVersionAnswer() {
        // A one-element array lets the lambda keep state. The condition holds only once the
        // service has been seen and then is gone: polls give null (false), present (sets created,
        // still false), then null again (true).
        boolean[] created = {false};
        Host.idleUntil(() -> (created[0] |= Host.service(VersionService.class) != null)
                && Host.service(VersionService.class) == null, 10000);
        shadowOf(getMainLooper()).idle();
    }
}
