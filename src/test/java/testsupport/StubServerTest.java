package testsupport;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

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
    public void forgetFavourites() {
        forgetFavourites(app);
    }

    /** Empties the stored favourites and the cached list, as a fresh install would have them. */
    public static void forgetFavourites(Context app) {
        app.getSharedPreferences("favorites", Context.MODE_PRIVATE).edit().clear().commit();
        ReflectionHelpers.setStaticField(Favorites.class, "favoritesList", null);
    }

    @After
    public void closeServices() {
        Host.reset();
    }
}
