/*
 * Applies live match events (score, status, clock, start time, possible goals) to matches that are
 * already loaded. Each match is found in originalList by its bid, and its fields are changed in
 * place. The filtered and grouped models hold the same match objects, so new values show on the
 * next bind, but none of these methods rebuilds the models or notifies the RecyclerView. Events
 * for a bid that is not loaded are ignored. Possible goals are tracked per bid in
 * possibleGoalContainer so that a later score or cancel event can clear them.
 */
package ui.recyclerviewadapter;

import android.content.Context;
import android.util.SparseArray;

import java.util.List;

import livescore.model.EventScore;
import livescore.model.LiveScoreMatch;
import livescore.model.MatchDateTime;

import services.socket.model.events.EventBasketScore;
import services.socket.model.events.EventGoalCancel;
import services.socket.model.events.EventPossibleGoal;
import services.socket.model.events.EventScoreChange;
import services.socket.model.events.EventStatusChange;
import services.socket.model.events.EventTimeChange;
import services.socket.model.events.PossibleGoalContainer;

public abstract class BaseSocketAdapter extends BaseMatchScoreAdapter {

    BaseSocketAdapter(Context context, List<LiveScoreMatch> liveScoreMatches, LiveScoreAdapterListener listener) {
        super(context, liveScoreMatches, listener);
    }

    /**
     * A confirmed score drops any pending possible goal for the match before the score and clock
     * are set.
     */
    public synchronized void addScore(EventScoreChange score) {
        LiveScoreMatch affectedMatch = getMatchByBId(score.getBid());
        if (affectedMatch != null) {
            possibleGoalContainer.remove(score.getBid());
            affectedMatch.setScore(score.getHomeScore(), score.getAwayScore());
            affectedMatch.setMatchTime(score.getMatchTime());
        }
    }

    /**
     * A status change clears the running clock text and appends the event's date-time entry to the
     * match.
     */
    public synchronized void addStatusChange(EventStatusChange status) {
        LiveScoreMatch affectedMatch = getMatchByBId(status.getBid());
        if (affectedMatch != null) {
            affectedMatch.setStatus(status.getStatus());
            affectedMatch.setStatusText(status.getStatusText());
            affectedMatch.setStatusTextLong(status.getStatusTextLong());
            affectedMatch.addMatchDateTime(status.getMatchDateTime());
            affectedMatch.setMatchTime("");
        }
    }

    /**
     * The container returned by the match is kept under its bid so removePossibleGoal can hand the
     * same object back; a null return stores nothing.
     */
    public synchronized void addPossibleGoal(EventPossibleGoal possibleGoal) {
        if (possibleGoalContainer == null) {
            possibleGoalContainer = new SparseArray<>();
        }
        LiveScoreMatch affectedMatch = getMatchByBId(possibleGoal.getBid());
        if (affectedMatch != null) {
            PossibleGoalContainer possibleGoalContainer = affectedMatch.addPossibleGoal(possibleGoal);
            if (possibleGoalContainer != null) {
                this.possibleGoalContainer.put(possibleGoal.getBid(), possibleGoalContainer);
            }
        }
    }

    /**
     * Acts only when a possible goal was stored for the bid; if the match is no longer loaded, the
     * stored entry stays.
     */
    public synchronized void removePossibleGoal(EventGoalCancel goalCancel) {
        if (possibleGoalContainer == null) {
            return;
        }
        if (possibleGoalContainer.indexOfKey(goalCancel.getBid()) < 0) {
            return;
        }
        LiveScoreMatch affectedMatch = getMatchByBId(goalCancel.getBid());
        if (affectedMatch != null) {
            affectedMatch.removePossibleGoal(possibleGoalContainer.get(goalCancel.getBid()));
            this.possibleGoalContainer.remove(goalCancel.getBid());
        }
    }

    public synchronized void addScoreAdded(EventScore score) {
        LiveScoreMatch affectedMatch = getMatchByBId(score.getBid());
        if (affectedMatch != null) {
            affectedMatch.addEventScore(score);
        }
    }

    public abstract void addMatch(LiveScoreMatch liveScoreMatch);

    /**
     * A null match time in the event keeps the clock the match already shows.
     */
    public void addBasketScore(EventBasketScore basketScore) {
        LiveScoreMatch liveScoreMatch = getMatchByBId(basketScore.getBid());
        if (liveScoreMatch != null) {
            liveScoreMatch.setScore(basketScore.getHomeScore(), basketScore.getAwayScore());
            if (basketScore.getMatchTime() != null) {
                liveScoreMatch.setMatchTime(basketScore.getMatchTime());
            }
        }
    }

    public void addTimeChange(EventTimeChange eventTimeChange) {
        LiveScoreMatch liveScoreMatch = getMatchByBId(eventTimeChange.getBid());
        if (liveScoreMatch != null) {
            liveScoreMatch.setMatchTime(eventTimeChange.getMatchTime());
        }
    }

    /**
     * Removes only the first match with this bid from originalList; data and listData keep showing
     * it until the models are rebuilt, for instance by a filter pass.
     */
    public void removeMatch(int bid) {
        for (int i = 0; i < originalList.size(); i++) {
            LiveScoreMatch currentMatch = originalList.get(i);
            if (currentMatch.getBid() == bid) {
                originalList.remove(currentMatch);
                break;
            }
        }
    }

    public void addStartTimeChage(MatchDateTime eventMatchTimeChange) {
        LiveScoreMatch liveScoreMatch = getMatchByBId(eventMatchTimeChange.getBid());
        if (liveScoreMatch != null) {
            liveScoreMatch.updateTime(eventMatchTimeChange);
        }
    }

    /**
     * Linear scan that returns the first match with the bid, or null when there is none or the
     * list is null or empty.
     */
    private LiveScoreMatch getMatchByBId(int bid) {
        LiveScoreMatch affectedMatch = null;
        if (originalList != null && originalList.size() > 0) {
            for (LiveScoreMatch liveScoreMatch : originalList) {
                if (liveScoreMatch.getBid() == bid) {
                    affectedMatch = liveScoreMatch;
                    break;
                }
            }
        }
        return affectedMatch;
    }
}
