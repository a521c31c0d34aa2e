/*
 * Loads the live matches of the active sport into a RecyclerView over REST, asks the socket
 * service to join the matching sport room, and applies socket messages to the adapter on the UI
 * thread. A successful load installs a new adapter, and the socket handlers and the delayed
 * removal task act on whichever adapter the field holds when they run. A self-reposting handler
 * task rebinds the rows on a fixed cycle from a load or a new match until onStop, with
 * liveMatchStartTimer and liveMatchStopTimer bracketing it through liveMatchStartTime. Taps on
 * match rows open a football or basketball detail fragment in the hosting activity.
 */
package ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.NesineCallback;

import com.telririo.R;

import java.util.ArrayList;
import java.util.List;

import livescore.model.BaseModel;
import livescore.model.EventScore;
import livescore.model.LiveScoreMatch;
import livescore.model.MatchDateTime;
import livescore.model.NesineApiError;
import livescore.model.enumerations.EventStatusType;
import livescore.model.enumerations.SportType;

import telririo.NesineLiveScoreApp;

import retrofit2.Call;
import retrofit2.Response;

import services.socket.NesineService;
import services.socket.model.LiveMessage;
import services.socket.model.events.EventBasketScore;
import services.socket.model.events.EventGoalCancel;
import services.socket.model.events.EventPossibleGoal;
import services.socket.model.events.EventScoreChange;
import services.socket.model.events.EventStatusChange;
import services.socket.model.events.EventTimeChange;

import ui.activities.StackMacSonuclariActivity;
import ui.base.BaseMatchResultFragment;
import ui.recyclerviewadapter.BaseMatchScoreAdapter;
import ui.recyclerviewadapter.BaseSocketAdapter;
import ui.recyclerviewadapter.LiveScoresAdapter;

import utils.CategoryManager;
import utils.TimeUtils;

/**
 * Shows the live matches of the sport that is active in CategoryManager. The list is loaded over
 * REST, again each time the loaded fragment comes back in onResume, and then kept current by socket
 * messages. The fragment listens for those messages from each successful load until onStop.
 */
public class LiveResultFragment extends BaseMatchResultFragment implements NesineService.NesineServiceCallback, BaseMatchScoreAdapter.LiveScoreAdapterListener {

    private RecyclerView recyclerView;
    /**
     * Replaced by a new LiveScoresAdapter on each successful load, so rows added to the old one by
     * socket messages go with it. It stays null until the first load succeeds, which the null
     * checks and onResume rely on.
     */
    BaseMatchScoreAdapter adapter;
    private TextView noResultText;
    private RelativeLayout noResultContainer;
    /**
     * Read only when choosing the empty-list text, where it takes precedence over the activity's
     * live flag.
     */
    private boolean isSearchActive;
    /**
     * Time of the last refresh tick in currentTimeMillis; 0 means the refresh task is not
     * scheduled, which is what lets liveMatchStartTimer schedule it.
     */
    private long liveMatchStartTime;

    /**
     * Called through the DataActionListener that MatchResultFragment shares across its tabs;
     * before the first load there is no adapter and nothing to refresh.
     */
    @Override
    public void notifyData() {
        if (this.adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * extras must not be null. back defaults to R.string.geri, and bid is copied only when extras
     * carries from_service, reading as 0 if that key is absent.
     */
    public static LiveResultFragment getInstance(Bundle extras) {
        LiveResultFragment liveResultFragment = new LiveResultFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("back", extras.getInt("back", R.string.geri));
        bundle.putString("sporttype", extras.getString("sporttype"));
        if (extras.containsKey("from_service")) {
            bundle.putInt("bid", extras.getInt("bid"));
            bundle.putString("sporttype", extras.getString("sporttype"));
        }
        liveResultFragment.setArguments(bundle);

        return liveResultFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_result_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        noResultContainer = (RelativeLayout) view.findViewById(R.id.noEventTextContainer);
        noResultText = (TextView) view.findViewById(R.id.noEventText);

        // Each new view starts its own load; onResume reloads only once an adapter exists, so the
        // first resume of a fresh fragment does not load a second time.
        getLiveResults();

        return view;
    }

    public void getLiveResults() {
        // The sport is read from CategoryManager at call time, so a reload after the category
        // changes fetches the other sport and joins the other room.
        Call<BaseModel<List<LiveScoreMatch>>> liveResult = NesineLiveScoreApp.getInstance().getWebApi().getLiveMatches(CategoryManager.isFootballActive ? SportType.FOOTBALL : SportType.BASKETBALL);
        showDialogWait();
        if (recyclerView != null) {
            // The room join goes out 100 ms later as a broadcast; it is skipped when there is no
            // view yet, and sendBroadcastIntent checks the activity again when it fires.
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendBroadcastIntent(CategoryManager.isFootballActive ? "Football" : "Basketball");
                }
            }, 100);
        }
        liveResult.enqueue(new NesineCallback<BaseModel<List<LiveScoreMatch>>>() {
            @Override
            public void onSuccess(Call<BaseModel<List<LiveScoreMatch>>> call, final Response<BaseModel<List<LiveScoreMatch>>> response) {
                // A response without a body changes nothing on screen.
                if (response != null && response.body() != null) {
                    // An answer that arrives after onStop still fills the list, but starts no
                    // refresh loop and registers no callback; onResume reloads. The fragment
                    // manager reports its state saved from onStop until the next start, while a
                    // pager tab whose start is only deferred is not stopped.
                    boolean stopped = !isAdded() || getFragmentManager().isStateSaved();
                    List<LiveScoreMatch> list = response.body().getData();
                    // A null list and an empty list both take the empty branch.
                    if (list != null && list.size() > 0) {
                        showError(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter = new LiveScoresAdapter(context, list, LiveResultFragment.this);
                        recyclerView.setAdapter(adapter);
                        if (!stopped)
                            liveMatchStartTimer();
                    } else {
                        showError(View.VISIBLE);
                        // An empty adapter is still installed because every socket handler skips
                        // its work while adapter is null, so NEW_MATCH rows can be added to it.
                        adapter = new LiveScoresAdapter(context,new ArrayList<>(),LiveResultFragment.this);
                        recyclerView.setAdapter(adapter);
                        // Text precedence: no search result while search is active, no ongoing
                        // match while the activity is in live mode, otherwise nothing listed for
                        // the chosen day; -1 means no drawable.
                        if (isSearchActive) {
                            setErrorText(R.string.sonuc_bulunamadi, -1);
                        } else if (StackMacSonuclariActivity.isLive) {
                            setErrorText(R.string.devam_eden_mac_bulunmamaktadir, -1);
                        } else {
                            setErrorText(R.string.aradiginiz_gun_icin_listelenecek_mac_sonucu_bulunamadi, -1);
                        }
                    }
                    // Registered after every successful response unless stopped, even an empty one,
                    // so that socket messages can fill an empty list. onStop removes it.
                    if (!stopped)
                        NesineService.addCallback(LiveResultFragment.this);
                }
            }

            @Override
            public void onNesineErrorListWithData(int responseCode, @Nullable List<NesineApiError> errors, @Nullable BaseModel<List<LiveScoreMatch>> parsedErrorResponse) {
                // Errors reported after the fragment has left its activity are dropped.
                if (isAdded() && !isDetached()) {
                    showError(errors, responseCode);
                }
            }

            @Override
            public void onFail(Call<BaseModel<List<LiveScoreMatch>>> call, Throwable throwable) {
                showAlertMessage(-1, activity.getString(R.string.islem_basarisiz));
            }

            @Override
            public void onDismissDialog() {
                // dismissWait ignores the call once the fragment is no longer added.
                dismissWait();
            }
        });
    }

    public void liveMatchStartTimer() {
        // The guard keeps repeated calls, from each load and each NEW_MATCH message, from stacking
        // tasks; removeCallbacks clears any leftover post, and the first tick comes 60 s after the
        // start.
        if (liveMatchStartTime == 0) {
            liveMatchStartTime = System.currentTimeMillis();
            handler.removeCallbacks(liveMatchUpdateTimeTask);
            handler.postDelayed(liveMatchUpdateTimeTask, 60000L);
        }
    }
    private Runnable liveMatchUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Example: started at t=0, the first tick runs at 60 s, 60 > 27, so the rows are
            // rebound and the start moves to 60 s; the next tick at 90 s sees 30 > 27 and rebinds
            // again.
            long passedTime = System.currentTimeMillis() - liveMatchStartTime;

            long seconds = TimeUtils.TimeUnit.SECOND.convert(passedTime, TimeUtils.TimeUnit.MILLISECOND);

            if (isAdded() && !isDetached() && seconds > 27) {
                liveMatchStartTime = System.currentTimeMillis();
                if (recyclerView != null && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            // Reposted on every run, whether or not it refreshed or the fragment is still added;
            // only liveMatchStopTimer removes it.
            handler.postDelayed(this, 30000L);
        }
    };

    private void showError(int isVisible) {
        // Toggles only the empty-state container; callers set the list's own visibility
        // separately.
        noResultContainer.setVisibility(isVisible);
    }

    @Override
    public void click(int position) {
        // A row tapped while the list is being refreshed has no position yet.
        if (isAdded() && !isDetached() && position != RecyclerView.NO_POSITION) {
            // Only view type 1 rows are cast to matches; taps on rows of other types do nothing.
            int viewType = adapter.getItemViewType(position);
            if (viewType == 1) {
                LiveScoreMatch match = (LiveScoreMatch) adapter.getItem(position);
                // Any of the three finished statuses marks the match as finished for the detail
                // fragment.
                boolean isFinished = match.getStatus() == EventStatusType.FINISHED || match.getStatus() == EventStatusType.FINISHED_AET || match.getStatus() == EventStatusType.FINISHED_AP;
                // The detail fragment follows the active sport and opens in the
                // empty_fragment_detail container; the cast requires the host to be
                // StackMacSonuclariActivity, or a ClassCastException is thrown.
                if (CategoryManager.isFootballActive) {
                    ((StackMacSonuclariActivity) activity).addFirst(FootballLiveMatchDetailFragment.getInstance(match.getBid(), isFinished), getString(R.string.mac_detayi), R.id.empty_fragment_detail);
                } else {
                    ((StackMacSonuclariActivity) activity).addFirst(BasketballLiveMatchDetailFragment.getInstance(match.getBid(), isFinished), getString(R.string.mac_detayi), R.id.empty_fragment_detail);
                }

            }
        }
    }

    private void dismissWait() {
        if (isAdded() && !isDetached()) {
            dismissDialogWait();
        }
    }

    @Override
    public void onMessage(final LiveMessage message) {
        // Messages without a type, or arriving while the activity is missing or finishing, are
        // dropped; all adapter and view work is posted to the UI thread.
        if (message != null && message.getMessageType() != null) {
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each case casts getData() to its event class, applies it through
                        // BaseSocketAdapter and reruns the filter so the shown rows are rebuilt.
                        // GOAL, POSSIBLE_GOAL and GOAL_CANCEL apply only while football is active,
                        // BASKET and TIME_CHANGE only while basketball is, and types without a
                        // case are ignored.
                        switch (message.getMessageType()) {
                            case GOAL:
                                if (recyclerView != null && adapter != null) {
                                    if (CategoryManager.isFootballActive && adapter instanceof BaseSocketAdapter) {
                                        ((BaseSocketAdapter) adapter).addScore((EventScoreChange) message.getData());
                                        adapter.getFilter().filter(getSearchString());
                                    }
                                }
                                break;
                            case NEW_MATCH:
                                if (recyclerView != null && adapter != null) {
                                    if (adapter instanceof BaseSocketAdapter) {
                                        // The empty state is hidden and the refresh timer started
                                        // before the sport check below.
                                        showError(View.GONE);
                                        recyclerView.setVisibility(View.VISIBLE);
                                        liveMatchStartTimer();
                                        LiveScoreMatch match = (LiveScoreMatch) message.getData();
                                        // Only a match of the active sport is added to the
                                        // adapter.
                                        if (CategoryManager.isFootballActive && match.getSportType() == SportType.FOOTBALL) {
                                            ((BaseSocketAdapter) adapter).addMatch((LiveScoreMatch) message.getData());
                                            adapter.getFilter().filter(getSearchString());
                                        } else if (!CategoryManager.isFootballActive && match.getSportType() == SportType.BASKETBALL) {
                                            ((BaseSocketAdapter) adapter).addMatch((LiveScoreMatch) message.getData());
                                            adapter.getFilter().filter(getSearchString());
                                        }
                                    }
                                }
                                break;
                            case STATUS_CHANGE:
                                if (recyclerView != null && adapter != null) {
                                    if (adapter instanceof BaseSocketAdapter) {
                                        ((BaseSocketAdapter) adapter).addStatusChange((EventStatusChange) message.getData());
                                        adapter.getFilter().filter(getSearchString());
                                        EventStatusType status = ((EventStatusChange) message.getData()).getStatus();
                                        // finished matches are removed from the live list after three minutes
                                        if (status == EventStatusType.FINISHED || status == EventStatusType.FINISHED_AET || status == EventStatusType.FINISHED_AP)
                                            recyclerView.postDelayed(new RemoveMatchTask(message.getData().getBid()), 180000L);
                                    }
                                }
                                break;
                            case SCORE_UPDATE:
                            // Both score message types carry an EventScore and are handled the
                            // same way.
                            case SCORE_ADDED:
                                if (recyclerView != null && adapter != null) {
                                    if (adapter instanceof BaseSocketAdapter) {
                                        ((BaseSocketAdapter) adapter).addScoreAdded((EventScore) message.getData());
                                        adapter.getFilter().filter(getSearchString());
                                    }
                                }
                                break;
                            case POSSIBLE_GOAL:
                                if (recyclerView != null && adapter != null) {
                                    if (adapter instanceof BaseSocketAdapter && CategoryManager.isFootballActive) {
                                        ((BaseSocketAdapter) adapter).addPossibleGoal((EventPossibleGoal) message.getData());
                                        adapter.getFilter().filter(getSearchString());
                                    }
                                }
                                break;
                            case GOAL_CANCEL:
                                if (recyclerView != null && adapter != null) {
                                    if (CategoryManager.isFootballActive && adapter instanceof BaseSocketAdapter) {
                                        ((BaseSocketAdapter) adapter).removePossibleGoal((EventGoalCancel) message.getData());
                                        adapter.getFilter().filter(getSearchString());
                                    }
                                }
                                break;
                            case BASKET:
                                if (recyclerView != null && adapter != null) {
                                    if (!CategoryManager.isFootballActive && adapter instanceof BaseSocketAdapter) {
                                        ((BaseSocketAdapter) adapter).addBasketScore((EventBasketScore) message.getData());
                                        adapter.getFilter().filter(getSearchString());
                                    }
                                }
                                break;
                            case TIME_CHANGE:
                                if (recyclerView != null && adapter != null) {
                                    if (!CategoryManager.isFootballActive && adapter instanceof BaseSocketAdapter) {
                                        ((BaseSocketAdapter) adapter).addTimeChange((EventTimeChange) message.getData());
                                        adapter.getFilter().filter(getSearchString());
                                    }
                                }
                                break;
                            case START_TIME_CHANGE:
                                if (recyclerView != null && adapter != null) {
                                    if (adapter instanceof BaseSocketAdapter) {
                                        ((BaseSocketAdapter) adapter).addStartTimeChage((MatchDateTime) message.getData());
                                        adapter.getFilter().filter(getSearchString());
                                    }
                                }
                                break;
                        }
                    }
                });
            }
        }
    }

    /**
     * Search emptiness callbacks have no effect here.
     */
    @Override
    public void onSearchResultEmpty() {

    }

    public void liveMatchStopTimer() {
        // Resetting the start to 0 lets the next liveMatchStartTimer schedule the task again.
        handler.removeCallbacks(liveMatchUpdateTimeTask);
        liveMatchStartTime = 0;
    }

    private CharSequence getSearchString() {
        // Every socket update reruns the filter with this value, so a query passed to
        // performSearch is replaced by it on the next message.
        return "";
    }

    public void performSearch(String query) {
        if (adapter != null) {
            // Does nothing until a load has installed an adapter.
            adapter.getFilter().filter(query);
        }
    }

    private class RemoveMatchTask implements Runnable {
        /**
         * bid of the match to remove, captured when its finished status arrived.
         */
        final int willRemoveBid;

        private RemoveMatchTask(int willRemoveBid) {
            this.willRemoveBid = willRemoveBid;
        }

        @Override
        public void run() {
            // Reads the adapter field when it runs, three minutes after posting, so it acts on the
            // current adapter even if a reload has replaced it.
            if (recyclerView != null && adapter != null) {
                if (adapter instanceof BaseSocketAdapter) {
                    ((BaseSocketAdapter) adapter).removeMatch(willRemoveBid);
                    // The filter rebuilds the rows. If the removal left no matches, the empty
                    // state replaces the list.
                    adapter.getFilter().filter(getSearchString(), new Filter.FilterListener() {
                        @Override
                        public void onFilterComplete(int count) {
                            if (count == 0) {
                                // The empty text is not set here; the container shows whatever
                                // setErrorText last left, or the layout's own text.
                                showError(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once the list has loaded, a return to the front reloads it, which registers the
        // callback, joins the sport room and restarts the refresh loop again. The screen runs the
        // socket service from resume to pause, so a pause alone also needs this.
        if (adapter != null) {
            getLiveResults();
        }
    }

    @Override
    public void onStop() {
        // Stopping the timer and dropping the callback here pairs with onSuccess, which skips both
        // once the fragment is stopped.
        liveMatchStopTimer();
        NesineService.removeCallback(this);
        super.onStop();
    }

    private void setErrorText(int res, int rightRes) {
        // rightRes, when not -1, becomes the top drawable; -1 clears all four. Every call in this
        // class passes -1.
        if (rightRes != -1) {
            noResultText.setCompoundDrawablesWithIntrinsicBounds(0, rightRes, 0, 0);//left,top,right,bottom
        } else {
            noResultText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);//left,top,right,bottom
        }
        noResultText.setText(res);
    }

    private void sendBroadcastIntent(String room){
        // This runs from a delayed post, so the activity is checked again here; an exception from
        // sending is printed and not rethrown.
        if(getActivity() != null && !getActivity().isFinishing()){
            try {
                Intent myIntent = new Intent(NesineService.ACTION_JOIN_ROOM_OP);
                myIntent.putExtra(NesineService.FLAG_ROOM_NAME, room);
                getActivity().sendBroadcast(myIntent);
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Raw socket strings are ignored; this fragment reacts only through onMessage.
     */
    @Override
    public void onSocketEvent(String message) {

    }

    @Override
    public void onSearchNotEmpty() {

    }
}
