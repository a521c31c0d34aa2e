/*
 * Shows live and recent matches in a RecyclerView with sub-headers, on top of BaseSocketAdapter,
 * whose originalList this class appends incoming matches to while skipping duplicates. Each match
 * row is filled from a LiveScoreMatch, with the score columns chosen by match status. Each row
 * also gets two click targets: an action container that toggles the match in Favorites, and the
 * whole row, which reports its adapter position to the listener. The date comparator orders match
 * times newest first, and any view type other than 1 gets the shared sub-header layout.
 */
package ui.recyclerviewadapter;

import android.content.Context;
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
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import livescore.model.LiveScoreMatch;

import utils.Favorites;

public class LiveScoresAdapter extends BaseSocketAdapter {

  public LiveScoresAdapter(Context context, List<LiveScoreMatch> matches, LiveScoreAdapterListener listener) {
    super(context, matches, listener);
  }

  @Override
  public void addMatch(LiveScoreMatch match) {
    // Linear scan of originalList: a match whose bid equals (by ==) one already present is
    // dropped, so receiving the same match twice keeps a single entry. The cost grows with the
    // list size.
    for (LiveScoreMatch liveScoreMatch : originalList) {
      if (liveScoreMatch.getBid() == match.getBid()) {
        return;
      }
    }
    originalList.add(match);
  }

  @Override
  protected void initDateComparator() {
    // Same newest-first rule as the finished list: date2 is compared to date1, so the later time
    // sorts first. An unparseable string makes the pair compare as equal.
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
    if (viewType == 1) {
      View v = inflater.inflate(R.layout.mac_sonuclari_canli_item_new, parent, false);
      return new ViewHolder(v);
    } else {
      View v = mInflater.inflate(R.layout.match_result_list_sub_headers, parent, false);
      return new BaseMatchScoreAdapter.ViewHolder(v);
    }
  }

  @Override
  protected void bindView(LiveScoreMatch match, BaseMatchScoreAdapter.ViewHolder holder) {
    // The cast assumes the holder came from the view-type 1 branch; sub-header holders are bound
    // through bindViewHeader instead.
    setValueToView((ViewHolder) holder, match);
  }

  @Override
  protected void bindViewHeader(String text, BaseMatchScoreAdapter.ViewHolder holder) {
    holder.titleView.setText(text);
  }

  private void setValueToView(final LiveScoresAdapter.ViewHolder holder, final LiveScoreMatch match) {
    holder.Team1.setText(match.getHomeTeamNameTr());
    holder.Team2.setText(match.getAwayTeamNameTr());
    holder.MatchId.setText(String.valueOf(match.getCode()));
    // These are defaults only. Every branch of the switch below sets MatchSituation and
    // MatchResult again and also sets MatchTime.
    holder.MatchSituation.setText(match.getFirstHalfScore(false));
    holder.MatchResult.setText(match.getOrdinaryScore(false));

    // While the match is at half time or in the second half, the result column shows the current
    // score. Finished states show the ordinary score instead.
    switch (match.getStatus()) {

      case HALFTIME:
        holder.MatchTime.setText(match.getStatusText());
        holder.MatchSituation.setText(match.getFirstHalfScore(false));
        holder.MatchResult.setText(match.getCurrentScore(false));
        break;
      case SECONDHALF:
        holder.MatchTime.setText(match.getStatusText());
        holder.MatchSituation.setText(match.getFirstHalfScore(false));
        holder.MatchResult.setText(match.getCurrentScore(false));
        break;
          /*
          * Macin iy skoru göstereçegiz. ilk yarida zaten yok. Ya da bekleniyor biliyoruz.
           */
      case FINISHED:
      case FINISHED_AET:
      case FINISHED_AP:
        holder.MatchTime.setText(match.getStatusText());
        holder.MatchSituation.setText(match.getFirstHalfScore(false));
        holder.MatchResult.setText(match.getOrdinaryScore(false));
        break;
      // During the first half the first-half column is blanked, so a recycled row cannot keep the
      // value of the match it showed before.
      case FIRSTHALF:
        holder.MatchSituation.setText("");
        holder.MatchResult.setText(match.getCurrentScore(false));
        holder.MatchTime.setText(match.getStatusText());
        break;
      case NOTSTARTED:
        holder.MatchSituation.setText("");
        // A match that has not started shows the " - " placeholder in the result column instead of
        // a score.
        holder.MatchResult.setText(" - ");
        holder.MatchTime.setText(match.getStatusText());
        break;
      // Any other status shows its status text, the first-half score and the current score.
      default:
        holder.MatchTime.setText(match.getStatusText());
        holder.MatchSituation.setText(match.getFirstHalfScore(false));
        holder.MatchResult.setText(match.getCurrentScore(false));
        break;
    }

    // The listener is replaced on every bind so that it captures the match now shown in this
    // recycled holder. The toggle is found inside the clicked container and flipped by hand.
    // Checking it adds the match to Favorites with its bid and sport type, and unchecking it
    // removes the match by bid. Any exception is printed and the click is otherwise ignored.
    holder.actionContainer.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          ToggleButton toggleButton = (ToggleButton) v.findViewById(R.id.izle);
          if (!toggleButton.isChecked()) {
            toggleButton.setChecked(true);
            Favorites.addToFavorites(context, match.getBid(), match.getSportType());
          } else {
            toggleButton.setChecked(false);
            Favorites.removeFromFavorites(context, match.getBid());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    // Read from Favorites again on each bind, because a recycled holder still carries the checked
    // state of the match it showed before.
    holder.izle.setChecked(Favorites.hasMatchFavorited(context, match.getBid()));
    holder.itemview.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read at click time, not bind time, so it stays correct after items move.
        // If the holder is no longer in the adapter, RecyclerView returns NO_POSITION (-1), and
        // that value is passed on unchanged.
        listener.click(holder.getAdapterPosition());
      }
    });

  }


  /**
   * Caches the views of a live match row, including the favourite toggle and the two click
   * targets, so that binding does not repeat findViewById lookups.
   */
  public static class ViewHolder extends BaseMatchScoreAdapter.ViewHolder {

    TextView MatchId;
    TextView Team1;
    TextView Team2;
    TextView date;

    TextView MatchTime;
    TextView MatchResult;
    TextView MatchSituation;
    ToggleButton izle;
    LinearLayout actionContainer;
    RelativeLayout itemview;

    ViewHolder(View itemView) {
      super(itemView);
      MatchId = (TextView) itemView.findViewById(R.id.MatchId);
      Team1 = (TextView) itemView.findViewById(R.id.Team1);
      Team2 = (TextView) itemView.findViewById(R.id.Team2);

      MatchTime = (TextView) itemView.findViewById(R.id.MatchTime);
      MatchResult = (TextView) itemView.findViewById(R.id.MatchResult);
      MatchSituation = (TextView) itemView.findViewById(R.id.MatchSituation);
      date = (TextView) itemView.findViewById(R.id.date);
      izle = (ToggleButton) itemView.findViewById(R.id.izle);
      actionContainer = (LinearLayout) itemView.findViewById(R.id.action_container);
      itemview = (RelativeLayout) itemView.findViewById(R.id.itemview);
    }


  }


}
