package testsupport;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import host.Host;
import livescorestub.LiveScoreServer;
import utils.Favorites;

/**
 * Base of the tests that use the results screen against the server stand-in: the server runs,
 * no favourites are left from another test (followed matches make the service leave the sport's
 * room), and the services the test ran are closed after it.
 */
public abstract class StubServerTest {
    protected static LiveScoreServer server;
    protected final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.startServer();
    }

    @Before
    public void forgetFavourites() throws Exception {
        forgetFavourites(app);
    }

    /** Empties the stored favourites and the cached list, as a fresh install would have them. */
    public static void forgetFavourites(Context app) throws Exception {
        app.getSharedPreferences("favorites", Context.MODE_PRIVATE).edit().clear().commit();
        Field cache = Favorites.class.getDeclaredField("favoritesList");
        cache.setAccessible(true);
        cache.set(null, null);
    }

    @After
    public void closeServices() {
        Host.reset();
    }
}
