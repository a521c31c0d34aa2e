/*
 * Builds an intent for DownloadService whose "args" bundle holds the start-download command, the
 * same one getStartingIntent produces and onStartCommand reads.
 */
package services.download;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

public class DownloadUtils {

    public static Intent getDownloadIntent(@NonNull Context context) {
        Intent i = new Intent(context.getApplicationContext(), DownloadService.class);
        Bundle args = new Bundle();
        args.putInt(DownloadService.DOWNLOAD_SERVICE_COMMAND, DownloadService.FLAG_START_DOWNLOAD);
        i.putExtra("args", args);
        return i;
    }
}
