/*
 * Wraps a Retrofit LiveScoreApi built once per instance with the app's shared Gson, so REST
 * answers use the same enum deserializers as socket messages. Each method only builds an unsent
 * Call. Callers enqueue it, as VersionService does with a NesineCallback, and Retrofit delivers
 * the callback through the executor that posts to the main looper.
 */
package services.version;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import api.converter.GsonFactory;

import livescore.model.BaseModel;
import livescore.model.LiveScoreApi;
import livescore.model.LiveScoreMatch;
import livescore.model.MatchResultRequest;
import livescore.model.enumerations.SportType;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import utils.AndroidHelper;

/**
 * The app's calls to the live-score server. The server address is the system property
 * "nesine.api.url", by default the site address. Answers are handed over on the main thread.
 */
public class NesineWebApi {
    public static final String API_URL_PROPERTY = "nesine.api.url";

    private final LiveScoreApi api;
    /**
     * Kept only to be handed back by getAppVersion, which VersionService compares against the
     * server's latest version.
     */
    private final String appVersion;

    public NesineWebApi(Context context, String appVersion) {
        this.appVersion = appVersion;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty(API_URL_PROPERTY, AndroidHelper.Constants.NESINE_SITE_URL) + "/")
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson()))
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(LiveScoreApi.class);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Call<BaseModel<List<LiveScoreMatch>>> getLiveMatches(SportType sportType) {
        // The sport is sent as its getValue form, not as the enum itself.
        return api.getLiveMatches(sportType.getValue());
    }

    public Call<BaseModel<LiveScoreMatch>> getMatchDetail(int bid) {
        return api.getMatchDetail(bid);
    }

    public Call<BaseModel<List<LiveScoreMatch>>> getMatchResultList(String date, SportType sportType) {
        // The date goes into the request body unchanged and should already be a yyyy-MM-dd day.
        return api.getMatchResultList(new MatchResultRequest(date, sportType));
    }

    public Call<BaseModel<List<LiveScoreMatch>>> getFavoriteMatches(SportType sportType, ArrayList<Integer> bids) {
        return api.getFavoriteMatches(sportType, bids);
    }

    public Call<BaseModel<String>> getLatestVersion() {
        return api.getLatestVersion();
    }
}
