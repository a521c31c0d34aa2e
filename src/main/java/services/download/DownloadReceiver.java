/*
 * Receives the broadcasts that DownloadService sends under DOWNLOAD_RECEIVER_NAME and turns each
 * one into a single call on a subclass hook: finished, updated with a percent, or errored with a
 * code.
 */
package services.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class DownloadReceiver extends BroadcastReceiver {
    /**
     * Guard that is set at the start of onReceive and cleared again before it returns, so a call
     * that arrives while it is set is dropped.
     */
    boolean hasResult = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        if(hasResult) return;
        hasResult = true;
        if ((intent != null) && (DownloadService.DOWNLOAD_RECEIVER_NAME.equalsIgnoreCase(intent.getAction()))) {
            String result = intent.getStringExtra(DownloadService.DOWNLOAD_RESULT);
            if (result != null) {
                switch (result) {
                    case DownloadService.DOWNLOAD_FINISHED:
                        onDownloadComplete();
                        hasResult = false;
                        break;
                    case DownloadService.DOWNLOAD_UPDATED:
                        int percent = intent.getIntExtra(DownloadService.DOWNLOAD_UPDATE_PERCENT, 0);
                        onDownloadUpdated(percent);
                        hasResult = false;
                        break;
                    case DownloadService.DOWNLOAD_ERRORED:
                        // A missing code reads as -1, which is the same value as
                        // DownloadService.DEC_DEFAULT.
                        onDownloadError(intent.getIntExtra(DownloadService.DOWNLOAD_ERROR_CODE, -1));
                        hasResult = false;
                        break;
                }
            }
        }
        hasResult = false;
    }

    protected abstract void onDownloadComplete();

    protected abstract void onDownloadError(int errorCode);

    protected abstract void onDownloadUpdated(int percent);
}
