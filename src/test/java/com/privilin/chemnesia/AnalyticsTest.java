/*
 * Checks the analytics and ad wiring under Robolectric: starting the main screen sends a screen
 * view, Analytics hands out one Tracker per name, and the started screen loads a banner. Two tests
 * check the libraries' output in ShadowLog rather than any network effect.
 */
package com.privilin.chemnesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * Polls the log up to 100 times, 100 ms apart (about ten seconds), because entries can appear
     * after the triggering call returns; it returns true as soon as one entry has the tag and
     * contains the text.
     */
    static boolean logged(String tag, String part) throws InterruptedException {
        for (int tries = 0; tries < 100; tries++) {
            for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
                if (item.tag.equals(tag) && item.msg.contains(part)) return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    @Test
    public void startSendsMainActivityScreenViewThroughAppTracker() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Network permissions are granted so the analytics library will dispatch, and dry run
        // keeps its hits from being sent while they are still logged.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        GoogleAnalytics.getInstance(app).setDryRun(true);
        MainActivityTest.start(null);
        // The logged hit must name the MainActivity screen and carry the tracking id from the
        // app's strings.
        assertTrue(logged("GAv4", "cd=MainActivity"));
        assertTrue(logged("GAv4", "tid=" + app.getString(R.string.analytics_tracking_code)));
    }

    @Test
    public void getTrackerKeepsOneTrackerForEachName() {
        Context app = RuntimeEnvironment.getApplication();
        Analytics analytics = new Analytics();
        Tracker tracker = analytics.getTracker(Analytics.TrackerName.APP_TRACKER, app);
        // The same name returns the cached Tracker; a different name returns a new one with its
        // own tracking id.
        assertSame(tracker, analytics.getTracker(Analytics.TrackerName.APP_TRACKER, app));
        Tracker global = analytics.getTracker(Analytics.TrackerName.GLOBAL_TRACKER, app);
        assertNotSame(tracker, global);
        assertEquals("UA-00000000-1", global.get("&tid"));
    }

    @Test
    public void startedScreenLoadsBannerIntoAdView() throws Exception {
        AdView ad = (AdView) MainActivityTest.start(null).get().findViewById(R.id.adView);
        // Size and unit id are set on the view by the time setup returns; the log line shows that
        // a request was started as well.
        assertEquals(AdSize.BANNER, ad.getAdSize());
        assertEquals("ca-app-pub-3940256099942544/6300978111", ad.getAdUnitId());
        assertTrue(logged("Ads", "Starting ad request"));
    }
}
