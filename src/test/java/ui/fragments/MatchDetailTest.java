/*
 * Checks the match detail opened from the results lists: a football detail that follows socket
 * messages and stops listening once closed, and basketball score tables for a live match and for
 * one finished after overtime. Rows are opened from the live or finished tab. The detail is then
 * read, through detailView, from the fragment in the empty_fragment_detail container. Each value
 * is awaited with Host.idleUntil before the assertions that depend on it.
 */
package ui.fragments;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telririo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.Host;
import services.socket.NesineService;
import ui.activities.StackMacSonuclariActivity;
import testsupport.Screen;
import testsupport.StubServerTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screen.detailText;
import static testsupport.Screen.list;
import static testsupport.Screen.open;
import static testsupport.Screen.row;
import static testsupport.Screen.rowText;
import static testsupport.Screen.tab;
import static testsupport.Screen.tap;

@RunWith(RobolectricTestRunner.class)
public class MatchDetailTest extends StubServerTest {
    private StackMacSonuclariActivity activity;

    @Test
    public void theFootballDetailShowsTheMatchAndFollowsItsSocketMessages() {
        activity = open("Football");
        RecyclerView live = list(tab(activity, LiveResultFragment.class));
        // Also waits for a client in the Football room, so the messages sent later reach both the
        // list and the detail.
        Host.idleUntil(() -> row(live, 1249) != null && server.getRoomClientCount("Football") > 0, 10000);
        row(live, 1249).performClick();
        Host.idleUntil(() -> "Eastwick".equals(detailText(activity, R.id.takim1)), 10000);
        assertEquals("Fenwick", detailText(activity, R.id.takim2));
        assertEquals("2 - 1", detailText(activity, R.id.mac_sonucu));
        assertEquals(app.getString(R.string.ilk_yari_initials_detail, "2 - 1"), detailText(activity, R.id.ilk_yari_sonucu));
        ListView events = detailView(R.id.listview);
        // Nine event rows are listed before any socket event arrives.
        assertEquals(9, events.getCount());
        assertEquals("E. Holt", eventText(events, 0, R.id.home_team_first_name));
        assertEquals("12", eventText(events, 0, R.id.event_time));
        assertEquals("F. Marsh", eventText(events, 1, R.id.away_team_first_name));

        // The live tab joined the "Football" room; a goal of another match leaves the detail as it is.
        server.sendToRoom("Football", "{\"MT\":2,\"M\":{\"BID\":101,\"H\":5,\"A\":5,\"MT\":\"40\"}}");
        // The BID 101 message reaches row 1021 but leaves the detail of row 1249 at 2 - 1.
        Host.idleUntil(() -> "5-5".equals(rowText(live, 1021, R.id.MatchResult)), 10000);
        assertEquals("2 - 1", detailText(activity, R.id.mac_sonucu));
        // BID 103 is row 1249's match, so this message changes the detail to 3 - 1.
        server.sendToRoom("Football", "{\"MT\":2,\"M\":{\"BID\":103,\"H\":3,\"A\":1,\"MT\":\"70\"}}");
        Host.idleUntil(() -> "3 - 1".equals(detailText(activity, R.id.mac_sonucu)), 10000);
        server.sendToRoom("Football", "{\"MT\":5,\"M\":{\"BID\":103,\"EID\":10310,\"T\":1,\"TS\":1,\"M\":\"70\",\"P\":\"E. Vale\"}}");
        // A single event message for BID 103 adds a tenth row.
        Host.idleUntil(() -> ((ListView) detailView(R.id.listview)).getCount() == 10, 10000);
        // The match sent again in full replaces its scores.
        server.sendToRoom("Football", "{\"MT\":4,\"M\":{\"BID\":103,\"T\":1,\"S\":4,\"ST\":\"2.Y\","
                + "\"ES\":[{\"BID\":103,\"T\":1,\"H\":4,\"A\":1}],\"MDT\":[]}}");
        Host.idleUntil(() -> "4 - 1".equals(detailText(activity, R.id.mac_sonucu)), 10000);

        // Back on the list, the closed detail no longer listens to the socket.
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.empty_fragment_detail);
        activity.onBackPressed();
        shadowOf(getMainLooper()).idle();
        assertFalse(detail.isAdded());
        // The cast holds because the detail fragment is itself the service callback.
        assertFalse(Screen.listens((NesineService.NesineServiceCallback) detail));
    }

    @Test
    public void aLiveBasketballDetailFillsThePlayedQuartersAndDashesTheRest() {
        activity = open("Basketball");
        RecyclerView live = list(tab(activity, LiveResultFragment.class));
        Host.idleUntil(() -> row(live, 2031) != null, 10000);
        row(live, 2031).performClick();
        Host.idleUntil(() -> "Quarrymen".equals(detailText(activity, R.id.takim1)), 10000);
        assertEquals("38 - 41", detailText(activity, R.id.mac_sonucu));
        // The first period, 22-19, plus the second, 16-22, gives the 38 - 41 shown as the result.
        assertEquals("22 19", score(R.id.first_period));
        assertEquals("16 22", score(R.id.second_period));
        for (int unplayed : new int[]{R.id.first_half, R.id.third_period, R.id.fourth_period, R.id.match_result,
                R.id.extra_time, R.id.extra_time_result}) {
            // Every row not yet played shows a dash on each side.
            assertEquals("- -", score(unplayed));
        }
    }

    @Test
    public void aBasketballDetailAfterOvertimeShowsTheOvertimeRows() {
        activity = open("Basketball");
        FinishedResultFragment finished = tab(activity, FinishedResultFragment.class);
        Host.idleUntil(() -> row(list(finished), 2258) != null, 10000);
        // The finished tab first shows 2258; stepping back a day brings 2367.
        finished.getView().findViewById(R.id.prevDay).performClick();
        Host.idleUntil(() -> row(list(finished), 2367) != null, 10000);
        tap(list(finished), row(list(finished), 2367));
        Host.idleUntil(() -> "Westbrook".equals(detailText(activity, R.id.takim1)), 10000);
        assertEquals("20 25", score(R.id.first_period));
        assertEquals("26 21", score(R.id.second_period));
        // 46 46 is the sum of the first two periods: 20+26 and 25+21.
        assertEquals("46 46", score(R.id.first_half));
        assertEquals("19 22", score(R.id.third_period));
        assertEquals("27 24", score(R.id.fourth_period));
        assertEquals("11 7", score(R.id.extra_time));
        // Regulation gives 46+19+27 = 92 and 46+22+24 = 92; adding overtime of 11 and 7 gives 103
        // 99.
        assertEquals("103 99", score(R.id.extra_time_result));
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T detailView(int id) {
        // Reads from whichever fragment is in the detail container at the time of the call.
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.empty_fragment_detail).getView().findViewById(id);
    }

    /** The home and away numbers of one row of the basketball score table. */
    private String score(int rowId) {
        View row = detailView(rowId);
        // Joins the two texts with one space, so an unplayed row reads '- -'.
        return ((TextView) row.findViewById(R.id.left_score_text)).getText() + " "
                + ((TextView) row.findViewById(R.id.right_score_text)).getText();
    }

    private static String eventText(ListView events, int position, int viewId) {
        // getChildAt counts the ListView's attached children, so position matches the adapter
        // position only while the list is scrolled to the top.
        return ((TextView) events.getChildAt(position).findViewById(viewId)).getText().toString();
    }
}
