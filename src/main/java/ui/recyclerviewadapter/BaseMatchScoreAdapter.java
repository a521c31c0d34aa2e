/*
 * Turns a list of live score matches into a flat RecyclerView list of league header strings, each
 * followed by that league's matches, and lets a text query narrow it. The constructor and every
 * filter result run the same pipeline. First the current list is sorted by match date. It is then
 * grouped into a date-keyed TreeMap of league-keyed TreeMaps, and finally flattened into the
 * position-indexed listData that all adapter callbacks read. Subclasses must assign
 * dateStringComparator in initDateComparator, because the date map is built with it right
 * afterwards, and they supply the binding for headers and rows.
 */
package ui.recyclerviewadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.telririo.R;

import java.text.Collator;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import livescore.model.LiveScoreMatch;

import services.socket.model.events.PossibleGoalContainer;

public abstract class BaseMatchScoreAdapter extends RecyclerView.Adapter<BaseMatchScoreAdapter.ViewHolder> implements Filterable {

    /**
     * Orders the date keys of data; it stays null until the subclass's initDateComparator assigns
     * it during construction.
     */
    Comparator<String> dateStringComparator;
    protected LayoutInflater mInflater;
    protected Context context;
    /**
     * Possible-goal entries keyed by match bid, filled and cleared by the socket subclass.
     */
    SparseArray<PossibleGoalContainer> possibleGoalContainer;
    /**
     * The unfiltered matches; every search runs against this list, and socket updates look matches
     * up in it.
     */
    List<LiveScoreMatch> originalList;
    protected LiveScoreAdapterListener listener;

    /**
     * The list currently grouped into data; it starts as the very same object as originalList and
     * is replaced by each filter result.
     */
    private List<LiveScoreMatch> filteredList;
    /**
     * Always false; it is passed to the score getters when rows are bound.
     */
    protected final boolean isDetail = false;
    /**
     * Flat view model mapping each position to either a league name (header) or a LiveScoreMatch
     * (row), rebuilt by generateFieldMap.
     */
    private SparseArray<Object> listData;

    private static final int TITLE = 0;
    private static final int BODY = 1;

    protected LiveMatchFilter filter;

    /**
     * Orders league names by their first character under a Turkish collator and breaks ties with
     * plain String ordering: Ankara and Antalya share the first letter, so compareTo puts Ankara
     * first. If either name is empty the two compare equal and a TreeMap would merge them, which
     * is why empty names are replaced with a space before insertion.
     */
    private static final Comparator<String> leagueNameComparator = new Comparator<String>() {

        @Override
        public int compare(String lhs, String rhs) {
            if (!TextUtils.isEmpty(lhs) && !TextUtils.isEmpty(rhs)) {
                Collator collator = Collator.getInstance(new Locale("tr", "TR"));
                int lastCmp = collator.compare(lhs.substring(0, 1), rhs.substring(0, 1));
                return (lastCmp != 0 ? lastCmp : lhs.compareTo(rhs));
            }
            return 0;
        }
    };

    /**
     * Sorts matches by parsed match date, earliest first; a date that fails to parse makes the
     * pair compare equal.
     */
    private static final Comparator<LiveScoreMatch> matchDateComparator = new Comparator<LiveScoreMatch>
            () {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());

        @Override
        public int compare(LiveScoreMatch lhs, LiveScoreMatch rhs) {
            try {
                return format.parse(lhs.getMatchDate()).compareTo(format.parse(rhs.getMatchDate()));
            } catch (ParseException e) {
                return 0;
            }
        }
    };
    /**
     * Orders matches by code, highest first: compare(100, 250) returns 250 - 100 = 150, so code
     * 250 is placed before 100. A null on either side compares equal.
     */
    private static final Comparator<LiveScoreMatch> codeComparator = new Comparator<LiveScoreMatch>() {
        @Override
        public int compare(LiveScoreMatch lhs, LiveScoreMatch rhs) {
            if (lhs != null && rhs != null) {
                return rhs.getCode() - lhs.getCode();
            }
            return 0;
        }
    };

    /**
     * Grouped model of match date string to league name to matches; keys that the comparators
     * report equal share one entry.
     */
    protected TreeMap<String, TreeMap<String, ArrayList<LiveScoreMatch>>> data;

    /**
     * The order of the calls below matters: the comparator must exist before generateDataModel
     * builds the date map, and listData must exist before the RecyclerView asks for items.
     */
    BaseMatchScoreAdapter(Context context, List<LiveScoreMatch> liveScoreMatches,
                          LiveScoreAdapterListener listener) {
        this.context = context;
        this.listener = listener;
        this.filter = new LiveMatchFilter();
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        possibleGoalContainer = new SparseArray<>();
        this.filteredList = liveScoreMatches;
        this.originalList = liveScoreMatches;
        initDateComparator();
        //sort first
        generateDataModel();
        generateFieldMap();
    }

    /**
     * Inflates the header layout for every type; subclasses override it to inflate match rows for
     * BODY.
     */
    @Override
    public BaseMatchScoreAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BaseMatchScoreAdapter.ViewHolder(mInflater.inflate(R.layout.match_result_list_sub_headers, parent, false));
    }

    @Override
    public void onBindViewHolder(BaseMatchScoreAdapter.ViewHolder holder, int pos) {
        if (getItemViewType(pos) == TITLE) {
            String mString = (String) listData.get(pos);
            bindViewHeader(mString, holder);
        } else {
            bindView((LiveScoreMatch) getItem(pos), holder);
        }
    }

    /**
     * Headers are stored as String, so type 0 is a league header and type 1 a match row.
     */
    @Override
    public int getItemViewType(int position) {
        return listData.get(position) instanceof String ? TITLE : BODY;
    }

    @Override
    public int getItemCount() {
        return getContainerSize();
    }

    public int getCount() {
        return getContainerSize();
    }

    public Object getItem(int position) {
        return listData.get(position);
    }

    /**
     * The position doubles as the id, so ids shift whenever listData is rebuilt.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Headers cannot be selected; only match rows are enabled.
     */
    public boolean isEnabled(int position) {
        return !(listData.get(position) instanceof String);
    }

    /**
     * Treats a missing listData as zero items.
     */
    private int getContainerSize() {
        return listData != null ? listData.size() : 0;
    }

    protected abstract void bindView(LiveScoreMatch cur, ViewHolder holder);

    protected abstract void bindViewHeader(String cur, ViewHolder holder);

    protected abstract void initDateComparator();

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * Search for the Filter framework: performFiltering picks matching entries of originalList,
     * and publishResults rebuilds the grouped and flat models from them.
     */
    class LiveMatchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The query is lowercased here, but checkTwoStrings uppercases both sides, so matching
            // ignores case.
            final String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // An empty query publishes a copy of originalList, which publishResults may sort.
            if (TextUtils.isEmpty(filterString)) {
                results.values = new ArrayList<>(originalList);
                results.count = originalList.size();
                return results;
            }
            final List<LiveScoreMatch> list = originalList;

            int count = list.size();
            final ArrayList<LiveScoreMatch> nlist = new ArrayList<>(count);

            LiveScoreMatch filterableMatch;
            // Each space-separated word is tried on its own, and a match is kept if any one word
            // hits.
            String[] splits = filterString.split(" ");
            for (int i = 0; i < count; i++) {
                filterableMatch = list.get(i);
                if (searchMatch(filterableMatch, splits)) {
                    nlist.add(filterableMatch);
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        /**
         * Returns true as soon as one query word is a prefix of a word in the code, away team name
         * or home team name; matches whose code is not positive never qualify. For the query 'gal
         * 12', a match coded 1234 is kept through '12' even if no team name starts with 'gal'.
         */
        private boolean searchMatch(LiveScoreMatch filterableMatch, String[] splits) {
            boolean result = false;
            for (String split : splits) {
                if (filterableMatch.getCode() > 0) {
                    if (checkTwoStrings(String.valueOf(filterableMatch.getCode()), split)||
                            checkTwoStrings(filterableMatch.getAwayTeamNameTr(), split) ||
                            checkTwoStrings(filterableMatch.getHomeTeamNameTr(), split)) {
                        return true;
                    }
                }
            }

            return result;
        }

        /**
         * Tests prefixes word by word: for 'Real Madrid' and 'mad', 'MADRID' starts with 'MAD', so
         * the result is true. A search word longer than every word of the subject never matches.
         */
        private boolean checkTwoStrings(String subject, String searchWord) {
            subject = subject.toUpperCase();
            searchWord = searchWord.toUpperCase();
            String[] toSearch = subject.split(" ");
            for (String word : toSearch) {
                if (word.length() >= searchWord.length() && word.toUpperCase().substring(0,
                        searchWord.length()).compareTo(searchWord.toUpperCase()) == 0) {
                    return true;
                }
            }
            return false;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // results.values is always an ArrayList built in performFiltering, so the cast holds.
            filteredList = (ArrayList<LiveScoreMatch>) results.values;
            // Both models are rebuilt before notifying, so the RecyclerView reads the new
            // listData.
            generateDataModel();
            generateFieldMap();
            notifyDataSetChanged();
            // After every filter pass the listener learns whether anything matched.
            if (listener != null)
                if (filteredList.size() == 0) {
                    listener.onSearchResultEmpty();
                } else {
                    listener.onSearchNotEmpty();
                }
        }
    }

    /**
     * Data model is
     * <p>Map : Structure where match date time is key
     * <p>{@code -----String-date-time</p>
     * <p>--------|Map : Structure where league name is key and data is the match list
     * <p>--------|-----String-league-name
     * <p>--------|-----|List-of-our-livescore-objects</p></p>
     */
    private void generateDataModel() {
        // Sorts in place. Before the first filter run this reorders originalList too.
        Collections.sort(filteredList, matchDateComparator);
        // A fresh map each pass drops the old grouping. Matches arrive in date order, and
        // Collections.sort is stable, so after each league list is re-sorted by code, equal codes
        // stay in date order.
        data = new TreeMap<>(dateStringComparator);
        for (LiveScoreMatch liveScoreMatch : filteredList) {
            addMatchToCorrectPosition(liveScoreMatch);
        }
    }

    /**
     * Places one match under its date and league, creating whichever levels are missing.
     */
    private void addMatchToCorrectPosition(LiveScoreMatch liveScoreMatch) {
        // Covers calls made before generateDataModel has created the map.
        if (data == null) {
            data = new TreeMap<>(dateStringComparator);
        }
        String date = liveScoreMatch.getMatchDate();
        // Writes a space into the match itself so the league key is never empty, because
        // leagueNameComparator would treat an empty name as equal to every other name.
        if (TextUtils.isEmpty(liveScoreMatch.getLeagueName())) {
            liveScoreMatch.setLeagueName(" ");
        }
        TreeMap<String, ArrayList<LiveScoreMatch>> group;
        // A date group that is missing or empty is replaced whole in the else branch.
        if ((group = data.get(date)) != null && group.size() > 0) {
            String leagueName = liveScoreMatch.getLeagueName();
            //add to existing position
            ArrayList<LiveScoreMatch> subGroup = group.get(leagueName);
            if (subGroup != null && subGroup.size() > 0) {
                subGroup.add(liveScoreMatch);
                // Re-sorting after every add keeps each league's list ordered by code, highest
                // first.
                Collections.sort(subGroup, codeComparator);
            } else {
                group.put(leagueName, getEmptyLeagueGroup(liveScoreMatch));
            }
        } else {
            //create and add new position
            data.remove(date);
            data.put(date, getGroupFromEmpty(liveScoreMatch));
        }
    }

    private ArrayList<LiveScoreMatch> getEmptyLeagueGroup(LiveScoreMatch liveScoreMatch) {
        ArrayList<LiveScoreMatch> list = new ArrayList<>();
        list.add(liveScoreMatch);
        return list;
    }

    /**
     * Starts a league map ordered by leagueNameComparator, with this match as its only entry.
     */
    private TreeMap<String, ArrayList<LiveScoreMatch>> getGroupFromEmpty(LiveScoreMatch
                                                                                 liveScoreMatch) {
        TreeMap<String, ArrayList<LiveScoreMatch>> subGroup = new TreeMap<>
                (leagueNameComparator);
        subGroup.put(liveScoreMatch.getLeagueName(), getEmptyLeagueGroup(liveScoreMatch));
        return subGroup;
    }

    /**
     * Flattens data in key order, emitting each league name followed by its matches; date keys
     * produce no entry of their own. For one date with league A holding two matches and league B
     * holding one, positions 0 to 4 are A, match, match, B, match. A league name that appears
     * under two dates produces two headers.
     */
    private void generateFieldMap() {
        int index = 0;
        listData = new SparseArray<>();
        if (data != null) {
            for (String dateField : data.keySet()) {
                for (String leagueName : data.get(dateField).keySet()) {
                    listData.put(index, leagueName);
                    index++;
                    for (LiveScoreMatch match : data.get(dateField).get(leagueName)) {
                        listData.put(index, match);
                        index++;
                    }
                }
            }
        }
    }

    /**
     * Shared holder: titleView is the header label, and subclasses add the row views.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.header_text);
        }
    }

    /**
     * Callbacks to the hosting screen for row clicks and for whether the latest search found
     * anything.
     */
    public interface LiveScoreAdapterListener {
        void click(int position);
        void onSearchResultEmpty();
        void onSearchNotEmpty();
    }
}
