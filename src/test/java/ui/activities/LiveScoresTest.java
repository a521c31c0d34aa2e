package ui.activities;

import android.app.Instrumentation;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.telririo.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import host.Host;
import livescore.model.enumerations.SportType;
import ui.fragments.FavouriteMatchFragment;
import ui.fragments.LiveResultFragment;
import utils.Favorites;
import testsupport.Screen;
import testsupport.StubServerTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screen.codes;
import static testsupport.Screen.list;
import static testsupport.Screen.row;
import static testsupport.Screen.rowText;
import static testsupport.Screen.tab;

@RunWith(RobolectricTestRunner.class)
public class LiveScoresTest extends StubServerTest {
    /**
     * Kept as a controller so tests can drive pause, stop, start and resume on the same activity.
     */
    private ActivityController<StackMacSonuclariActivity> screen;
    private StackMacSonuclariActivity activity;
    private RecyclerView liveList;

    @Before
    public void openFootball() {
        screen = Screen.build("Football").setup();
        activity = Screen.loaded(screen.get());
        liveList = list(tab(activity, LiveResultFragment.class));
        // Waits on row 1021's score text, since that row exists only once the server's list has
        // been bound.
        Host.idleUntil(() -> rowText(liveList, 1021, R.id.MatchResult) != null, 10000);
        // Without this wait, a message sent at the start of a test could reach the room before the
        // screen's client joined it.
        Host.idleUntil(() -> server.getRoomClientCount("Football") > 0, 10000);
    }

    @Test
    public void aGoalFromTheSocketChangesTheRowScore() {
        assertEquals("0-1", rowText(liveList, 1021, R.id.MatchResult));
        // Starting from 0-1, H 1 and A 1 for BID 101 turn row 1021 into 1-1.
        server.sendToRoom("Football", "{\"MT\":2,\"M\":{\"BID\":101,\"H\":1,\"A\":1,\"MT\":\"31\"}}");
        Host.idleUntil(() -> "1-1".equals(rowText(liveList, 1021, R.id.MatchResult)), 10000);
        // A corrected score replaces the current one.
        server.sendToRoom("Football", "{\"MT\":11,\"M\":{\"BID\":101,\"T\":1,\"H\":1,\"A\":0}}");
        Host.idleUntil(() -> "1-0".equals(rowText(liveList, 1021, R.id.MatchResult)), 10000);

        // A tap while the rows are being refreshed finds no position and opens nothing.
        View row = row(liveList, 1021);
        // notifyDataSetChanged leaves every holder without a known adapter position until the next
        // layout, and the click below comes before that layout.
        liveList.getAdapter().notifyDataSetChanged();
        row.performClick();
        shadowOf(getMainLooper()).idle();
        // No fragment in the detail container means the click opened nothing.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.empty_fragment_detail));
    }

    @Test
    public void afterLeavingAndComingBackTheSocketGoalStillReachesTheRow() {
        // A pause alone, e.g. under a chooser, also ends the socket service.
        Object shown = liveList.getAdapter();
        screen.pause();
        // The count drops to zero only once the service's client has left the room.
        Host.idleUntil(() -> server.getRoomClientCount("Football") == 0, 10000);
        screen.resume();
        // A different adapter shows the list was reloaded on resume; a count of exactly one rules
        // out an old client staying in the room next to the new one.
        Host.idleUntil(() -> liveList.getAdapter() != shown && server.getRoomClientCount("Football") == 1, 10000);
        server.sendToRoom("Football", "{\"MT\":2,\"M\":{\"BID\":101,\"H\":2,\"A\":1,\"MT\":\"33\"}}");
        Host.idleUntil(() -> "2-1".equals(rowText(liveList, 1021, R.id.MatchResult)), 10000);

        screen.pause().stop();
        Host.idleUntil(() -> server.getRoomClientCount("Football") == 0, 10000);
        // Back for a moment: the reload's answer comes after the screen has stopped again.
        Object first = liveList.getAdapter();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        // These four calls run back to back without idling, so anything that start and resume
        // asked for is still pending when the activity stops again.
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        // The adapter changes once that late answer is bound, and the tab must not have started
        // listening because of it.
        Host.idleUntil(() -> liveList.getAdapter() != first, 10000);
        assertFalse(Screen.listens(tab(activity, LiveResultFragment.class)));
        Object before = liveList.getAdapter();
        screen.start().resume();
        // A third resume again brings a fresh adapter and a single client, and the goal below
        // still reaches row 1021.
        Host.idleUntil(() -> liveList.getAdapter() != before && server.getRoomClientCount("Football") == 1, 10000);
        server.sendToRoom("Football", "{\"MT\":2,\"M\":{\"BID\":101,\"H\":1,\"A\":1,\"MT\":\"31\"}}");
        Host.idleUntil(() -> "1-1".equals(rowText(liveList, 1021, R.id.MatchResult)), 10000);
    }

    @Test
    public void aNewMatchFromTheSocketGetsItsOwnRow() {
        // Both new matches are dated now, formatted with the ROOT locale and a numeric zone offset
        // such as +0000.
        String now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ROOT).format(new Date());
        server.sendToRoom("Football", "{\"MT\":4,\"M\":{\"BID\":250,\"C\":2999,\"T\":2,\"S\":11,\"ST\":\"1.Ç\","
                + "\"HTTR\":\"Hoopers\",\"ATTR\":\"Dunkers\",\"L\":\"Northland Premier\",\"MD\":\"" + now + "\","
                + "\"ES\":[{\"BID\":250,\"T\":1,\"H\":0,\"A\":0}]}}");
        server.sendToRoom("Football", "{\"MT\":4,\"M\":{\"BID\":150,\"C\":1999,\"T\":1,\"S\":2,\"ST\":\"1.Y\","
                + "\"HTTR\":\"Ravenscar\",\"ATTR\":\"Stonebury\",\"L\":\"Northland Premier\",\"MD\":\"" + now + "\","
                + "\"ES\":[{\"BID\":150,\"T\":1,\"H\":0,\"A\":0}]}}");
        // Row codes follow C: 1999 appears, and once that row exists, 2999 still does not, even
        // though its message was sent first.
        Host.idleUntil(() -> "0-0".equals(rowText(liveList, 1999, R.id.MatchResult)), 10000);
        assertEquals("Ravenscar", rowText(liveList, 1999, R.id.Team1));
        assertNull(row(liveList, 2999));
    }

    @Test
    public void finishedMatchesLeaveTheListThreeMinutesLaterAndTheLastLeavesTheEmptyState() {
        server.sendToRoom("Football", "{\"MT\":1,\"M\":{\"BID\":101,\"S\":5,\"ST\":\"MS\",\"STL\":\"Maç Sonu\"}}");
        Host.idleUntil(() -> "MS".equals(rowText(liveList, 1021, R.id.MatchTime)), 10000);
        // 170 s after the finishing message, the row is still there; 15 s more, 185 s in all, and
        // it is gone, which brackets a three-minute removal.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(170));
        assertNotNull(row(liveList, 1021));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        // With 1021 gone, the other three rows keep their order: 905, 1137, 1249.
        Host.idleUntil(() -> codes(liveList).equals(Arrays.asList(905, 1137, 1249)), 10000);

        for (int bid : new int[]{102, 103, 104}) {
            // BIDs 102 to 104 finish the remaining three rows; waiting on 905's time shows the
            // messages arrived before the clock is moved on 185 s.
            server.sendToRoom("Football", "{\"MT\":1,\"M\":{\"BID\":" + bid + ",\"S\":5,\"ST\":\"MS\"}}");
        }
        Host.idleUntil(() -> "MS".equals(rowText(liveList, 905, R.id.MatchTime)), 10000);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(185));
        // Once the last row leaves, the list is hidden and the empty-state container in the same
        // parent is shown instead.
        Host.idleUntil(() -> liveList.getVisibility() == View.GONE, 10000);
        assertEquals(View.VISIBLE, ((View) liveList.getParent()).findViewById(R.id.noEventTextContainer).getVisibility());

        // Coming back reloads a list that has matches again.
        screen.pause().stop().start().resume();
        Host.idleUntil(() -> liveList.getVisibility() == View.VISIBLE && row(liveList, 1021) != null, 10000);
    }

    @Test
    public void theStarFollowsTheMatchAndTheFavouritesTabListsIt() {
        selectTab(2);
        RecyclerView favourites = list(tab(activity, FavouriteMatchFragment.class));
        // The favourites tab starts hidden because StubServerTest cleared every stored favourite.
        assertEquals(View.GONE, favourites.getVisibility());
        Host.idleUntil(() -> row(list(tab(activity, LiveResultFragment.class)), 1021) != null, 10000);

        View star = row(list(tab(activity, LiveResultFragment.class)), 1021).findViewById(R.id.action_container);
        star.performClick();
        // Two clicks follow and then unfollow the match, leaving the football favourites empty;
        // the third click stores BID 101, not the row code 1021.
        star.performClick();
        assertEquals(Collections.emptyList(), Favorites.getFavoritesList(app, SportType.FOOTBALL));
        star.performClick();
        assertEquals(Arrays.asList(101), Favorites.getFavoritesList(app, SportType.FOOTBALL));

        // The tab loads again when the screen comes back.
        Object live = list(tab(activity, LiveResultFragment.class)).getAdapter();
        screen.pause().stop().start().resume();
        // After the round trip, the favourites tab lists row 1021 and the live tab has a new
        // adapter, so both were loaded again.
        Host.idleUntil(() -> codes(favourites).equals(Arrays.asList(1021))
                && list(tab(activity, LiveResultFragment.class)).getAdapter() != live, 10000);
        assertEquals(View.VISIBLE, favourites.getVisibility());
    }

    @Test
    public void searchNarrowsTheTabToCodesAndTeamWordStartsUntilVazgec() {
        selectTab(1);
        activity.findViewById(R.id.search_btn).performClick();
        // Search keeps codes and the starts of team words: '11' keeps 1137, 'fen' keeps 1249 for
        // Fenwick, and 'wick' keeps nothing, although Eastwick and Fenwick contain it.
        search("11", 1137);
        search("fen", 1249);
        search("wick");
        activity.findViewById(R.id.vazgec_txt).performClick();
        // Tapping vazgec_txt ends the search, and all four live rows return in order.
        Host.idleUntil(() -> codes(liveList).equals(Arrays.asList(905, 1021, 1137, 1249)), 5000);
    }

    private void search(String text, Integer... shown) {
        ((EditText) activity.findViewById(R.id.search_edit)).setText(text);
        // Waits until the shown codes equal the given ones in order; passing no codes expects an
        // empty list.
        Host.idleUntil(() -> codes(liveList).equals(Arrays.asList(shown)), 5000);
    }

    private void selectTab(int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        // Drains the main looper so the work posted by the selection runs before the test reads
        // the tab.
        shadowOf(getMainLooper()).idle();
    }
}
