package testsupport;

import java.util.ArrayList;
import java.util.List;

import host.Host;
import livescore.model.LiveScoreMatch;
import ui.recyclerviewadapter.BaseMatchScoreAdapter;

/**
 * Reads and filters the rows of a match list adapter without a screen.
 */
public final class AdapterRows {
    private AdapterRows() {
    }

    /**
     * Each row in order: the league name of a header row, the code of a match row.
     */
    public static List<Object> rows(BaseMatchScoreAdapter adapter) {
        List<Object> rows = new ArrayList<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            Object item = adapter.getItem(position);
            rows.add(item instanceof LiveScoreMatch ? (Object) ((LiveScoreMatch) item).getCode() : item);
        }
        return rows;
    }

    /**
     * The codes of the match rows in order.
     */
    public static List<Object> codes(BaseMatchScoreAdapter adapter) {
        List<Object> codes = rows(adapter);
        codes.removeIf(row -> row instanceof String);
        return codes;
    }

    /**
     * Runs the adapter's filter (it works on another thread and publishes on the main one) and
     * returns the codes then shown.
     */
    public static List<Object> filter(BaseMatchScoreAdapter adapter, String query) {
        boolean[] done = {false};
        adapter.getFilter().filter(query, count -> done[0] = true);
        Host.idleUntil(() -> done[0], 5000);
        return codes(adapter);
    }
}
