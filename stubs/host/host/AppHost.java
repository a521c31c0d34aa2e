/*
 * The README's start command: runs the app in Robolectric, its host on these machines, against
 * the live-score server stand-in, and prints what each screen shows. It starts the launcher
 * activity from the manifest, lets its 3 s pass into the next screen, then opens Home and taps
 * the football entry as a user would, stars the first live match and prints each tab's rows.
 */
package host;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telririo.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import ui.fragments.FavouriteMatchFragment;
import ui.fragments.FinishedResultFragment;
import ui.fragments.LiveResultFragment;
import ui.main.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppHost {
    private static Dialog printedDialog;

    @BeforeClass
    public static void startServer() throws Exception {
        Host.startServer();
    }

    @Test
    public void run() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.telririo");
        Activity splash = open(launcher);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        open(shadowOf(splash).getNextStartedActivity());

        Activity home = open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        home.findViewById(R.id.football_layout).performClick();
        Activity results = open(shadowOf(home).getNextStartedActivity());
        Fragment pager = ((android.support.v4.app.FragmentActivity) results).getSupportFragmentManager().getFragments().get(0);
        RecyclerView live = list(pager, LiveResultFragment.class, R.id.recyclerview);
        RecyclerView finished = list(pager, FinishedResultFragment.class, R.id.recylerview);
        Host.idleUntil(() -> live.getChildCount() > 0 && finished.getChildCount() > 0, 20000);
        for (int i = 0; i < live.getChildCount(); i++) {
            View star = live.getChildAt(i).findViewById(R.id.action_container);
            if (star != null) {
                System.out.println("-- tap the star of " + texts(live.getChildAt(i)));
                star.performClick();
                break;
            }
        }
        ((ViewPager) pager.getView().findViewById(R.id.viewpager)).setCurrentItem(2);
        Host.idleUntil(() -> list(pager, FavouriteMatchFragment.class, R.id.recyclerview).getChildCount() > 0, 20000);
        print(results);
        for (Class<? extends Fragment> tab : java.util.Arrays.asList(FinishedResultFragment.class, LiveResultFragment.class, FavouriteMatchFragment.class)) {
            RecyclerView rows = list(pager, tab, tab == FinishedResultFragment.class ? R.id.recylerview : R.id.recyclerview);
            System.out.println("-- tab " + tab.getSimpleName() + ":");
            printRows(rows);
        }
        Host.reset();
    }

    private static Activity open(Intent intent) {
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        Host.idleUntil(() -> true, 1000);
        print(activity);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        System.out.println("   " + texts(root));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != printedDialog) {
            printedDialog = dialog;
            System.out.println("   dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        WebView web = find(root, WebView.class);
        if (web != null) {
            System.out.println("   page: " + shadowOf(web).getLastLoadedUrl());
        }
    }

    private static RecyclerView list(Fragment pager, Class<? extends Fragment> type, int listId) {
        for (Fragment page : pager.getChildFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView().findViewById(listId);
            }
        }
        throw new IllegalStateException("no " + type.getSimpleName());
    }

    /**
     * Each row of the list as the adapter draws it, scrolled into view or not.
     */
    @SuppressWarnings("unchecked")
    private static void printRows(RecyclerView list) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        if (adapter == null || adapter.getItemCount() == 0) {
            System.out.println("   (empty)");
            return;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            System.out.println("   " + texts(holder.itemView));
        }
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString().trim();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText().toString().replace('\n', ' ')).append(" | ");
        }
        if (view instanceof ViewGroup && !(view instanceof RecyclerView) && !(view instanceof ViewPager)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
