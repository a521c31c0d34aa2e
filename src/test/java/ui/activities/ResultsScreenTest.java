package ui.activities;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telririo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import host.Host;
import livescore.model.enumerations.SportType;
import ui.fragments.FavouriteMatchFragment;
import ui.fragments.FinishedResultFragment;
import ui.fragments.LiveResultFragment;
import utils.Favorites;
import testsupport.StubServerTest;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Screen.codes;
import static testsupport.Screen.detailText;
import static testsupport.Screen.list;
import static testsupport.Screen.open;
import static testsupport.Screen.row;
import static testsupport.Screen.rowText;
import static testsupport.Screen.tab;
import static testsupport.Screen.tap;

@RunWith(RobolectricTestRunner.class)
public class ResultsScreenTest extends StubServerTest {
    private StackMacSonuclariActivity activity;

    @Test
    public void theFinishedTabShowsOneDayUnderLeagueHeadersAndATapOpensTheDetail() {
        activity = open("Football");
        FinishedResultFragment finished = tab(activity, FinishedResultFragment.class);
        // The finished tab shows one day at a time; for today that is the single match 1462.
        Host.idleUntil(() -> codes(list(finished)).equals(Arrays.asList(1462)), 10000);
        // Position 0 is the league header placed above that match's row.
        assertEquals("Northland Premier", header(list(finished), 0));
        assertEquals("2-1", rowText(list(finished), 1462, R.id.MatchResult));
        assertEquals("1-0", rowText(list(finished), 1462, R.id.MatchSituation));

        finished.getView().findViewById(R.id.prevDay).performClick();
        Host.idleUntil(() -> codes(list(finished)).equals(Arrays.asList(1578)), 10000);
        assertEquals("Southland Cup", header(list(finished), 0));
        assertEquals("2-2", rowText(list(finished), 1578, R.id.MatchResult));
        // The date label must read yesterday as dd.MM.yyyy, and nextDay is enabled once the tab
        // has moved back a day.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        assertEquals(new SimpleDateFormat("dd.MM.yyyy", Locale.ROOT).format(yesterday.getTime()),
                ((TextView) finished.getView().findViewById(R.id.date_text)).getText().toString());
        assertTrue(finished.getView().findViewById(R.id.nextDay).isEnabled());

        tap(list(finished), row(list(finished), 1578));
        Host.idleUntil(() -> "Kestrel".equals(detailText(activity, R.id.takim1)), 10000);
        // Finished after extra time: the ordinary-time score, the final one on the info line.
        assertEquals("2 - 2", detailText(activity, R.id.mac_sonucu));
        assertEquals("Uzatmalar Sonrası: 3 - 2", detailText(activity, R.id.info_text_view));
    }

    @Test
    public void theFavouritesTabKeepsOnlyTheFollowedMatchesTheServerStillHas() {
        Favorites.addToFavorites(app, 103, SportType.FOOTBALL);
        // 999999 is a BID the server does not have, and 201 is stored under basketball.
        Favorites.addToFavorites(app, 999999, SportType.FOOTBALL);
        Favorites.addToFavorites(app, 201, SportType.BASKETBALL);
        activity = open("Football");
        // Of the stored football favourites, only BID 103 appears, as row 1249.
        Host.idleUntil(() -> codes(list(tab(activity, FavouriteMatchFragment.class))).equals(Arrays.asList(1249)), 10000);
        // The unknown football BID is dropped from storage, while the basketball entry is left as
        // it was.
        assertEquals(Arrays.asList(103), Favorites.getFavoritesList(app, SportType.FOOTBALL));
        assertEquals(Arrays.asList(201), Favorites.getFavoritesList(app, SportType.BASKETBALL));
    }

    @Test
    public void theSportButtonRebuildsTheTabsForBasketball() {
        activity = open("Football");
        // The football empty-state text shows the favourites tab was built for football before the
        // switch.
        Host.idleUntil(() -> getString(R.string.futbol_kategorisinde_takip_ettiginiz_mac_bulunmamaktadir).equals(noFavouritesText()), 10000);

        // Clicking football_btn moves the screen to basketball, which the waits below confirm tab
        // by tab.
        activity.findViewById(R.id.football_btn).performClick();
        Host.idleUntil(() -> codes(list(tab(activity, LiveResultFragment.class))).equals(Arrays.asList(80514, 2031)), 10000);
        Host.idleUntil(() -> codes(list(tab(activity, FinishedResultFragment.class))).equals(Arrays.asList(2258)), 10000);
        Host.idleUntil(() -> getString(R.string.basketbol_kategorisinde_takip_ettiginiz_mac_bulunmamaktadir).equals(noFavouritesText()), 10000);

        // The rebuilt live tab follows the basketball room.
        Host.idleUntil(() -> server.getRoomClientCount("Basketball") > 0, 10000);
        // For BID 201, H 40 and A 41 become row 2031's 40-41.
        server.sendToRoom("Basketball", "{\"MT\":7,\"M\":{\"BID\":201,\"H\":40,\"A\":41,\"MT\":\"04:50\"}}");
        Host.idleUntil(() -> "40-41".equals(rowText(list(tab(activity, LiveResultFragment.class)), 2031, R.id.MatchResult)), 10000);
    }

    /** The favourites tab's empty-state text, or null while that state is hidden. */
    private String noFavouritesText() {
        View page = tab(activity, FavouriteMatchFragment.class).getView();
        // Returning null rather than text keeps idleUntil's equals check failing until the state
        // is actually shown.
        if (page.findViewById(R.id.noEventTextContainer).getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) page.findViewById(R.id.noEventText)).getText().toString();
    }

    private String header(RecyclerView list, int position) {
        // Scrolling and then idling lays the position out; without it,
        // findViewHolderForAdapterPosition can return null for a row that was never bound.
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idle();
        View header = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) header.findViewById(R.id.header_text)).getText().toString();
    }

    private String getString(int id) {
        return app.getString(id);
    }
}
