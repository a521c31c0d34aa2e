/*
 * Shows matches as rows with teams, code, score and status text, under the league headers built by
 * the base adapter. The date keys of the grouping are ordered by parsing them with the same
 * pattern used for match dates. Binding chooses which score and clock texts to show from the match
 * status. The toggle on each row calls Favorites.addToFavorites or removeFromFavorites with the
 * match's bid. addMatch merges a newly received copy of a match into the loaded one with the same
 * bid.
 */
package ui.recyclerviewadapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.telririo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import livescore.model.LiveScoreMatch;

import utils.DateTimeHelper;
import utils.Favorites;

public class FavoriteScoresAdapter extends BaseSocketAdapter {

    public FavoriteScoresAdapter(Context context, List<LiveScoreMatch> liveScoreMatches, LiveScoreAdapterListener
            listener) {
        super(context, liveScoreMatches, listener);
    }

    @Override
    protected void initDateComparator() {
        // This runs from the base constructor, before this subclass's field initializers, so the
        // format is a field of the comparator itself. Keys that fail to parse compare equal and
        // therefore share one date group.
        dateStringComparator = new Comparator<String>() {
            final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",
                    Locale.getDefault());

            @Override
            public int compare(String lhs, String rhs) {
                try {
                    return format.parse(lhs).compareTo(format.parse(rhs));
                } catch (ParseException e) {
                    return 0;
                }
            }

        };
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Type 1 is BODY in the base adapter, so match rows get the row layout and league headers
        // the header layout. Both are wrapped in this class's ViewHolder, which the cast in
        // bindView relies on.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.mac_sonuclari_canli_item_new, parent, false);
            return new ViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.match_result_list_sub_headers, parent, false);
            return new ViewHolder(view);
        }
    }

    /**
     * Adds the match row views to the base holder's header label, each looked up by its view id.
     */
    public static class ViewHolder extends BaseMatchScoreAdapter.ViewHolder {
        RelativeLayout itemview;
        TextView date;
        TextView Team1;
        TextView Team2;
        TextView MatchId;
        TextView MatchTime;
        TextView MatchSituation;
        TextView MatchResult;
        ToggleButton izle;
        LinearLayout actionContainer;

        public ViewHolder(View view) {
            super(view);
            MatchId = (TextView) view.findViewById(R.id.MatchId);
            Team1 = (TextView) view.findViewById(R.id.Team1);
            Team2 = (TextView) view.findViewById(R.id.Team2);
            MatchTime = (TextView) view.findViewById(R.id.MatchTime);
            MatchResult = (TextView) view.findViewById(R.id.MatchResult);
            MatchSituation = (TextView) view.findViewById(R.id.MatchSituation);
            date = (TextView) view.findViewById(R.id.date);
            izle = (ToggleButton) view.findViewById(R.id.izle);
            actionContainer = (LinearLayout) view.findViewById(R.id.action_container);
            itemview = (RelativeLayout) view.findViewById(R.id.itemview);
        }
    }

    @Override
    protected void bindView(final LiveScoreMatch cur, BaseMatchScoreAdapter.ViewHolder holder) {
        // The cast holds because onCreateViewHolder only creates this subclass's holder.
        final ViewHolder vh = (ViewHolder) holder;
        setValueToView(vh, cur);
    }

    @Override
    protected void bindViewHeader(String title, BaseMatchScoreAdapter.ViewHolder holder) {
        // title is a league name taken from listData.
        holder.titleView.setText(title);

    }

    private void setValueToView(final ViewHolder vh, final LiveScoreMatch cur) {
        vh.Team1.setText(cur.getHomeTeamNameTr());
        vh.Team2.setText(cur.getAwayTeamNameTr());
        vh.MatchId.setText(String.valueOf(cur.getCode()));

        // The status decides what fills the three labels. Before kick-off the score is a dash and
        // the date column shows the start. From half-time on, MatchSituation carries the
        // first-half score.
        switch (cur.getStatus()) {
            case NOTSTARTED:
                vh.MatchSituation.setText("");
                vh.MatchResult.setText(" - ");
                vh.MatchTime.setText("");
                try {
                    // If the date cannot be parsed, the raw date text is shown instead.
                    Date parsedDate = DateTimeHelper.parsePossibleDate(cur.getMatchDate());
                    setTakipEttigimMatchTime(vh.date, parsedDate, cur.getMatchDateText());
                } catch (ParseException e) {
                    vh.date.setText(cur.getMatchDateText());
                }

                break;
            case FIRSTHALF:
                vh.MatchSituation.setText("");
                vh.MatchResult.setText(cur.getCurrentScore(isDetail));
                vh.MatchTime.setText(cur.getStatusText());
                break;
            case HALFTIME:
                vh.MatchTime.setText(cur.getStatusText());
                vh.MatchSituation.setText(cur.getFirstHalfScore(isDetail));
                vh.MatchResult.setText(cur.getCurrentScore(isDetail));

                break;
            case SECONDHALF:
                vh.MatchTime.setText(cur.getStatusText());
                vh.MatchSituation.setText(cur.getFirstHalfScore(isDetail));
                vh.MatchResult.setText(cur.getCurrentScore(isDetail));
                break;
            // Finished matches show the ordinary score rather than the current one.
            case FINISHED:
            case FINISHED_AET:
            case FINISHED_AP:
                vh.MatchTime.setText(cur.getStatusText());
                vh.MatchSituation.setText(cur.getFirstHalfScore(isDetail));
                vh.MatchResult.setText(cur.getOrdinaryScore(isDetail));
                break;
            // Any other status is shown like a match in play.
            default:
                vh.MatchTime.setText(cur.getStatusText());
                vh.MatchSituation.setText(cur.getFirstHalfScore(isDetail));
                vh.MatchResult.setText(cur.getCurrentScore(isDetail));
                break;
        }
        // The toggle's state is read before it is flipped: unchecked leads to addToFavorites,
        // checked to removeFromFavorites. Exceptions are printed, and the click otherwise has no
        // effect.
        vh.actionContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    ToggleButton toggleButton = (ToggleButton) view.findViewById(R.id.izle);
                    if (!toggleButton.isChecked()) {
                        toggleButton.setChecked(true);
                        Favorites.addToFavorites(context, cur.getBid(), cur.getSportType());
                    } else {
                        toggleButton.setChecked(false);
                        Favorites.removeFromFavorites(context, cur.getBid());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Set on every bind, because recycled holders still carry the previous row's toggle state.
        vh.izle.setChecked(Favorites.hasMatchFavorited(context, cur.getBid()));
        // Reports the holder's position in listData, which counts header entries too.
        vh.itemview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.click(vh.getAdapterPosition());
            }
        });
    }


    /**
     * Renders the start as a small coloured date line above a larger time line. Calendar months
     * start at zero, so March gives 2 + 1 = 3, and with day 5 the first line starts 05.03.
     * followed by the year. Day and month follow the device's default time zone, and a null date
     * leaves the view empty.
     */
    private void setTakipEttigimMatchTime(TextView textView, Date d, String matchTime) {
        if (d != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            int day = c.get(Calendar.DAY_OF_MONTH);
            int month = c.get(Calendar.MONTH) + 1;

            int year = c.get(Calendar.YEAR);

            String matchDate = addZeroPrefix(day) + "." + addZeroPrefix(month) + "." + year;
            SpannableString dateString = new SpannableString(matchDate);
            dateString.setSpan(
                    new AbsoluteSizeSpan(7, true),
                    0,
                    dateString.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            dateString.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#2CA3B7")),
                    0,
                    dateString.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableString time = new SpannableString(matchTime);
            time.setSpan(
                    new AbsoluteSizeSpan(10, true),
                    0,
                    time.length(),
                    Spannable.SPAN_INCLUSIVE_INCLUSIVE);


            textView.setText(TextUtils.concat(dateString, "\n", time));
        } else {
            textView.setText("");
        }
    }

    /**
     * Pads values below 10 to two digits: 7 gives 07, while 12 stays 12.
     */
    private String addZeroPrefix(int time) {
        return ((time < 10) ? "0" : "") + time;
    }

    /**
     * Merges into every loaded match with the same bid: scores and date-time entries are appended
     * without a duplicate check, and the status fields are replaced. A match that is not already
     * loaded is not added, and the grouped models are not rebuilt here.
     */
    @Override
    public synchronized void addMatch(LiveScoreMatch liveScoreMatch) {
        for (LiveScoreMatch match : originalList) {
            if (match.getBid() == liveScoreMatch.getBid()) {

                if (match.getScores() == null) {
                    match.setScores(new ArrayList<>());
                }
                match.getScores().addAll(liveScoreMatch.getScores());

                if (match.getMatchDateTimes() == null) {
                    match.setMatchDateTimes(new ArrayList<>());
                }

                match.getMatchDateTimes().addAll(liveScoreMatch.getMatchDateTimes());

                match.setStatus(liveScoreMatch.getStatus());
                match.setStatusText(liveScoreMatch.getStatusText());
                match.setStatusTextLong(liveScoreMatch.getStatusTextLong());

            }
        }
    }
}
