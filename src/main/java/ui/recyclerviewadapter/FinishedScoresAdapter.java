/*
 * Displays finished matches in a list with section sub-headers, on top of BaseMatchScoreAdapter,
 * which holds the match list, picks each position's view type and calls bindView or
 * bindViewHeader. This class supplies a newest-first date comparator, inflates a match row for
 * view type 1 and a sub-header row for any other type, and fills each match row with team names,
 * match code, date text, first-half score and ordinary score.
 */
package ui.recyclerviewadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telririo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import livescore.model.LiveScoreMatch;

public class FinishedScoresAdapter extends BaseMatchScoreAdapter {

  public FinishedScoresAdapter(Context context, List<LiveScoreMatch> matches, LiveScoreAdapterListener listener) {
    super(context, matches, listener);
  }

  @Override
  protected void initDateComparator() {
    // Sorts date strings newest first: both strings are parsed with the same pattern and date2 is
    // compared to date1, so the later time gives a negative result and comes first. If either
    // string fails to parse, the pair counts as equal instead of throwing.
    dateStringComparator = new Comparator<String>() {
      final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

      @Override
      public int compare(String arg0, String arg1) {
        try {
          final Date date1 = format.parse(arg0);
          final Date date2 = format.parse(arg1);
          return date2.compareTo(date1);
        } catch (ParseException e) {
          return 0;
        }
      }
    };
  }


  @Override
  public BaseMatchScoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Only view type 1 gets the match row and this class's ViewHolder; every other type gets the
    // sub-header layout with the base ViewHolder.
    if (viewType == 1) {
      View v = inflater.inflate(R.layout.mac_sonuclari_item_new, parent, false);
      return new FinishedScoresAdapter.ViewHolder(v);
    } else {
      View v = mInflater.inflate(R.layout.match_result_list_sub_headers, parent, false);
      return new BaseMatchScoreAdapter.ViewHolder(v);
    }
  }

  @Override
  protected void bindView(LiveScoreMatch match, BaseMatchScoreAdapter.ViewHolder holder) {
    // The cast holds only for holders built in the view-type 1 branch of onCreateViewHolder; a
    // sub-header holder reaching here would throw ClassCastException.
    setValueToView((ViewHolder) holder, match);
  }

  @Override
  protected void bindViewHeader(String text, BaseMatchScoreAdapter.ViewHolder holder) {
    holder.titleView.setText(text);
  }

  /**
   * Team1 is the home side and Team2 the away side; MatchSituation carries the first-half score
   * and MatchResult the ordinary score.
   */
  private void setValueToView(FinishedScoresAdapter.ViewHolder holder, LiveScoreMatch match) {
    holder.Team1.setText(match.getHomeTeamNameTr());
    holder.Team2.setText(match.getAwayTeamNameTr());
    holder.MatchId.setText(String.valueOf(match.getCode()));
    holder.date.setText(match.getMatchDateText());
    holder.MatchSituation.setText(match.getFirstHalfScore(false));
    holder.MatchResult.setText(match.getOrdinaryScore(false));
  }

  public static class ViewHolder extends BaseMatchScoreAdapter.ViewHolder {

    TextView MatchId;
    TextView Team1;
    TextView Team2;
    public TextView date;

    TextView MatchTime;
    TextView MatchResult;
    TextView MatchSituation;

    public ViewHolder(View itemView) {
      super(itemView);
      MatchId = (TextView) itemView.findViewById(R.id.MatchId);
      Team1 = (TextView) itemView.findViewById(R.id.Team1);
      Team2 = (TextView) itemView.findViewById(R.id.Team2);

      MatchTime = (TextView) itemView.findViewById(R.id.MatchTime);
      MatchResult = (TextView) itemView.findViewById(R.id.MatchResult);
      MatchSituation = (TextView) itemView.findViewById(R.id.MatchSituation);
      date = (TextView) itemView.findViewById(R.id.date);
    }
  }


}
