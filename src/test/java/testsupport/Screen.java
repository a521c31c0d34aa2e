package testsupport;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telririo.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import livescore.model.LiveScoreMatch;
import services.socket.NesineService;
import ui.activities.StackMacSonuclariActivity;
import ui.fragments.FinishedResultFragment;
import ui.fragments.LiveResultFragment;
import ui.recyclerviewadapter.BaseMatchScoreAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads what the results screen shows: its tab fragments and the rows of their lists.
 */
public final class Screen {
    private Screen() {
    }

    /**
     * Opens the results screen for "Football" or "Basketball" as the app's menu does.
     */
    public static StackMacSonuclariActivity open(String sport) {
        return loaded(build(sport).setup().get());
    }

    /**
     * Waits for the first answers of the finished and live tabs, so that none is left to arrive
     * in the next test.
     */
    public static StackMacSonuclariActivity loaded(StackMacSonuclariActivity activity) {
        Host.idleUntil(() -> list(tab(activity, FinishedResultFragment.class)).getAdapter() != null
                && list(tab(activity, LiveResultFragment.class)).getAdapter() != null, 10000);
        return activity;
    }

    public static ActivityController<StackMacSonuclariActivity> build(String sport) {
        Intent intent = new Intent().putExtra("sporttype", sport).putExtra("category", sport);
        return Robolectric.buildActivity(StackMacSonuclariActivity.class, intent);
    }

    /**
     * The text of a view of the match detail shown over the screen, or null while there is none.
     */
    public static String detailText(FragmentActivity activity, int viewId) {
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.empty_fragment_detail);
        View view = detail == null || detail.getView() == null ? null : detail.getView().findViewById(viewId);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    /**
     * The tab page of the given type inside the screen's pager fragment.
     */
    public static <T extends Fragment> T tab(FragmentActivity activity, Class<T> type) {
        for (Fragment pager : activity.getSupportFragmentManager().getFragments()) {
            for (Fragment page : pager.getChildFragmentManager().getFragments()) {
                if (type.isInstance(page)) {
                    return type.cast(page);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on screen");
    }

    /**
     * The row of the match with this code, scrolled into view, or null when the list has none.
     */
    public static View row(RecyclerView list, int code) {
        BaseMatchScoreAdapter adapter = (BaseMatchScoreAdapter) list.getAdapter();
        if (adapter == null) {
            return null;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            Object item = adapter.getItem(position);
            if (item instanceof LiveScoreMatch && ((LiveScoreMatch) item).getCode() == code) {
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
                return holder == null ? null : holder.itemView;
            }
        }
        return null;
    }

    /**
     * The text of one view of that row, or null when the row is not shown.
     */
    public static String rowText(RecyclerView list, int code, int viewId) {
        View row = row(list, code);
        return row == null ? null : ((TextView) row.findViewById(viewId)).getText().toString();
    }

    public static RecyclerView list(Fragment tab) {
        View list = tab.getView().findViewById(R.id.recyclerview);
        return (RecyclerView) (list != null ? list : tab.getView().findViewById(R.id.recylerview));
    }

    /**
     * The codes of the matches the list holds, in its order.
     */
    public static List<Integer> codes(RecyclerView list) {
        List<Integer> codes = new ArrayList<>();
        BaseMatchScoreAdapter adapter = (BaseMatchScoreAdapter) list.getAdapter();
        for (int position = 0; adapter != null && position < adapter.getItemCount(); position++) {
            Object item = adapter.getItem(position);
            if (item instanceof LiveScoreMatch) {
                codes.add(((LiveScoreMatch) item).getCode());
            }
        }
        return codes;
    }

    /**
     * A finger tap (down, then up) on the middle of a row, for lists that listen to touches.
     */
    public static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Whether NesineService hands its socket messages to this callback.
     */
    public static boolean listens(NesineService.NesineServiceCallback callback) {
        List<?> callbacks = ReflectionHelpers.getStaticField(NesineService.class, "mCallbacks");
        return callbacks != null && callbacks.contains(callback);
    }
}
