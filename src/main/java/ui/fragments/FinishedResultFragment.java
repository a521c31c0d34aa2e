/*
 * Shows finished match results for one day, from today back to three days ago, for the active
 * sport. currentDateIndex holds the day offset from today. The previous and next buttons move it
 * and are enabled or disabled so that it stays between -3 and 0. Each change refreshes the date
 * header and calls getMatchResults, which sends the date as yyyy-MM-dd and rebuilds the list from
 * the reply. Row taps are caught by a touch listener on the RecyclerView, so the adapter callback
 * click is left empty.
 */
package ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.NesineCallback;

import com.telririo.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import livescore.model.BaseModel;
import livescore.model.LiveScoreMatch;
import livescore.model.NesineApiError;
import livescore.model.enumerations.EventStatusType;
import livescore.model.enumerations.SportType;

import telririo.NesineLiveScoreApp;

import retrofit2.Call;
import retrofit2.Response;

import ui.activities.StackMacSonuclariActivity;
import ui.base.BaseMatchResultFragment;
import ui.listeners.RecyclerItemClickListener;
import ui.recyclerviewadapter.BaseMatchScoreAdapter;
import ui.recyclerviewadapter.FinishedScoresAdapter;

import utils.CategoryManager;
import utils.Utility;

public class FinishedResultFragment extends BaseMatchResultFragment implements BaseMatchScoreAdapter.LiveScoreAdapterListener {


    private BaseMatchScoreAdapter adapter;
    private RecyclerView recyclerView;
    private LinearLayout date_container;
    private RelativeLayout noResultContainer;
    private ImageButton nextView, prevView;
    private TextView dateTextView;
    /**
     * Day offset passed to Calendar.add: 0 is today and -3 is three days back.
     */
    private int currentDateIndex = 0;

    public FinishedResultFragment() {
    }

    /**
     * params must not be null. "back" falls back to R.string.geri when missing, and "bid" is
     * copied only when the caller set a "from_service" key.
     */
    public static FinishedResultFragment getInstance(Bundle params) {
        FinishedResultFragment finishedResultFragment = new FinishedResultFragment();
        Bundle args = new Bundle();
        args.putInt("back", params.getInt("back", R.string.geri));
        args.putString("sporttype", params.getString("sporttype"));
        if (params.containsKey("from_service")) {
            args.putInt("bid", params.getInt("bid"));
            args.putString("sporttype", params.getString("sporttype"));
        }


        finishedResultFragment.setArguments(args);
        return finishedResultFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.finished_result_layout, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recylerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        ((LinearLayoutManager) layoutManager).setStackFromEnd(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);

        noResultContainer = view.findViewById(R.id.noEventTextContainer);
        date_container = view.findViewById(R.id.date_container);
        prevView = (ImageButton) view.findViewById(R.id.prevDay);
        nextView = (ImageButton) view.findViewById(R.id.nextDay);
        dateTextView = view.findViewById(R.id.date_text);
        TextView noResultText = (TextView) view.findViewById(R.id.noEventText);
        // Sets the buttons and header for the starting offset of 0, so the header shows
        // R.string.bugun and next is disabled.
        setNavigationVisibilities();

        // No bound check here: the range holds only because previous is disabled at -3.
        // setNavigationVisibilities has no case outside -3..0, so an offset past that range would
        // leave the buttons unchanged.
        prevView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDateIndex--;
                setNavigationVisibilities();
                setMatchResultsViews();
            }
        });

        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentDateIndex++;
                setNavigationVisibilities();
                setMatchResultsViews();
            }
        });

        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getContext(), new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The online check comes before the attachment check, so a tap while offline shows
                // the alert even during teardown.
                if (!Utility.isOnline(activity)) {
                    showAlertDialog(-1,
                            getResources().getString(R.string.internet_yok));
                    return;
                }
                if (!isAdded() || isDetached()) return;

                // Only view type 1 rows are matches; the cast below depends on this check.
                if (adapter.getItemViewType(position) == 1) {
                    LiveScoreMatch liveScoreEvent = (LiveScoreMatch) adapter.getItem(position);
                    boolean isFinished = liveScoreEvent.getStatus() == EventStatusType.FINISHED
                            || liveScoreEvent.getStatus() == EventStatusType.FINISHED_AET
                            || liveScoreEvent.getStatus() == EventStatusType.FINISHED_AP;
                    if (CategoryManager.isFootballActive) {
                        ((StackMacSonuclariActivity) activity).addFirst(FootballLiveMatchDetailFragment.getInstance(liveScoreEvent.getBid(), isFinished), getString(R.string.mac_detayi), R.id.empty_fragment_detail);
                    } else {
                        ((StackMacSonuclariActivity) activity).addFirst(BasketballLiveMatchDetailFragment.getInstance(liveScoreEvent.getBid(), isFinished), getString(R.string.mac_detayi), R.id.empty_fragment_detail);
                    }
                }

            }

            @Override
            public void onItemLongPress(View view, int position) {

            }
        }));
        return view;

    }

    /**
     * Offline, this shows an alert and returns, leaving the current list as it is.
     */
    public void getMatchResults() {
        if (!Utility.isOnline(activity)) {
            showAlertDialog(-1,
                    getResources().getString(R.string.internet_yok));
            return;
        }
        showDialogWait();
        NesineLiveScoreApp.getInstance().getWebApi().getMatchResultList(getServiceFormattedDate(getDate()), CategoryManager.isFootballActive ? SportType.FOOTBALL : SportType.BASKETBALL).enqueue(new NesineCallback<BaseModel<List<LiveScoreMatch>>>() {
            @Override
            public void onDismissDialog() {
                dismissWait();
            }

            @Override
            public void onSuccess(Call<BaseModel<List<LiveScoreMatch>>> call, Response<BaseModel<List<LiveScoreMatch>>> response) {
                // A reply with no body leaves the previous day's list on screen.
                if (response != null && response.body() != null) {
                    List<LiveScoreMatch> list = response.body().getData();
                    if (list != null && list.size() > 0) {
                        showError(View.GONE);
                        adapter = new FinishedScoresAdapter(context, list, FinishedResultFragment.this);
                        recyclerView.setAdapter(adapter);
                    } else {
                        // An empty day still swaps in an empty adapter, so rows from the
                        // previously shown day disappear.
                        showError(View.VISIBLE);
                        adapter = new FinishedScoresAdapter(context, new ArrayList<LiveScoreMatch>(), FinishedResultFragment.this);
                        recyclerView.setAdapter(adapter);
                    }
                }
            }

            @Override
            public void onFail(Call<BaseModel<List<LiveScoreMatch>>> call, Throwable t) {
                showAlertMessage(-1, activity.getString(R.string.islem_basarisiz));
            }

            // The reply can arrive after the fragment has left its activity, when its views and
            // resources are no longer usable.
            @Override
            public void onNesineErrorListWithData(int errorCode, @Nullable List<NesineApiError> errorDescriptionList, @Nullable BaseModel<List<LiveScoreMatch>> data) {
                if (!isAdded() || isDetached()) return;
                showError(errorDescriptionList, errorCode);
            }

        });
    }

    /**
     * Format for the request, year-month-day with zero padding; the screen header uses
     * getFormattedDate instead.
     */
    private String getServiceFormattedDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", new Locale("tr_TR"));
        return sdf.format(date);
    }

    /**
     * Keeps the current time of day and shifts only the day; Calendar.add carries the change
     * across month and year ends.
     */
    public Date getDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, currentDateIndex);
        return c.getTime();
    }


    private void showError(int vision) {

        noResultContainer.setVisibility(vision);
    }

    private void dismissWait() {
        if (!isAdded() || isDetached()) return;
        dismissDialogWait();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Offset -3 disables previous, 0 disables next and shows the "today" text, and -2 and -1
     * enable both buttons and show the formatted date.
     */
    private void setNavigationVisibilities() {
        switch (currentDateIndex) {
            case -3:
                prevView.setEnabled(false);
                nextView.setEnabled(true);
                dateTextView.setText(getFormattedDate(getDate()));
                break;
            case -2:
            case -1:
                prevView.setEnabled(true);
                nextView.setEnabled(true);
                dateTextView.setText(getFormattedDate(getDate()));

                break;
            case 0:
                prevView.setEnabled(true);
                nextView.setEnabled(false);
                dateTextView.setText(R.string.bugun);
                break;
        }
    }

    /**
     * Display format, day.month.year, used in the header for every offset except 0.
     */
    private String getFormattedDate(Date desiredDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", new Locale("tr_TR"));
        return sdf.format(desiredDate);
    }

    /**
     * Taps reach this screen through the RecyclerItemClickListener set up in onCreateView, so this
     * adapter callback does nothing.
     */
    @Override
    public void click(int index) {

    }

    /**
     * Repeats the button rules of setNavigationVisibilities. Previous starts enabled and is
     * disabled only at -3, and next stays enabled everywhere except at 0. It then reloads the list
     * for the chosen day.
     */
    public void setMatchResultsViews() {
        date_container.setVisibility(View.VISIBLE);
        prevView.setEnabled(true);
        if (currentDateIndex == 0) {
            dateTextView.setText(R.string.bugun);
            nextView.setEnabled(false);
        } else if (currentDateIndex == -3) {
            dateTextView.setText(getFormattedDate(getDate()));
            prevView.setEnabled(false);
            nextView.setEnabled(true);
        } else {
            dateTextView.setText(getFormattedDate(getDate()));
            nextView.setEnabled(true);
        }

        getMatchResults();

    }

    /**
     * Does nothing before the first load has set an adapter. Unlike the favourites screen, it does
     * not call notifyDataSetChanged after filtering.
     */
    public void performSearch(String query) {
        if (adapter == null) return;
        adapter.getFilter().filter(query);
    }

    /**
     * Reloads on every start, keeping the day the user last picked because currentDateIndex is a
     * field.
     */
    @Override
    public void onStart() {
        super.onStart();
        setMatchResultsViews();
    }

    @Override
    public void onSearchNotEmpty() {

    }

    @Override
    public void onSearchResultEmpty() {

    }

    @Override
    public void notifyData() {

    }

}
