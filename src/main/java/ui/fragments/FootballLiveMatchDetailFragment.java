/*
 * Shows one football match in detail: a header with team names, status text and scores, a list of
 * match events, and a button that opens live commentary. Live socket messages enter through
 * handleLiveMessage, which filters them by bid, then on the UI thread changes the held match and
 * redraws either the header through setHeaderViewValues or the event list through
 * setResultContainerValues. The match field is assigned only inside setHeaderViewValues, so live
 * messages change nothing until the header has been drawn once. The view fields must be bound by
 * initMatchHeaderView and initResultContainer before any redraw, because the redraws use them
 * without null checks.
 */
package ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TypefaceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telririo.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import livescore.model.EventScore;
import livescore.model.LiveScoreMatch;
import livescore.model.MatchDateTime;
import livescore.model.MatchEvent;
import livescore.model.enumerations.MessageType;

import services.socket.model.LiveMessage;
import services.socket.model.events.EventPossibleGoal;
import services.socket.model.events.EventScoreChange;
import services.socket.model.events.EventStatusChange;
import services.socket.model.events.PossibleGoalContainer;

import ui.activities.LiveCommentaryActivity;
import ui.adapters.LiveMatchDetailAdapter;

import utils.AndroidHelper;

/**
 * Instances are built through the getInstance factories, which put their values into the arguments
 * Bundle rather than a constructor.
 */
@SuppressLint("ValidFragment")
public class FootballLiveMatchDetailFragment extends BaseLiveMatchDetailFragment implements View.OnClickListener {

    /**
     * The container returned by match.addPossibleGoal for the latest POSSIBLE_GOAL message, kept
     * so GOAL_CANCEL can remove that same entry. Only one is held, so a second POSSIBLE_GOAL
     * overwrites the reference and a later cancel removes only the newest one.
     */
    PossibleGoalContainer possibleGoal;

    private TextView title;
    private TextView leftHandicap;
    private TextView rightHandicap;
    private TextView takim1;
    private TextView takim2;
    private TextView macSonucu;
    private TextView ilkYariSonucu;
    private ListView listView;
    private TextView minuteText;
    private Button liveCommentaryBtn;
    private LiveMatchDetailAdapter adapter;
    private TextView infoTextView;
    /**
     * Time in milliseconds of the last minute refresh. Zero means the refresh loop has not
     * started, which is the guard startMinuteUpdateTask checks.
     */
    private long minuteUpdateStart;
    /**
     * Assigned only in setHeaderViewValues. Until then every case in handleLiveMessage skips its
     * work.
     */
    private LiveScoreMatch match;
    /**
     * Copied from isLiveTrackerEnabled on each header render. It decides whether a hidden
     * infoTextView is GONE or INVISIBLE.
     */
    private boolean liveCommentaryVisibility;

    /**
     * Same as the two-argument factory with isFinished set to false.
     */
    public static FootballLiveMatchDetailFragment getInstance(int bid) {
        FootballLiveMatchDetailFragment fragment = new FootballLiveMatchDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("bid", bid);
        arguments.putBoolean("isFinished", false);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * @param bid bulten id
     */
    public static FootballLiveMatchDetailFragment getInstance(int bid, boolean isFinishedMatch) {
        FootballLiveMatchDetailFragment fragment = new FootballLiveMatchDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("bid", bid);
        arguments.putBoolean("isFinished", isFinishedMatch);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the pending possible goal so a cancel can only remove a container added during
        // this fragment's life.
        possibleGoal = null;
    }

    @Override
    protected void setTopInfo(View fragmentView) {
        setTopInfo(fragmentView, -1, R.string.mac_detay_b);
    }

    @Override
    protected void updateMinutes() {
        // Only the long status text is refreshed here; scores, events and the rest of the header
        // are not touched by the timer.
        if (minuteText != null) {
            minuteText.setText(match.getStatusTextLong());
        }
    }

    @Override
    protected void handleLiveMessage(final LiveMessage message) {
        // Drops the message when the fragment is finishing, not added or detached, or when both
        // match and payload exist and their bids differ. For example, stored bid 5 and message bid
        // 7 returns at once. A null match, message or payload skips the bid test and passes
        // through.
        if (activity == null || activity.isFinishing() || !isAdded() || isDetached() || (match != null && message != null && message.getData() != null && match.getBid() != message.getData().getBid())) {
            return;
        }

        // UI update için çalışmalı..
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // The outer check lets a null message through, so it is rejected here.
                if (message == null) {
                    return;
                }

                final MessageType messageType = message.getMessageType();

                // There is no default branch, so any message type not listed is ignored.
                switch (messageType) {
                    case NEW_MATCH:
                        if (match != null) {
                            // Only scores, date times and the three status fields are copied into
                            // the existing match object. Events and team names stay as they were,
                            // and the object held by the fragment stays the same.
                            LiveScoreMatch newMatch = (LiveScoreMatch) message.getData();
                            // Scores and date times replace the contents of the existing lists.
                            // Each list is created first if absent.
                            if (newMatch != null && newMatch.getBid() == match.getBid()) {

                                if (match.getScores() == null) {
                                    match.setScores(new ArrayList<EventScore>());
                                }
                                match.getScores().clear();
                                match.getScores().addAll(newMatch.getScores());

                                if (match.getMatchDateTimes() == null) {
                                    match.setMatchDateTimes(new ArrayList<MatchDateTime>());
                                }
                                match.getMatchDateTimes().clear();
                                match.getMatchDateTimes().addAll(newMatch.getMatchDateTimes());
                                match.setStatus(newMatch.getStatus());
                                match.setStatusText(newMatch.getStatusText());
                                match.setStatusTextLong(newMatch.getStatusTextLong());
                                setHeaderViewValues(match);
                            }
                        }
                        break;
                    case GOAL:
                        if (match != null) {
                            // The event gives the full home and away score, which replaces the
                            // stored score instead of adding to it.
                            final EventScoreChange scoreChange = (EventScoreChange) message.getData();
                            match.setScore(scoreChange.getHomeScore(), scoreChange.getAwayScore());
                            match.setMatchTime(scoreChange.getMatchTime());
                            setHeaderViewValues(match);
                        }
                        break;
                    case STATUS_CHANGE:
                        if (match != null) {
                            // Status fields are replaced, while the date time is appended through
                            // addMatchDateTime, so the match keeps a history of status times.
                            final EventStatusChange statusChange = (EventStatusChange) message.getData();
                            match.setStatus(statusChange.getStatus());
                            match.setStatusText(statusChange.getStatusText());
                            match.setStatusTextLong(statusChange.getStatusTextLong());
                            match.addMatchDateTime(statusChange.getMatchDateTime());
                            setHeaderViewValues(match);
                        }
                        break;
                    case SCORE_UPDATE:
                    case SCORE_ADDED:
                        if (match != null) {
                            // Both score message types take the same path; addEventScore on the
                            // model handles the difference.
                            EventScore score = (EventScore) message.getData();
                            match.addEventScore(score);
                            setHeaderViewValues(match);
                        }
                        break;
                    case MATCH_EVENT:
                        if (match != null) {
                            //eventID match içinde varmı kontrol et, yoksa ekle
                            MatchEvent event = (MatchEvent) message.getData();
                            // A repeated event id is ignored silently and causes no redraw.
                            if (!match.containsEvent(event.getEventId())) {
                                if (match.getEvents() == null) {
                                    match.setEvents(new ArrayList<MatchEvent>());
                                }
                                match.getEvents().add(event);
                                setResultContainerValues(match);
                            }
                        }
                        break;
                    case POSSIBLE_GOAL:
                        if (match != null) {
                            final EventPossibleGoal goal = (EventPossibleGoal) message.getData();
                            // The returned container is kept so a later GOAL_CANCEL can remove
                            // exactly this entry.
                            possibleGoal = match.addPossibleGoal(goal);
                            setHeaderViewValues(match);
                        }
                        break;
                    case GOAL_CANCEL:
                        // The cancel message's payload is not read; the stored possibleGoal is
                        // removed. With nothing pending, the message is ignored.
                        if (match != null && possibleGoal != null) {
                            match.removePossibleGoal(possibleGoal);
                            possibleGoal = null;
                            setHeaderViewValues(match);
                        }
                        break;
                    case EVENT_CHANGE:
                        if (match != null) {
                            MatchEvent event = (MatchEvent) message.getData();
                            // Works as insert-or-update: a known id is updated in place, an
                            // unknown id is appended as MATCH_EVENT would append it.
                            if (match.containsEvent(event.getEventId())) {
                                match.updateMatchEvent(event);
                                setResultContainerValues(match);
                            } else {
                                if (match.getEvents() == null) {
                                    match.setEvents(new ArrayList<MatchEvent>());
                                }
                                match.getEvents().add(event);
                                setResultContainerValues(match);
                            }
                        }
                        break;

                    case CANCEL_EVENT:
                        if (match != null) {
                            MatchEvent event = (MatchEvent) message.getData();
                            // The event from the message is passed as is; how it is matched inside
                            // the list is up to removeMatchEvent.
                            match.removeMatchEvent(event);
                            setResultContainerValues(match);
                        }
                        break;
                    case START_TIME_CHANGE:
                        if (match != null) {
                            // Only the event list is redrawn for this message; the header is not.
                            match.updateTime((MatchDateTime) message.getData());
                            setResultContainerValues(match);
                        }
                        break;
                }
            }
        });
    }

    @Override
    protected void setResultContainerValues(LiveScoreMatch match) {
        // A null event list shows the no-result state, while an empty list counts as a result and
        // shows an empty list.
        if (match != null && match.getEvents() != null) {
            showNoResult(false);
            List<MatchEvent> events = match.getEvents();

            // Sorts the match's own list in place by ascending event id, so the order shown does
            // not depend on arrival order. For example, ids 12, 3, 7 become 3, 7, 12. A null entry
            // compares equal to anything.
            Collections.sort(events, new Comparator<MatchEvent>() {
                @Override
                public int compare(MatchEvent lhs, MatchEvent rhs) {
                    if (lhs == null || rhs == null) {
                        return 0;
                    } else {
                        return compareInt(lhs.getEventId(), rhs.getEventId());
                    }
                }

                public int compareInt(int lhs, int rhs) {
                    // Compares instead of subtracting, so extreme ids such as Integer.MIN_VALUE
                    // against 1 cannot overflow into the wrong sign.
                    return lhs < rhs ? -1 : (lhs == rhs ? 0 : 1);
                }
            });

            // A new adapter is built on every redraw over the same list rather than updating the
            // old one.
            adapter = new LiveMatchDetailAdapter(activity, R.layout.mac_detayi_futbol_item_new, events);
            listView.setAdapter(adapter);
        } else {
            showNoResult(true);
        }
    }

    @Override
    protected void setHeaderViewValues(LiveScoreMatch match) {
        // When the fragment is not attached nothing is stored or drawn, so the match field also
        // stays unchanged.
        if (isAdded() && !isDetached()) {

            // Finished matches never start the minute refresh loop.
            if (!isFinishedMatch) {
                startMinuteUpdateTask();
            }

            // First place the match is stored; live messages depend on this assignment.
            this.match = match;
            this.liveCommentaryVisibility = match.isLiveTrackerEnabled();
            liveCommentaryBtn.setVisibility(liveCommentaryVisibility ? View.VISIBLE : View.GONE);
            // The top info block is hidden for live matches and shown otherwise.
            topInfo.setVisibility(isLive ? View.GONE : View.VISIBLE);

            title.setText(getMatchDateTimeString(match.getMatchDate(), match.getMatchDateText()));
            takim1.setText(match.getHomeTeamNameTr());
            takim2.setText(match.getAwayTeamNameTr());

            // getHandicapValue returns null in this class, so both handicap views end INVISIBLE
            // and keep their space in the layout.
            String handicapValue = getHandicapValue(HANDICAP_HOME);
            if (!TextUtils.isEmpty(handicapValue)) {
                leftHandicap.setVisibility(View.VISIBLE);
                leftHandicap.setText(handicapValue);
            } else {
                leftHandicap.setVisibility(View.INVISIBLE);
            }

            handicapValue = getHandicapValue(HANDICAP_AWAY);
            if (!TextUtils.isEmpty(handicapValue)) {
                rightHandicap.setVisibility(View.VISIBLE);
                rightHandicap.setText(handicapValue);
            } else {
                rightHandicap.setVisibility(View.INVISIBLE);
            }

            minuteText.setText(match.getStatusTextLong());

            // Reset on every render; only the FINISHED_AP and FINISHED_AET cases show it again
            // through setInfoText.
            infoTextView.setVisibility(liveCommentaryVisibility ? View.GONE : View.INVISIBLE);

            // Before kick-off both results show dashes. In the first half the half-time slot shows
            // "-" and the main slot the running score. From half time on, the first-half score
            // fills its slot. Finished matches show getOrdinaryScore, and FINISHED_AP and
            // FINISHED_AET also put the full current score in the info line.
            switch (match.getStatus()) {
                case NOTSTARTED:
                    ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, "-"));
                    macSonucu.setText(" - ");
                    break;
                case FIRSTHALF:
                    ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, "-"));
                    macSonucu.setText(match.getCurrentScore(true));
                    break;
                case HALFTIME:
                    ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, match.getFirstHalfScore(true)));
                    macSonucu.setText(match.getCurrentScore(true));
                    break;
                case SECONDHALF:
                    ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, match.getFirstHalfScore(true)));
                    macSonucu.setText(match.getCurrentScore(true));
                    break;
                case EXTRA_TIME_FIST_HALF:
                case EXTRA_TIME_HALF_TIME:
                case EXTRA_TIME_SECOND_HALF:
                    ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, match.getFirstHalfScore(true)));
                    macSonucu.setText(match.getCurrentScore(true));
                    break;
                case FINISHED_AP:
                case FINISHED_AET:
                    ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, match.getFirstHalfScore(true)));
                    macSonucu.setText(match.getOrdinaryScore(true));
                    setInfoText(true, match.getStatusTextLong(), match.getCurrentScore(true));
                    break;
                case FINISHED:
                    ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, match.getFirstHalfScore(true)));
                    macSonucu.setText(match.getOrdinaryScore(true));
                    break;
                default:
                    ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, match.getFirstHalfScore(true)));
                    macSonucu.setText(match.getCurrentScore(true));
            }
        }
    }



    @Override
    protected void startMinuteUpdateTask() {
        // The zero guard keeps repeated header renders from restarting the loop. minuteUpdateStart
        // is never set back to zero in this class, so the loop starts at most once.
        // removeCallbacks leaves at most one queued copy of the task.
        if (minuteUpdateStart == 0) {
            minuteUpdateStart = System.currentTimeMillis();
            handler.removeCallbacks(minuteUpdateTask);
            handler.postDelayed(minuteUpdateTask, 30 * 1000);
        }
    }

    /**
     * Reposts itself every 30 seconds and refreshes only when more than 30000 ms have passed since
     * minuteUpdateStart. If the loop starts at t=0 and the handler fires at exactly 30000 ms, the
     * strict test fails and the refresh waits for the tick near 60000 ms.
     */
    protected Runnable minuteUpdateTask = new Runnable() {
        @Override
        public void run() {

            // son güncellemeden bu yana 30 saniye geçtiyse dakikayı güncelle
            if ((System.currentTimeMillis() - minuteUpdateStart) > 30 * 1000) {
                minuteUpdateStart = System.currentTimeMillis();
                updateMinutes();
            }

            // Posted whatever the elapsed test gave, so the loop keeps running as long as the
            // handler runs it.
            handler.postDelayed(this, 30 * 1000);
        }
    };


    @Override
    protected void initResultContainer(View fragmentView) {
        listView = (ListView) fragmentView.findViewById(R.id.listview);
    }

    @Override
    protected void initMatchHeaderView(View fragmentView) {
        // topInfo is assigned here and its visibility is set later in setHeaderViewValues.
        topInfo = fragmentView.findViewById(R.id.topinfo);
        title = (TextView) fragmentView.findViewById(R.id.baslangic_saati);
        minuteText = (TextView) fragmentView.findViewById(R.id.minute_text);
        leftHandicap = (TextView) fragmentView.findViewById(R.id.left_handicap);
        rightHandicap = (TextView) fragmentView.findViewById(R.id.right_handicap);
        takim1 = (TextView) fragmentView.findViewById(R.id.takim1);
        takim2 = (TextView) fragmentView.findViewById(R.id.takim2);
        macSonucu = (TextView) fragmentView.findViewById(R.id.mac_sonucu);
        ilkYariSonucu = (TextView) fragmentView.findViewById(R.id.ilk_yari_sonucu);
        infoTextView = (TextView) fragmentView.findViewById(R.id.info_text_view);
        title.setVisibility(isLive ? View.GONE : View.VISIBLE);
        liveCommentaryBtn = (Button) fragmentView.findViewById(R.id.live_commentary_btn);
        // The fragment itself handles the click in onClick.
        liveCommentaryBtn.setOnClickListener(this);
    }

    @Override
    protected void showOrHideResultContainer(boolean show) {
        // Passing true hides the list and passing false shows it.
        listView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected String getHandicapValue(int index) {
        // Returns no value for either side, so no handicap text is ever shown by this class.
        return null;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.mac_detayi_fotbol;
    }


    @Override
    public void onClick(View v) {

        // Only the commentary button is handled. It passes the match stored at the last header
        // render to LiveCommentaryActivity.
        switch (v.getId()) {
            case R.id.live_commentary_btn: {
                Intent intent = new Intent(activity, LiveCommentaryActivity.class);
                intent.putExtra(AndroidHelper.Constants.KEY_MATCH, match);
                startActivity(intent);
                break;
            }
        }
    }


    /**
     * Builds "status: score" with only the score set in the medium sans-serif face. For example,
     * status "S" and score "2 - 1" give "S: 2 - 1" with the span over the five characters of "2 -
     * 1". The hidden branch gives the same state as a header render; this class calls the method
     * only with true.
     */
    private void setInfoText(boolean visible, String status, String score) {
        if (visible) {
            infoTextView.setVisibility(View.VISIBLE);
            TypefaceSpan mediumTypeface = new TypefaceSpan("sans-serif-medium");

            String info = status + ": ";
            SpannableString sScore = new SpannableString(score);

            sScore.setSpan(mediumTypeface, 0, score.length(), 0);

            SpannableString sInfo = new SpannableString(info);

            infoTextView.setText(TextUtils.concat(sInfo, sScore));
        } else {
            infoTextView.setVisibility(liveCommentaryVisibility ? View.GONE : View.INVISIBLE);
        }

    }
}
