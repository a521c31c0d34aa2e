package testsupport;

import android.app.Service;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads the services the app asked Android to start, past the implicit intents that the SDKs send
 * to Google Play services at their own times, and the receivers it has registered.
 */
public final class Started {
    private Started() {
    }

    /**
     * Whether the app started a service of that class since the last look; the record is emptied.
     */
    public static boolean service(Class<? extends Service> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean started = false;
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            started |= intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName());
        }
        return started;
    }

    /**
     * How many registered receivers wait for broadcasts of this action.
     */
    public static int receivers(String action) {
        int count = 0;
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            count += registered.getIntentFilter().hasAction(action) ? 1 : 0;
        }
        return count;
    }
}
