/*
 * Lazily builds Google Analytics trackers, creating each TrackerName's tracker once and caching it
 * for reuse. It also sends a MainActivity screen-view hit through the app tracker, with
 * advertising-ID collection switched on.
 */
package com.privilin.chemnesia;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Analytics {
    /**
     * Entries are added only inside getTracker and never removed, so each kind maps to a single
     * tracker.
     */
    HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    synchronized Tracker getTracker(TrackerName trackerId, Context context) {
        if (!mTrackers.containsKey(trackerId)) {
            String PROPERTY_ID=context.getResources().getString(R.string.analytics_tracking_code);

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker t;
            // APP_TRACKER uses the property ID string resource. Every other kind, including
            // ECOMMERCE_TRACKER, is built from the same global_tracker XML configuration.
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            } else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.global_tracker);
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }

    public void sendMainActivityTrackingInfo(Context c) {
        Tracker t = getTracker(TrackerName.APP_TRACKER, c);
        t.enableAdvertisingIdCollection(true);

        t.setScreenName("MainActivity");
        t.send(new HitBuilders.AppViewBuilder().build());
    }

}
