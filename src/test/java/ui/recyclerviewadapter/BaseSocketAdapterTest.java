/*
 * Feeds socket events, parsed from JSON with the app's Gson, into a LiveScoresAdapter and checks
 * how the matches it holds change. Each event names its match by BID, and the adapter applies it
 * to the match with that bid. The listener is null because no test here reaches it.
 */
package ui.recyclerviewadapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import api.converter.GsonFactory;
import livescore.model.EventScore;
import livescore.model.LiveScoreMatch;
import livescore.model.enumerations.EventStatusType;
import services.socket.model.events.EventBasketScore;
import services.socket.model.events.EventGoalCancel;
import services.socket.model.events.EventPossibleGoal;
import services.socket.model.events.EventScoreChange;
import services.socket.model.events.EventStatusChange;
import services.socket.model.events.EventTimeChange;

import static org.junit.Assert.assertEquals;
import static testsupport.AdapterRows.codes;
import static testsupport.AdapterRows.filter;

@RunWith(RobolectricTestRunner.class)
public class BaseSocketAdapterTest {

    private static <T> T parse(String json, Class<T> type) {
        return GsonFactory.getGson().fromJson(json, type);
    }

    /**
     * The extra fields in more are appended after MD, so more must begin with a comma or be empty.
     */
    private static LiveScoreMatch match(int bid, int code, int sport, String more) {
        return parse("{\"BID\":" + bid + ",\"C\":" + code + ",\"T\":" + sport + ",\"L\":\"L\",\"MD\":\"2026-12-17T20:00:00+0300\"" + more + "}",
                LiveScoreMatch.class);
    }

    private static LiveScoresAdapter adapter(LiveScoreMatch... matches) {
        return new LiveScoresAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(matches)), null);
    }

    @Test
    public void aPossibleGoalIsTakenBackOnlyUntilTheGoalIsConfirmed() {
        // Status 2 with one score entry of 0-1 gives a current score of 0-1.
        LiveScoreMatch match = match(101, 1021, 1, ",\"S\":2,\"ES\":[{\"T\":1,\"H\":0,\"A\":1}]");
        LiveScoresAdapter adapter = adapter(match);
        EventGoalCancel cancel = parse("{\"BID\":101}", EventGoalCancel.class);
        adapter.addPossibleGoal(parse("{\"BID\":101,\"TS\":1}", EventPossibleGoal.class));
        // The possible goal with TS 1 raises the home side here: 0-1 becomes 1-1.
        assertEquals("1-1", match.getCurrentScore(false));
        adapter.removePossibleGoal(cancel);
        // The second cancel finds no possible goal left, so the score stays 0-1 rather than
        // dropping further.
        adapter.removePossibleGoal(cancel);
        assertEquals("0-1", match.getCurrentScore(false));

        adapter.addPossibleGoal(parse("{\"BID\":101,\"TS\":2}", EventPossibleGoal.class));
        adapter.addScore(parse("{\"BID\":101,\"H\":0,\"A\":2,\"MT\":\"31\"}", EventScoreChange.class));
        // The confirmed score of 0-2 with minute 31 replaces the possible goal, so a later cancel
        // takes nothing back.
        adapter.removePossibleGoal(cancel);
        assertEquals("0-2", match.getCurrentScore(false));
        assertEquals("31", match.getMatchTime());
    }

    @Test
    public void statusScoreAndClockEventsChangeTheirMatch() {
        LiveScoreMatch football = match(101, 1021, 1, ",\"S\":2,\"MT\":\"44\",\"ES\":[],\"MDT\":[]");
        LiveScoreMatch basket = match(201, 2031, 2, ",\"S\":12,\"MT\":\"05:12\",\"ES\":[{\"T\":1,\"H\":38,\"A\":41}]");
        LiveScoresAdapter adapter = adapter(football, basket);

        // Status 3 makes the match HALFTIME, sets both status texts, replaces the first match
        // date-time value and clears the running minute to "".
        adapter.addStatusChange(parse("{\"BID\":101,\"S\":3,\"ST\":\"İY\",\"STL\":\"Devre Arası\",\"MDT\":{\"T\":2,\"V\":\"2026-12-17T20:47:00+0300\"}}",
                EventStatusChange.class));
        assertEquals(EventStatusType.HALFTIME, football.getStatus());
        assertEquals("İY", football.getStatusText());
        assertEquals("Devre Arası", football.getStatusTextLong());
        assertEquals("2026-12-17T20:47:00+0300", football.getMatchDateTimes().get(0).getValue());
        assertEquals("", football.getMatchTime());
        // A score entry of type 2 feeds getFirstHalfScore.
        adapter.addScoreAdded(parse("{\"BID\":101,\"T\":2,\"H\":1,\"A\":0}", EventScore.class));
        assertEquals("1-0", football.getFirstHalfScore(false));

        adapter.addBasketScore(parse("{\"BID\":201,\"H\":40,\"A\":41,\"MT\":\"04:50\"}", EventBasketScore.class));
        assertEquals("40-41", basket.getCurrentScore(false));
        assertEquals("04:50", basket.getMatchTime());
        // A basket score without MT changes only the score; the clock stays at 04:50.
        adapter.addBasketScore(parse("{\"BID\":201,\"H\":42,\"A\":41}", EventBasketScore.class));
        assertEquals("42-41", basket.getCurrentScore(false));
        assertEquals("04:50", basket.getMatchTime());
        // A time change moves only the clock.
        adapter.addTimeChange(parse("{\"BID\":201,\"MT\":\"04:10\"}", EventTimeChange.class));
        assertEquals("04:10", basket.getMatchTime());
    }

    @Test
    public void onlyUnknownMatchesJoinAndRemovedOnesLeaveOnTheNextRebuild() {
        LiveScoresAdapter adapter = adapter(match(101, 1021, 1, ""), match(102, 1137, 1, ""));
        adapter.addMatch(match(101, 9999, 1, ""));
        adapter.addMatch(match(103, 1249, 1, ""));
        adapter.removeMatch(102);
        // codes shows the rows as they stand: match 103 is not listed yet and the removed 102
        // still is.
        assertEquals(Arrays.asList(1137, 1021), codes(adapter));
        // The empty filter rebuilds the rows: 1249 joins, 1137 is gone, and 9999 never appears
        // because bid 101 was already held.
        assertEquals(Arrays.asList(1249, 1021), filter(adapter, ""));
    }
}
