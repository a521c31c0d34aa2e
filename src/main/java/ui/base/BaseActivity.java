package ui.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatActivity;

import com.telririo.R;

/**
 * Base activity with the shared wait dialog, which shows a progress bar from 0 to 100, and one
 * alert at a time.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected ProgressDialog dialog;
    protected AlertDialog alertDialog;

    public void showDialogWait() {
        if (isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(this);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMax(100);
            dialog.setCancelable(false);
        }
        dialog.setMessage(getString(R.string.lutfen_bekleyin));
        dialog.setProgress(0);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismissDialogWait() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Same flow as the fragments' alert: the previous alert is closed, a non-positive title id
     * gives no title, and OK only closes the alert.
     */
    protected void showAlertMessage(int titleResourceID, String message) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (titleResourceID > 0) {
            builder.setTitle(titleResourceID);
        }
        alertDialog = builder.setCancelable(false)
                .setMessage("" + message)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .create();
        if (!isFinishing()) {
            alertDialog.show();
        }
    }
}
