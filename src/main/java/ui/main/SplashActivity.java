/*
 * Launch screen that starts the New Relic agent. If online, it opens WebViewActivity after a 3000
 * ms delay and finishes itself. When offline it shows a non-cancelable alert whose OK button
 * closes the splash, and no delayed launch is scheduled.
 */
package ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;

import com.telririo.R;
import com.newrelic.agent.android.NewRelic;
import com.newrelic.agent.android.logging.AgentLog;

import ui.base.BaseActivity;

import utils.Utility;

public class SplashActivity extends BaseActivity {

    /**
     * Holds the delayed launch so onDestroy and onBackPressed can cancel it; stays null when
     * checkNet fails.
     */
    private Handler handler;
    private AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The reported application version is "RELEASE " followed by Utility.getAppVersion, and
        // the agent starts before setInteractionName names this screen.
        NewRelic.withApplicationToken(
                "YOUR_NEW_RELIC_APP_TOKEN"

        ).withLogLevel(AgentLog.DEBUG).withApplicationVersion("RELEASE " + Utility.getAppVersion(this)).start(this.getApplication());
        NewRelic.setInteractionName("SplashActivity");
        setContentView(R.layout.activity_splash);
        // Returning early leaves only the connection alert on screen; the user must tap OK to
        // leave.
        if(!checkNet()) return;
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent mainActivityIntent = new Intent(SplashActivity.this, WebViewActivity.class);
                startActivity(mainActivityIntent);
                finish();
            }
        }, 3000);
    }

    private boolean checkNet() {
        if(Utility.isOnline(this)) return true;
        showConnectionAlert(R.string.internet_yok);
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A destroyed splash, e.g. on rotation, must not open the next screen as well.
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Cancels the pending launch, so pressing back during the delay does not open
        // WebViewActivity after the splash has closed.
        handler.removeCallbacksAndMessages(null);
    }
    private void showConnectionAlert(int messageId) {
        showConnectionAlert(getString(messageId));
    }
    private void showConnectionAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        // The dialog is non-cancelable, so this button is the only way out of the
                        // offline state.
                        alertDialog.dismiss();
                        finish();
                    }
                });

        alertDialog = builder.create();
        alertDialog.show();
    }
}
