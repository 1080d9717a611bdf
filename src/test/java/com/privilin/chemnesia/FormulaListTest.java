/*
 * Checks the compound list screen as opened from the main screen: the names shown, their flag
 * icons, search filtering, the flag spinner, and a tapped name reopening the main screen. Each
 * test opens the list through open, which stores flags so that only indices 1 and 12 are
 * remembered. shown and icon read the ListView's adapter directly, so they see the filtered list
 * whether or not the rows have been laid out. Main-looper work is idled after each spinner change,
 * because its selection reaches the activity only through the looper.
 */
package com.privilin.chemnesia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormulaListTest {
    /**
     * Kept so a test can check that the main screen finishes when a name is tapped.
     */
    private MainActivity main;

    /** Opens the list as the drawer's row does, with Ammonia (1) and Ozone (12) remembered. */
    private FormulaList open() {
        MainActivityTest.storeFlags(i -> i == 1 || i == 12);
        main = MainActivityTest.start(null).get();
        // Going through formulaListPage means the list gets the same intent the drawer's row would
        // send.
        main.formulaListPage(null);
        FormulaList list = Robolectric.buildActivity(FormulaList.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Runs posted work, such as the spinner's first selection, before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return list;
    }

    private static List<String> shown(FormulaList list) {
        ListView view = (ListView) list.findViewById(R.id.namesList);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) names.add((String) view.getAdapter().getItem(i));
        return names;
    }

    private static int icon(FormulaList list, int position) {
        ListView view = (ListView) list.findViewById(R.id.namesList);
        View row = view.getAdapter().getView(position, null, view);
        // Builds a fresh row view for the position and returns the resource id its icon was
        // created from.
        return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listShowsSortedNamesWithTheirFlagIcons() {
        FormulaList list = open();
        List<String> sorted = new ArrayList<>(MainActivity.names);
        java.util.Collections.sort(sorted);
        assertEquals(sorted, shown(list));
        // Ozone is index 12 and remembered; Water is not, so the two get different icons.
        assertEquals(R.drawable.know_this_small, icon(list, sorted.indexOf("Ozone")));
        assertEquals(R.drawable.not_know_this_small, icon(list, sorted.indexOf("Water")));

        // Names in another order still open sorted, past the spinner's first selection.
        java.util.Collections.reverse(MainActivity.names);
        list = Robolectric.buildActivity(FormulaList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sorted, shown(list));
    }

    @Test
    public void searchFiltersFromTwoCharactersIgnoringCaseAndSubmitHidesKeyboard() {
        FormulaList list = open();
        SearchView search = (SearchView) list.findViewById(R.id.searchView);
        search.setQuery("SODIUM", false);
        // Matching ignores case: SODIUM finds the three names that contain Sodium.
        assertEquals(Arrays.asList("Sodium Bicarbonate", "Sodium Chloride", "Sodium Hydroxide"), shown(list));
        search.setQuery("S", false);
        // A single character does not filter, so all 20 names stay.
        assertEquals(20, shown(list).size());

        // Robolectric's activity reports no focus of itself: hand it the view that holds it.
        View focused = list.getWindow().getDecorView().findFocus();
        shadowOf(list).setCurrentFocus(focused);
        InputMethodManager keyboard = (InputMethodManager) list.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(focused, 0);
        // Submitting also filters, and it must hide the keyboard shown just before.
        search.setQuery("ox", true);
        assertEquals(Arrays.asList("Carbon Dioxide", "Carbon Monoxide", "Hydrogen Peroxide",
                "Sodium Hydroxide", "Sulfur Dioxide"), shown(list));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void spinnerFiltersByFlagAndKeepsSearchText() {
        FormulaList list = open();
        Spinner spinner = (Spinner) list.findViewById(R.id.spinner);
        spinner.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Selection 1 keeps only the remembered names, here Ammonia and Ozone.
        assertEquals(Arrays.asList("Ammonia", "Ozone"), shown(list));

        ((SearchView) list.findViewById(R.id.searchView)).setQuery("mo", false);
        // The search text still applies on top of the flag filter: of the two remembered names,
        // only Ammonia contains mo.
        assertEquals(Arrays.asList("Ammonia"), shown(list));
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Selection 2 keeps the not-remembered names containing mo; selection 0 drops the flag
        // filter but keeps the search.
        assertEquals(Arrays.asList("Carbon Monoxide"), shown(list));
        spinner.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("Ammonia", "Carbon Monoxide"), shown(list));
    }

    @Test
    public void tappedNameReopensMainScreenThereAndUpCloses() {
        FormulaList list = open();
        ListView view = (ListView) list.findViewById(R.id.namesList);
        int position = shown(list).indexOf("Water");
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        // The main screen is finished, and a new one is started with an intent that opens on the
        // tapped name.
        assertTrue(main.isFinishing());
        Intent reopen = shadowOf(list).getNextStartedActivity();
        assertEquals("Water", MainActivityTest.card(MainActivityTest.start(reopen).get(), R.id.textViewFront));

        // The home button closes the list.
        shadowOf(list).clickMenuItem(android.R.id.home);
        assertTrue(list.isFinishing());
    }
}
