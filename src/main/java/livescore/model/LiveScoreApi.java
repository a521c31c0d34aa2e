/*
 * Retrofit endpoint declarations for live score data. Each method returns a Call whose JSON body
 * is parsed into a BaseModel wrapping the payload, and each request sends the header "version: 1".
 */
package livescore.model;

import java.util.ArrayList;
import java.util.List;

import livescore.model.enumerations.SportType;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface LiveScoreApi {

    @GET("LiveScore/GetLiveMatches")
    @Headers({"version: 1"})
    Call<BaseModel<List<LiveScoreMatch>>> getLiveMatches(@Query("sportType") int sportType);

    @GET("LiveScore/GetMatchDetail")
    @Headers({"version: 1"})
    Call<BaseModel<LiveScoreMatch>> getMatchDetail(@Query("bid") int bid);

    /**
     * The path starts with a slash, so Retrofit resolves it from the host root rather than under
     * the base URL's path. The sport type query is sent as the enum's string form, unlike the int
     * used by getLiveMatches, and the bids go as the JSON request body.
     */
    @Headers({"version: 1"})
    @POST("/LiveScore/FavoriteMatches")
    Call<BaseModel<List<LiveScoreMatch>>> getFavoriteMatches(@Query("sportType") SportType sportType, @Body ArrayList<Integer> bids);

    @Headers({"version: 1"})
    @POST("/LiveScore/MatchResultList")
    Call<BaseModel<List<LiveScoreMatch>>> getMatchResultList(@Body MatchResultRequest request);

    /**
     * The latest version of the app, such as "3.1.0".
     */
    @GET("LiveScore/GetLatestVersion")
    @Headers({"version: 1"})
    Call<BaseModel<String>> getLatestVersion();
}
