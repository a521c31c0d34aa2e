/*
 * Checks LiveScoreMatch through JSON read with the app's shared Gson: score texts and their
 * fallbacks, replacing scores of the same type, possible goals and their removal, and the status
 * text. For football the status text is a running minute counted on the server clock; for
 * basketball it is the server text with the game clock. The minute tests set the app's
 * server-client difference first, since the expected minutes depend on it.
 */
package livescore.model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import api.converter.GsonFactory;
import livescore.model.enumerations.ScoreType;
import services.socket.model.events.EventPossibleGoal;
import services.socket.model.events.PossibleGoalContainer;
import telririo.NesineLiveScoreApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class LiveScoreMatchTest {
    /**
     * Status values as the S key carries them in the test JSON.
     */
    private static final int FIRSTHALF = 2, HALFTIME = 3, SECONDHALF = 4, FINISHED = 5, SECOND_QUARTER = 12;

    private static LiveScoreMatch match(String json) {
        return GsonFactory.getGson().fromJson(json, LiveScoreMatch.class);
    }

    /** A football match of this status whose periods (MDT entries, in order) began these many seconds ago. */
    private static LiveScoreMatch football(int status, long... secondsAgo) {
        // The Z pattern writes the device's own offset, so the text names the same instant
        // whatever the time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        StringBuilder times = new StringBuilder();
        for (long seconds : secondsAgo) {
            times.append(times.length() == 0 ? "" : ",").append("{\"T\":1,\"V\":\"")
                    .append(format.format(new Date(System.currentTimeMillis() - seconds * 1000))).append("\"}");
        }
        // Wraps the period dates in a match of type 1 with status text "server", so a test can
        // tell when the server text is shown instead of a minute.
        return match("{\"T\":1,\"S\":" + status + ",\"ST\":\"server\",\"MDT\":[" + times + "]}");
    }

    private static EventScore score(ScoreType type, int home, int away) {
        EventScore score = new EventScore();
        score.setType(type);
        score.setHome(home);
        score.setAway(away);
        return score;
    }

    /**
     * Side 1 adds to the home score and 2 to the away score, as the expected scores below show.
     */
    private static EventPossibleGoal possibleGoal(int side) {
        return GsonFactory.getGson().fromJson("{\"BID\":1,\"TS\":" + side + "}", EventPossibleGoal.class);
    }

    @Test
    public void scoreTextsWithAndWithoutSpacesAndTheirFallbacks() {
        // Score types 1, 2 and 3 hold the current, first-half and ordinary-time scores. Each text
        // comes with and without spaces around the dash.
        LiveScoreMatch aet = match("{\"ES\":[{\"T\":1,\"H\":3,\"A\":2},{\"T\":2,\"H\":1,\"A\":0},{\"T\":3,\"H\":2,\"A\":2}]}");
        assertEquals("3-2|3 - 2", aet.getCurrentScore(false) + "|" + aet.getCurrentScore(true));
        assertEquals("1-0|1 - 0", aet.getFirstHalfScore(false) + "|" + aet.getFirstHalfScore(true));
        assertEquals("2-2|2 - 2", aet.getOrdinaryScore(false) + "|" + aet.getOrdinaryScore(true));

        LiveScoreMatch firstHalf = match("{\"ES\":[{\"T\":1,\"H\":0,\"A\":1}]}");
        // Without a half-time score the first-half text is "" without spaces and "-" with them.
        // The ordinary score falls back to the current 0-1.
        assertEquals("|-", firstHalf.getFirstHalfScore(false) + "|" + firstHalf.getFirstHalfScore(true));
        assertEquals("0-1", firstHalf.getOrdinaryScore(false));
        assertEquals("-", match("{\"ES\":[]}").getCurrentScore(false));
    }

    @Test
    public void scoresReplaceTheirTypeAndPossibleGoalsComeAndGo() {
        LiveScoreMatch match = match("{\"ES\":[{\"T\":1,\"H\":0,\"A\":1}]}");
        EventScore current = match.getScores().get(0);
        // The existing current score object is kept and given the new 1-1 values, so the list
        // still holds two entries and its first is the same instance.
        match.addEventScore(score(ScoreType.CURRENT, 1, 1));
        match.addEventScore(score(ScoreType.HALF_TIME, 1, 0));
        assertEquals(2, match.getScores().size());
        assertSame(current, match.getScores().get(0));
        assertEquals("1-1 1-0", match.getCurrentScore(false) + " " + match.getFirstHalfScore(false));
        LiveScoreMatch noScores = match("{}");
        // A match with no scores keeps the added object itself.
        noScores.addEventScore(current);
        assertSame(current, noScores.getScores().get(0));

        // Trace: current 1-1, a home possible goal makes 2-1, an away one makes 2-2, and removing
        // the home one leaves 1-2.
        PossibleGoalContainer home = match.addPossibleGoal(possibleGoal(1));
        assertEquals("2-1", match.getCurrentScore(false));
        match.addPossibleGoal(possibleGoal(2));
        match.removePossibleGoal(home);
        assertEquals("1-2", match.getCurrentScore(false));
        // A match with only a half-time score returns no container.
        assertNull(match("{\"ES\":[{\"T\":2,\"H\":0,\"A\":0}]}").addPossibleGoal(possibleGoal(1)));
    }

    @Test
    public void footballMinuteCountsFromTheLastPeriodStartOnTheServerClock() {
        NesineLiveScoreApp app = NesineLiveScoreApp.getInstance();
        app.setServerClientDiff(0);
        // 630 s is 10.5 minutes and shows "10'". Fifty minutes into the first half shows "45'+",
        // and a start 300 s in the future still shows "1'".
        assertEquals("10'", football(FIRSTHALF, 630).getStatusText());
        assertEquals("45'+", football(FIRSTHALF, 50 * 60).getStatusText());
        assertEquals("1'", football(FIRSTHALF, -300).getStatusText());
        // The last MDT entry counts, so the second half is 10.5 minutes in and shows "56'".
        assertEquals("56'", football(SECONDHALF, 60 * 60, 630).getStatusText());
        LiveScoreMatch statusChangedWithoutDate = football(SECONDHALF, 60 * 60, 630);
        // A status change without a date must keep the previous period start.
        statusChangedWithoutDate.addMatchDateTime(null);
        assertEquals("56'", statusChangedWithoutDate.getStatusText());
        assertEquals("90'+", football(SECONDHALF, 50 * 60).getStatusText());
        assertEquals("server", football(HALFTIME, 630).getStatusText());
        // With no period dates at all and the server time set to now, the second half shows its
        // opening "46'".
        app.setServerTime(System.currentTimeMillis());
        assertEquals("46'", football(SECONDHALF).getStatusText());
        // A server 20 minutes ahead turns the 10.5 elapsed minutes into 30.5, shown as "30'".
        app.setServerClientDiff(20 * 60 * 1000);
        assertEquals("30'", football(FIRSTHALF, 630).getStatusText());
    }

    @Test
    public void basketballStatusShowsTheClockWhileInPlay() {
        // An in-play quarter shows the server text, a newline and the clock. Without a clock only
        // the text is shown, and half time and finished show only the text even when a clock is
        // sent.
        assertEquals("2.Ç\n05:12", match("{\"T\":2,\"S\":" + SECOND_QUARTER + ",\"ST\":\"2.Ç\",\"MT\":\"05:12\"}").getStatusText());
        assertEquals("2.Ç", match("{\"T\":2,\"S\":" + SECOND_QUARTER + ",\"ST\":\"2.Ç\"}").getStatusText());
        assertEquals("İY", match("{\"T\":2,\"S\":" + HALFTIME + ",\"ST\":\"İY\",\"MT\":\"00:00\"}").getStatusText());
        assertEquals("MS", match("{\"T\":2,\"S\":" + FINISHED + ",\"ST\":\"MS\",\"MT\":\"00:00\"}").getStatusText());
    }
}
