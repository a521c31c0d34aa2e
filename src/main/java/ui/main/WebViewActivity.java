/*
 * Screen that shows a download page in a WebView and turns link taps into either an in-app update
 * or an external view. A tapped URL is not loaded. It is stored and acted on at the WebView's next
 * onLoadResource call: URLs containing apps/android start the update, and all others open through
 * ACTION_VIEW. The update path needs WRITE_EXTERNAL_STORAGE, which is requested at most once per
 * activity instance, and falls back to the external link when it is refused. Like MainActivity, it
 * runs the shared version check on resume, and downloads report through DReceiver into the
 * progress dialog.
 */
package ui.main;

import android.Manifest;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.telririo.R;
import com.newrelic.agent.android.NewRelic;

import services.download.DownloadReceiver;
import services.download.DownloadService;
import services.download.DownloadUtils;
import services.version.AppUpdateReceiver;
import services.version.VersionService;
import services.version.VersionServiceUtils;

import ui.base.BaseEmptyFragmentActivity;

import utils.AndroidHelper;
import utils.NesineTool;
import utils.PlatformManager;
import utils.Utility;

public class WebViewActivity extends BaseEmptyFragmentActivity implements AndroidHelper.IUpdateApp {
    /**
     * Request code matched in onRequestPermissionsResult to recognise this storage request.
     */
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;
    /**
     * Set by shouldOverrideUrlLoading and cleared by the next onLoadResource, so each tap is
     * handled once.
     */
    private boolean isWebViewClicked;
    /**
     * Last tapped URL; also the external fallback when the storage permission is missing or
     * refused.
     */
    private String clickedUrl;
    private DownloadReceiver dReceiver;
    /**
     * Set after the first permission request, so later taps open the link externally instead of
     * asking again.
     */
    private boolean isOneTimeRequestAsked;

    @Override
    protected void onStart() {
        super.onStart();
        NesineTool.changeStatusBarColor(this, R.color.sun_shine);
        NesineTool.changeStatusBarTextColor(this, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        FacebookSdk.sdkInitialize(getApplicationContext());
        initWebView();
    }

    private void initWebView() {
        NewRelic.setInteractionName("WebViewActivity");
        WebView w = (WebView) findViewById(R.id.webView);
        w.getSettings().setJavaScriptEnabled(true);

        w.loadUrl("https://www.nesine.com/indir-android");

        w.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from navigating; the URL is only recorded here.
                isWebViewClicked = true;
                clickedUrl = url;
                return true;
            }

            // Handles the link captured in shouldOverrideUrlLoading
            @Override
            public void onLoadResource(WebView view, String url) {
                if (isWebViewClicked) {
                    isWebViewClicked = false;
                    // contains is a plain substring test, so apps/android anywhere in the URL,
                    // query included, selects the update path.
                    if (clickedUrl.contains("apps/android"))
                        startAppUpdate();
                    else
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickedUrl)));
                }
            }
        });
    }

    void startAppUpdate() {
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granted means download directly. A pending rationale, or a request already made once in
        // this activity, means the link opens externally. Otherwise the permission is requested
        // once, and onRequestPermissionsResult continues the flow.
        if (permissionCheck == PackageManager.PERMISSION_GRANTED)
            startDownloadProgress();
        else
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    || isOneTimeRequestAsked)
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickedUrl)));
            else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                isOneTimeRequestAsked = true;
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startDownloadProgress();
                else
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickedUrl)));
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver, stops the download service and removes the dialog, so the service
        // started here is stopped along with the screen.
        super.onDestroy();
        unRegisterDownloadReceiver();
        stopService(new Intent(this, DownloadService.class));
        dismissDialogWait();
    }

    void unRegisterDownloadReceiver() {
        // The catch covers a receiver that is no longer registered, for which unregisterReceiver
        // throws.
        if (dReceiver != null)
            try {
                unregisterReceiver(dReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (Utility.isOnline(this))
            startVersionInfoService();

        AppEventsLogger.activateApp(this);
    }

    void startVersionInfoService() {
        if (PlatformManager.getInstance().isVersionChecked)
            return;

        IntentFilter f = new IntentFilter(VersionService.UPDATE_ACTION);
        registerReceiver(appUpdateReceiver, f);
        Intent versionService = VersionServiceUtils.getVersionService(this);
        startService(versionService);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        // startVersionInfoService registers it again on resume while the check is pending.
        try {
            unregisterReceiver(appUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as in MainActivity: the shared flag is set before the prompt, so the prompt shows
     * at most once across both screens.
     */
    private AppUpdateReceiver appUpdateReceiver = new AppUpdateReceiver() {
        @Override
        protected void onNewUpdateAvailable() {
            if (isFinishing())
                return;

            if (!PlatformManager.getInstance().isVersionChecked) {
                PlatformManager.getInstance().isVersionChecked = true;
                AndroidHelper.showYesNoMessage(WebViewActivity.this, getString(R.string.uygulamanin_guncel_versiyonu_var), getString(R.string.simdi_yukle), getString(R.string.daha_sonra_yukleyecegim), false, WebViewActivity.this);
            }
        }
    };

    @Override
    public void updateApp() {
        startDownloadProgress();
    }

    @Override
    public void finishApp() {
        finish();
    }

    void startDownloadProgress() {
        // Registering before startService lets DReceiver catch the service's earliest broadcasts.
        registerDownloadReceiver();
        showDialogWait();
        Intent downloadService = DownloadUtils.getDownloadIntent(this);
        startService(downloadService);
    }

    void registerDownloadReceiver() {
        // Kept in a field so onDestroy, or the next download, can unregister it.
        unRegisterDownloadReceiver();
        dReceiver = new DReceiver();
        IntentFilter f = new IntentFilter(DownloadService.DOWNLOAD_RECEIVER_NAME);
        registerReceiver(dReceiver, f);
    }

    private class DReceiver extends DownloadReceiver {
        @Override
        protected void onDownloadUpdated(int progress) {
            updateProgressBar(progress);
        }

        private void updateProgressBar(int progress) {
            // dialog comes from the base class; progress is dropped when it is missing or already
            // dismissed, for example after an error.
            if (dialog == null || !dialog.isShowing()) return;
            dialog.setProgress(progress);
        }

        @Override
        protected void onDownloadError(int error) {
            // Skips the alert when the activity is finishing, so no dialog is shown over a closing
            // screen.
            if (isFinishing())
                return;
            dismissDialogWait();
            showAlertMessage(-1, getString(R.string.islem_basarisiz));
        }

        @Override
        protected void onDownloadComplete() {
            dismissDialogWait();
        }
    }
}
