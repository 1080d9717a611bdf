/*
 * Builds the main screen's drawer as a RecyclerView of icon-and-title rows and turns a row tap
 * into a call on MainActivity. The host must call setContext, setMainActivityPointer and setUp
 * before any row is tapped, because select uses the context, the activity, the drawer layout and
 * the container view those calls store. A tap goes from RowHolder.onClick, through the holder's
 * adapter position, into select, which closes the drawer and then acts by that position. Row
 * order, ICONS and the cases in select all line up by index.
 */
package com.privilin.chemnesia;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer of the main screen: its rows open the screens and actions that
 * nothing else on the main screen reaches.
 */
public class NavDrawer extends Fragment {
    /**
     * Indexed in step with R.array.drawer_titles and with the cases in select; a titles array
     * longer than this one makes onCreateView throw ArrayIndexOutOfBoundsException.
     */
    private static final int[] ICONS = {
            android.R.drawable.ic_menu_agenda,
            android.R.drawable.ic_menu_rotate,
            android.R.drawable.ic_menu_help,
            android.R.drawable.ic_menu_send};

    /**
     * Used only to build the Feedback intent; it stays null until setContext is called.
     */
    private Context context;
    private MainActivity mainActivity;
    /**
     * Set by setUp; select needs both this and containerView, which is the view the drawer layout
     * closes.
     */
    private DrawerLayout drawerLayout;
    private View containerView;

    public void setContext(Context context){
        this.context = context;
    }

    public void setMainActivityPointer(MainActivity mainActivity){
        this.mainActivity = mainActivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        List<RecyclerViewItems> rows = new ArrayList<RecyclerViewItems>();
        // One row per title; an empty titles array gives an empty drawer.
        String[] titles = getResources().getStringArray(R.array.drawer_titles);
        for(int i = 0; i < titles.length; i++){
            RecyclerViewItems row = new RecyclerViewItems();
            row.iconId = ICONS[i];
            row.title = titles[i];
            rows.add(row);
        }
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.nav_drawer, container, false);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(new RowAdapter(rows));
        return list;
    }

    /**
     * Joins the drawer to the toolbar, whose navigation button then opens and closes it.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar){
        // Looks up the fragment's own view by id in the activity, so this can only run after the
        // activity's layout is in place.
        this.containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout,
                toolbar, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // Makes the toolbar's icon match whether the drawer is open at this moment.
        toggle.syncState();
    }

    private void select(int position, View view){
        // Closed first, so the drawer slides away whatever the row starts; a position outside 0 to
        // 3 only closes it.
        drawerLayout.closeDrawer(containerView);
        switch(position){
            case 0:
                mainActivity.formulaListPage(view);
                break;
            case 1:
                mainActivity.randomCompound(view);
                break;
            case 2:
                mainActivity.displayHelp(view);
                break;
            case 3:
                mainActivity.startActivity(new Intent(context, Feedback.class));
                break;
        }
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView icon;
        TextView title;

        RowHolder(View itemView){
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.rowIcon);
            title = (TextView) itemView.findViewById(R.id.rowTitle);
            // The whole row is clickable, not just its icon or title.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v){
            // getAdapterPosition gives the row's current place in the adapter, which is the index
            // select maps to an action.
            select(getAdapterPosition(), v);
        }
    }

    class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        private List<RecyclerViewItems> rows;

        RowAdapter(List<RecyclerViewItems> rows){
            // Keeps the caller's list itself, so the rows shown are whatever that list holds.
            this.rows = rows;
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType){
            return new RowHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nav_drawer_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position){
            holder.icon.setImageResource(rows.get(position).iconId);
            holder.title.setText(rows.get(position).title);
        }

        @Override
        public int getItemCount(){
            return rows.size();
        }
    }
}
