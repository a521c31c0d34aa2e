/*
 * Checks that DownloadReceiver routes each DownloadService broadcast to one callback by its
 * DOWNLOAD_RESULT extra, and ignores broadcasts that carry any other action.
 */
package services.download;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DownloadReceiverTest {

    @Test
    public void eachResultReachesItsCallbackAndOtherActionsNone() {
        List<String> calls = new ArrayList<>();
        // Each callback appends a line to calls, so the final list shows which callbacks ran and
        // in what order.
        DownloadReceiver receiver = new DownloadReceiver() {
            @Override
            protected void onDownloadComplete() {
                calls.add("complete");
            }

            @Override
            protected void onDownloadError(int errorCode) {
                calls.add("error " + errorCode);
            }

            @Override
            protected void onDownloadUpdated(int percent) {
                calls.add("updated " + percent);
            }
        };
        receive(receiver, DownloadService.DOWNLOAD_RECEIVER_NAME, DownloadService.DOWNLOAD_UPDATED);
        receive(receiver, DownloadService.DOWNLOAD_RECEIVER_NAME, DownloadService.DOWNLOAD_ERRORED);
        receive(receiver, DownloadService.DOWNLOAD_RECEIVER_NAME, DownloadService.DOWNLOAD_FINISHED);
        // This has the same result as the line before but a different action, so it must add
        // nothing to calls.
        receive(receiver, "com.example.other", DownloadService.DOWNLOAD_FINISHED);
        assertEquals(Arrays.asList("updated 40", "error 901", "complete"), calls);
    }

    private static void receive(DownloadReceiver receiver, String action, String result) {
        // Every intent carries percent 40 and error code 901 whatever its result, so only the
        // result extra can pick the callback. The expected "updated 40" and "error 901" show that
        // each callback reads its own extra.
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(action)
                .putExtra(DownloadService.DOWNLOAD_RESULT, result)
                .putExtra(DownloadService.DOWNLOAD_UPDATE_PERCENT, 40)
                .putExtra(DownloadService.DOWNLOAD_ERROR_CODE, 901));
    }
}
