package com.privilin.chemnesia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class FormulaList extends ActionBarActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener {
    // hold the list Activity
    public static Activity ListHome;
    /**
     * This is the list the adapter was built on. It is always refilled in place (clear/addAll) and
     * never reassigned, otherwise the adapter would keep showing the old list.
     */
    private List<String> displayList;
    private ArrayAdapter<String> adapter;
    private boolean searchSubmit;
    /**
     * This flag only matters while isFilter is true: true shows remembered compounds, false shows
     * the rest.
     */
    private boolean isKnownCompoundsSelected = false;// mode of list filter
    private boolean isFilter = false; // is list filtered?
    /*
     *
     * Filter on Text Search Input Data
     *
     */
    private SearchView.OnQueryTextListener searchQueryListener = new SearchView.OnQueryTextListener() {

        public boolean onQueryTextSubmit(String query) {
            searchSubmit = true;
            callSearch(query);
            return true;
        }

        public boolean onQueryTextChange(String newText) {
            searchSubmit = false;
            callSearch(newText);
            return true;
        }

        // Each call rebuilds from the unfiltered-by-text list first, so deleting characters widens
        // the results again.
        private void callSearch(String query) {
            //get the compound list based on current filter selected and display list with it to show on UI
            displayList.clear();
            displayList.addAll(getCompoundListWithFilter());// take the compound list with the filter applied on it

            // update the list
            if (query.length() < 2) {
                // less than 2 characters typed - donot filter
                adapter.notifyDataSetChanged();
            } else {
                // more than 1 character typed - filter on input data
                Iterator<String> comp = displayList.iterator();
                while (comp.hasNext()) {
                    // Case-insensitive substring match, so "ox" keeps "Carbon Dioxide".
                    if (!(comp.next().toLowerCase().contains(query.toLowerCase()))) {
                        comp.remove();
                    }
                }

                adapter.notifyDataSetChanged();

                // Only an explicit submit hides the keyboard. Typing keeps it open for further
                // input.
                if (searchSubmit) {
                    // hide the soft keyboard after submit
                    InputMethodManager inputManager = (InputMethodManager) FormulaList.this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    };

    /**
     * @see android.app.Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formula_list);

        //Get the Toolbar as the Action Bar
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        //Enable the Upbutton
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ListHome = this;
        // Find the SearchView
        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        // add listener
        searchView.setOnQueryTextListener(searchQueryListener);

        // The list is a copy, so sorting and filtering never reorder MainActivity.names.
        displayList=new ArrayList<>(MainActivity.names);
        Collections.sort(displayList) ; //sort the names
        adapter = new IconicAdapter(displayList);//set the adapter with ordered compound list
        ListView compoundlist = (ListView) findViewById(R.id.namesList);
        compoundlist.setOnItemClickListener(this); // set onItemClickListner
        compoundlist.setAdapter(adapter); // set the adapter to list

        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        searchView.setFocusable(true);
        // Expands the search field at once, so the user can type without tapping the icon.
        searchView.setIconified(false);
        searchView.requestFocusFromTouch();
    } // end onCreate

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //get the string clicked from the adapter(view)
        String clickedString = displayList.get((int)id);
        // MainActivity expects an index into its own names list, not into the sorted or filtered
        // display order.
        int compoundIndex=MainActivity.names.indexOf(clickedString); //get the index of the string in the compound list

        //create an explict intent with index of the element
        Intent i=new Intent(FormulaList.this, MainActivity.class);
        Bundle initialCompound = new Bundle();
        initialCompound.putInt("chemnesia_initialCompound",compoundIndex);
        i.putExtras(initialCompound);
        // The existing MainActivity is finished so that only the new instance, opened at the
        // chosen compound, remains.
        MainActivity.AppHome.finish();// end the MainActivity instance
        startActivity(i);// start new Mainactivity instance with Compound index
    }

    class IconicAdapter extends ArrayAdapter<String> {
        IconicAdapter(List<String> items) {

            super(FormulaList.this, R.layout.custom_list, R.id.label, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = super.getView(position, convertView, parent);

            ImageView icon = (ImageView) row.findViewById(R.id.icon);
            TextView textView = (TextView) row.findViewById(R.id.label);
            // The icon is chosen from the row's label text, because recycled rows can belong to
            // any position.
            Boolean isRemembered = Common.isRemembered(textView.getText().toString(),MainActivity.notRememberedList);
            if (isRemembered){
                icon.setImageResource(R.drawable.know_this_small);
            } else {
                icon.setImageResource(R.drawable.not_know_this_small);
            }

            return (row);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            ListHome.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        // Spinner positions: 0 shows all compounds, 1 shows remembered ones, 2 shows the rest.
        switch (position){
            case 0:
                isFilter = false;
                filterFormulas();
                break;
            case 1:
                isFilter = true;
                isKnownCompoundsSelected = true;
                filterFormulas();
                break;
            case 2:
                isFilter = true;
                isKnownCompoundsSelected = false;
                filterFormulas();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Keeps the previous mode and simply refreshes the list.
        filterFormulas();

    }

    /**
     * Updates the display list of the list activity
     */
    public void filterFormulas() {
        displayList.clear();
        displayList.addAll(getCompoundListWithFilter());// take the compound list with the filter applied on it

        // update the list
        adapter.notifyDataSetChanged();

        // fire the search engine with any input data present
        SearchView compoundSearch = (SearchView) findViewById(R.id.searchView);
        // Re-applies any text already in the search box on top of the new filter.
        searchQueryListener.onQueryTextChange(compoundSearch.getQuery().toString());

    }

    //This will handle the filter on the list based on 'isKnownCompoundsSelected' and return modified compound list
    private List<String> getCompoundListWithFilter() {
        List<String> withFilterCompoundList = new ArrayList<>();

        if(isFilter == false) {
            withFilterCompoundList.addAll(MainActivity.names); //take the compound list and add all names to filter list
            Collections.sort(withFilterCompoundList); // sort the list
        }
        else {
            if (isKnownCompoundsSelected) {
                for (String i : MainActivity.names) {
                    if (Common.isRemembered(i, MainActivity.notRememberedList)) {
                        withFilterCompoundList.add(i);
                    }
                    Collections.sort(withFilterCompoundList); // sort the list
                }
            } else {
                for (String i : MainActivity.names) {
                    if (!Common.isRemembered(i, MainActivity.notRememberedList)) {
                        withFilterCompoundList.add(i);
                    }
                    Collections.sort(withFilterCompoundList); // sort the list
                }
            }
        }

        return withFilterCompoundList; //return the compound list as per the filter mode
    }

}
