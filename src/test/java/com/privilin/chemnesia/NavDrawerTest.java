/*
 * Opens the main screen's drawer from the toolbar's navigation button, then taps each of its four
 * rows in turn and checks the screen or action each one reaches. The drawer slides over time, so
 * settle advances the main looper's clock and draws frames until the slide ends, before the
 * drawer's state or rows are checked.
 */
package com.privilin.chemnesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavDrawerTest {

    @Test
    public void toolbarToggleOpensDrawerAndEachRowReachesItsScreen() {
        MainActivity a = MainActivityTest.start(null).get();
        DrawerLayout drawer = (DrawerLayout) a.findViewById(R.id.drawer_layout);
        ViewGroup toolbar = (ViewGroup) a.findViewById(R.id.app_bar);
        // The toolbar's only ImageButton is taken to be the navigation button that the drawer
        // toggle drives.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) toolbar.getChildAt(i).performClick();
        }
        settle(a);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));

        RecyclerView rows = (RecyclerView) a.findViewById(R.id.NavDrawer);
        // Rows are found as laid-out holders, which exist only once the drawer has been drawn
        // open.
        tap(rows, 0);
        assertEquals(FormulaList.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        settle(a);
        // The row closed the drawer as well as starting the list.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // With only 12 not remembered, the random row must land on Ozone.
        MainActivity.notRememberedList.clear();
        MainActivity.notRememberedList.add(12);
        tap(rows, 1);
        assertEquals("Ozone", MainActivityTest.card(a, R.id.textViewFront));

        tap(rows, 2);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.imageViewHelp) != null);

        tap(rows, 3);
        assertEquals(Feedback.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    /** Draws frames while the clock runs, as a screen would, so that the drawer's slide ends. */
    private static void settle(MainActivity a) {
        View window = a.getWindow().getDecorView();
        // An off-screen bitmap the size of the window, so that draw runs the same layout and
        // animation steps a screen would.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        // 50 frames of 20 ms give the animation one second of clock.
        for (int frame = 0; frame < 50; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            window.draw(canvas);
        }
    }

    private static void tap(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition gives null for a row that has not been laid out, and
        // the click then throws.
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }
}
