/*
 * Holds one match parsed by Gson from short JSON keys, together with the changes that live updates
 * apply to it. Score text is read from the scores list by ScoreType. The football minute is worked
 * out from the clock: the last matchDateTimes entry gives the start of the running period, the
 * app's server-client offset corrects the local clock, and the period status sets the base minute.
 * Events, scores and period times are matched by event id, score type and date-time type, so
 * updates overwrite existing entries instead of adding duplicates. A possible goal raises the
 * current score and returns a container that removePossibleGoal later uses to lower it again.
 */
package livescore.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import livescore.model.enumerations.EventStatusType;
import livescore.model.enumerations.ProviderType;
import livescore.model.enumerations.ScoreType;
import livescore.model.enumerations.SportType;
import livescore.model.enumerations.TeamSideType;

import telririo.NesineLiveScoreApp;

import services.socket.model.events.EventPossibleGoal;
import services.socket.model.events.PossibleGoalContainer;

import utils.DateTimeHelper;

/**
 * Because the class is Serializable, every field value, including the elements of the score, event
 * and date-time lists, must also be serializable for Java serialization to succeed.
 */
public class LiveScoreMatch extends ListEvent implements Serializable {
    @SerializedName("BTIP")
    private int btip;
    @SerializedName("C")
    private int code;
    @SerializedName("HTTR")
    private String homeTeamNameTr;
    @SerializedName("ATTR")
    private String awayTeamNameTr;
    @SerializedName("HHT")
    private String handicapeHomeText;
    @SerializedName("HAT")
    private String handicapeAwayText;
    @SerializedName("HH")
    private double handicapHome;
    @SerializedName("HA")
    private double handicapAway;
    @SerializedName("EHH")
    private double extraHandicapHome;
    @SerializedName("EHA")
    private double extraHandicapAway;
    @SerializedName("HT")
    private String homeTeam;
    @SerializedName("AT")
    private String awayTeam;
    @SerializedName("L")
    private String leagueName;
    @SerializedName("MD")
    private String matchDate;
    @SerializedName("ST")
    private String statusText;
    @SerializedName("STL")
    public String statusTextLong;
    @SerializedName("FHH")
    private double firstHalfHandicapHome;
    @SerializedName("FHA")
    private double firstHalfHandicapAway;
    @SerializedName("SHH")
    private double secondHalfHandicapHome;
    @SerializedName("SHA")
    private double secondHalfHandicapAway;
    @SerializedName("UOL")
    private double underOverLimit;
    /**
     * May be null after parsing. getStatus maps null to NOTSTARTED, but getStatusText and
     * getStatusTextLong compare this raw field.
     */
    @SerializedName("S")
    private EventStatusType status;
    /**
     * Holds one entry per ScoreType as long as entries are added through addEventScore, which
     * overwrites an existing entry in place. The three getXScore methods iterate this list without
     * a null check, so it must be set before they are called.
     */
    @SerializedName("ES")
    private List<EventScore> scores;
    @SerializedName("D")
    private int drawNo;
    @SerializedName("T")
    private SportType sportType;
    @SerializedName("ME")
    private List<MatchEvent> events;
    /**
     * Period date-times; the last entry is read as the start of the running period. It stays null
     * unless parsed or set, because addMatchDateTime never creates it.
     */
    @SerializedName("MDT")
    private List<MatchDateTime> matchDateTimes;
    @SerializedName("TV")
    private String tvHtml;
    @SerializedName("TT")
    public String sportTypeText;
    @SerializedName("DT")
    public String matchDateText;
    @SerializedName("LT")
    private boolean liveTrackerEnabled;
    @SerializedName("ExceptionMessage")
    private String exceptionMessage;
    @SerializedName("ExceptionCode")
    private String exceptionCode;
    @SerializedName("MID")
    private long matchId;
    @SerializedName("MT")
    private String matchTime;
    @SerializedName("P")
    private ProviderType providerType;

    public int getDrawNo() {
        return drawNo;
    }

    public void setDrawNo(int drawNo) {
        this.drawNo = drawNo;
    }

    /**
     * Prefers the TR name and falls back to homeTeam when that name is null or empty, so it can
     * still return null when homeTeam is null.
     */
    public String getHomeTeamNameTr() {
        if (homeTeamNameTr != null && homeTeamNameTr.length() > 0)
            return homeTeamNameTr;
        return homeTeam;
    }

    public void setHomeTeamNameTr(String homeTeamNameTr) {
        this.homeTeamNameTr = homeTeamNameTr;
    }

    /**
     * Uses the same fallback as getHomeTeamNameTr, with awayTeam as the fallback.
     */
    public String getAwayTeamNameTr() {
        if (awayTeamNameTr != null && awayTeamNameTr.length() > 0)
            return awayTeamNameTr;
        return awayTeam;
    }

    public void setAwayTeamNameTr(String awayTeamNameTr) {
        this.awayTeamNameTr = awayTeamNameTr;
    }

    public double getHandicapHome() {
        return handicapHome;
    }

    public void setHandicapHome(double handicapHome) {
        this.handicapHome = handicapHome;
    }

    public double getHandicapAway() {
        return handicapAway;
    }

    public void setHandicapAway(double handicapAway) {
        this.handicapAway = handicapAway;
    }

    public double getExtraHandicapHome() {
        return extraHandicapHome;
    }

    public void setExtraHandicapHome(double extraHandicapHome) {
        this.extraHandicapHome = extraHandicapHome;
    }

    public double getExtraHandicapAway() {
        return extraHandicapAway;
    }

    public void setExtraHandicapAway(double extraHandicapAway) {
        this.extraHandicapAway = extraHandicapAway;
    }

    public String getHandicapeHomeText() {
        return handicapeHomeText;
    }

    public void setHandicapeHomeText(String handicapeHomeText) {
        this.handicapeHomeText = handicapeHomeText;
    }

    public String getHandicapeAwayText() {
        return handicapeAwayText;
    }

    public void setHandicapeAwayText(String handicapeAwayText) {
        this.handicapeAwayText = handicapeAwayText;
    }

    public double getUnderOverLimit() {
        return underOverLimit;
    }

    public void setUnderOverLimit(double underOverLimit) {
        this.underOverLimit = underOverLimit;
    }

    public SportType getSportType() {
        return sportType;
    }

    public void setSportType(SportType sportType) {
        this.sportType = sportType;
    }

    public String getTvHtml() {
        return tvHtml;
    }

    public void setTvHtml(String tvHtml) {
        this.tvHtml = tvHtml;
    }

    public String getSportTypeText() {
        return sportTypeText;
    }

    public void setSportTypeText(String sportTypeText) {
        this.sportTypeText = sportTypeText;
    }

    public String getMatchDateText() {
        return matchDateText;
    }

    public void setMatchDateText(String matchDateText) {
        this.matchDateText = matchDateText;
    }

    public List<MatchDateTime> getMatchDateTimes() {
        return matchDateTimes;
    }

    public void setMatchDateTimes(List<MatchDateTime> matchDateTimes) {
        this.matchDateTimes = matchDateTimes;
    }

    public List<MatchEvent> getEvents() {
        return events;
    }

    public void setEvents(List<MatchEvent> events) {
        this.events = events;
    }

    /**
     * Never returns null: a null or empty matchTime becomes an empty string.
     */
    public String getMatchTime() {
        if (matchTime != null && matchTime.length() > 0)
            return matchTime;
        return "";
    }

    public void setMatchTime(String matchTime) {
        this.matchTime = matchTime;
    }

    public long getMatchId() {
        return matchId;
    }

    public void setMatchId(long matchId) {
        this.matchId = matchId;
    }

    public ProviderType getProviderType() {
        return providerType;
    }

    public void setProviderType(ProviderType providerType) {
        this.providerType = providerType;
    }

    /**
     * Reports a null status as NOTSTARTED. The status text methods below read the field directly
     * instead, so for them a null status takes the plain statusText branch.
     */
    public EventStatusType getStatus() {
        if (status == null) return EventStatusType.NOTSTARTED;
        return status;
    }

    public void setStatusTextLong(String statusTextLong) {
        this.statusTextLong = statusTextLong;
    }

    public void setStatus(EventStatusType status) {
        this.status = status;
    }

    public int getBtip() {
        return btip;
    }

    public void setBtip(int btip) {
        this.btip = btip;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getHomeTeam() {
        return homeTeam;
    }

    public void setHomeTeam(String homeTeam) {
        this.homeTeam = homeTeam;
    }

    public String getAwayTeam() {
        return awayTeam;
    }

    public void setAwayTeam(String awayTeam) {
        this.awayTeam = awayTeam;
    }

    public String getLeagueName() {
        return leagueName;
    }

    public void setLeagueName(String leagueName) {
        this.leagueName = leagueName;
    }

    public String getMatchDate() {
        return matchDate;
    }

    public void setMatchDate(String matchDate) {
        this.matchDate = matchDate;
    }


    public double getFirstHalfHandicapHome() {
        return firstHalfHandicapHome;
    }

    public void setFirstHalfHandicapHome(int firstHalfHandicapHome) {
        this.firstHalfHandicapHome = firstHalfHandicapHome;
    }

    public double getFirstHalfHandicapAway() {
        return firstHalfHandicapAway;
    }

    public void setFirstHalfHandicapAway(int firstHalfHandicapAway) {
        this.firstHalfHandicapAway = firstHalfHandicapAway;
    }

    public double getSecondHalfHandicapHome() {
        return secondHalfHandicapHome;
    }

    public void setSecondHalfHandicapHome(int secondHalfHandicapHome) {
        this.secondHalfHandicapHome = secondHalfHandicapHome;
    }

    public double getSecondHalfHandicapAway() {
        return secondHalfHandicapAway;
    }

    public void setSecondHalfHandicapAway(int secondHalfHandicapAway) {
        this.secondHalfHandicapAway = secondHalfHandicapAway;
    }

    public boolean isLiveTrackerEnabled() {
        return liveTrackerEnabled;
    }

    public void setLiveTrackerEnabled(boolean liveTrackerEnabled) {
        this.liveTrackerEnabled = liveTrackerEnabled;
    }

    /**
     * Short status label. Football in a running period shows a computed minute, for example "58'".
     * Basketball in any status other than FINISHED, HALFTIME or FINISHED_AET appends matchTime on
     * a new line when matchTime is present. Every other case returns statusText unchanged. The
     * minute logic is repeated in getStatusTextLong, so the two must be changed together.
     */
    public String getStatusText() {
        if (sportType == SportType.FOOTBALL) {
            if (status == EventStatusType.FIRSTHALF || status == EventStatusType.SECONDHALF
                    || status == EventStatusType.EXTRA_TIME_FIST_HALF
                    || status == EventStatusType.EXTRA_TIME_SECOND_HALF) {
                Date startDate = getStartDate();
                // Added to the local time to approximate the server clock before the elapsed time
                // is measured against the server-side start date.
                long serverDifference = NesineLiveScoreApp.getInstance().getServerClientDiff();
                long distance = new Date().getTime() + serverDifference - startDate.getTime();
                // distance / (1000 * 60) is long division, so minutes are truncated toward zero
                // before Math.floor sees them. Example: SECONDHALF, with a start 750000 ms ago,
                // gives 12 + 46 = 58.
                int matchMinute = (int) Math.floor((distance / (1000 * 60))) + getFootBallStartMinute();
                // A zero or negative result, caused for example by the start lying slightly in the
                // future, is shown as minute 1.
                matchMinute = matchMinute <= 0 ? 1 : matchMinute;
                return getFootballMinuteText(matchMinute);
            }
            return statusText;
        } else if (sportType == SportType.BASKETBALL) {
            // A null status also passes this check, so an unparsed status still gets matchTime
            // appended.
            if (status != EventStatusType.FINISHED && status != EventStatusType.HALFTIME &&
                    status != EventStatusType.FINISHED_AET) {
                if (matchTime != null && matchTime.length() > 0) {
                    return statusText + "\n" + matchTime;
                }
            }
            return statusText;
        }
        return statusText;
    }

    /**
     * Long status label with the same football minute computation as getStatusText. For
     * basketball, matchTime is joined to statusTextLong with a space rather than a newline.
     */
    public String getStatusTextLong() {
        if (sportType == SportType.FOOTBALL) {
            if (status == EventStatusType.FIRSTHALF || status == EventStatusType.SECONDHALF
                    || status == EventStatusType.EXTRA_TIME_FIST_HALF
                    || status == EventStatusType.EXTRA_TIME_SECOND_HALF) {
                Date startDate = getStartDate();
                long serverDifference = NesineLiveScoreApp.getInstance().getServerClientDiff();
                long distance = new Date().getTime() + serverDifference - startDate.getTime();
                int matchMinute = (int) Math.floor((distance / (1000 * 60))) + getFootBallStartMinute();
                matchMinute = matchMinute <= 0 ? 1 : matchMinute;
                return getFootballMinuteText(matchMinute);
            }
            return statusTextLong;
        } else if (sportType == SportType.BASKETBALL) {
            if (status != EventStatusType.FINISHED && status != EventStatusType.HALFTIME &&
                    status != EventStatusType.FINISHED_AET) {
                if (matchTime != null && matchTime.length() > 0) {
                    return statusTextLong + " " + matchTime;
                }
                return statusTextLong;
            }
            return statusTextLong;
        }
        return statusTextLong;
    }

    /**
     * Start of the current period, taken from the last matchDateTimes entry. When the list is null
     * or empty, the entry is null, or parsing returns null or throws, the server date is used
     * instead.
     */
    private Date getStartDate() {
        Date date;
        if (matchDateTimes != null && matchDateTimes.size() > 0) {
            MatchDateTime mdt = matchDateTimes.get(matchDateTimes.size() - 1);
            if (mdt != null) {
                try {
                    date = DateTimeHelper.parsePossibleDate(mdt.getValue());

                    if (date != null) {
                        return date;
                    }
                } catch (Exception e) {
                    // The parse failure is only printed, and execution continues to the
                    // server-date fallback below.
                    e.printStackTrace();
                }
            }
        }
        return getServerDate();
    }

    /**
     * Server time as reported by the app, where -1 means it is unknown; in that case the local
     * current time is used.
     */
    private Date getServerDate() {
        long serverTime = NesineLiveScoreApp.getInstance().getServerTime();

        if (serverTime != -1) {
            return new Date(serverTime);
        }

        return new Date();
    }

    /**
     * Caps the minute label at the end of each period. Example: minute 47 in FIRSTHALF gives
     * "45'+", while minute 47 in SECONDHALF stays "47'". The caps are 45 for the first half, 90
     * for the second half, 105 for the first half of extra time and 120 for the second half of
     * extra time.
     */
    private String getFootballMinuteText(int matchMinute) {
        String text = matchMinute + "'";

        if (matchMinute > 45 && status == EventStatusType.FIRSTHALF) {
            text = "45'+";
        } else if (matchMinute > 90 && status == EventStatusType.SECONDHALF) {
            text = "90'+";
        } else if (matchMinute > 105 && status == EventStatusType.EXTRA_TIME_FIST_HALF) {
            text = "105'+";
        } else if (matchMinute > 120 && status == EventStatusType.EXTRA_TIME_SECOND_HALF) {
            text = "120'+";
        }

        return text;

    }

    /**
     * Base minute added to the elapsed minutes of the running period. FIRSTHALF and every other
     * status start at 0. Example: extra time first half started 3 minutes ago gives 3 + 91 = 94.
     */
    private int getFootBallStartMinute() {
        if (status == EventStatusType.SECONDHALF) {
            return 46;
        } else if (status == EventStatusType.EXTRA_TIME_FIST_HALF) {
            return 91;
        } else if (status == EventStatusType.EXTRA_TIME_SECOND_HALF) {
            return 106;
        }

        return 0;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public List<EventScore> getScores() {
        return scores;
    }

    public void setScores(List<EventScore> scores) {
        this.scores = scores;
    }

    /**
     * Formats the first HALF_TIME entry as "home - away" or "home-away", depending on showSpaces.
     */
    public String getFirstHalfScore(boolean showSpaces) {
        for (int i = 0, count = scores.size(); i < count; i++) {
            EventScore es = scores.get(i);
            if (es.getType() == ScoreType.HALF_TIME) {
                if (showSpaces)
                    return es.getHome() + " - " + es.getAway();
                else
                    return es.getHome() + "-" + es.getAway();
            }
        }
        // With no half-time entry, returns "-" in the spaced form but an empty string in the
        // compact form.
        if (showSpaces) {
            return "-";
        }
        return "";
    }

    /**
     * Formats the first CURRENT entry, and returns "-" in both forms when there is none.
     */
    public String getCurrentScore(boolean showSpaces) {
        for (int i = 0, count = scores.size(); i < count; i++) {
            EventScore es = scores.get(i);
            if (es.getType() == ScoreType.CURRENT) {
                if (showSpaces)
                    return es.getHome() + " - " + es.getAway();
                else
                    return es.getHome() + "-" + es.getAway();
            }
        }
        return "-";
    }

    /**
     * Formats the ORDINARY_TIME entry when one is present, and otherwise falls back to
     * getCurrentScore with the same showSpaces flag.
     */
    public String getOrdinaryScore(boolean showSpaces) {
        for (int i = 0, count = scores.size(); i < count; i++) {
            EventScore es = scores.get(i);
            if (es.getType() == ScoreType.ORDINARY_TIME) {
                if (showSpaces)
                    return es.getHome() + " - " + es.getAway();
                else
                    return es.getHome() + "-" + es.getAway();
            }
        }
        return getCurrentScore(showSpaces);
    }

    /**
     * Creates the list on first use and appends without checking eventId, so a repeated id is
     * stored twice. containsEvent can test for the id first.
     */
    public void addMatchEvent(MatchEvent matchEvent) {
        if (events == null) {
            events = new ArrayList<>();
        }
        events.add(matchEvent);
    }

    /**
     * Keeps one entry per ScoreType. An entry of the same type gets its home and away values
     * overwritten and keeps its own object. Otherwise the given score object itself is appended,
     * and the list is created if it is null.
     */
    public void addEventScore(EventScore score) {
        if (scores != null) {
            boolean replaced = false;
            for (EventScore eventScore : scores) {
                if (eventScore.getType() == score.getType()) {
                    eventScore.setAway(score.getAway());
                    eventScore.setHome(score.getHome());
                    replaced = true;
                    break;
                }
            }

            if (!replaced) {
                scores.add(score);
            }

        } else {
            scores = new ArrayList<>();
            scores.add(score);
        }
    }

    /**
     * Sets the CURRENT score; for example, setScore(2, 1) turns an existing current entry of 1-1
     * into 2-1, or adds a new 2-1 entry.
     */
    public void setScore(int leftTeam, int rightTeam) {
        EventScore score = new EventScore();
        score.setHome(leftTeam);
        score.setAway(rightTeam);
        score.setType(ScoreType.CURRENT);
        addEventScore(score);
    }

    /**
     * When matchDateTimes is null the entry is dropped; unlike addMatchEvent, no list is created.
     * A status change without a date adds nothing, so every entry has a type for updateTime.
     */
    public void addMatchDateTime(MatchDateTime mdt) {
        if (matchDateTimes != null && mdt != null) {
            matchDateTimes.add(mdt);
        }
    }

    /**
     * Adds one to the side in the possible goal on the first CURRENT entry. The returned container
     * holds the score from before that increase. Example: current 1-0 with a HOME possible goal
     * becomes 2-0 and returns a container with 1. Returns null when scores is null or has no
     * CURRENT entry.
     */
    public PossibleGoalContainer addPossibleGoal(EventPossibleGoal possibleGoal) {
        int score = 0;
        if (scores != null) {
            for (EventScore scr : scores) {
                if (scr.getType() == ScoreType.CURRENT) {
                    if (possibleGoal.getTeamSide() == TeamSideType.HOME) {
                        score = scr.getHome();
                        scr.setHome(scr.getHome() + 1);
                    } else if (possibleGoal.getTeamSide() == TeamSideType.AWAY) {
                        score = scr.getAway();
                        scr.setAway(scr.getAway() + 1);
                    }

                    // A team side that is neither HOME nor AWAY leaves the score unchanged, and a
                    // container with score 0 is still returned.
                    return new PossibleGoalContainer(possibleGoal.getBid(), possibleGoal.getTeamSide(), score);
                }
            }

        }

        return null;
    }

    /**
     * Subtracts one from the container's side on every CURRENT entry, instead of restoring the
     * score stored in the container, so any score set in between is also lowered by one.
     */
    public void removePossibleGoal(PossibleGoalContainer container) {
        if (scores != null) {
            for (EventScore scr : scores) {
                if (scr.getType() == ScoreType.CURRENT) {
                    if (container.getTeamSideType() == TeamSideType.HOME) {
                        scr.setHome(scr.getHome() - 1);
                    } else if (container.getTeamSideType() == TeamSideType.AWAY) {
                        scr.setAway(scr.getAway() - 1);
                    }
                }
            }

        }
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }

    public String getExceptionCode() {
        return exceptionCode;
    }

    public void setExceptionCode(String exceptionCode) {
        this.exceptionCode = exceptionCode;
    }

    /**
     * Linear search by eventId; a null events list counts as not containing the event.
     */
    public boolean containsEvent(int eventId) {
        if (events != null) {
            for (MatchEvent ev : events) {
                if (ev.getEventId() == eventId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Copies every field except eventId and matchId onto the first event with the same id, and
     * does nothing when there is no match. The raw minute is copied so that a null minute stays
     * null instead of becoming an empty string.
     */
    public void updateMatchEvent(MatchEvent matchEvent) {
        if (events != null && matchEvent != null) {
            for (MatchEvent ev : events) {
                if (ev.getEventId() == matchEvent.getEventId()) {
                    ev.setEventMinute(matchEvent.getEventMinuteRaw());
                    ev.setEventType(matchEvent.getEventType());
                    ev.setTeamSide(matchEvent.getTeamSide());
                    ev.setPlayer(matchEvent.getPlayer());
                    ev.setPlayerIn(matchEvent.getPlayerIn());
                    ev.setPlayerOut(matchEvent.getPlayerOut());
                    break;
                }
            }
        }
    }

    /**
     * Finds the matching event first and removes it only after the loop, because removing inside a
     * for-each would throw ConcurrentModificationException.
     */
    public void removeMatchEvent(MatchEvent eventToRemove) {
        if (events != null && eventToRemove != null) {
            MatchEvent toRemove = null;
            for (MatchEvent ev : events) {
                if (ev.getEventId() == eventToRemove.getEventId()) {
                    // The loop has no break, so when ids repeat, the last matching event is the
                    // one removed.
                    toRemove = ev;
                }
            }
            if (toRemove != null) {
                // List.remove(Object) uses equals, which neither MatchEvent nor ListEvent
                // overrides here, so exactly the instance found above is removed.
                events.remove(toRemove);
            }
        }
    }

    /**
     * Overwrites the value of the first entry with the same type. Nothing is added when no type
     * matches, and mdt must be non-null whenever the list exists.
     */
    public void updateTime(MatchDateTime mdt) {
        if (matchDateTimes != null) {
            for (MatchDateTime md : matchDateTimes) {
                if (md.getType() == mdt.getType()) {
                    md.setValue(mdt.getValue());
                    break;
                }
            }
        }
    }

}
