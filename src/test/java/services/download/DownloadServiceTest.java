/*
 * Drives DownloadService end to end through the screens that start it, with DownloadManager
 * replaced by the Downloads shadow below. Each test starts a download from a screen's update
 * action and lets Host run the started service. It then moves the download by setting status and
 * sizes on the shadow request of the last enqueued download, and sends the completion broadcast
 * with complete(). Results are read from the screen's progress and alert dialogs, from the
 * activity started afterwards, and from the last errored broadcast that lastErrorCode() finds.
 * setUp resets static state shared across tests, and closeServices has Host reset after each one.
 */
package services.download;

import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.telririo.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import host.Host;
import testsupport.Started;
import ui.activities.AppUpdateActivity;
import ui.main.MainActivity;
import ui.main.WebViewActivity;
import utils.PlatformManager;

import static android.app.DownloadManager.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registers Downloads in place of Robolectric's own DownloadManager shadow for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DownloadServiceTest.Downloads.class)
public class DownloadServiceTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PlatformManager.getInstance().isVersionChecked = true;
        // Static fields outlive a single test, so the running flag and the shadow's maps are reset
        // before each one.
        DownloadService.isDownloaderRunnig = false;
        Downloads.reasons.clear();
        Downloads.cursors.clear();
        // As on a device, the public Download folder lies in external storage (FileProvider's root).
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // FileProvider keeps the roots it read first, with an earlier test's storage folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void closeServices() {
        Host.reset();
    }

    @Test
    public void theDownloadPageShowsProgressAndTheFinishedDownloadOpensTheInstaller() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        page.updateApp();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.runServices();
        ShadowDownloadManager.ShadowRequest request = request();
        assertEquals(Uri.parse("https://downloads.example/apps/android"), request.getUri());
        assertEquals(DownloadService.FILE_NAME, request.getTitle().toString());
        // A second start while it runs is not asked to come back with no intent after a kill.
        assertEquals(Service.START_NOT_STICKY, Host.service(DownloadService.class).onStartCommand(DownloadService.getStartingIntent(app), 0, 99));

        // 50 of 200 bytes is 25 percent, the progress the wait dialog must reach while the service
        // polls.
        request.setTotalSize(200);
        request.setBytesSoFar(50);
        Host.idleUntil(() -> wait.getProgress() == 25, 5000);
        // More than one query shows the service polled repeatedly, and each cursor it got must
        // have been closed.
        assertTrue(Downloads.cursors.size() > 1);
        for (Cursor polled : Downloads.cursors) {
            assertTrue(polled.isClosed());
        }

        request.setStatus(STATUS_SUCCESSFUL);
        complete();
        assertFalse(wait.isShowing());
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(DownloadService.MIME_TYPE, installer.getType());
        // The installer is opened on a content URI under the provider's download root, named by
        // DownloadService.FILE_NAME.
        assertEquals("content://com.telririo.provider/download/" + DownloadService.FILE_NAME, installer.getDataString());
    }

    @Test
    public void aFailedDownloadReportsItsReasonAndThePageShowsTheFailure() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // Each pair is a DownloadManager failure reason and the error code the service must
        // broadcast for it.
        int[][] reasonAndCode = {{ERROR_INSUFFICIENT_SPACE, 901}, {ERROR_DEVICE_NOT_FOUND, 900}, {ERROR_HTTP_DATA_ERROR, -1}};
        // The same page is reused, so each round also checks a fresh start after the previous
        // failure.
        for (int[] failure : reasonAndCode) {
            page.updateApp();
            ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
            Host.runServices();
            request().setStatus(STATUS_FAILED);
            // query reports this reason in COLUMN_REASON for the download just enqueued.
            Downloads.reasons.put(Downloads.last, failure[0]);
            complete();
            assertEquals(failure[1], lastErrorCode());
            assertFalse(wait.isShowing());
            assertEquals(page.getString(R.string.islem_basarisiz), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
    }

    @Test
    public void startingOfflineReportsNoConnectionOnHome() {
        // No active network makes the device offline before the screen starts.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = screen.get();
        home.updateApp();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        Host.runServices();
        // Runs the main looper so the error broadcast is delivered and the dialogs update.
        shadowOf(getMainLooper()).idle();
        assertEquals(DownloadService.DEC_NO_CONNECTION, lastErrorCode());
        assertFalse(wait.isShowing());
        assertEquals(home.getString(R.string.islem_basarisiz), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Once the screen is destroyed, no receiver registered for DOWNLOAD_RECEIVER_NAME may
        // remain.
        screen.pause().stop().destroy();
        assertEquals(0, Started.receivers(DownloadService.DOWNLOAD_RECEIVER_NAME));
    }

    @Test
    public void theUpdateScreenButtonRetriesOnlineAfterAnOfflineStartUnderItsWaitDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored for the retry.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        ActivityController<AppUpdateActivity> screen = Robolectric.buildActivity(AppUpdateActivity.class).setup();
        AppUpdateActivity update = screen.get();
        update.findViewById(R.id.update_button).performClick();
        ProgressDialog wait = (ProgressDialog) ShadowDialog.getLatestDialog();
        Host.runServices();
        shadowOf(getMainLooper()).idle();
        assertEquals(DownloadService.DEC_NO_CONNECTION, lastErrorCode());
        assertFalse(wait.isShowing());
        // Brings the screen back to the foreground before the second try, as after leaving and
        // returning to it.
        screen.pause().stop().start().resume();

        shadowOf(connectivity).setActiveNetworkInfo(online);
        update.findViewById(R.id.update_button).performClick();
        // The same wait dialog object is shown again for the retry.
        assertTrue(wait.isShowing());
        Host.runServices();
        // The download ends while the screen is in the background.
        screen.pause().stop();
        request().setStatus(STATUS_SUCCESSFUL);
        complete();
        screen.start().resume();
        // The finish that arrived while the screen was in the background must have dismissed the
        // dialog by the time the screen is back.
        assertFalse(wait.isShowing());
    }

    private ShadowDownloadManager.ShadowRequest request() {
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow request of the download enqueued last, through which tests set status and
        // sizes.
        return shadowOf(shadowOf(manager).getRequest(Downloads.last));
    }

    /** What DownloadManager broadcasts when the last download ends. */
    private void complete() {
        app.sendBroadcast(new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, Downloads.last));
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Scans broadcasts from newest to oldest, so the most recent errored result is the one read;
     * if there is none, the test fails.
     */
    private int lastErrorCode() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (DownloadService.DOWNLOAD_ERRORED.equals(sent.get(i).getStringExtra(DownloadService.DOWNLOAD_RESULT))) {
                return sent.get(i).getIntExtra(DownloadService.DOWNLOAD_ERROR_CODE, 0);
            }
        }
        throw new AssertionError("no error sent");
    }

    /**
     * Robolectric's DownloadManager, with rows that also answer getInt for the sizes (Robolectric
     * gives them as longs only) and carry a failure reason.
     */
    @Implements(DownloadManager.class)
    public static class Downloads extends ShadowDownloadManager {
        /**
         * Failure reason per download id; ids not present are reported as reason 0.
         */
        static final Map<Long, Integer> reasons = new HashMap<>();
        /**
         * Every cursor that query has returned, so tests can check the service closed them.
         */
        static final List<Cursor> cursors = new ArrayList<>();
        /**
         * Id of the latest enqueue, which request() and complete() use.
         */
        static long last;

        @Override
        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // The assignment both records the new id and returns it to the caller.
            return last = super.enqueue(request);
        }

        @Override
        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // Rows are built anew from each request's current state, so a query sees the status
            // and sizes a test has just set.
            MatrixCursor rows = new MatrixCursor(new String[]{COLUMN_ID, COLUMN_TITLE, COLUMN_STATUS,
                    COLUMN_REASON, COLUMN_TOTAL_SIZE_BYTES, COLUMN_BYTES_DOWNLOADED_SO_FAR, COLUMN_LOCAL_URI});
            Cursor requests = super.query(query);
            for (boolean more = requests.moveToFirst(); more; more = requests.moveToNext()) {
                long id = requests.getLong(requests.getColumnIndex(COLUMN_ID));
                ShadowRequest request = Shadow.extract(getRequest(id));
                // The sizes are placed as the request's numbers, and the local URI is left null.
                rows.addRow(new Object[]{id, request.getTitle(), request.getStatus(), reasons.getOrDefault(id, 0),
                        request.getTotalSize(), request.getBytesSoFar(), null});
            }
            cursors.add(rows);
            return rows;
        }
    }
}
