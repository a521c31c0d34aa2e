/*
 * Checks Favorites, which keeps favorite match bids per sport in a static cached list saved to
 * preferences. Each test starts with StubServerTest.forgetFavourites clearing what is stored, and
 * restart() drops the cache so the next read must come from preferences, showing changes were
 * saved.
 */
package utils;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

import livescore.model.LiveScoreMatch;
import livescore.model.enumerations.SportType;
import testsupport.StubServerTest;

import static livescore.model.enumerations.SportType.BASKETBALL;
import static livescore.model.enumerations.SportType.FOOTBALL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearFavorites() {
        StubServerTest.forgetFavourites(context);
    }

    private static LiveScoreMatch match(int bid, SportType sport) {
        LiveScoreMatch match = new LiveScoreMatch();
        match.setBid(bid);
        match.setSportType(sport);
        return match;
    }

    /** Forgets the cached list, as a new process would, so the next call reads the preferences. */
    private static void restart() {
        // The field is set by name, so renaming it in Favorites breaks this at runtime.
        ReflectionHelpers.setStaticField(Favorites.class, "favoritesList", null);
    }

    @Test
    public void favoritesAreKeptPerSportOnceEachAcrossRestarts() {
        Favorites.addToFavorites(context, 101, FOOTBALL);
        // Adding 101 a second time must not add a second entry.
        Favorites.addToFavorites(context, 101, FOOTBALL);
        Favorites.addToFavorites(context, 102, FOOTBALL);
        Favorites.addToFavorites(context, 201, BASKETBALL);
        // Removal by bid alone needs no sport.
        Favorites.removeFromFavorites(context, 102);
        assertTrue(Favorites.hasMatchFavorited(context, 101));
        assertFalse(Favorites.hasMatchFavorited(context, 102));

        restart();
        // After the restart each sport keeps only its own bids, in the order they were added.
        assertEquals(Arrays.asList(101), Favorites.getFavoritesList(context, FOOTBALL));
        assertEquals(Arrays.asList(201), Favorites.getFavoritesList(context, BASKETBALL));
    }

    @Test
    public void aSportsReturnedMatchesPruneOnlyThatSportsFavorites() {
        for (int bid : new int[]{101, 102, 103, 104}) {
            Favorites.addToFavorites(context, bid, FOOTBALL);
        }
        Favorites.addToFavorites(context, 201, BASKETBALL);
        // The football matches 101 and 104 are kept and the other football favorites, 102 and 103,
        // are dropped; basketball 201 stays because the list holds no basketball match.
        Favorites.removeFromFavorites(context, Arrays.asList(match(101, FOOTBALL), match(104, FOOTBALL)));
        restart();
        assertEquals(Arrays.asList(101, 104), Favorites.getFavoritesList(context, FOOTBALL));
        assertEquals(Arrays.asList(201), Favorites.getFavoritesList(context, BASKETBALL));

        // An empty list names no sport, so nothing is pruned from either.
        Favorites.removeFromFavorites(context, Collections.<LiveScoreMatch>emptyList());
        restart();
        assertEquals(Arrays.asList(101, 104), Favorites.getFavoritesList(context, FOOTBALL));
        assertEquals(Arrays.asList(201), Favorites.getFavoritesList(context, BASKETBALL));
    }
}
