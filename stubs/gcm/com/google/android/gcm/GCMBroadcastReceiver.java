/*
 * Stand-in for the old Google Cloud Messaging client library (com.google.android.gcm), which no
 * package registry serves. It does the client's part that the app uses: the receiver hands each
 * c2dm intent to the app's GCMBaseIntentService. There is no messaging server behind it.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(intent);
        serviceIntent.setComponent(new ComponentName(context.getPackageName(), getGCMIntentServiceClassName(context)));
        context.startService(serviceIntent);
        setResult(android.app.Activity.RESULT_OK, null, null);
    }

    /**
     * The service that receives the intents; by default the app package's .GCMIntentService.
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
