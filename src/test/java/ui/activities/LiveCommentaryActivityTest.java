package ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telririo.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.Host;
import livescore.model.LiveScoreMatch;
import livescore.model.enumerations.SportType;
import testsupport.Screen;
import ui.fragments.LiveResultFragment;
import ui.main.MainActivity;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screen.list;
import static testsupport.Screen.row;
import static testsupport.Screen.tab;

@RunWith(RobolectricTestRunner.class)
public class LiveCommentaryActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    @After
    public void closeServices() {
        Host.reset();
    }

    @Test
    public void theCommentaryButtonOfAFlaggedMatchOpensItsMatchCentre() {
        StackMacSonuclariActivity results = Screen.open("Football");
        RecyclerView live = list(tab(results, LiveResultFragment.class));
        // Row 1249 arrives from the server asynchronously, so the test idles until the list has it
        // before clicking its item view; the commentary button is likewise awaited until visible,
        // up to ten seconds each.
        Host.idleUntil(() -> row(live, 1249) != null, 10000);
        row(live, 1249).findViewById(R.id.itemview).performClick();
        Host.idleUntil(() -> {
            View button = results.findViewById(R.id.live_commentary_btn);
            return button != null && button.getVisibility() == View.VISIBLE;
        }, 10000);
        results.findViewById(R.id.live_commentary_btn).performClick();

        // The click only records the start request; the activity is then built by hand from that
        // same intent, so the MATCH extra checked here is what the page receives.
        Intent commentary = shadowOf(results).getNextStartedActivity();
        assertEquals(LiveCommentaryActivity.class.getName(), commentary.getComponent().getClassName());
        assertEquals(1249, ((LiveScoreMatch) commentary.getSerializableExtra("MATCH")).getCode());
        LiveCommentaryActivity page = Robolectric.buildActivity(LiveCommentaryActivity.class, commentary).setup().get();
        // The expected address ends in a space, and assertEquals compares it character for
        // character with the URL the WebView last loaded.
        assertEquals("https://stage.sportsbook.example/Iddaa/Mac-Merkezi/215/1249/1?HibritView=true#matchId=41000103 ",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aLoginOrSecurityAddressHidesThePageAndItsAlertLeadsHome() {
        // Each address gets a fresh page, so the alert, the hidden WebView and the finish checked
        // below come from that address alone.
        for (String address : new String[]{"https://www.sportsbook.example/uyelik/giris?r=1", "https://www.sportsbook.example/Security.aspx"}) {
            LiveCommentaryActivity page = open();
            WebView web = page.findViewById(R.id.webView);
            // Calling the client directly stands in for the WebView navigating; true means the
            // client took the load over instead of leaving it to the WebView.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, address));
            assertEquals(View.INVISIBLE, web.getVisibility());
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(page.getString(R.string.bir_hata_olustu), shadowOf(alert).getMessage());

            alert.getButton(BUTTON_POSITIVE).performClick();
            // The looper is drained before checking, so whatever the button's click queued has run
            // before home and finishing are asserted.
            shadowOf(getMainLooper()).idle();
            assertEquals(MainActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void thePasswordChangedAddressEndsTheScreenWith137AndOtherAddressesLoad() {
        LiveCommentaryActivity page = open();
        WebView web = page.findViewById(R.id.webView);
        WebViewClient client = shadowOf(web).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(web, "https://www.sportsbook.example/Iddaa/Mac-Merkezi"));
        assertFalse(page.isFinishing());
        assertEquals(View.VISIBLE, web.getVisibility());

        client.shouldOverrideUrlLoading(web, "https://www.sportsbook.example/hesabim/bilgilerim?HibritView=true&IsPasswordChanged=true");
        // Only the result code and finishing are checked here; the return value of this call is
        // not asserted.
        assertEquals(137, shadowOf(page).getResultCode());
        assertTrue(page.isFinishing());
    }

    @Test
    public void offlineTheWaitDialogDoesNotStayOverThePage() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline before the screen is created.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LiveCommentaryActivity page = open();
        // The field is read directly: the dialog was created, as the latest dialog shows, yet it
        // is not showing once setup has finished.
        assertEquals(page.progressDialog, ShadowDialog.getLatestDialog());
        assertFalse(page.progressDialog.isShowing());
    }

    private static LiveCommentaryActivity open() {
        // A match with only its sport type set is enough for the screen to set up; its code and
        // other fields keep their defaults.
        LiveScoreMatch match = new LiveScoreMatch();
        match.setSportType(SportType.FOOTBALL);
        Intent intent = new Intent().putExtra("MATCH", match);
        return Robolectric.buildActivity(LiveCommentaryActivity.class, intent).setup().get();
    }
}
