package services.version;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the version service's "com.nesinelivescore" broadcast, sent when a newer version of
 * the app is out.
 */
public abstract class AppUpdateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        onNewUpdateAvailable();
    }

    protected abstract void onNewUpdateAvailable();
}
