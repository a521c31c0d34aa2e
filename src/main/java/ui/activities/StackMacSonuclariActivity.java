/*
 * Hosts a MatchResultFragment built from the intent extras and titles it football or basketball
 * from the "sporttype" extra. It also sets the static CategoryManager.isFootballActive flag, which
 * BaseViewPagerFragment later reads. NesineService is started with an init-connection command on
 * every resume and stopped on pause and on destroy, so it runs only while this screen is in the
 * foreground. Tapping the download layout opens the Nesine app if it is installed, or its download
 * page otherwise.
 */
package ui.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.telririo.R;
import com.newrelic.agent.android.NewRelic;

import services.socket.NesineService;

import ui.base.BaseEmptyFragmentActivity;
import ui.fragments.MatchResultFragment;

import utils.AndroidHelper;
import utils.CategoryManager;
import utils.Utility;

public class StackMacSonuclariActivity extends BaseEmptyFragmentActivity implements View.OnClickListener {

    public static boolean isLive = false;

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NewRelic.setInteractionName("StackMacSonuclariActivity");
        setContentView(R.layout.match_result_stack_layout);
        initViews();

        Bundle b = getIntent().getExtras();

        MatchResultFragment matchResultFragment = MatchResultFragment.getInstance(b);

        // The comparison ignores case. Any value other than the football constant, not only
        // basketball, takes the basketball branch.
        String sportType = getIntent().getExtras().getString("sporttype");
        if (sportType.equalsIgnoreCase(AndroidHelper.Constants.SPORT_TYPE_FOOTBALL)) {

            // The flag is static and shared with other screens, so it is set here before the
            // fragment is added.
            CategoryManager.isFootballActive = true;
            addFirst(matchResultFragment, getString(R.string.football));

        } else {
            CategoryManager.isFootballActive = false;
            addFirst(matchResultFragment, getString(R.string.basketball));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = this.getWindow();

            // Context.getColor(int) exists only from API 23. On API 21 and 22 the status bar keeps
            // its default color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                window.setStatusBarColor(this.getColor(R.color.ocean));
            }
        }
    }

    private void initViews() {

        RelativeLayout downloadNesineLayout = findViewById(R.id.download_nesine_layout);
        downloadNesineLayout.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // service başlıyor.
        Intent intent = new Intent(getApplicationContext(), NesineService.class);

        Bundle params = new Bundle();
        // The command goes in a nested Bundle under the "args" extra, not directly on the intent.
        params.putInt(NesineService.FLAG_SERVICE_CMD, NesineService.FLAG_INIT_CONNECTION);
        intent.putExtra("args", params);

        // onResume runs on each return to the foreground, so the service is started again after
        // every stop in onPause.
        startService(intent);

    }

    @Override
    protected void onPause() {
        super.onPause();

        Intent livescoreServiceIntent = new Intent(getApplicationContext(), NesineService.class);
        stopService(livescoreServiceIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        Intent livescoreServiceIntent = new Intent(getApplicationContext(), NesineService.class);
        // Stopping again here covers the case where destroy is reached without a running service.
        // stopService only returns false when the service is not running.
        stopService(livescoreServiceIntent);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.download_nesine_layout) {
            // The check runs on every tap, so the app being installed or removed while this screen
            // is open is picked up.
            hasNesineApp = Utility.checkApp(this, AndroidHelper.Constants.NESINE_APP_PACKAGE_NAME);
            if (hasNesineApp) {
                openInstalledApp(AndroidHelper.Constants.NESINE_APP_PACKAGE_NAME);
            } else {
                openNesineDownloadPage();
            }
        }
    }

}
