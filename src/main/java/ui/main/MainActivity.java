/*
 * Home screen with two sport tiles and a download tile. The sport tiles open the live score list
 * for football or basketball. The download tile opens the companion app when it is installed, or
 * its download page otherwise. On each resume while online, it registers appUpdateReceiver and
 * starts the version service, unless the shared PlatformManager flag says a prompt was already
 * shown; onPause unregisters the receiver again. When an update is reported the user is asked, and
 * through the IUpdateApp callbacks the activity either starts the download service with a wait
 * dialog watched by DReceiver, or finishes.
 */
package ui.main;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

import ui.activities.StackMacSonuclariActivity;
import ui.base.BaseEmptyFragmentActivity;

import utils.AndroidHelper;
import utils.NesineTool;
import utils.PlatformManager;
import utils.Utility;

public class MainActivity extends BaseEmptyFragmentActivity implements View.OnClickListener, AndroidHelper.IUpdateApp {

    /**
     * Set in initViews and rewritten on every resume, so it follows whether the companion package
     * was installed or removed while the screen was away.
     */
    private TextView descriptionTxt;
    /**
     * Created only when a download starts; onDestroy unregisters it only when it is non-null.
     */
    private DReceiver dReceiver;

    @Override
    protected void onStart() {
        super.onStart();
        NesineTool.changeStatusBarColor(this, R.color.sun_shine);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FacebookSdk.sdkInitialize(getApplicationContext());
        NewRelic.setInteractionName("MainActivity");
        setContentView(R.layout.activity_main);
        initViews();


    }

    @Override
    protected void onResume() {
        super.onResume();

        // Offline resumes skip the check entirely, so it is tried again on a later resume once a
        // connection exists.
        if (Utility.isOnline(this))
            startVersionInfoService();

        AppEventsLogger.activateApp(this);

        // checkApp picks the text: the short description when the package is installed, the long
        // one otherwise.
        String s = getString((Utility.checkApp(this, AndroidHelper.Constants.NESINE_APP_PACKAGE_NAME)) ? R.string.download_nesine_desc_short : R.string.download_nesine_desc_long);
        descriptionTxt.setText(s);
    }

    private void initViews() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Window.setStatusBarColor exists from Lollipop, but Context.getColor(int) only from
            // API 23, so the color is set here only on M and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(this.getColor(R.color.sun_shine));
            }
        }

        RelativeLayout liveScoreLayout = (RelativeLayout) findViewById(R.id.football_layout);
        liveScoreLayout.setOnClickListener(this);

        RelativeLayout basketballLayout = (RelativeLayout) findViewById(R.id.basketball_layout);
        basketballLayout.setOnClickListener(this);

        descriptionTxt = (TextView) findViewById(R.id.description_txt);
        RelativeLayout downloadNesineLayout = (RelativeLayout) findViewById(R.id.download_nesine_layout);
        downloadNesineLayout.setOnClickListener(this);

    }

    /**
     * Fires on the VersionService update broadcast and ignores it while the activity is finishing.
     * Setting the shared isVersionChecked flag before showing the dialog keeps the prompt from
     * appearing again, here or in WebViewActivity, and makes later startVersionInfoService calls
     * return early.
     */
    private AppUpdateReceiver appUpdateReceiver = new AppUpdateReceiver() {
        @Override
        protected void onNewUpdateAvailable() {
            if (isFinishing())
                return;
            if (!PlatformManager.getInstance().isVersionChecked) {
                PlatformManager.getInstance().isVersionChecked = true;
                AndroidHelper.showYesNoMessage(MainActivity.this, getString(R.string.uygulamanin_guncel_versiyonu_var), getString(R.string.simdi_yukle), getString(R.string.daha_sonra_yukleyecegim), false, MainActivity.this);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.football_layout:
                goLiveScoreScreen(AndroidHelper.Constants.SPORT_TYPE_FOOTBALL);
                break;
            case R.id.basketball_layout:
                goLiveScoreScreen(AndroidHelper.Constants.SPORT_TYPE_BASKET_BALL);
                break;
            case R.id.download_nesine_layout:
                // Checked again at click time rather than reusing the resume result, in case the
                // package changed meanwhile.
                hasNesineApp = Utility.checkApp(this, AndroidHelper.Constants.NESINE_APP_PACKAGE_NAME);
                if (hasNesineApp)
                    openInstalledApp(AndroidHelper.Constants.NESINE_APP_PACKAGE_NAME);
                else
                    openNesineDownloadPage();
        }
    }

    /**
     * Does nothing once a prompt has been shown. Otherwise the receiver is registered before the
     * service starts, so the service's broadcast finds it in place.
     */
    void startVersionInfoService() {
        if (PlatformManager.getInstance().isVersionChecked)
            return;

        IntentFilter f = new IntentFilter(VersionService.UPDATE_ACTION);
        registerReceiver(appUpdateReceiver, f);
        Intent versionService = VersionServiceUtils.getVersionService(this);
        startService(versionService);
    }

    private void goLiveScoreScreen(String marketType) {
        Intent i = new Intent().setClass(this, StackMacSonuclariActivity.class);
        Bundle b = new Bundle();

        // The sport type string fills both category and sporttype. bid reads a key not yet set, so
        // getInt returns 0 and 0 is stored.
        b.putInt("back", R.string.menu);
        b.putString("category", marketType);
        b.putString("sporttype", marketType);
        b.putInt("bid", b.getInt("bid"));

        i.putExtras(b);
        startActivity(i);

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

    @Override
    protected void onDestroy() {
        // Only the download receiver is released here; the update receiver is handled in onPause.
        super.onDestroy();
        if (dReceiver != null)
            unregisterReceiver(dReceiver);
    }

    @Override
    public void updateApp() {
        startDownloadProgress();
    }

    @Override
    public void finishApp() {
        finish();
    }

    void startDownloadProgress() {
        // DReceiver is registered before the wait dialog and the service start, so progress, error
        // and completion broadcasts can reach it.
        registerDownloadReceiver();
        showDialogWait();
        Intent downloadService = DownloadUtils.getDownloadIntent(this);
        startService(downloadService);
    }

    void registerDownloadReceiver() {
        dReceiver = new DReceiver();
        IntentFilter f = new IntentFilter(DownloadService.DOWNLOAD_RECEIVER_NAME);
        registerReceiver(dReceiver, f);
    }

    /**
     * Progress updates are ignored here. Error and completion both dismiss the wait dialog, and an
     * error also shows a failure alert unless the activity is finishing.
     */
    private class DReceiver extends DownloadReceiver {
        @Override
        protected void onDownloadUpdated(int progress) {
        }

        @Override
        protected void onDownloadError(int error) {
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
