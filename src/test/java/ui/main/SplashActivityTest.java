/*
 * Drives the splash screen under Robolectric through three cases: online, it starts
 * WebViewActivity after about three seconds and finishes; a back press during the wait leaves
 * nothing started; offline, it shows an alert whose OK button finishes it with nothing started.
 * Each test builds a fresh activity and moves time only by idling the main looper.
 */
package ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telririo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void onlineOpensTheDownloadPageAfterThreeSecondsAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 2900 ms is just short of the delay, so nothing may have started yet; the next 200 ms
        // brings the total to 3100 ms, past it.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void backDuringTheDelayCancelsTheNavigation() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Pressed right after setup, before any looper time passes; four seconds later, well past
        // the delay, nothing has been started.
        splash.onBackPressed();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheNoInternetAlertWhoseOkClosesTheApp() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the shadow reports being offline; it is set before the
        // build because the alert is expected right after setup.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog alert = (AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.internet_yok), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling past the three-second delay shows the offline path schedules no navigation
        // either.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
