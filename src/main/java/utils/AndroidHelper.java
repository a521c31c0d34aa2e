/*
 * Shows a non-cancelable yes/no alert dialog over an activity and passes the chosen button to an
 * IUpdateApp callback; it also groups app-wide constant values in a nested class. The yes button
 * asks the callback to update the app. The no button asks it to finish only when the caller passed
 * finishApp as true. Both buttons dismiss the dialog first, and the dialog is shown only while the
 * activity is not finishing.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.telririo.R;

public class AndroidHelper {

    /**
     * The context must be an Activity because it is cast to one before showing; any other context
     * throws ClassCastException.
     */
    public static void showYesNoMessage(Context mContext, String mMessage, String mButtonTextYes, String mButtonTextNo, final boolean finishApp, final IUpdateApp mCallback) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext, R.style.Base_Theme_AppCompat_Dialog_Alert);
        // With setCancelable(false), the back key and outside taps do not close the dialog, so one
        // of the two buttons must be pressed.
        dialogBuilder.setMessage(mMessage).setCancelable(false)
                .setPositiveButton(mButtonTextYes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        if (mCallback != null) {
                            mCallback.updateApp();
                        }
                    }
                });
        dialogBuilder.setNegativeButton(mButtonTextNo, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                // If finishApp is false or there is no callback, the no button only closes the
                // dialog.
                if (finishApp && mCallback != null) {
                    mCallback.finishApp();
                }
            }
        });

        AlertDialog alert = dialogBuilder.create();
        // Showing is skipped while the activity is finishing, and any exception from show is
        // printed and swallowed.
        if (!((Activity) mContext).isFinishing()) {
            try {
                alert.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Implemented by callers to react to the yes choice (updateApp) and the no choice (finishApp).
     */
    public interface IUpdateApp {
        void updateApp();

        void finishApp();
    }

    /**
     * Holds many of the same values as the top-level utils.Constants, plus a few of its own. They
     * are separate fields, so changing one does not change the other.
     */
    public static class Constants {
        public static final boolean DEBUG = true;
        public static final String MAIN_ACTIVITY = "MainActivity";
        public static final Integer HTTP_SUCCESSED_RESPONSE_CODE = 200;
        public static final Integer HTTP_LOGIN_ERROR_CODE = 401;
        public static final String SENDER_ID = "<SENDER_ID>";
        public static final String DSANS_USER = "<DSANS_USER>";
        public static final String DSANS_PASSWORD = "<DSANS_PASSWORD>";
        public static final String PASSWORD_CHANGE_REDIRECT_URL = "/hesabim/bilgilerim?HibritView=true&IsPasswordChanged=true";
        public static final String LOGIN_REDIRECT_URL = "uyelik/giris";
        /**
         * Takes four integers through String.format; the fourth fills the matchId fragment.
         */
        public static final String LIVE_COMMENTARY_URL = "/Iddaa/Mac-Merkezi/%d/%d/%d?HibritView=true#matchId=%d ";
        public static final String STACK_MAC_SONUCLARI_ACTIVITY = "StackMacSonuclariActivity";
        public static final String SECURITY_URL = "/Security.aspx";
        public static final String SPLASH_ACTIVITY = "SplashActivity";
        public static final String VERSION_ONE_HEADER = "version: 1";
        public static final int PASSWORD_CHANGE_RESULT_CODE = 137;
        public static final String DOWNLOAD_NESINE_APP_URL = "https://www.sportsbook.example/apps/android";
        public static final String NESINE_SITE_URL = "https://stage.sportsbook.example";
        public static final int NO_INTERNET_CONNECTION = 998;
        public static final int NESINE_GENERAL_ERROR_CODE = 999;

        public static final String SPORT_TYPE = "sporttype";
        public static final String CATEGORY = "category";
        public static final String SPORT_TYPE_BASKET_BALL = "Basketball";
        public static final String SPORT_TYPE_FOOTBALL = "Football";

        /**
         * Value in milliseconds: 60 * 1000 = 60000, one minute.
         */
        public static final long SIGNAL_REFRESH_TIME_MINUTE = 60 * 1000;

        public static final String NESINE_APP_PACKAGE_NAME = "com.pordiva.nesine.android";

        public static final int SHARING_PENDING_DELETE_CODE = 1112;

        public static final int HTTP_OK_UPPER_BOUND_CODE = 300;

        public static final String KEY_MATCH = "MATCH";
    }
}
