/*
 * Downloads an APK through the system DownloadManager, then opens the package installer on it, and
 * reports progress and outcome to listeners as broadcasts. onStartCommand allows only one download
 * at a time through a static flag. startDownload first clears earlier entries that have the same
 * title, then registers a completion receiver, enqueues the request and starts a 200 ms progress
 * poll. The completion receiver maps the final status to a success or DEC_* error broadcast,
 * installs the APK on success and stops the service. onDestroy then clears the flag, the poll and
 * the receiver.
 */
package services.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

import utils.Utility;

/**
 * This service uses DownloadManager to download the apk and finally installs it.
 * Errors are reported with one of the DEC_* codes (DEC_DEFAULT when there is no specific reason).
 */

public class DownloadService extends Service {
    public static final String MIME_TYPE = "application/vnd.android.package-archive";

    public static final String FILE_NAME = "nesine.com.apk";

    /**
     * Action of every broadcast this service sends; DownloadReceiver accepts only intents with
     * this action.
     */
    public static final String DOWNLOAD_RECEIVER_NAME = "com.nesine.download.DownloadReceiver";
    public static final String DOWNLOAD_RESULT = "result";
    /**
     * Extra keys and result values carried on those broadcasts; DOWNLOAD_RESULT holds one of the
     * three DOWNLOAD_* results.
     */
    public static final String DOWNLOAD_ERROR_CODE = "Reason";
    public static final String DOWNLOAD_FINISHED = "DownloadFinished";
    public static final String DOWNLOAD_ERRORED = "DownloadErrored";
    public static final String DOWNLOAD_UPDATED = "DownloadUpdated";
    public static final String DOWNLOAD_UPDATE_PERCENT = "Percent";

    /**
     * Static so it outlives any one instance of the service: it is set when a download starts and
     * cleared only in onDestroy, and while it is set, start commands do nothing.
     */
    public static boolean isDownloaderRunnig;
    public static final String DOWNLOAD_SERVICE_COMMAND = "command";
    public static final int FLAG_START_DOWNLOAD = 0x01;
    /**
     * Error codes sent under DOWNLOAD_ERROR_CODE: a specific reason where one is known,
     * DEC_DEFAULT otherwise.
     */
    public static final int DEC_DEFAULT = -1;
    public static final int DEC_NO_SD_CARD = 900;
    public static final int DEC_NO_SPACE = 901;
    public static final int DEC_APK_ERROR = 902;
    public static final int DEC_NO_CONNECTION = 903;


    /**
     * Id the DownloadManager gave the current request; it stays -1 until one is enqueued and is
     * used to ignore completions of other downloads.
     */
    private long lastDownload = -1;
    private DownloadManager downloadManager;
    private Handler loadingPercentageListener;
    /**
     * Registered in startDownload for ACTION_DOWNLOAD_COMPLETE and unregistered in onDestroy.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
                DownloadManager.Query query = new DownloadManager.Query();
                if (lastDownload == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {

                    query.setFilterById(lastDownload);
                    Cursor cursor = downloadManager.query(query);
                    // An empty cursor means the download entry is gone, and that case is reported
                    // as a default error.
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int status = cursor.getInt(columnIndex);
                        switch (status) {
                            case DownloadManager.STATUS_SUCCESSFUL: {
                                sendSuccess();
                                // Success is broadcast before installing, so listeners hear of it
                                // even if the install then fails and sends DEC_APK_ERROR.
                                String uriString = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                                installApk(uriString);
                                break;
                            }
                            case DownloadManager.STATUS_FAILED: {
                                // The failed entry is removed before its reason is mapped: a
                                // missing storage device gives DEC_NO_SD_CARD, too little space
                                // gives DEC_NO_SPACE, and any other reason gives DEC_DEFAULT.
                                downloadManager.remove(lastDownload);
                                int reason = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON));
                                switch (reason) {
                                    case DownloadManager.ERROR_DEVICE_NOT_FOUND: {
                                        sendError(DEC_NO_SD_CARD);
                                        break;
                                    }
                                    case DownloadManager.ERROR_INSUFFICIENT_SPACE: {
                                        sendError(DEC_NO_SPACE);
                                        break;
                                    }
                                    default: {
                                        sendError();
                                    }
                                }
                                break;
                            }
                            // Any other status, such as paused or pending, is also treated as an
                            // error, and its entry is removed.
                            default: {
                                downloadManager.remove(lastDownload);
                                sendError();
                                break;
                            }
                        }
                    } else {
                        sendError();
                    }
                    cursor.close();
                } else {
                    // Another download of this app ended; the update is still running.
                    return;
                }
            } else {
                sendError();
            }
            // Every handled outcome ends the service, which triggers the cleanup in onDestroy;
            // only a completion for another download id returns early and keeps the service
            // running.
            stopSelf();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Reads the command from the "args" bundle built by getStartingIntent or
        // DownloadUtils.getDownloadIntent; if the key is missing, the command counts as a start.
        int command = intent.getBundleExtra("args").
                getInt(DOWNLOAD_SERVICE_COMMAND, FLAG_START_DOWNLOAD);

        // A start command while a download is already running is ignored; in both branches the
        // system is told not to restart the service if it is killed.
        if ((command == FLAG_START_DOWNLOAD) && !isDownloaderRunnig) {
            isDownloaderRunnig = true;
            startDownload();
            return START_NOT_STICKY;
        }
        return START_NOT_STICKY;
    }

    private void startDownload() {
        try {
            if (Utility.isOnline(this)) {
                downloadManager = (DownloadManager) getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
                // Must run before enqueue, because it removes every entry titled FILE_NAME and
                // would otherwise remove the new request too.
                checkAndDeleteFormerRequests();
                registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                Uri downloadURI = Uri.parse("https://downloads.example/apps/android");
                // Makes sure the public Downloads directory exists before DownloadManager writes
                // FILE_NAME into it.
                File destinationFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (destinationFile != null && !destinationFile.exists())
                    destinationFile.mkdirs();
                // The title is set to FILE_NAME, which is how checkAndDeleteFormerRequests finds
                // this request on the next start; downloading while roaming is not allowed.
                lastDownload = downloadManager.enqueue(new DownloadManager.Request(downloadURI)
                        .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI)
                        .setAllowedOverRoaming(false).setMimeType(MIME_TYPE)
                        .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, FILE_NAME)
                        .setTitle(FILE_NAME));
                listenDownloadPercentage(downloadManager, lastDownload);
            } else {
                sendError(DEC_NO_CONNECTION);
                stopSelf();
            }
        } catch (Exception e) {
            // Any exception during setup is reported as a default error and ends the service, so
            // onDestroy clears the running flag.
            sendError();
            e.printStackTrace();
            stopSelf();
        }
    }

    private void checkAndDeleteFormerRequests() {
        DownloadManager.Query query = new DownloadManager.Query();
        // Combines every status flag so that the query returns all downloads the manager knows of,
        // whatever their state.
        query.setFilterByStatus(DownloadManager.STATUS_FAILED | DownloadManager.STATUS_PAUSED | DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_SUCCESSFUL);
        Cursor cursor = downloadManager.query(query);
        int titleColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TITLE);
        int idColumn = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
        // On an empty cursor, moveToFirst leaves it after the last row, so the loop body never
        // runs.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            String title = cursor.getString(titleColumn);
            int id = cursor.getInt(idColumn);

            // The title match ignores case, and each matching entry is removed, which also cancels
            // it if it is still running.
            if (FILE_NAME.equalsIgnoreCase(title) && id != -1) {
                downloadManager.remove(id);
            }
            cursor.moveToNext();
        }
        cursor.close();
    }


    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so no binder is returned.
        return null;
    }


    @Override
    public void onDestroy() {
        try {
            // Cleared first so that a later start command can begin a new download; the catch
            // covers unregisterReceiver throwing when the receiver was never registered, as
            // happens on the offline path.
            isDownloaderRunnig = false;
            if (loadingPercentageListener != null)
                loadingPercentageListener.removeCallbacksAndMessages(null);
            unregisterReceiver(downloadReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Polls the download's byte counts every 200 ms on the thread that created the Handler and
     * broadcasts the percentage; the poll reschedules itself until it sees exactly 100 percent or
     * onDestroy removes its callbacks.
     */
    private void listenDownloadPercentage(final DownloadManager dm, final long downloadId) {
        loadingPercentageListener = new Handler();
        loadingPercentageListener.postDelayed(new Runnable() {
            @Override
            public void run() {

                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);

                Cursor cursor = dm.query(q);
                // If the entry is no longer found, nothing is sent and the poll keeps repeating.
                if (cursor.moveToFirst()) {
                    int filesizeColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                    int bytesDownloadedColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);

                    long filesizeBytes = cursor.getInt(filesizeColumn);
                    long bytesDownloadedBytes = cursor.getInt(bytesDownloadedColumn);

                    // A total of -1 means the size is not known yet, so nothing is sent and the
                    // poll simply repeats.
                    if (filesizeBytes != -1) {
                        // For example, 512 of 2048 bytes gives 25.0 and broadcasts 25; only an
                        // exact 100.0 stops the poll, so 99.6, which rounds to 100, keeps it
                        // going.
                        double val = ((double) bytesDownloadedBytes) * 100.0 / ((double) filesizeBytes);
                        sendPercentChange((int) Math.round(val));
                        if (val == 100.0) {
                            cursor.close();
                            return;
                        }
                    }
                }
                cursor.close();
                loadingPercentageListener.postDelayed(this, 200);
            }
        }, 200);
    }


    /**
     * The success and error helpers all go through sendResultBroadcast, so every result shares one
     * action and one layout of extras.
     */
    void sendSuccess() {
        sendResultBroadcast(DOWNLOAD_FINISHED);
    }

    void sendError() {
        sendResultBroadcast(DOWNLOAD_ERRORED, DEC_DEFAULT);
    }

    void sendError(int err) {
        sendResultBroadcast(DOWNLOAD_ERRORED, err);
    }

    /**
     * Progress goes out on the same action as results and is told apart by DOWNLOAD_UPDATED under
     * DOWNLOAD_RESULT.
     */
    void sendPercentChange(int percent) {
        Intent intent = new Intent(DOWNLOAD_RECEIVER_NAME);
        intent.putExtra(DOWNLOAD_RESULT, DOWNLOAD_UPDATED);
        intent.putExtra(DOWNLOAD_UPDATE_PERCENT, percent);
        sendBroadcast(intent);
    }

    void sendResultBroadcast(String receiveResult) {
        Intent intent = new Intent(DOWNLOAD_RECEIVER_NAME);
        intent.putExtra(DOWNLOAD_RESULT, receiveResult);
        sendBroadcast(intent);
    }

    void sendResultBroadcast(String receiveResult, int errorCode) {
        Intent intent = new Intent(DOWNLOAD_RECEIVER_NAME);
        intent.putExtra(DOWNLOAD_RESULT, receiveResult);
        intent.putExtra(DOWNLOAD_ERROR_CODE, errorCode);
        sendBroadcast(intent);
    }


    /**
     * @param filePath install the apk
     */
    void installApk(String filePath) {
        try {
            if (!TextUtils.isEmpty(filePath) && filePath.contains("file://")) {
                File file = new File(filePath.replace("file://", ""));
                if (file.exists()) {
                    installApk(file);
                    return;
                }
            }
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), FILE_NAME);
            installApk(file);
        } catch (Exception e) {
            // Any exception while resolving the file or starting the installer is reported as
            // DEC_APK_ERROR; the completion receiver still stops the service afterwards.
            sendError(DEC_APK_ERROR);
            e.printStackTrace();
        }
    }

    /**
     * @param file install the apk
     */
    @SuppressLint("WrongConstant")
    void installApk(File file) {
        if (file != null) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", file);
            } else {
                uri = Uri.fromFile(file);
            }
            installIntent.setDataAndType(uri, MIME_TYPE);

            // NEW_TASK is required to start an activity from a service context, and the read grant
            // lets the installer open the content URI.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(installIntent);

        } else {
            sendError(DEC_APK_ERROR);
        }
    }


    /**
     * Builds the intent that starts a download; DownloadUtils.getDownloadIntent builds an
     * identical one.
     */
    public static Intent getStartingIntent(@NonNull Context context) {
        Intent i = new Intent(context.getApplicationContext(), DownloadService.class);
        Bundle args = new Bundle();
        args.putInt(DOWNLOAD_SERVICE_COMMAND, FLAG_START_DOWNLOAD);
        i.putExtra("args", args);
        return i;
    }
}
