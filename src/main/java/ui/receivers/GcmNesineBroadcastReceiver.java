/*
 * Returns GCMIntentService's class name so the GCM library's broadcast receiver hands incoming
 * messages to that service.
 */
package ui.receivers;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

import services.socket.GCMIntentService;

public class GcmNesineBroadcastReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return GCMIntentService.class.getName();
    }
}
