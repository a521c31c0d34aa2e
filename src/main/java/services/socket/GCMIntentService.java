/*
 * Receives the messaging service's callbacks for registration, unregistration, incoming messages,
 * deleted-message notices and errors, and writes each one to the warning log under a single tag.
 * No callback here acts on a message's content. The recoverable-error callback also hands its
 * result back to the base class, so the library's own retry decision is kept.
 */
package services.socket;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

/**
 * Receives Google Cloud Messaging callbacks and logs them.
 */
public class GCMIntentService extends GCMBaseIntentService {
    private static final String TAG = "GCMIntentService";
    public static final String FROM_SERVICE = "from_service";
    public static final String SPORT_TYPE_FOOTBALL = "Football";
    public static final String SPORT_TYPE = "sporttype";
    public static final String BID = "bid";

    public GCMIntentService() {
        // The sender ID given to the base class decides which sender's messages this service
        // registers for and receives.
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.w(TAG, "Device registered: regId = " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.w(TAG, "Device unregistered: regId = " + registrationId);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        // Only the extras bundle's string form is logged; the message is not read or forwarded
        // anywhere.
        Log.w(TAG, "Received message. Extras: " + intent.getExtras());
    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.w(TAG, "Received deleted messages notification");
    }

    @Override
    public void onError(Context context, String errorId) {
        Log.w(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.w(TAG, "Received recoverable error: " + errorId);
        // Returns the base class's answer unchanged, so the retry behaviour stays the library's
        // default and this override only adds the log line.
        return super.onRecoverableError(context, errorId);
    }
}
