/*
 * Shows the user's followed matches for whichever sport CategoryManager.isFootballActive selects,
 * football or basketball. onStart calls getFavouriteMatchResults, which reads the saved match ids,
 * fetches those matches from the web API, fills a FavoriteScoresAdapter and broadcasts a
 * multi-room join to NesineService for the ids. After the first successful load a handler task
 * refreshes the rows on a repeating delay, and liveMatchStartTime doubles as the flag that this
 * loop is running. No ids, or an empty reply, switches the screen to an empty-state message. A tap
 * on a match row opens a football or basketball detail fragment in the host activity.
 */
package ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.NesineCallback;

import com.telririo.R;

import java.util.ArrayList;
import java.util.List;

import livescore.model.BaseModel;
import livescore.model.LiveScoreMatch;
import livescore.model.NesineApiError;
import livescore.model.enumerations.EventStatusType;
import livescore.model.enumerations.SportType;

import telririo.NesineLiveScoreApp;

import retrofit2.Call;
import retrofit2.Response;

import services.socket.NesineService;

import ui.activities.StackMacSonuclariActivity;
import ui.base.BaseMatchResultFragment;
import ui.recyclerviewadapter.BaseMatchScoreAdapter;
import ui.recyclerviewadapter.FavoriteScoresAdapter;

import utils.CategoryManager;
import utils.Favorites;
import utils.Utility;

public class FavouriteMatchFragment extends BaseMatchResultFragment implements BaseMatchScoreAdapter.LiveScoreAdapterListener {


    BaseMatchScoreAdapter adapter;
    protected LinearLayoutManager mLayoutManager;

    private RelativeLayout noResultContainer;
    private TextView noResultText;
    private RecyclerView recyclerView;
    /**
     * Zero means the refresh loop is not scheduled: liveMatchStartTimer only schedules when it is
     * zero, and liveMatchStopTimer puts it back to zero.
     */
    private long liveMatchStartTime;
    /**
     * When true, the empty state shows the no-result text with no icon instead of the per-sport
     * message.
     */
    private boolean isSearchActive;

    public FavouriteMatchFragment() {
    }

    /**
     * params must not be null. "back" falls back to R.string.geri when missing, and "bid" is
     * copied only when the caller set a "from_service" key.
     */
    public static FavouriteMatchFragment getInstance(Bundle params) {
        FavouriteMatchFragment favouriteMatchFragment = new FavouriteMatchFragment();
        Bundle args = new Bundle();
        args.putInt("back", params.getInt("back", R.string.geri));
        args.putString("sporttype", params.getString("sporttype"));
        if (params.containsKey("from_service")) {
            args.putInt("bid", params.getInt("bid"));
            args.putString("sporttype", params.getString("sporttype"));
        }


        favouriteMatchFragment.setArguments(args);
        return favouriteMatchFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.favourite_result_layout, container, false);


        noResultContainer = view.findViewById(R.id.noEventTextContainer);
        noResultText = view.findViewById(R.id.noEventText);
        recyclerView = view.findViewById(R.id.recyclerview);

        mLayoutManager = new LinearLayoutManager(getContext());
        mLayoutManager.setStackFromEnd(false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);


        return view;
    }

    /**
     * Offline, this shows an alert and returns, leaving the current list as it is. Otherwise it
     * broadcasts before the request and again on success.
     */
    public void getFavouriteMatchResults(final Context context) {

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (!Utility.isOnline(activity)) {
            showAlertDialog(-1,
                    getResources().getString(R.string.internet_yok));
            return;
        }

        // The sport is chosen again at the request below, so both choices must stay the same or
        // the ids and the query would disagree.
        final ArrayList<Integer> bidlist = Favorites.getFavoritesList(context, CategoryManager.isFootballActive ? SportType.FOOTBALL : SportType.BASKETBALL);
        // A String[] argument resolves to the public varargs overload, so this sends a multi-room
        // join with one blank name, not the single-room broadcast.
        sendBroadcastIntent(new String[]{" "});
        // With no saved ids no request is made and the empty state is shown at once.
        if (bidlist != null && bidlist.size() > 0) {
            showDialogWait();
            NesineLiveScoreApp.getInstance().getWebApi().getFavoriteMatches(CategoryManager.isFootballActive ? SportType.FOOTBALL : SportType.BASKETBALL, bidlist).enqueue(new NesineCallback<BaseModel<List<LiveScoreMatch>>>() {
                @Override
                public void onDismissDialog() {
                    dismissWait();
                }

                @Override
                public void onSuccess(Call<BaseModel<List<LiveScoreMatch>>> call, Response<BaseModel<List<LiveScoreMatch>>> response) {
                    // A reply with no body changes nothing on screen.
                    if (response != null && response.body() != null) {
                        List<LiveScoreMatch> list = response.body().getData();
                        if (list != null && list.size() > 0) {
                            // Rooms are joined for every saved id, not only for the matches the
                            // server returned.
                            sendBroadcastIntent(getAllBidRoomsFromCoupon(bidlist));
                            showError(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);
                            adapter = new FavoriteScoresAdapter(context, list, FavouriteMatchFragment.this);
                            recyclerView.setAdapter(adapter);
                            // Starts the refresh loop only if it is not already running.
                            liveMatchStartTimer();
                        } else {
                            showFavoritesErrorState();
                        }
                        // Runs for both the filled and the empty branch, with list possibly null.
                        Favorites.removeFromFavorites(context, list);
                    }
                }

                @Override
                public void onFail(Call<BaseModel<List<LiveScoreMatch>>> call, Throwable t) {
                    showAlertMessage(-1, activity.getString(R.string.islem_basarisiz));
                }

                @Override
                public void onNesineErrorListWithData(int errorCode, @Nullable List<NesineApiError> errorDescriptionList, @Nullable BaseModel<List<LiveScoreMatch>> data) {
                    // The reply can arrive after the fragment has left its activity, when its
                    // views and resources are no longer usable.
                    if (!isAdded() || isDetached()) return;
                    showError(errorDescriptionList, errorCode);
                }

            });
        } else {
            showFavoritesErrorState();
        }
    }


    @Override
    public void click(int index) {
        // A row tapped while the list is being refreshed has no position yet.
        if (!isAdded() || isDetached() || index == RecyclerView.NO_POSITION) return;

        // View type 1 marks a match row; rows of any other type ignore the tap.
        if (adapter.getItemViewType(index) == 1) {

            LiveScoreMatch liveScoreEvent = (LiveScoreMatch) adapter.getItem(index);
            // Any of the three finished statuses counts, so a match decided after extra time or
            // penalties opens as finished too.
            boolean isFinished = liveScoreEvent.getStatus() == EventStatusType.FINISHED
                    || liveScoreEvent.getStatus() == EventStatusType.FINISHED_AET
                    || liveScoreEvent.getStatus() == EventStatusType.FINISHED_AP;

            // The host activity must be a StackMacSonuclariActivity, or this cast throws.
            if (CategoryManager.isFootballActive) {
                ((StackMacSonuclariActivity) activity).addFirst(FootballLiveMatchDetailFragment.getInstance(liveScoreEvent.getBid(), isFinished), getString(R.string.mac_detayi), R.id.empty_fragment_detail);
            } else {
                ((StackMacSonuclariActivity) activity).addFirst(BasketballLiveMatchDetailFragment.getInstance(liveScoreEvent.getBid(), isFinished), getString(R.string.mac_detayi), R.id.empty_fragment_detail);
            }
        }
    }

    /**
     * Returns silently when the activity is gone or finishing; a failure while sending is printed,
     * not thrown.
     */
    private void sendBroadcastIntent(String id) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        try {
            Intent intent = new Intent(NesineService.ACTION_JOIN_ROOM_OP);
            intent.putExtra(NesineService.FLAG_ROOM_NAME, id);
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void sendBroadcastIntent(String... ids) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        try {
            // A null array, as getAllBidRoomsFromCoupon returns for a null list, sends nothing.
            if (ids == null) return;
            Intent intent = new Intent(NesineService.ACTION_JOIN_MULTI_ROOM_OP);
            intent.putExtra(NesineService.FLAG_MULTI_ROOMS, ids);
            getActivity().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showError(int vision) {
        noResultContainer.setVisibility(vision);
    }


    /**
     * Turns each id into its decimal text, for example [12, 345] becomes {"12", "345"}.
     */
    protected String[] getAllBidRoomsFromCoupon(ArrayList<Integer> bidlist) {
        ArrayList<String> bids = new ArrayList<>();
        if (bidlist != null) {
            for (Integer bid : bidlist) {
                try {
                    bids.add(String.valueOf(bid));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            return bids.toArray(new String[bids.size()]);
        }
        return null;

    }

    /**
     * Each run schedules the next one 30 000 ms later (2 * 15 * 1000), so the loop lasts until
     * liveMatchStopTimer removes it. The refresh happens only when more than 27 has passed in
     * System.currentTimeMillis units, which are milliseconds, and only while the fragment is
     * added.
     */
    private Runnable liveMatchUpdateTimeTask = new Runnable() {
        @Override
        public void run() {
            long LIVE_MATCH_UPDATE_PERIOD = 27L;
            long elapsed = (System.currentTimeMillis() - liveMatchStartTime);
            if (isAdded() && !isDetached() && elapsed > LIVE_MATCH_UPDATE_PERIOD) {
                // Resetting the start time here keeps it non-zero, so liveMatchStartTimer will not
                // schedule a second loop.
                liveMatchStartTime = System.currentTimeMillis();
                if (recyclerView != null && adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
            handler.postDelayed(liveMatchUpdateTimeTask, 2 * 15 * 1000);
        }
    };

    /**
     * The first run comes 60 * 1000 = 60 000 ms after the start; removeCallbacks first drops any
     * run still pending.
     */
    public void liveMatchStartTimer() {
        if (liveMatchStartTime == 0) {
            liveMatchStartTime = System.currentTimeMillis();
            handler.removeCallbacks(liveMatchUpdateTimeTask);
            long LIVE_MATCH_UPDATE_PERIOD = 60L;
            handler.postDelayed(liveMatchUpdateTimeTask, LIVE_MATCH_UPDATE_PERIOD * 1000);

        }

    }


    /**
     * An empty adapter replaces the old one, so stale rows do not remain for click and
     * performSearch to act on.
     */
    private void showFavoritesErrorState() {
        if (!isAdded() || isDetached()) return;
        showError(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        // Uses the inherited context field, not the context passed to getFavouriteMatchResults.
        adapter = new FavoriteScoresAdapter(context, new ArrayList<LiveScoreMatch>(), FavouriteMatchFragment.this);
        recyclerView.setAdapter(adapter);

        if (isSearchActive) {
            setErrorText(R.string.sonuc_bulunamadi, -1);
        } else if (CategoryManager.isFootballActive) {
            setErrorText(R.string.futbol_kategorisinde_takip_ettiginiz_mac_bulunmamaktadir, R.drawable.yildiz_bos);
        } else {
            setErrorText(R.string.basketbol_kategorisinde_takip_ettiginiz_mac_bulunmamaktadir, R.drawable.yildiz_bos);
        }
    }


    private void dismissWait() {
        if (!isAdded() || isDetached()) return;
        dismissDialogWait();
    }

    public void liveMatchStopTimer() {
        handler.removeCallbacks(liveMatchUpdateTimeTask);
        liveMatchStartTime = 0;
    }

    /**
     * A drawable of -1 clears the icon; any other value is drawn above the text, in the top slot.
     */
    private void setErrorText(int textRes, int drawable) {

        if (drawable != -1) {
            noResultText.setCompoundDrawablesWithIntrinsicBounds(0, drawable, 0, 0);
        } else {
            noResultText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        noResultText.setText(textRes);

    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Does nothing before the first load has set an adapter. Filter.filter works asynchronously,
     * so the notify below refreshes the rows as they stand at this moment.
     */
    public void performSearch(String query) {

        if (adapter == null) return;
        adapter.getFilter().filter(query);
        adapter.notifyDataSetChanged();


    }

    /**
     * Reloads on every start, so favourites changed on another screen show up when the user comes
     * back.
     */
    @Override
    public void onStart() {
        super.onStart();
        getFavouriteMatchResults(context);
    }

    @Override
    public void onSearchNotEmpty() {

    }

    @Override
    public void onSearchResultEmpty() {

    }

    @Override
    public void notifyData() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
