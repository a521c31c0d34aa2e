/*
 * Loads the live commentary web page for a match passed in the intent. initValues sets the header
 * and reads the serialized match. getWebViewUrl then builds the page address from that match, so
 * the match must already be read when the URL is requested.
 */
package ui.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.TextView;

import com.telririo.R;

import livescore.model.LiveScoreMatch;

import ui.base.BaseWebViewActivity;

import utils.AndroidHelper;

public class LiveCommentaryActivity extends BaseWebViewActivity {

    private LiveScoreMatch match;
    Dialog loadingDialog;

    @Override
    protected void initValues() {
        setTopInfoHeader(R.string.live_commentary_b);
        if (getIntent() != null) {
            match = (LiveScoreMatch) getIntent().getSerializableExtra(AndroidHelper.Constants.KEY_MATCH);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getWebViewUrl() {
        if (match != null) {
            // The argument order (draw number, code, sport type value, match id) must match the
            // placeholders in LIVE_COMMENTARY_URL.
            return AndroidHelper.Constants.NESINE_SITE_URL + String.format(AndroidHelper.Constants.LIVE_COMMENTARY_URL, match.getDrawNo(), match.getCode(),
                    match.getSportType().getValue(), match.getMatchId());

        }
        // Without a match in the intent, no URL is produced.
        return null;
    }

    public void setTopInfoHeader(int resId) {
        ((TextView) findViewById(R.id.title)).setText(resId);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_live_commentary;
    }


}
