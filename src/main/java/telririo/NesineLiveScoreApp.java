/*
 * Application subclass that sets up analytics tracking at startup, keeps a static reference to
 * itself for global access, and holds a shared web API client plus two server time values with
 * plain getters and setters.
 */
package telririo;

import android.annotation.SuppressLint;
import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import services.version.NesineWebApi;

public class NesineLiveScoreApp extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getInstance returns null until the application has been created.
     */
    private static NesineLiveScoreApp application;
    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    private NesineWebApi webApi;
    private long serverTime;
    private long serverClientDiff;
    @Override
    @SuppressLint("MissingSuperCall")
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
        // Queued hits are dispatched every 1800 seconds, which is 30 minutes.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-XXXXXXX-X");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        application = this;
        webApi = new NesineWebApi(this, "3.0.2");
    }

    public static synchronized NesineLiveScoreApp getInstance() {
        return application;
    }

    public long getServerClientDiff() {
        return serverClientDiff;
    }

    public void setServerClientDiff(long serverClientDiff) {
        this.serverClientDiff = serverClientDiff;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setServerTime(long serverTime) {
        this.serverTime = serverTime;
    }

    /**
     * Recreates the client if it is null; synchronized so that concurrent callers get a single
     * instance.
     */
    public synchronized NesineWebApi getWebApi(){
        if(webApi==null)
            webApi = new NesineWebApi(this, "3.0.2");

        return webApi;
    }
}
