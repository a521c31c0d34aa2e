/*
 * Keeps favorited matches, each a bid with a sport type, in memory and persists them as JSON in
 * shared preferences. Every public method returns early on a null context. Otherwise it loads the
 * list from preferences once through init and then works on the cached copy. saveToDisk writes
 * changes back by serializing the whole list. All methods that touch the list are synchronized on
 * the class, so reads and writes of the cache do not interleave.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import livescore.model.FavoriteModel;
import livescore.model.LiveScoreMatch;
import livescore.model.enumerations.SportType;

public class Favorites {

    private static final String FAV_PREF_NAME = "favorites";
    private static final String FAV_KEY = "favs";
    /**
     * Null until first loaded. After that it is the single in-memory copy that every method reads
     * and saveToDisk writes.
     */
    private static ArrayList<FavoriteModel> favoritesList;
    private static Gson gson;

    private static void init(Context context) {
        if (favoritesList != null && gson != null) {
            return;
        }

        initFavorites(context);
    }

    /**
     * An empty or missing stored string starts an empty list. Otherwise the JSON array is read
     * back with a TypeToken, so Gson builds FavoriteModel elements rather than generic maps.
     */
    private static void initFavorites(Context context) {
        gson = new Gson();
        SharedPreferences preferences = context.getSharedPreferences(FAV_PREF_NAME, Context.MODE_PRIVATE);
        String favoritesTxt = preferences.getString(FAV_KEY, "");
        if (TextUtils.isEmpty(favoritesTxt)) {
            favoritesList = new ArrayList<>();
        } else {
            Type collectionType = new TypeToken<ArrayList<FavoriteModel>>() {
            }.getType();
            favoritesList = gson.fromJson(favoritesTxt, collectionType);
        }
    }

    /**
     * Returns the bids of one sport type, each bid once even if it is stored twice; returns null
     * when the context is null.
     */
    public static synchronized ArrayList<Integer> getFavoritesList(Context context, SportType type) {
        if (context == null) {
            return null;
        }
        init(context);
        ArrayList<Integer> returnList = new ArrayList<Integer>();
        for (FavoriteModel favoriteModel : favoritesList) {
            if (type == favoriteModel.getSportType() && !returnList.contains(favoriteModel.getBid())) {
                returnList.add(favoriteModel.getBid());
            }
        }
        return returnList;
    }

    /**
     * Matches on bid alone, whatever the sport type.
     */
    public static synchronized boolean hasMatchFavorited(Context context, int bid) {
        if (context == null) {
            return false;
        }
        init(context);
        for (FavoriteModel favoriteModel : favoritesList) {
            if (favoriteModel.getBid() == bid) {
                return true;
            }
        }
        return false;
    }

    public static synchronized void addToFavorites(Context context, int bid, SportType type) {
        if (context == null) {
            return;
        }
        init(context);
        FavoriteModel model = new FavoriteModel(bid, type);
        // Whether an equal entry already exists depends on FavoriteModel's equals. The list is
        // saved only when something is added.
        if (!favoritesList.contains(model)) {
            favoritesList.add(model);
            saveToDisk(context);
        }
    }

    public static synchronized void removeFromFavorites(Context context, int bid) {
        if (context == null) {
            return;
        }
        init(context);

        // The sport type is null here, so whether an entry matches depends on how FavoriteModel's
        // equals treats the type. The list is saved even when nothing was removed.
        FavoriteModel model = new FavoriteModel(bid, null);

        if (favoritesList.contains(model)) {
            favoritesList.remove(model);
        }
        saveToDisk(context);
    }

    // Keeps only the favorites of the list's sport type that are still in the given matches
    public static synchronized void removeFromFavorites(Context context, List<LiveScoreMatch> matches) {
        if (context == null) {
            return;
        }
        init(context);
        // Null or empty matches name no sport, so no favorite is removed.
        if (matches == null || matches.size() <= 0) {
            return;
        } else {
            // The sport type comes from the first match only. Example: with football favorites 1
            // and 2, basketball favorite 3, and football matches 2 and 5, favorite 1 is removed
            // while 2 and 3 stay.
            SportType type = matches.get(0).getSportType();
            for (int i = 0; i < favoritesList.size(); i++) {
                FavoriteModel favoriteModel = favoritesList.get(i);
                if (favoriteModel.getSportType() == type) {
                    boolean shouldBeDeleted = true;
                    for (LiveScoreMatch liveScoreMatch : matches) {
                        if (liveScoreMatch.getBid() == favoriteModel.getBid()) {
                            shouldBeDeleted = false;
                            break;
                        }
                    }
                    if (shouldBeDeleted) {
                        favoritesList.remove(i);
                        // Steps back so the element that shifted into slot i is not skipped.
                        i--;
                    }

                }
            }
        }
        saveToDisk(context);
    }

    private static synchronized void saveToDisk(Context context) {
        if (context == null){
            return;
        }
        init(context);

        SharedPreferences.Editor editor = context.getSharedPreferences(FAV_PREF_NAME, Context.MODE_PRIVATE).edit();
        String writeAsString = gson.toJson(favoritesList);
        // apply writes to disk in the background and does not report failure.
        editor.putString(FAV_KEY, writeAsString).apply();
    }
}
