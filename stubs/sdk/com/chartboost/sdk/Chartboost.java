/*
 * Stand-in for the Chartboost ad SDK: no ad server is reached. A cache request caches an
 * interstitial for its location and reports it to the delegate on the main thread, as the SDK
 * reports there; showing one tells the delegate it was displayed and uses it up.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static ChartboostDelegate delegate;
    private static final Set<String> cached = new HashSet<String>();

    public static void a(Activity activity, boolean flag) {
    }

    /**
     * A new start begins with nothing cached.
     */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        synchronized (cached) {
            cached.clear();
        }
    }

    public static void setDelegate(ChartboostDelegate listener) {
        delegate = listener;
    }

    /**
     * Caching reaches no server and never fails here; the SDK fetches the ad and may call
     * didFailToLoadInterstitial instead.
     */
    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (delegate != null && !delegate.shouldRequestInterstitial(location)) return;
                synchronized (cached) {
                    cached.add(location);
                }
                if (delegate != null) delegate.didCacheInterstitial(location);
            }
        });
    }

    public static boolean hasInterstitial(String location) {
        synchronized (cached) {
            return cached.contains(location);
        }
    }

    public static void showInterstitial(String location) {
        if (delegate != null && !delegate.shouldDisplayInterstitial(location)) return;
        synchronized (cached) {
            if (!cached.remove(location)) return;
        }
        if (delegate != null) delegate.didDisplayInterstitial(location);
    }

    /**
     * The lifecycle calls are empty in this stub; the SDK uses them to follow the host activity.
     */
    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * No interstitial is ever on screen, so back is never consumed.
     */
    public static boolean onBackPressed() {
        return false;
    }
}
