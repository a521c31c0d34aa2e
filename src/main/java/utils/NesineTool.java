/*
 * Groups small UI helpers: hiding and showing the soft keyboard, setting the status bar color and
 * icon contrast, and asking for confirmation before closing an activity.
 */
package utils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.telririo.R;

public class NesineTool {

    /**
     * Uses the view's window token to name the window whose keyboard should close.
     */
    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * SHOW_IMPLICIT marks the request as not explicitly made by the user, so the system may ignore
     * it.
     */
    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void changeStatusBarColor(@Nullable Activity activity, @ColorRes int colorRes) {

        if (activity == null) {
            return;
        }

        // Coloring is applied only on API 23 (M) and later, where Activity.getColor(int) exists.
        // Older versions keep their current color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            if (window != null) {
                int color = activity.getColor(colorRes);
                window.setStatusBarColor(color);
            }
        }

    }

    public static void changeStatusBarTextColor(@Nullable Activity activity, boolean isWhite) {
        // A null activity or an API level below 23 leaves the status bar unchanged.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            int flags = activity.getWindow().getDecorView().getSystemUiVisibility(); // get current flag
            // Only the light-status-bar bit is toggled, so any other system UI flags already set
            // are kept.
            if (isWhite) {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                activity.getWindow().getDecorView().setSystemUiVisibility(flags);   // clear LIGHT_STATUS_BAR for light text
            } else {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                activity.getWindow().getDecorView().setSystemUiVisibility(flags);    // set LIGHT_STATUS_BAR for dark text
            }
        }

    }

    /**
     * Yes finishes the given activity. No has no listener, so it only dismisses the dialog.
     */
    public static void showExitAlertDialog(final Activity activity) {
        new AlertDialog.Builder(activity, R.style.Base_Theme_AppCompat_Dialog_Alert)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.nesine_exit_alert)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
