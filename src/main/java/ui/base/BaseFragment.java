/*
 * Gives fragments a context and activity captured on attach, plus a shared progress dialog and
 * alert builder built for that context. showAlertDialog keeps at most one alert visible by
 * dismissing the previous one before reusing the builder. showDialogWait and dismissDialogWait
 * toggle the single progress dialog and do nothing once the fragment is detached. The class also
 * stores a New Relic trace and reports each fragment start and stop to ApplicationStateMonitor.
 */
package ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.telririo.R;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

@Instrumented
public abstract class BaseFragment extends Fragment implements TraceFieldInterface {

    protected Context context;
    protected Activity activity;
    /**
     * The Handler binds to the Looper of the thread that constructs the fragment.
     */
    protected final Handler handler = new Handler();

    protected AlertDialog alertDialog;
    protected AlertDialog.Builder builder;

    protected ProgressDialog dialog;

    public Trace _nr_trace;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        this.context = context;

        if (context instanceof Activity) {
            activity = (Activity) context;
        }

        // The dialog and builder are rebuilt on every attach, so they always use the current
        // context.
        dialog = new ProgressDialog(context, 0);
        dialog.setMessage(getString(R.string.lutfen_bekleyin));
        dialog.setCancelable(false);

        builder = new AlertDialog.Builder(context);
    }

    protected void showAlertDialog(int titleResourceID, String message) {
        if (isDetached()) {
            return;
        }
        // Only one alert is shown at a time. A visible one is dismissed before the shared builder
        // is reconfigured.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
        // A titleResourceID of 0 or below, such as the -1 used by BaseNesineFragment, gives an
        // empty title.
        if (titleResourceID > 0) {
            builder.setTitle(titleResourceID);
        } else {
            builder.setTitle("");
        }
        builder.setCancelable(false);
        // Concatenating with "" turns a null message into the text "null" instead of throwing.
        builder.setMessage("" + message).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (alertDialog != null && alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

            }
        });

        alertDialog = builder.create();
        // The context is cast to Activity, and the alert is shown only while that activity is not
        // finishing.
        if (context != null && !((Activity) context).isFinishing()
                ) {
            alertDialog.show();
        }
    }

    public void showDialogWait(int messageId) {

        if (isDetached()) {
            return;
        }

        try {
            // Any visible wait dialog is dismissed first, so the new message takes effect when it
            // is shown again.
            dismissDialogWait();
            if (context != null && !((Activity) context).isFinishing()
                    && dialog != null && !dialog.isShowing()) {
                dialog.setMessage(getString(messageId));
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialogWait() {

        showDialogWait(R.string.lutfen_bekleyin);

    }

    public void dismissDialogWait() {
        if (isDetached()) {
            return;
        }
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void _nr_setTrace(Trace trace) {
        try {
            _nr_trace = trace;
        } catch (Exception e) {

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start and stop of a fragment is reported, so the monitor counts fragments the same
        // way it counts activities.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }
}
