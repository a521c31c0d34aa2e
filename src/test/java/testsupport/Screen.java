package testsupport;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telririo.R;

import livescore.model.LiveScoreMatch;
import ui.recyclerviewadapter.BaseMatchScoreAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reads what the results screen shows: its tab fragments and the rows of their lists.
 */
public final class Screen {
    private Screen() {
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
}
