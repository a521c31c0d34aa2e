/*
 * Sends push broadcasts into the app and waits, through Host.idleUntil, until the GCMIntentService
 * log tag shows the line its handler writes for that intent.
 */
package services.socket;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import host.Host;

/**
 * The c2dm intents reach the manifest's GcmNesineBroadcastReceiver, which hands them to
 * GCMIntentService; Host runs the service, its work runs on the service's own thread.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeServices() {
        Host.reset();
    }

    @Test
    public void aPushMessageReachesOnMessage() {
        // The bid extra must come through in the bundle that is printed with the message.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("bid", "103"));
        Host.idleUntil(() -> logged("Received message. Extras: Bundle[{bid=103}]"), 5000);
    }

    @Test
    public void aRegistrationIdIsLoggedAndARegistrationErrorReachesOnError() {
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        Host.idleUntil(() -> logged("Device registered: regId = reg-1"), 5000);

        // The same REGISTRATION action with an error extra instead of an id goes to the error
        // path.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "INVALID_SENDER"));
        Host.idleUntil(() -> logged("Received error: INVALID_SENDER"), 5000);
    }

    /**
     * Requires an exact match against a line logged under the GCMIntentService tag, so the wording
     * and the bundle format must agree.
     */
    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GCMIntentService")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }
}
