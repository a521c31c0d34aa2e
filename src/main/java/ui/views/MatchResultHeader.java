/*
 * Provides a list header that switches between a title bar and a search bar and reports user
 * actions through HeaderViewListener. The constructor inflates the layout into this FrameLayout,
 * then wires the buttons and the search field. Tapping search hides the title bar, shows the
 * search bar and opens the keyboard; the cancel text reverses this and empties the field. Typed
 * text reaches the listener only after a 200 ms pause, through one Handler shared by all
 * keystrokes, and the category button forwards a plain onCategoryChanged call.
 */
package ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telririo.R;

import utils.NesineTool;

public class MatchResultHeader extends FrameLayout implements View.OnClickListener {


  private Context context;
  private View headerView, searchView;
  private EditText searchEdit;

  HeaderViewListener headerViewListener;
  /**
   * Created with the looper of the thread that builds the view, so delayed search callbacks run on
   * that same thread.
   */
  final Handler handler = new Handler();
  public static final int KEY_DELAY_DURATION = 200;

  /**
   * Only the XML-inflation constructor is provided. initViews must run after inflate, because it
   * looks up child views that the layout adds to this FrameLayout.
   */
  public MatchResultHeader(@NonNull Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    inflater.inflate(R.layout.match_result_header, this, true);
    initViews();
    setSearchOperation();
  }

  public void setHeaderViewListener(HeaderViewListener headerViewListener) {
    this.headerViewListener = headerViewListener;
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.search_btn:
        searchView.setVisibility(VISIBLE);
        headerView.setVisibility(GONE);
        searchEdit.requestFocus();
        NesineTool.showKeyboard(searchEdit);

        break;
      case R.id.football_btn:
        switchProgramByType();
        break;
      case R.id.vazgec_txt:
        clearSearch();
        break;

    }
  }

  private void initViews() {
    headerView = findViewById(R.id.header_view);
    searchView = findViewById(R.id.search_view);
    searchEdit = (EditText) findViewById(R.id.search_edit);
    ((ImageButton) findViewById(R.id.search_btn)).setOnClickListener(this);
    ((ImageButton) findViewById(R.id.football_btn)).setOnClickListener(this);
    ((TextView) findViewById(R.id.vazgec_txt)).setOnClickListener(this);
  }

  public void clearSearch() {
    // Does nothing when the search bar is already hidden. Emptying the field fires onTextChanged,
    // so with a listener set, an empty search string reaches it 200 ms later.
    if (searchView.getVisibility() == VISIBLE) {
      hideKeyboardAndClearFocus(searchEdit);
      searchEdit.setText("");
      headerView.setVisibility(VISIBLE);
      searchView.setVisibility(GONE);
    }
  }

  public void hideKeyboardAndClearFocus(View v) {
    // Clears focus from searchEdit whatever view is passed in; only the keyboard call uses v.
    searchEdit.clearFocus();
    NesineTool.hideKeyboard(v);
  }

  public String getSearchStr() {
    return searchEdit.getText().toString();
  }

  @SuppressLint("ClickableViewAccessibility")
  public void setSearchOperation() {

    searchEdit.setOnTouchListener(new OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch to the EditText's own handling, so cursor placement and
        // the keyboard still work.
        searchEdit.requestLayout();
        return false;
      }
    });

    searchEdit.addTextChangedListener(new TextWatcher() {

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        final String sq = s.toString();
        if (headerViewListener != null) {
          // Debounce: every keystroke cancels the pending callback and posts a new one carrying a
          // snapshot of the text. Typing "abc" quickly therefore sends only "abc", 200 ms after
          // the last key. When no listener is set, nothing is posted or cancelled.
          handler.removeCallbacksAndMessages(null);
          handler.postDelayed(new Runnable() {
            @Override
            public void run() {
              headerViewListener.onSearchStringEntered(sq);
            }
          }, KEY_DELAY_DURATION);
        }
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search key only closes the keyboard and is consumed; the query has already been
        // delivered through the text watcher.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          hideKeyboardAndClearFocus(v);
          return true;
        }
        return false;
      }
    });

  }

  private void switchProgramByType() {
    if (headerViewListener != null) {
      headerViewListener.onCategoryChanged();
    }
  }


  public interface HeaderViewListener {

    void onCategoryChanged();

    void onSearchStringEntered(String text);
  }

}
