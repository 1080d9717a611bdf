/*
 * Drives MainActivity under Robolectric. It covers the flash card's front and back, browsing by
 * touch and buttons, the remembered flags kept in SharedPreferences and in the static
 * notRememberedList, random choice, the help dialog, the saved reading position and the saved
 * language. The static helpers are shared with the other test classes: start builds and sets up
 * the activity with an optional intent, storeFlags writes the preferences an earlier run would
 * leave, and card, drag and color read or touch the screen. Compounds are addressed by index into
 * MainActivity.names, where 0 is Acetic Acid, 1 Ammonia, 2 Benzene, 7 Glucose, 12 Ozone and 19
 * Water.
 */
package com.privilin.chemnesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.Arrays;
import java.util.function.IntPredicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Index of the last compound, so there are LAST + 1 = 20 compounds.
     */
    static final int LAST = 19;

    static ActivityController<MainActivity> start(Intent intent) {
        // setup takes the activity through create, start and resume, so its screen is ready when
        // this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stores each compound's remembered flag, as an earlier run would have. */
    static void storeFlags(IntPredicate remembered) {
        SharedPreferences.Editor editor = prefs("chemnesia_user_remember_list").edit()
                .putBoolean("chemnesia_user_set_list", true);
        for (int i = 0; i <= LAST; i++) {
            // Keys are the compound indices as strings, from 0 to LAST.
            editor.putBoolean(Integer.toString(i), remembered.test(i));
        }
        // commit writes synchronously, so an activity started next reads the new values.
        editor.commit();
    }

    static String card(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void drag(View v, float fromX, float toX) {
        // Only a down and an up at y 50, with no moves between, so the card judges tap or swipe by
        // the x distance alone. Moving 100 pixels right still counts as a tap, while moving 101
        // pixels left already swipes.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 50, 0));
    }

    static int color(View v) {
        // Assumes the view's background is a plain colour.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    @Test
    public void startOpensFirstCompoundOrTheOneTheIntentNames() {
        MainActivity a = start(null).get();
        assertEquals("Acetic Acid", card(a, R.id.textViewFront));
        // CH3COOH starts with 'c': front colour 2
        assertEquals(Color.parseColor(a.getResources().getStringArray(R.array.front_color)[2]),
                color(a.findViewById(R.id.textViewFront)));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.textViewBack).getVisibility());

        // The chemnesia_initialCompound extra picks the opening compound by index; LAST opens
        // Water.
        a = start(new Intent().putExtra("chemnesia_initialCompound", LAST)).get();
        assertEquals("Water", card(a, R.id.textViewFront));
    }

    @Test
    public void tapFlipsToFormulaSideWithStoredFlagAndBack() {
        storeFlags(i -> true);
        MainActivity a = start(null).get();
        View front = a.findViewById(R.id.textViewFront);
        // The asset manager's reference count before the flip must be the same after it, which
        // shows the stream read for the structure picture was closed.
        Object openAssets = ReflectionHelpers.getField(a.getAssets(), "mNumRefs");
        drag(front, 10, 110);
        assertEquals(View.VISIBLE, a.findViewById(R.id.textViewBack).getVisibility());
        assertEquals("the picture's asset stream is closed", openAssets,
                ReflectionHelpers.getField(a.getAssets(), "mNumRefs"));
        assertEquals("CH3COOH", card(a, R.id.textViewBack));
        // The back uses the back_color entry with the same index as the front's colour.
        assertEquals(Color.parseColor(a.getResources().getStringArray(R.array.back_color)[2]),
                color(a.findViewById(R.id.textViewBack)));
        assertTrue(((ImageView) a.findViewById(R.id.imageViewStructure)).getDrawable() != null);
        // All flags were stored as remembered, so Yes is checked and No is not.
        assertTrue(((ToggleButton) a.findViewById(R.id.toggleButtonYes)).isChecked());
        assertFalse(((ToggleButton) a.findViewById(R.id.toggleButtonNo)).isChecked());

        // A zero-length drag on the picture is a tap; it turns the card back to its front, where
        // the toggles are hidden.
        drag(a.findViewById(R.id.imageViewStructure), 50, 50);
        assertEquals(View.VISIBLE, front.getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.toggleButtonYes).getVisibility());
    }

    @Test
    public void buttonsWrapSwipesPastThresholdBrowseAndLongPressJumps() {
        MainActivity a = start(null).get();
        View front = a.findViewById(R.id.textViewFront);
        // Prev from the first compound wraps to the last, and Next from there wraps back to the
        // first.
        a.findViewById(R.id.imageButtonPrev).performClick();
        assertEquals("Water", card(a, R.id.textViewFront));
        a.findViewById(R.id.imageButtonNext).performClick();
        assertEquals("Acetic Acid", card(a, R.id.textViewFront));
        // A leftward swipe of 101 pixels goes to the next card, and a rightward one of 200 goes to
        // the previous.
        drag(front, 300, 199);
        assertEquals("Ammonia", card(a, R.id.textViewFront));
        drag(front, 100, 300);
        assertEquals("Acetic Acid", card(a, R.id.textViewFront));
        // A long press jumps straight to the last or the first compound.
        a.findViewById(R.id.imageButtonNext).performLongClick();
        assertEquals("Water", card(a, R.id.textViewFront));
        a.findViewById(R.id.imageButtonPrev).performLongClick();
        assertEquals("Acetic Acid", card(a, R.id.textViewFront));
    }

    @Test
    public void yesAndNoStoreFlagUpdateQueueAndToast() {
        MainActivity a = start(null).get();
        ToggleButton yes = (ToggleButton) a.findViewById(R.id.toggleButtonYes);
        ToggleButton no = (ToggleButton) a.findViewById(R.id.toggleButtonNo);
        // Moves to Ammonia, index 1, and turns the card so its toggles can be tapped.
        a.findViewById(R.id.imageButtonNext).performClick();
        drag(a.findViewById(R.id.textViewFront), 0, 0);

        yes.performClick();
        // Yes stores true under key 1, removes 1 from the queue and unchecks No.
        assertTrue(prefs("chemnesia_user_remember_list").getBoolean("1", false));
        assertFalse(MainActivity.notRememberedList.contains(1));
        assertFalse(no.isChecked());
        assertToastFrom(a, R.array.remembered_msg);
        // A second tap on a checked toggle leaves it checked rather than clearing the flag.
        yes.performClick();
        assertTrue(yes.isChecked());

        no.performClick();
        assertFalse(prefs("chemnesia_user_remember_list").getBoolean("1", true));
        assertTrue(MainActivity.notRememberedList.contains(1));
        assertFalse(yes.isChecked());
        assertToastFrom(a, R.array.not_remembered_msg);
        no.performClick();
        assertTrue(no.isChecked());
    }

    static void assertToastFrom(MainActivity a, int messages) {
        // The toast uses its own layout with a toast_text view. Its message can be any entry of
        // the given array, so only membership is checked.
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text);
        assertTrue(Arrays.asList(a.getResources().getStringArray(messages)).contains(text.getText().toString()));
    }

    @Test
    public void flagsAreSeededOnceThenRebuiltAndRandomPrefersNotRemembered() {
        start(null);
        // With no stored flags, all 20 start as not remembered and each is written as false; the
        // default of true proves the key exists.
        assertEquals(LAST + 1, MainActivity.notRememberedList.size());
        assertFalse(prefs("chemnesia_user_remember_list").getBoolean(Integer.toString(LAST), true));

        storeFlags(i -> i != 7);
        MainActivity a = start(null).get();
        // Stored flags rebuild the list: only 7 is false, so the queue is just [7].
        assertEquals(Arrays.asList(7), MainActivity.notRememberedList);
        a.randomCompound(null);
        // With one not-remembered compound, the random choice must be that one, Glucose.
        assertEquals("Glucose", card(a, R.id.textViewFront));

        storeFlags(i -> true);
        a = start(null).get();
        // With none left unremembered, the choice still falls on some compound rather than
        // failing.
        a.randomCompound(null);
        assertTrue(MainActivity.names.contains(card(a, R.id.textViewFront)));
    }

    @Test
    public void helpShowsPortraitPictureAndClosesOnTap() {
        MainActivity a = start(null).get();
        a.displayHelp(a.findViewById(R.id.textViewFront));
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help.isShowing());
        ImageView picture = help.findViewById(R.id.imageViewHelp);
        // The portrait help picture decodes to 500 pixels wide.
        assertEquals(500, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        help.findViewById(R.id.help_parent_view).performClick();
        assertFalse(help.isShowing());
    }

    @Test
    @Config(qualifiers = "land")
    public void helpInLandscapeShowsLandscapePicture() {
        MainActivity a = start(null).get();
        a.displayHelp(a.findViewById(R.id.textViewFront));
        ImageView picture = ShadowDialog.getLatestDialog().findViewById(R.id.imageViewHelp);
        // The land qualifier selects the landscape picture, which is 1000 pixels wide.
        assertEquals(1000, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void helpPictureIsSampledByLargestPowerOfTwoKeepingRequestedSize() {
        android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
        // The 500-wide picture asked for 100 x 100 is sampled by 4, giving 125. Raising the height
        // to 300 lets only a factor of 2 keep enough height, giving 250.
        assertEquals(125, Common.decodeSampledBitmapFromResource(res, R.drawable.help_portrait, 100, 100).getWidth());
        assertEquals(250, Common.decodeSampledBitmapFromResource(res, R.drawable.help_portrait, 100, 300).getWidth());
    }

    @Test
    public void readingStateIsSavedOnPauseAndRestoredAtNextStart() {
        ActivityController<MainActivity> first = start(null);
        first.get().getNext(null);
        first.get().getNext(null);
        // Destroying after pause keeps only what was saved. From Acetic Acid, two getNext calls
        // reach Benzene, and the next start opens there.
        first.pause().stop().destroy();
        assertEquals("Benzene", card(start(null).get(), R.id.textViewFront));
    }

    @Test
    public void savedLanguageIsAppliedAndKeptOnConfigurationChange() {
        // fr is the user's choice, and en is the device language it was made on, which matches the
        // test device, so fr is applied.
        prefs("chemnesia_user_language").edit().putString("chemnesia_user_language", "fr")
                .putString("chemnesia_default_user_language", "en").commit();
        MainActivity a = start(null).get();
        assertEquals("fr", a.getResources().getConfiguration().locale.getLanguage());

        // A rotation as the system delivers it: the device configuration reaches the resources,
        // then the activity's callback.
        Configuration device = new Configuration(
                RuntimeEnvironment.getApplication().getResources().getConfiguration());
        device.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Updating the resources alone would bring back the device locale; the callback must
        // restore fr.
        a.getResources().updateConfiguration(device, null);
        a.onConfigurationChanged(device);
        assertEquals("fr", a.getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    @Config(qualifiers = "de")
    public void movedDeviceLanguageResetsBothPreferences() {
        // The device is now de instead of the saved en, so both stored values are replaced by de,
        // and de is used.
        prefs("chemnesia_user_language").edit().putString("chemnesia_user_language", "fr")
                .putString("chemnesia_default_user_language", "en").commit();
        MainActivity a = start(null).get();
        assertEquals("de", a.getResources().getConfiguration().locale.getLanguage());
        assertEquals("de", prefs("chemnesia_user_language").getString("chemnesia_user_language", ""));
        assertEquals("de", prefs("chemnesia_user_language").getString("chemnesia_default_user_language", ""));
    }
}
