/*
 * Adds error reporting, header-text helpers and low-memory handling on top of BaseFragment.
 * showError with a list reduces it to the first API error, or to a generic or no-internet message.
 * showError with a single error shows its text or a generic failure through showAlertMessage,
 * which shares BaseFragment's builder and alertDialog. On low memory, a non-cancelable message is
 * shown whose OK button finishes the activity.
 */
package ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.telririo.R;

import java.util.List;

import livescore.model.NesineApiError;

import utils.AndroidHelper;

public abstract class BaseNesineFragment extends BaseFragment {

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        try {

            // The dialog appears only while the activity is alive. Any exception while building it
            // is logged instead of propagating from the callback.
            if (activity != null && !activity.isFinishing()) {
                // TODO burada bir açıklama yazılacak
                // kullanıcı bu MSG ile ne yapacağını bilemeyecek
                new AlertDialog.Builder(activity)
                        .setMessage("Bellek sorunu")
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // finish() waits for the OK button, so the message can be read.
                                activity.finish();
                            }
                        })
                        .create()
                        .show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTopInfo(View view, int backText){
        // Passing -1 leaves the back label unchanged.
        if (backText != -1)
            ((TextView) view.findViewById(R.id.back)).setText(backText);

    }

    /**
     * Unlike the back label, the title is always set.
     */
    public void setTopInfo(View view, int backText, int title) {
        if (backText != -1)
            ((TextView) view.findViewById(R.id.back)).setText(backText);
        ((TextView) view.findViewById(R.id.title)).setText(title);
    }

    public void hideKeyboard() {
        // This sets the window's soft-input mode so the keyboard stays hidden when the window
        // takes focus. It needs the fragment to be attached.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public void showError(@Nullable List<NesineApiError> eList, int errorResponseCode) {
        // Example: with two API errors, only the first is shown. A null or empty list with code
        // NO_INTERNET_CONNECTION shows the no-internet text. Any other code shows the generic
        // failure text.
        if (eList != null && eList.size() > 0)
            showError(eList.get(0), errorResponseCode);
        else if (errorResponseCode != AndroidHelper.Constants.NO_INTERNET_CONNECTION)
            showAlertDialog(-1, getString(R.string.islem_basarisiz));
        else {
            showAlertDialog(-1, getResources().getString(R.string.internet_yok));
        }
    }

    public void showError(@Nullable NesineApiError e, int errorResponseCode) {
        // An error with a null or empty message falls back to the generic failure text.
        if (e != null && !TextUtils.isEmpty(e.getMessage())) {
            showAlertMessage(-1, e.getMessage());
        } else {
                // This reads the string through activity, so the fragment must be attached.
                showAlertMessage(-1, activity.getString(R.string.islem_basarisiz));
        }
    }

    /**
     * Works like BaseFragment.showAlertDialog on the same builder and alertDialog fields, so it
     * also replaces any alert already visible.
     */
    protected void showAlertMessage(int titleResourceID, String message) {
        if (isDetached()) {
            return;
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        if (titleResourceID > 0) {
            builder.setTitle(titleResourceID);
        } else {
            builder.setTitle("");
        }
        builder.setCancelable(false);
        builder.setMessage("" + message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

            }
        });

        alertDialog = builder.create();
        if (context != null && !((Activity) context).isFinishing()) {
            alertDialog.show();
        }
    }
}
