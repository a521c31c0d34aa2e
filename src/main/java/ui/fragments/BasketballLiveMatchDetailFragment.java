/*
 * Shows the detail screen for one basketball match: a header with start time, team names, status
 * text, first-half and overall score, plus a block of per-period score rows. setHeaderViewValues
 * fills the header from a LiveScoreMatch and keeps that match for the live commentary button.
 * setResultContainerValues fills the rows: it draws dash placeholders once, overwrites the
 * quarter, half and regulation rows from each matching score, then rebuilds the two overtime rows.
 * The view fields are bound by initMatchHeaderView and initResultContainer, and those must run
 * before the setters use them. The live-message and minute-update hooks do nothing here.
 */
package ui.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telririo.R;

import java.util.List;

import livescore.model.EventScore;
import livescore.model.LiveScoreMatch;
import livescore.model.enumerations.ScoreType;

import services.socket.model.LiveMessage;

import ui.activities.LiveCommentaryActivity;

import utils.AndroidHelper;

public class BasketballLiveMatchDetailFragment extends BaseLiveMatchDetailFragment
        implements View.OnClickListener {

    private LinearLayout scoreContainer;
    private TextView title;
    private TextView minuteText;
    private TextView takim1;
    private TextView takim2;
    private TextView macSonucu;
    private TextView ilkYariSonucu;
    /**
     * Guards initEmptyViews so the placeholder dashes are drawn at most once per fragment
     * instance, and real scores are not wiped on later updates.
     */
    private boolean hasEmptyInit = false;
    private TextView leftHandicap;
    private TextView rightHandicap;
    private Button liveCommentaryBtn;
    /**
     * Last match passed to setHeaderViewValues; onClick sends it to the commentary screen, so it
     * stays null until the header has been set once.
     */
    private LiveScoreMatch match;
    /**
     * Set by showExtraIfNotAppear when an overtime score exists and never set back to false here,
     * so once overtime is seen, the final-with-overtime row keeps showing the current score for
     * this instance.
     */
    private boolean hasExtraTime;

    public BasketballLiveMatchDetailFragment() {
    }

    /**
     * Same as the two-argument form with isFinished set to false; both store the values in the
     * argument bundle under the keys "bid" and "isFinished".
     */
    public static BasketballLiveMatchDetailFragment getInstance(int bid) {
        BasketballLiveMatchDetailFragment fragment = new BasketballLiveMatchDetailFragment();
        Bundle args = new Bundle();
        args.putInt("bid", bid);
        args.putBoolean("isFinished", false);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates a fresh fragment and attaches a new argument bundle, so each instance carries its
     * own bid and finished flag.
     */
    public static BasketballLiveMatchDetailFragment getInstance(int bid, boolean isFinished) {
        BasketballLiveMatchDetailFragment fragment = new BasketballLiveMatchDetailFragment();
        Bundle args = new Bundle();
        args.putInt("bid", bid);
        args.putBoolean("isFinished", isFinished);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.mac_detayi_basketbol_new;
    }

    @Override
    protected void handleLiveMessage(LiveMessage message) {

    }

    @Override
    protected void updateMinutes() {

    }

    /**
     * Only the live commentary button is handled; it opens LiveCommentaryActivity with the stored
     * match as an extra, and any other view id is ignored.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.live_commentary_btn) {
            Intent intent = new Intent(activity, LiveCommentaryActivity.class);
            intent.putExtra(AndroidHelper.Constants.KEY_MATCH, match);
            startActivity(intent);
        }
    }

    /**
     * A null bean or a null score list changes nothing. Otherwise each score is routed to its row,
     * and then the overtime and final rows are rebuilt even if the list is empty.
     */
    public void setResultContainerValues(LiveScoreMatch bean) {
        if (bean != null) {
            // The flag is set after the call whether or not initEmptyViews found a view, so if the
            // view was missing on the first call the placeholders are never drawn.
            if (!hasEmptyInit) {
                initEmptyViews();
                hasEmptyInit = true;
            }
            if (bean.getScores() != null) {
                List<EventScore> matchScore = bean.getScores();
                if (matchScore != null) {
                    for (EventScore score : matchScore) {
                        setValueToView(score);
                    }
                    // Order matters: showExtraIfNotAppear sets hasExtraTime, which
                    // showCurrentIfNotAppear reads in the same pass to decide whether to show the
                    // current score or dashes.
                    showExtraIfNotAppear(bean);
                    showCurrentIfNotAppear(bean);
                }
            }
        }
    }

    /**
     * Puts "-" in both score cells of the six fixed rows and gives each its label and style, so
     * rows with no score yet still show something.
     */
    protected void initEmptyViews() {
        if (getView() == null)
            return;
        // One holder is reused for all six rows; createView overwrites every field each time, so
        // nothing from an earlier row carries over.
        ViewHolder viewHolder = new BasketballLiveMatchDetailFragment.ViewHolder();
        createView(getView().findViewById(R.id.first_period), viewHolder);
        setTextQuarterType(viewHolder);
        viewHolder.left_score_text.setText("-");
        viewHolder.right_score_text.setText("-");
        viewHolder.scoreTypeText.setText(R.string.first_period);

        createView(getView().findViewById(R.id.second_period), viewHolder);
        setTextQuarterType(viewHolder);
        viewHolder.left_score_text.setText("-");
        viewHolder.right_score_text.setText("-");
        viewHolder.scoreTypeText.setText(R.string.second_period);

        createView(getView().findViewById(R.id.first_half), viewHolder);
        setTextHalfType(viewHolder);
        viewHolder.left_score_text.setText("-");
        viewHolder.right_score_text.setText("-");
        viewHolder.scoreTypeText.setText(R.string.first_half_match_detail);

        createView(getView().findViewById(R.id.third_period), viewHolder);
        setTextQuarterType(viewHolder);
        viewHolder.left_score_text.setText("-");
        viewHolder.right_score_text.setText("-");
        viewHolder.scoreTypeText.setText(R.string.third_period);

        createView(getView().findViewById(R.id.fourth_period), viewHolder);
        setTextQuarterType(viewHolder);
        viewHolder.left_score_text.setText("-");
        viewHolder.right_score_text.setText("-");
        viewHolder.scoreTypeText.setText(R.string.fourth_period);

        createView(getView().findViewById(R.id.match_result), viewHolder);
        setTextHalfType(viewHolder);
        viewHolder.left_score_text.setText("-");
        viewHolder.right_score_text.setText("-");
        viewHolder.scoreTypeText.setText(R.string.match_result_match_detail);

    }

    /**
     * Binds the three text views found inside one row container to the holder and records the
     * container itself, which the style helpers need for the background.
     */
    private void createView(View basketBallScoreContainer, BasketballLiveMatchDetailFragment.ViewHolder holder) {
        holder.left_score_text = (TextView) basketBallScoreContainer.findViewById(R.id.left_score_text);
        holder.right_score_text = (TextView) basketBallScoreContainer.findViewById(R.id.right_score_text);
        holder.scoreTypeText = (TextView) basketBallScoreContainer.findViewById(R.id.mac_detayi_basketball_center_icon);
        holder.basketBallScoreContainer = basketBallScoreContainer;

        // Attaches the holder to the row as its tag; none of the code here reads the tag back.
        basketBallScoreContainer.setTag(holder);
    }

    /**
     * Plain bundle of one score row's views; every field is assigned in createView before it is
     * used.
     */
    public static class ViewHolder {
        TextView scoreTypeText;
        TextView left_score_text;
        TextView right_score_text;
        View basketBallScoreContainer;
    }

    /**
     * Returns without doing anything once the fragment is not added or is detached, since the
     * views and getString need an attached fragment.
     */
    protected void setHeaderViewValues(final LiveScoreMatch matchDetail) {
        if (!isAdded() || isDetached()) {
            return;
        }
        // The minute update task is started only for matches not flagged as finished.
        if (!isFinishedMatch) {
            startMinuteUpdateTask();
        }

        match = matchDetail;
        // The commentary button is shown only when the match has a live tracker enabled; otherwise
        // it is removed from the layout.
        liveCommentaryBtn.setVisibility(matchDetail.isLiveTrackerEnabled() ? View.VISIBLE : View.GONE);
        topInfo.setVisibility(isLive ? View.GONE : View.VISIBLE);
        title.setText(getMatchDateTimeString(matchDetail.getMatchDate(), matchDetail.getMatchDateText()));
        takim1.setText(matchDetail.getHomeTeamNameTr());
        takim2.setText(matchDetail.getAwayTeamNameTr());
        leftHandicap.setText(getHandicapValue(HANDICAP_HOME));
        rightHandicap.setText(getHandicapValue(HANDICAP_AWAY));
        minuteText.setText(matchDetail.getStatusTextLong());

        // Chooses the two score texts by status. Before the start both show dashes; during the
        // first half only the overall score is known; from half time onward the first-half score
        // is filled in too.
        switch (matchDetail.getStatus()) {
            case NOTSTARTED:
                ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, "-"));
                macSonucu.setText(" - ");
                break;
            case FIRSTHALF:
                ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, "-"));
                macSonucu.setText(matchDetail.getCurrentScore(true));
                break;
            case HALFTIME:
                ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, matchDetail.getFirstHalfScore(true)));
                macSonucu.setText(matchDetail.getCurrentScore(true));
                break;
            case SECONDHALF:
                ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, matchDetail.getFirstHalfScore(true)));
                macSonucu.setText(matchDetail.getCurrentScore(true));
                break;
            // Finished matches, both FINISHED and FINISHED_AET, show the ordinary-time score
            // rather than the current score; every other started state, default included, shows
            // the current score.
            case FINISHED:
                ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, matchDetail.getFirstHalfScore(true)));
                macSonucu.setText(matchDetail.getOrdinaryScore(true));
                break;
            case EXTRA_TIME_FIST_HALF:
            case EXTRA_TIME_HALF_TIME:
            case EXTRA_TIME_SECOND_HALF:
                ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, matchDetail.getFirstHalfScore(true)));
                macSonucu.setText(matchDetail.getCurrentScore(true));
                break;
            case FINISHED_AET:
                ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, matchDetail.getFirstHalfScore(true)));
                macSonucu.setText(matchDetail.getOrdinaryScore(true));
                break;
            default:
                ilkYariSonucu.setText(getString(R.string.ilk_yari_initials_detail, matchDetail.getFirstHalfScore(true)));
                macSonucu.setText(matchDetail.getCurrentScore(true));
                break;
        }
    }

    /**
     * Binds the container that showOrHideResultContainer toggles; the score rows are found later
     * through getView rather than through this field.
     */
    protected void initResultContainer(View rootView) {
        scoreContainer = (LinearLayout) rootView.findViewById(R.id.basket_ball_container);
    }

    /**
     * Binds the header views used by setHeaderViewValues, including the inherited topInfo field.
     */
    protected void initMatchHeaderView(View rootView) {
        topInfo = rootView.findViewById(R.id.topinfo);
        title = (TextView) rootView.findViewById(R.id.baslangic_saati);
        minuteText = (TextView) rootView.findViewById(R.id.minute_text);
        leftHandicap = (TextView) rootView.findViewById(R.id.left_handicap);
        rightHandicap = (TextView) rootView.findViewById(R.id.right_handicap);

        takim1 = (TextView) rootView.findViewById(R.id.takim1);
        takim2 = (TextView) rootView.findViewById(R.id.takim2);
        macSonucu = (TextView) rootView.findViewById(R.id.mac_sonucu);
        ilkYariSonucu = (TextView) rootView.findViewById(R.id.ilk_yari_sonucu);
        liveCommentaryBtn = (Button) rootView.findViewById(R.id.live_commentary_btn);
        // The fragment is the button's listener, which routes its clicks to onClick above.
        liveCommentaryBtn.setOnClickListener(this);
    }

    /**
     * Passes -1 and this fragment's header string resource to the inherited three-argument
     * setTopInfo.
     */
    protected void setTopInfo(View root) {
        setTopInfo(root, -1, R.string.mac_detay_b);
    }

    // A true argument hides the score container.
    protected void showOrHideResultContainer(boolean hide) {
        // Needs initResultContainer to have run first, because scoreContainer is null until then.
        scoreContainer.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Writes one score into the row for its type. Types with no branch, such as CURRENT and
     * OVERTIME, are ignored here and handled by the two overtime helpers. Each branch rebinds and
     * restyles its row, so the order of the scores in the list does not matter.
     */
    private void setValueToView(EventScore score) {
        if (getView() == null)
            return;
        ViewHolder viewHolder = new ViewHolder();
        // For example, a FIRST_QUARTER score with home 24 and away 19 sets the first period row to
        // "24" and "19" with normal text and no background.
        if (score.getType() == ScoreType.FIRST_QUARTER) {
            createView(getView().findViewById(R.id.first_period), viewHolder);
            setTextQuarterType(viewHolder);
            viewHolder.left_score_text.setText(String.valueOf(score.getHome()));
            viewHolder.right_score_text.setText(String.valueOf(score.getAway()));
            viewHolder.scoreTypeText.setText(R.string.first_period);
        } else if (score.getType() == ScoreType.SECOND_QUARTER) {
            createView(getView().findViewById(R.id.second_period), viewHolder);
            setTextQuarterType(viewHolder);
            viewHolder.left_score_text.setText(String.valueOf(score.getHome()));
            viewHolder.right_score_text.setText(String.valueOf(score.getAway()));
            viewHolder.scoreTypeText.setText(R.string.second_period);
        } else if (score.getType() == ScoreType.HALF_TIME) {
            createView(getView().findViewById(R.id.first_half), viewHolder);
            setTextHalfType(viewHolder);
            viewHolder.left_score_text.setText(String.valueOf(score.getHome()));
            viewHolder.right_score_text.setText(String.valueOf(score.getAway()));
            viewHolder.scoreTypeText.setText(R.string.first_half_match_detail);
        } else if (score.getType() == ScoreType.THIRD_QUARTER) {
            createView(getView().findViewById(R.id.third_period), viewHolder);
            setTextQuarterType(viewHolder);
            viewHolder.left_score_text.setText(String.valueOf(score.getHome()));
            viewHolder.right_score_text.setText(String.valueOf(score.getAway()));
            viewHolder.scoreTypeText.setText(R.string.third_period);
        } else if (score.getType() == ScoreType.FOURTH_QUARTER) {
            createView(getView().findViewById(R.id.fourth_period), viewHolder);
            setTextQuarterType(viewHolder);
            viewHolder.left_score_text.setText(String.valueOf(score.getHome()));
            viewHolder.right_score_text.setText(String.valueOf(score.getAway()));
            viewHolder.scoreTypeText.setText(R.string.fourth_period);
        } else if (score.getType() == ScoreType.ORDINARY_TIME) {
            createView(getView().findViewById(R.id.match_result), viewHolder);
            setTextHalfType(viewHolder);
            viewHolder.left_score_text.setText(String.valueOf(score.getHome()));
            viewHolder.right_score_text.setText(String.valueOf(score.getAway()));
            viewHolder.scoreTypeText.setText(R.string.match_result_match_detail);
        }
    }

    /**
     * Fills the final-with-overtime row from the first CURRENT score, but only when overtime has
     * been seen; otherwise both cells get dashes even if a current score exists.
     */
    private void showCurrentIfNotAppear(LiveScoreMatch matchDetail) {
        if (getView() == null)
            return;
        EventScore current = getNamedScore(ScoreType.CURRENT, matchDetail);
        ViewHolder viewHolder = new ViewHolder();
        createView(getView().findViewById(R.id.extra_time_result), viewHolder);
        setTextExtraType(viewHolder);
        // Both conditions are needed: with no overtime, the current score would repeat the
        // regulation result row.
        if (current != null && hasExtraTime) {
            viewHolder.left_score_text.setText(String.valueOf(current.getHome()));
            viewHolder.right_score_text.setText(String.valueOf(current.getAway()));
        } else {
            viewHolder.left_score_text.setText("-");
            viewHolder.right_score_text.setText("-");
        }
        viewHolder.scoreTypeText.setText(R.string.match_detail_extra_time_end);
    }

    /**
     * Fills the overtime row from the first OVERTIME score, or with dashes when there is none.
     */
    private void showExtraIfNotAppear(LiveScoreMatch matchDetail) {
        if (getView() == null)
            return;
        EventScore extra = getNamedScore(ScoreType.OVERTIME, matchDetail);
        ViewHolder viewHolder = new ViewHolder();
        createView(getView().findViewById(R.id.extra_time), viewHolder);
        setTextExtraType(viewHolder);
        if (extra != null) {
            // This is the only place hasExtraTime becomes true, which is why this method must run
            // before showCurrentIfNotAppear.
            hasExtraTime = true;
            viewHolder.left_score_text.setText(String.valueOf(extra.getHome()));
            viewHolder.right_score_text.setText(String.valueOf(extra.getAway()));
        } else {
            viewHolder.left_score_text.setText("-");
            viewHolder.right_score_text.setText("-");
        }
        viewHolder.scoreTypeText.setText(R.string.match_detail_extra_time_scores);
    }

    /**
     * Linear search that returns the first score of the given type; it returns null for a null
     * match, a null score list, or no match, and both callers check for that.
     */
    private EventScore getNamedScore(ScoreType type, LiveScoreMatch detail) {
        if (detail != null && detail.getScores() != null) {
            List<EventScore> matchScores = detail.getScores();
            for (EventScore score : matchScores) {
                if (score.getType() == type) {
                    return score;
                }
            }
        }
        return null;
    }

    /**
     * Style for the first half and regulation rows: a fixed tinted background and bold text in all
     * three cells.
     */
    private void setTextHalfType(ViewHolder holder) {
        holder.basketBallScoreContainer.setBackgroundColor(Color.parseColor("#C8E8EE"));
        holder.scoreTypeText.setTypeface(null, Typeface.BOLD);
        holder.left_score_text.setTypeface(null, Typeface.BOLD);
        holder.right_score_text.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Style for the quarter rows: no background and normal text, which resets any style a reused
     * row had before.
     */
    private void setTextQuarterType(ViewHolder holder) {
        holder.basketBallScoreContainer.setBackgroundColor(Color.TRANSPARENT);
        holder.scoreTypeText.setTypeface(null, Typeface.NORMAL);
        holder.left_score_text.setTypeface(null, Typeface.NORMAL);
        holder.right_score_text.setTypeface(null, Typeface.NORMAL);
    }

    /**
     * Style for the two overtime rows: bold like the half rows but with a transparent background.
     */
    private void setTextExtraType(ViewHolder holder) {
        holder.basketBallScoreContainer.setBackgroundColor(Color.TRANSPARENT);
        holder.scoreTypeText.setTypeface(null, Typeface.BOLD);
        holder.left_score_text.setTypeface(null, Typeface.BOLD);
        holder.right_score_text.setTypeface(null, Typeface.BOLD);
    }

    /**
     * Returns null for both indexes, so setHeaderViewValues leaves both handicap labels with no
     * text. The method is protected, so a subclass can override it.
     */
    protected String getHandicapValue(int index) {
        return null;
    }
}
