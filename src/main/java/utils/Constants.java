/*
 * Holds top-level app constants: activity names, HTTP status codes, site and redirect paths,
 * request header text, sport-type keys and values, and custom result and error codes.
 */
package utils;

public class Constants {
    public static final String MAIN_ACTIVITY = "MainActivity";
    public static final boolean DEBUG = true;

    public static final Integer HTTP_SUCCESSED_RESPONSE_CODE = 200;
    public static final Integer HTTP_LOGIN_ERROR_CODE = 401;
    public static final String NESINE_SITE_URL = "https://stage.sportsbook.example";
    public static final String DSANS_USER = "<DSANS_USER>";
    public static final String DSANS_PASSWORD = "<DSANS_PASSWORD>";
    public static final String PASSWORD_CHANGE_REDIRECT_URL = "/hesabim/bilgilerim?HibritView=true&IsPasswordChanged=true";
    public static final String LOGIN_REDIRECT_URL = "uyelik/giris";
    /**
     * Takes four integers through String.format. The fourth fills the matchId fragment, and the
     * string ends with a space.
     */
    public static final String LIVE_COMMENTARY_URL = "/Iddaa/Mac-Merkezi/%d/%d/%d?HibritView=true#matchId=%d ";
    public static final String SECURITY_URL = "/Security.aspx";
    public static final String SPLASH_ACTIVITY = "SplashActivity";
    public static final String WEB_VIEW_ACTIVITY = "WebViewActivity";
    /**
     * Holds the whole header line as one string, with name and value separated by a colon.
     */
    public static final String VERSION_ONE_HEADER = "version: 1";
    public static final String SPORT_TYPE = "sporttype";
    public static final String CATEGORY = "category";
    public static final String SPORT_TYPE_BASKET_BALL = "Basketball";
    public static final String SPORT_TYPE_FOOTBALL = "Football";

    public static final String DOWNLOAD_NESINE_APP_URL = "https://www.sportsbook.example/apps/android";

    public static final String NESINE_APP_PACKAGE_NAME = "com.pordiva.nesine.android";

    public static final int SHARING_PENDING_DELETE_CODE = 1112;

    public static final int HTTP_OK_UPPER_BOUND_CODE = 300;

    public static final String KEY_MATCH = "MATCH";

    /**
     * 998 and 999 lie outside the 100 to 599 range of HTTP statuses, so they never equal a real
     * response code.
     */
    public static final int NO_INTERNET_CONNECTION = 998;
    public static final int NESINE_GENERAL_ERROR_CODE = 999;

}
