package ui.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.design.widget.TabLayout;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import host.Host;
import services.socket.NesineService;
import testsupport.Screen;
import ui.activities.StackMacSonuclariActivity;
import ui.fragments.LiveResultFragment;
import utils.AndroidHelper;
import utils.PlatformManager;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screen.tab;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Package of the app that the entry launches once it is installed.
     */
    private static final String NESINE = "com.pordiva.nesine.android";

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    @Before
    public void noUpdateCheck() {
        PlatformManager.getInstance().isVersionChecked = true;
    }

    @After
    public void closeServices() {
        Host.reset();
    }

    @Test
    public void footballOpensTheResultsScreenWithThreeTabsThatRunsTheLiveServiceWhileInFront() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.football_layout).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(StackMacSonuclariActivity.class.getName(), next.getComponent().getClassName());
        // The sporttype extra carries the sport name the results screen opens with.
        assertEquals("Football", next.getStringExtra("sporttype"));

        ActivityController<StackMacSonuclariActivity> results = Robolectric.buildActivity(StackMacSonuclariActivity.class, next).setup();
        Screen.loaded(results.get());
        TabLayout tabs = results.get().findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        // Tab titles are expected in this order: match results, live results, favourites.
        int[] titles = {R.string.match_result, R.string.live_result, R.string.favourite_result};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(home.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }

        // runServices is called before each check of Host.service; the service exists while the
        // screen is resumed and is gone once it is paused.
        Host.runServices();
        assertNotNull(Host.service(NesineService.class));
        results.pause();
        Host.runServices();
        assertNull(Host.service(NesineService.class));
    }

    @Test
    public void theNesineEntryOpensTheInstalledAppOrElseItsDownloadPage() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        Activity results = Screen.open("Football");
        TextView description = home.get().findViewById(R.id.description_txt);
        // Without the other app installed, the long description shows, and both screens open the
        // download page with ACTION_VIEW.
        assertEquals(home.get().getString(R.string.download_nesine_desc_long), description.getText().toString());
        for (Activity screen : new Activity[]{home.get(), results}) {
            screen.findViewById(R.id.download_nesine_layout).performClick();
            Intent page = shadowOf(screen).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, page.getAction());
            assertEquals(Uri.parse(AndroidHelper.Constants.DOWNLOAD_NESINE_APP_URL), page.getData());
        }

        ComponentName launcher = new ComponentName(NESINE, NESINE + ".Launcher");
        ShadowPackageManager packages = shadowOf(home.get().getPackageManager());
        // A launcher activity with a MAIN and LAUNCHER filter makes the package look installed and
        // launchable to the package manager.
        packages.addActivityIfNotPresent(launcher);
        IntentFilter launch = new IntentFilter(Intent.ACTION_MAIN);
        launch.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(launcher, launch);
        // The short description is expected only after the home screen has been paused and
        // resumed.
        home.pause().resume();
        assertEquals(home.get().getString(R.string.download_nesine_desc_short), description.getText().toString());
        for (Activity screen : new Activity[]{home.get(), results}) {
            screen.findViewById(R.id.download_nesine_layout).performClick();
            // Now each screen's entry starts that launcher component instead of the download page.
            assertEquals(launcher, shadowOf(screen).getNextStartedActivity().getComponent());
        }
    }

    @Test
    public void lowMemoryOnAResultsListShowsTheAlertWhoseOkClosesTheScreen() {
        StackMacSonuclariActivity results = Screen.open("Football");
        // Calls the fragment's onLowMemory directly, so no real memory pressure is needed.
        tab(results, LiveResultFragment.class).onLowMemory();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("Bellek sorunu", shadowOf(alert).getMessage());
        // The alert alone does not close the screen.
        assertFalse(results.isFinishing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is drained before checking, so any work queued by the OK click has run.
        shadowOf(getMainLooper()).idle();
        assertTrue(results.isFinishing());
    }
}
