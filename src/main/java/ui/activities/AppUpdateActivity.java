/*
 * Shows a screen whose button starts an app download and keeps a wait dialog up until that
 * download ends. A tap registers a broadcast receiver for the download service's action, shows the
 * wait dialog and starts DownloadService. The inner receiver dismisses the dialog when the
 * download completes or fails. The receiver stays registered until onDestroy. getAppUpdateIntent
 * builds the intent that opens this screen in a fresh task.
 */
package ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.telririo.R;

import services.download.DownloadReceiver;
import services.download.DownloadService;

import ui.base.BaseActivity;

public class AppUpdateActivity extends BaseActivity {

    private Button mUpdateButton;
    private DownloadReceiver dReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_update);

        mUpdateButton = (Button) findViewById(R.id.update_button);

        mUpdateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAppUpdate();
            }
        });
    }

    void startAppUpdate() {

        startDownloadProgress();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Kept until destroy, so the end of a download reaches the wait dialog even while the
        // screen is in the background.
        unRegisterDownloadReceiver();
    }

    void startDownloadProgress() {

        // The receiver is registered before the service is started, so a broadcast sent as soon as
        // the service runs is not missed.
        registerDownloadReceiver();

        showDialogWait();
        startService(DownloadService.getStartingIntent(this));
    }


    void registerDownloadReceiver() {
        // Any earlier receiver is unregistered first, so repeated taps do not leave several
        // registered receivers that each react to the same broadcast.
        unRegisterDownloadReceiver();
        dReceiver = new DReceiver();
        // The filter matches only broadcasts whose action equals
        // DownloadService.DOWNLOAD_RECEIVER_NAME.
        IntentFilter intentFilter = new IntentFilter(DownloadService.DOWNLOAD_RECEIVER_NAME);
        registerReceiver(dReceiver, intentFilter);
    }

    void unRegisterDownloadReceiver() {

        // dReceiver is not cleared after unregistering, so it may be unregistered again. The
        // catch absorbs the exception Android throws for a receiver that is not registered.
        if (dReceiver != null) {
            try {
                unregisterReceiver(dReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private class DReceiver extends DownloadReceiver {

        @Override
        protected void onDownloadComplete() {
            dismissDialogWait();
        }

        @Override
        protected void onDownloadError(int errorCode) {
            if (!isFinishing())
                dismissDialogWait();
        }

        @Override
        protected void onDownloadUpdated(int progress) {

        }
    }


    public static Intent getAppUpdateIntent(Context context) {
        Intent i = new Intent(context, AppUpdateActivity.class);
        // NEW_TASK with CLEAR_TASK makes this screen the only activity of a new task, so earlier
        // screens are removed. NEW_TASK also lets a non-activity context start it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);

        return i;
    }
}
