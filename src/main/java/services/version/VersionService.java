/*
 * Runs as a started, unbound service. Each start enqueues one latest-version request through the
 * app's shared NesineWebApi. Whichever of the callback's three outcomes arrives calls stopSelf, so
 * the service lives only until the answer. The broadcast is sent only from the success path, after
 * isNewer compares the server's version text with the version the NesineWebApi was given.
 */
package services.version;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.util.List;

import api.NesineCallback;

import livescore.model.BaseModel;
import livescore.model.NesineApiError;

import retrofit2.Call;
import retrofit2.Response;

import telririo.NesineLiveScoreApp;

/**
 * Asks the server for the latest version of the app and, when it is newer than this one,
 * broadcasts UPDATE_ACTION. Stops itself after the answer.
 */
public class VersionService extends Service {
    public static final String UPDATE_ACTION = "com.nesinelivescore";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final NesineWebApi webApi = NesineLiveScoreApp.getInstance().getWebApi();
        webApi.getLatestVersion().enqueue(new NesineCallback<BaseModel<String>>() {
            @Override
            public void onSuccess(Call<BaseModel<String>> call, Response<BaseModel<String>> response) {
                // The body is non-null here because NesineCallback calls onSuccess only with a
                // non-null body. The data inside it may still be null, which isNewer treats as not
                // newer.
                if (isNewer(response.body().getData(), webApi.getAppVersion())) {
                    sendBroadcast(new Intent(UPDATE_ACTION));
                }
                stopSelf();
            }

            @Override
            public void onNesineErrorListWithData(int code, @Nullable List<NesineApiError> errors, @Nullable BaseModel<String> data) {
                stopSelf();
            }

            @Override
            public void onFail(Call<BaseModel<String>> call, Throwable t) {
                stopSelf();
            }

            // Left empty because this service shows no wait dialog.
            @Override
            public void onDismissDialog() {
            }
        });
        // With START_NOT_STICKY the system does not restart the service if it is killed before the
        // answer arrives.
        return START_NOT_STICKY;
    }

    /**
     * Compares dotted versions part by part as numbers, so "3.0.10" is newer than "3.0.9" and
     * "3.1" equals "3.1.0". A missing latest version is never newer.
     */
    static boolean isNewer(String latest, String current) {
        if (latest == null) {
            return false;
        }
        // String.split takes a regex, so the dot is escaped. Trimming first keeps surrounding
        // spaces out of the numbers.
        String[] latestParts = latest.trim().split("\\.");
        String[] currentParts = current.trim().split("\\.");
        // Walks up to the longer version. A missing part counts as 0, so "3.1" against "3.1.0"
        // finds no difference and returns false.
        for (int i = 0; i < Math.max(latestParts.length, currentParts.length); i++) {
            int difference = part(latestParts, i) - part(currentParts, i);
            if (difference != 0) {
                return difference > 0;
            }
        }
        return false;
    }

    private static int part(String[] parts, int index) {
        try {
            // A part that is not a plain integer also counts as 0, so "3.0.beta" equals "3.0".
            return index < parts.length ? Integer.parseInt(parts[index]) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind; the service is only started.
        return null;
    }
}
