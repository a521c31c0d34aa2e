/*
 * Loads one match by its id over the web API, fills subclass-provided views with it, and listens
 * to the live socket service for updates. onCreateView builds the views through the subclass
 * hooks, and onActivityCreated reads the id and finished flag from the arguments. onResume
 * registers the socket callback, unless the match is finished, and requests the detail; onPause
 * unregisters it. A socket "reconnecting" event reloads the detail on the UI thread. An optional
 * self-reposting task lets subclasses refresh elapsed minutes through updateMinutes.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import api.NesineCallback;

import com.telririo.R;

import java.text.ParseException;
import java.util.List;

import livescore.model.BaseModel;
import livescore.model.LiveScoreMatch;
import livescore.model.NesineApiError;

import telririo.NesineLiveScoreApp;

import retrofit2.Call;
import retrofit2.Response;

import services.socket.NesineService;
import services.socket.model.LiveMessage;

import ui.base.BaseNesineFragment;

import utils.DateTimeHelper;
import utils.Utility;

public abstract class BaseLiveMatchDetailFragment extends BaseNesineFragment implements NesineService.NesineServiceCallback {
    protected static final int HANDICAP_HOME = 0;
    protected static final int HANDICAP_AWAY = 1;
    /**
     * Match id taken from the "bid" argument. It defaults to 0 when absent, and any value of 0 or
     * below leads to the empty view instead of a request.
     */
    protected int bid;
    protected boolean isLive;
    protected View topInfo;
    private View emptyView;
    protected final boolean isDetail = true;
    /**
     * Time of the last updateMinutes run; 0 means the minute task is stopped, which
     * startMinuteUpdateTask checks.
     */
    private long minuteUpdateStart;
    protected boolean isFinishedMatch = false;
    /**
     * When non-empty, this value is returned by getMatchDateTimeString without any parsing.
     */
    private String matchDateTime = "";
    /**
     * The call is kept so that a new request can cancel one still in flight.
     */
    private Call<BaseModel<LiveScoreMatch>> detailCall;

    protected abstract void updateMinutes();

    protected abstract String getHandicapValue(int i);

    protected abstract void setHeaderViewValues(LiveScoreMatch match);

    protected abstract void setResultContainerValues(LiveScoreMatch match);

    protected abstract void showOrHideResultContainer(boolean state);

    protected abstract void initMatchHeaderView(View view);

    protected abstract void initResultContainer(View view);

    protected abstract void setTopInfo(View view);

    protected abstract void handleLiveMessage(LiveMessage message);

    protected abstract int getLayoutResourceId();

    /**
     * The task reposts itself every 30 seconds until stopMinuteUpdateTask removes it. It calls
     * updateMinutes only when more than 30000 ms have passed since minuteUpdateStart, and then
     * resets that time.
     */
    protected Runnable minuteUpdateTask = new Runnable() {

        @Override
        public void run() {
            if ((System.currentTimeMillis() - minuteUpdateStart) > 30000) {
                minuteUpdateStart = System.currentTimeMillis();
                updateMinutes();
            }
            handler.postDelayed(this, 30000);
        }
    };

    /**
     * true shows the empty view and hides top info and results; false does the reverse. setTopInfo
     * and initAlertViews must have run first, or the views are null.
     */
    protected void showNoResult(boolean state) {
        showOrHideResultContainer(state);
        topInfo.setVisibility(state ? View.GONE : View.VISIBLE);
        emptyView.setVisibility(state ? View.VISIBLE : View.GONE);
    }

    protected void initAlertViews(View view) {
        emptyView = view.findViewById(R.id.empty_view);
        TextView emptyText = (TextView) view.findViewById(R.id.alert_txt);
        emptyText.setText(getString(R.string.bu_maca_ait_mac_detayi_bulunmamaktadir));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // topInfo and emptyView are assigned during these steps, before onResume can call
        // showNoResult.
        View view = inflater.inflate(getLayoutResourceId(), container, false);
        setTopInfo(view);
        initMatchHeaderView(view);
        initAlertViews(view);
        initResultContainer(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isFinishedMatch) {
            NesineService.addCallback(this);
        }
        // bid has been read in onActivityCreated, which runs before onResume.
        if (bid > 0) {
            getLiveMatchDetail(bid);
        } else {
            showNoResult(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onResume registers it again.
        NesineService.removeCallback(this);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        if (getArguments() != null) {
            bid = getArguments().getInt("bid", 0);
            // A missing "isFinished" reads as false, so the socket callback is registered by
            // default.
            isFinishedMatch = getArguments().getBoolean("isFinished");
        }
    }

    protected void getLiveMatchDetail(int bid) {
        // When offline or given a bad id, only an alert appears; no call is made and no wait
        // dialog is shown.
        if (!Utility.isOnline(activity)) {
            showAlertDialog(-1, getResources().getString(R.string.internet_yok));
            return;
        }
        if (bid <= 0) {
            showAlertDialog(-1, getResources().getString(R.string.islem_basarisiz));
            return;
        }
        // The previous call is cancelled, and its onFail then sees isCanceled() and stays silent.
        if (detailCall != null) {
            detailCall.cancel();
        }
        showDialogWait();
        detailCall = NesineLiveScoreApp.getInstance().getWebApi().getMatchDetail(bid);
        detailCall.enqueue(new NesineCallback<BaseModel<LiveScoreMatch>>() {
            @Override
            public void onSuccess(Call<BaseModel<LiveScoreMatch>> call, Response<BaseModel<LiveScoreMatch>> response) {
                // Responses that arrive after the fragment has left its activity are ignored. A
                // null body also leaves the screen unchanged.
                if (response != null && response.body() != null && isAdded() && !isDetached()) {
                    LiveScoreMatch mMatch = response.body().getData();
                    // A body with null data means no match was returned, so the empty view is
                    // shown instead of the results.
                    if (mMatch != null) {
                        showNoResult(false);
                        setMatchToView(mMatch);
                    } else {
                        showNoResult(true);
                    }
                }
            }

            @Override
            public void onFail(Call<BaseModel<LiveScoreMatch>> call, Throwable t) {
                // A call cancelled for a newer request is no failure.
                if (!call.isCanceled() && isAdded() && !isDetached()) {
                    showAlertMessage(-1, activity.getString(R.string.islem_basarisiz));
                }
            }

            @Override
            public void onNesineErrorListWithData(int code, @Nullable List<NesineApiError> nesineApiErrorList, @Nullable BaseModel<LiveScoreMatch> data) {
                // Errors reported by the API show the empty view rather than an alert.
                if (isAdded() && !isDetached()) {
                    showNoResult(true);
                }
            }

            @Override
            public void onDismissDialog() {
                dismissWait();
            }
        });
    }

    protected void setMatchToView(LiveScoreMatch mMatch) {
        setHeaderViewValues(mMatch);
        setResultContainerValues(mMatch);
    }

    protected void startMinuteUpdateTask() {
        // Because of the zero check, repeated calls do nothing until stopMinuteUpdateTask resets
        // the start time. removeCallbacks keeps at most one pending post.
        if (minuteUpdateStart == 0) {
            minuteUpdateStart = System.currentTimeMillis();
            handler.removeCallbacks(minuteUpdateTask);
            handler.postDelayed(minuteUpdateTask, 30000);
        }
    }

    @Override
    public void onMessage(LiveMessage message) {
        handleLiveMessage(message);
    }

    public void stopMinuteUpdateTask() {
        handler.removeCallbacks(minuteUpdateTask);
        // Resetting to 0 lets startMinuteUpdateTask start the task again.
        minuteUpdateStart = 0;
    }

    private void dismissWait() {
        if (isAdded() && !isDetached()) {
            dismissDialogWait();
        }
    }

    @Override
    public void onSocketEvent(String event) {
        // Only a case-insensitive "reconnecting" event reloads the match. A bid of 0 still passes
        // this check and makes getLiveMatchDetail show the failure alert. The reload is posted to
        // the UI thread because it touches dialogs and views.
        if ("reconnecting".equalsIgnoreCase(event) && bid != -1 && activity != null && !activity.isFinishing() && isAdded() && !isDetached()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getLiveMatchDetail(bid);
                }
            });
        }
    }

    /**
     * The cached matchDateTime is returned first. Otherwise partialDateTime is parsed and
     * formatted with the given format. Empty or unparsable input yields "".
     */
    protected String getMatchDateTimeString(String partialDateTime, String format) {
        if (!TextUtils.isEmpty(matchDateTime)) {
            return matchDateTime;
        } else if (!TextUtils.isEmpty(partialDateTime)) {
            try {
                return DateTimeHelper.getHumanReadbleMatchStartDate(DateTimeHelper.parsePossibleDate(partialDateTime), format);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
