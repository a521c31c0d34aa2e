/*
 * Checks the row layout, search and view binding shared by the match-score adapters. Matches are
 * built with bid equal to code, and AdapterRows turns an adapter into a list of league-name
 * headers and match codes to compare with expected lists. The listener records each search outcome
 * in call order as "found" or "empty". Live and finished adapters put the later date first,
 * favorites the earliest; within a date, leagues go in Turkish alphabetical order and codes
 * descend.
 */
package ui.recyclerviewadapter;

import android.content.Context;
import android.view.ContextThemeWrapper;
import android.widget.FrameLayout;

import com.telririo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import livescore.model.LiveScoreMatch;
import livescore.model.enumerations.EventStatusType;

import static org.junit.Assert.assertEquals;
import static testsupport.AdapterRows.filter;
import static testsupport.AdapterRows.rows;

@RunWith(RobolectricTestRunner.class)
public class BaseMatchScoreAdapterTest {
    /**
     * Two kick-off times on one day, two hours apart, so matches fall into two date groups.
     */
    private static final String EARLY = "2026-12-17T18:00:00+0300";
    private static final String LATE = "2026-12-17T20:00:00+0300";
    private final List<String> searches = new ArrayList<>();
    private final BaseMatchScoreAdapter.LiveScoreAdapterListener listener = new BaseMatchScoreAdapter.LiveScoreAdapterListener() {
        public void click(int position) {
        }

        public void onSearchResultEmpty() {
            searches.add("empty");
        }

        public void onSearchNotEmpty() {
            searches.add("found");
        }
    };

    /**
     * Bid and code are set equal so rows read as codes can be traced back to matches.
     */
    private static LiveScoreMatch match(int code, String league, String date, String home, String away) {
        LiveScoreMatch match = new LiveScoreMatch();
        match.setBid(code);
        match.setCode(code);
        match.setLeagueName(league);
        match.setMatchDate(date);
        match.setHomeTeamNameTr(home);
        match.setAwayTeamNameTr(away);
        return match;
    }

    /** Codes 5 and 12 share a league; "Çek" comes after "Zambiya" in plain String order. */
    private static List<LiveScoreMatch> matches() {
        return new ArrayList<>(Arrays.asList(match(5, "Zambiya Ligi", LATE, "A", "B"),
                match(3, "Zambiya Ligi", EARLY, "A", "B"), match(12, "Zambiya Ligi", LATE, "A", "B"),
                match(9, "Danimarka Ligi", LATE, "A", "B"), match(7, "Çek Ligi", LATE, "A", "B")));
    }

    @Test
    public void rowsGroupByDateThenLeagueUnderTurkishOrderWithCodesDescending() {
        LiveScoresAdapter live = new LiveScoresAdapter(RuntimeEnvironment.getApplication(), matches(), listener);
        // Traced: the LATE group comes first, with Çek before Danimarka under Turkish order, then
        // Zambiya with 12 before 5; match 3 on the EARLY date gets its own "Zambiya Ligi" header.
        assertEquals(Arrays.asList("Çek Ligi", 7, "Danimarka Ligi", 9, "Zambiya Ligi", 12, 5, "Zambiya Ligi", 3), rows(live));
        // Position 4 is the second header, view type 0, and position 5 is match 12, view type 1.
        assertEquals(0, live.getItemViewType(4));
        assertEquals(1, live.getItemViewType(5));
        FinishedScoresAdapter finished = new FinishedScoresAdapter(RuntimeEnvironment.getApplication(), matches(), listener);
        assertEquals(3, rows(finished).get(8));
        // Favorites list the earliest date first.
        FavoriteScoresAdapter favorites = new FavoriteScoresAdapter(RuntimeEnvironment.getApplication(), matches(), listener);
        // With the earliest date first, Zambiya with match 3 leads, then the LATE group begins
        // with Çek.
        assertEquals(Arrays.asList("Zambiya Ligi", 3, "Çek Ligi", 7), rows(favorites).subList(0, 4));
    }

    @Test
    public void searchMatchesACodeOrTheStartOfATeamWordAndAnEmptyQueryRestores() {
        LiveScoresAdapter adapter = new LiveScoresAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(Arrays.asList(
                match(1021, "L", LATE, "Ashbury", "Brackwell"), match(1137, "L", LATE, "Coldharbour", "Dunmore"),
                match(1578, "L", LATE, "Kestrel Rovers", "Lindenfield"), match(2031, "L", LATE, "Quarrymen", "Ravens"))), listener);
        // A digit query matches by code: "10" finds only 1021.
        assertEquals(Arrays.asList(1021), filter(adapter, "10"));
        // Case is ignored and a later team word counts: "ROV" finds "Kestrel Rovers".
        assertEquals(Arrays.asList(1578), filter(adapter, "ROV"));
        // Any word of the query may match: "zzz" finds nothing, yet "dun" finds Dunmore.
        assertEquals(Arrays.asList(1137), filter(adapter, "zzz dun"));
        // "ack" lies inside Brackwell but at no word start, so nothing matches and the listener
        // hears "empty".
        assertEquals(Arrays.asList(), filter(adapter, "ack"));
        // An empty query restores every match, codes descending within the one league and date.
        assertEquals(Arrays.asList(2031, 1578, 1137, 1021), filter(adapter, ""));
        assertEquals(Arrays.asList("found", "found", "found", "empty", "found"), searches);
    }

    @Test
    public void aFavouriteRowReusedForANotStartedMatchShowsNoOldMatchTime() {
        LiveScoreMatch finished = match(5, "L", EARLY, "A", "B");
        finished.setStatus(EventStatusType.FINISHED);
        finished.setStatusText("MS");
        finished.setScores(new ArrayList<>());
        LiveScoreMatch notStarted = match(3, "L", LATE, "C", "D");
        notStarted.setStatus(EventStatusType.NOTSTARTED);
        notStarted.setMatchDateText("20:00");
        Context screen = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FavoriteScoresAdapter favorites = new FavoriteScoresAdapter(screen, new ArrayList<>(Arrays.asList(finished, notStarted)), listener);
        // View type 1 is the match row, as getItemViewType showed above.
        FavoriteScoresAdapter.ViewHolder holder = favorites.onCreateViewHolder(new FrameLayout(screen), 1);
        favorites.onBindViewHolder(holder, rows(favorites).indexOf(5));
        assertEquals("MS", holder.MatchTime.getText().toString());
        favorites.onBindViewHolder(holder, rows(favorites).indexOf(3));
        // The same holder, rebound to a match that has not started, must show an empty time rather
        // than the "MS" left from the finished match.
        assertEquals("", holder.MatchTime.getText().toString());
    }
}
