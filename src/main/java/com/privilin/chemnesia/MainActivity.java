/*
 * Runs a flashcard screen for chemical compounds. It loads the parallel resource arrays of names,
 * formulas and image names, then shows one card at a time: the front holds the name, and the back
 * holds the formula, a structure image and a pair of remember toggles. Touch gestures go through
 * HandleTouch, which either moves currentIndex and redraws the front or flips the card. The
 * per-index remembered flags live in SharedPreferences and are mirrored in notRememberedList,
 * which randomCompound draws from. The reading position is saved in onPause and restored in
 * onCreate unless the launching intent names a compound.
 */
package com.privilin.chemnesia;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class MainActivity extends ActionBarActivity {
    /**
     * Preference file and key that hold the last viewed index between launches.
     */
    public final String CURRENT_COMPOUND_KEY = "chemnesia_currentCompound";
    public final String USER_READING_STATE = "chemnesia_user_reading_state";
    /**
     * Preference file holding one boolean per compound, keyed by the index as a decimal string,
     * plus USER_SET_LIST_KEY, which marks that those entries have been written once.
     */
    public final String USER_REMEMBER_LIST_KEY = "chemnesia_user_remember_list";
    public final String USER_SET_LIST_KEY = "chemnesia_user_set_list";

    /**
     * Static state is assigned in onCreate and read from other classes; names, formulas and
     * imageNames are aligned by position, so one currentIndex selects the same compound in each.
     */
    public static Activity AppHome = null;
    public static Context context;
    public static int currentIndex = 0;
    public static Locale locale = null;
    public static List<String> names = null;
    public static List<String> formulas = null;
    public static List<String> imageNames = null;
    /**
     * Indices whose stored remembered flag is false; it is rebuilt in onCreate and kept in step by
     * userRemember and userNotRemember.
     */
    public static ArrayList<Integer> notRememberedList = null;

    /**
     * Color lists are indexed by the letter position (0 to 25) returned by getIndexFromFormula,
     * not by compound index.
     */
    private List<String> frontColors;
    private List<String> backColors;
    private List<String> rememberedMessages;
    private List<String> notRememberedMessages;

    private TextView displayTextFront;
    private TextView displayTextBack;
    private ImageView structureImage;
    private ToggleButton tbYes;
    private ToggleButton tbNo;
    private SharedPreferences userRememberedList;
    /**
     * True while the front (name) side is visible; revealOtherside flips on this flag.
     */
    private boolean isName;

    /**
     * x1 is captured on ACTION_DOWN and x2 on ACTION_UP; the three touch views share them.
     */
    private float x1, x2;

    private Random randomGenerator = new Random();
    /**
     * Horizontal travel in pixels (MotionEvent.getX units) beyond which a touch counts as a swipe
     * instead of a tap.
     */
    static final int MIN_DISTANCE = 100;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = getApplicationContext();
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        // The saved language must be applied before the getStringArray calls below, so that the
        // arrays load in the chosen locale.
        setUserLanguage();
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        NavDrawer drawer = (NavDrawer)
                getFragmentManager().findFragmentById(R.id.NavDrawer);
        drawer.setContext(getApplicationContext());
        drawer.setMainActivityPointer(this);
        drawer.setUp(R.id.NavDrawer,(DrawerLayout)findViewById(R.id.drawer_layout),toolbar);

        AppHome = this;
        names = Arrays.asList(getResources().getStringArray(R.array.names_array));
        formulas = Arrays.asList(getResources().getStringArray(R.array.formulas_array));
        imageNames = Arrays.asList(getResources().getStringArray(R.array.image_names_array));
        frontColors = Arrays.asList(getResources().getStringArray(R.array.front_color));
        backColors = Arrays.asList(getResources().getStringArray(R.array.back_color));
        rememberedMessages = Arrays.asList(getResources().getStringArray(R.array.remembered_msg));
        notRememberedMessages = Arrays.asList(getResources().getStringArray(R.array.not_remembered_msg));

        // An explicit chemnesia_initialCompound extra takes priority; otherwise the index saved by
        // saveReadingState is used.
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            if(extras.containsKey("chemnesia_initialCompound")){
                currentIndex = extras.getInt("chemnesia_initialCompound");
            }
            else{
                currentIndex = getReadingState();
            }
        }
        else{
            currentIndex = getReadingState();
        }
        displayTextFront = (TextView) findViewById(R.id.textViewFront);
        displayTextBack = (TextView) findViewById(R.id.textViewBack);
        structureImage = (ImageView) findViewById(R.id.imageViewStructure);
        tbYes = (ToggleButton) findViewById(R.id.toggleButtonYes);
        tbNo = (ToggleButton) findViewById(R.id.toggleButtonNo);

        notRememberedList = new ArrayList<Integer>();

        // Safe to call here because showTextFront uses only the lists loaded above; showTextBack
        // also needs userRememberedList, which is assigned just below.
        showTextFront(names);

        userRememberedList = this.getSharedPreferences(USER_REMEMBER_LIST_KEY,Context.MODE_PRIVATE);
        // On first run, every index is stored as not remembered and queued in notRememberedList
        // before the flag is set. Later runs rebuild the list from the stored flags, e.g. with
        // three compounds and only "1" stored true, the list becomes [0, 2].
        boolean check = userRememberedList.getBoolean(USER_SET_LIST_KEY,false);
        if(!check){
            SharedPreferences.Editor editor = userRememberedList.edit();
            for(Integer i = 0; i < names.size(); i++ ){
                editor.putBoolean(i.toString(),false);
                editor.commit();
                notRememberedList.add(i);
            }
            editor.putBoolean(USER_SET_LIST_KEY,true);
            editor.commit();
        }
        else{
            notRememberedList.clear();
            for(Integer i = 0; i < names.size();i++){
                if(!userRememberedList.getBoolean(Integer.toString(i),false))
                    notRememberedList.add(i);
            }
        }

        ImageButton buttonPrev = (ImageButton) findViewById(R.id.imageButtonPrev);
        // A long press on previous jumps to the first compound, and a long press on next jumps to
        // the last.
        buttonPrev.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                currentIndex = 0;
                showTextFront(names);
                return true;
            }
        });

        ImageButton buttonNext = (ImageButton) findViewById(R.id.imageButtonNext);
        buttonNext.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                currentIndex = names.size() -1;
                showTextFront(names);
                return true;
            }
        });

        /**
         * swipe feature that handles the user's swipe left and right
         */
        displayTextFront.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes ACTION_DOWN; without that, the view would not receive
                // the ACTION_UP that HandleTouch needs to finish the gesture.
                HandleTouch(v,event);
                return true;
            }
        });

        displayTextBack.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                HandleTouch(v,event);
                return true;
            }
        });

        structureImage.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                HandleTouch(v,event);
                return true;
            }
        });


        Analytics analytics = new Analytics();
        analytics.sendMainActivityTrackingInfo(getApplicationContext());

    }

    /**
     * handle raw touch event coming from front, back, and structure
     * */
    public void HandleTouch(View v,MotionEvent event){
        // A right swipe (x2 > x1) goes back and a left swipe goes forward; anything of 100 px or
        // less is a tap that flips the card. For example, down at 300 and up at 150 gives -150, so
        // getNext is called, while down at 200 and up at 250 gives 50 and flips. Other actions
        // such as ACTION_MOVE are ignored.
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                float deltaX = x2 - x1;
                if( Math.abs(deltaX) > MIN_DISTANCE)
                {
                    if (x2 > x1)
                        getPrev(v);
                    else
                        getNext(v);
                }
                else{
                    revealOtherside();
                }
                break;
        }
    }

    /**
     * sets the user language
     * */
    public void setUserLanguage(){

        // Two values are kept: the chosen language and the device language seen when it was
        // recorded. The override applies if a language is stored and no default was recorded, or
        // the device language matches either value. For example, stored "fr" with default "en" on
        // an "en" device applies fr. If the device switches to "de", neither value matches, both
        // are reset to "de", and locale stays unset.
        SharedPreferences languagePref = getSharedPreferences("chemnesia_user_language",Context.MODE_PRIVATE);
        String lang = languagePref.getString("chemnesia_user_language","");
        String defaultLang = languagePref.getString("chemnesia_default_user_language","");
        Configuration config = getResources().getConfiguration();
        String presentLang = config.locale.getLanguage();
        if( !lang.equals("") &&
                ( defaultLang.equals("") || presentLang.equals(lang) || presentLang.equals(defaultLang) ) )
        {
            locale = new Locale(lang);
            config.locale = locale;
            getResources().updateConfiguration(config,null);
        }
        else{
            SharedPreferences.Editor editor = languagePref.edit();
            editor.putString("chemnesia_user_language",presentLang);
            editor.putString("chemnesia_default_user_language",presentLang);
            editor.commit();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Re-applies the stored override whenever this callback fires, so the incoming
        // configuration does not replace the chosen language.
        if(locale != null){
            newConfig.locale = locale;
            getResources().updateConfiguration(newConfig,null);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * executes when user exits out of the app
     * */
    @Override
    public void onPause() {
        // Persists the current index whenever the activity leaves the foreground, so the next
        // launch resumes on the same card.
        super.onPause();
        saveReadingState();
    }


    public void revealOtherside(){
        if(isName)
            showTextBack(formulas);
        else
            showTextFront(names);
    }

    public void getNext(View view){
        // Wraps past the end: with 10 compounds, index 9 becomes 0.
        currentIndex = (currentIndex + 1)%names.size();
        showTextFront(names);
    }

    public void getPrev(View view){
        // The size is added before taking the modulus so the result never goes negative: index 0
        // gives (10 + -1) % 10 = 9.
        currentIndex = (names.size() + (currentIndex - 1))%names.size();
        showTextFront(names);
    }

    /**
     * The shown text comes from ArrayName, but the background color always comes from the formula
     * at currentIndex, via its first letter. For example, "NaCl" gives 'n', so frontColors entry
     * 13 is used.
     */
    public void showTextFront(List<String> ArrayName){
        displayTextBack.setVisibility(View.INVISIBLE);
        structureImage.setVisibility(View.INVISIBLE);
        displayTextFront.setVisibility(View.VISIBLE);
        tbYes.setVisibility(View.INVISIBLE);
        tbNo.setVisibility(View.INVISIBLE);
        String name = ArrayName.get(currentIndex);
        String formulaName = formulas.get(currentIndex);
        int ind = getIndexFromFormula(formulaName);
        String c = frontColors.get(ind);
        displayTextFront.setBackgroundColor( Color.parseColor(c));
        displayTextFront.setTextColor(Color.parseColor("#ffffff"));
        displayTextFront.setText(Html.fromHtml(name));
        isName = true;
    }

    /**
     * The toggles are set from the stored flag so that exactly one is checked. The color index is
     * taken from the displayed text itself, which matches the front when the caller passes
     * formulas.
     */
    public void showTextBack(List<String> ArrayName){
        displayTextFront.setVisibility(View.INVISIBLE);
        displayTextBack.setVisibility(View.VISIBLE);
        structureImage.setVisibility(View.VISIBLE);
        tbYes.setVisibility(View.VISIBLE);
        tbNo.setVisibility(View.VISIBLE);
        if(userRememberedList.getBoolean(Integer.toString(currentIndex),false)){
            tbYes.setChecked(true);
            tbNo.setChecked(false);
        }
        else{
            tbYes.setChecked(false);
            tbNo.setChecked(true);
        }
        String name = ArrayName.get(currentIndex);
        String imageName = imageNames.get(currentIndex);
        int ind = getIndexFromFormula(name);
        // The structure image is loaded from assets/<imageName>.png. On an IOException, the trace
        // is printed and the previous drawable stays in the view.
        try {
            InputStream stream = getAssets().open(imageName + ".png");
            Drawable d = Drawable.createFromStream(stream,null);
            stream.close();
            structureImage.setImageDrawable(d);
        } catch (IOException e) {
            e.printStackTrace();
        }
        String c = backColors.get(ind);

        displayTextBack.setBackgroundColor( Color.parseColor(c) );
        structureImage.setBackgroundColor( Color.parseColor(c) );
        displayTextBack.setTextColor( Color.parseColor("#000000"));

        displayTextBack.setText( Html.fromHtml(name) );
        isName = false;
    }

    /**
     * Takes the first a–z character of the lowercased string and returns its alphabet offset,
     * falling back to 0 when there is none. For example, "H2O" gives 7 and "123" gives 0. The scan
     * runs over the raw string, so any markup characters in it count as well.
     */
    public int getIndexFromFormula(String formula){
        int index = -1;
        String s = formula.toLowerCase();
        for (int i = 0; i < s.length(); i++) {
            if ('a' <= s.charAt(i)  && 'z' >= s.charAt(i)) {
                index = s.charAt(i) - 'a';
                break;
            }
        }
        if( index == -1 )
            index = 0;

        return index;
    }

    /**
     * Finishes the FormulaList instance referenced by FormulaList.ListHome, if any, before
     * starting a new one.
     */
    public void formulaListPage(View view)
    {
        if (FormulaList.ListHome != null)
            FormulaList.ListHome.finish();

        startActivity(new Intent(this,FormulaList.class));
    }

    /**
     * Draws from the not-remembered indices while any remain, and otherwise from all compounds.
     * For example, with the list [2, 5, 7] and nextInt(3) returning 1, compound 5 is shown.
     */
    public void randomCompound(View view){
        try{
            int randIndex = 0;
            if( notRememberedList.size() != 0){
                int ind = randomGenerator.nextInt(notRememberedList.size());
                randIndex = notRememberedList.get(ind);
            }
            else
                randIndex = randomGenerator.nextInt(names.size());

            currentIndex = randIndex;
            showTextFront(names);

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runs after the toggle has changed state. If Yes is now checked, the flag is stored as true,
     * No is cleared and the index is removed. The Integer object makes this remove(Object) rather
     * than remove(int position). Tapping an already checked Yes re-checks it, so the pair never
     * ends up with both toggles off.
     */
    public void userRemember(View v){
        boolean b = tbYes.isChecked();
        if(b == true){
            SharedPreferences.Editor editor = userRememberedList.edit();
            editor.putBoolean(Integer.toString(currentIndex),true);
            editor.commit();
            tbNo.setChecked(false);
            displayToast(true);
            notRememberedList.remove(new Integer(currentIndex));
        }
        else
        {

            tbYes.setChecked(true);
        }
    }

    /**
     * Mirror of userRemember: it stores false, clears Yes and queues the index for randomCompound
     * again. Tapping an already checked No restores its checked state.
     */
    public void userNotRemember(View v){
        boolean b = tbNo.isChecked();
        if(b == true){
            SharedPreferences.Editor editor = userRememberedList.edit();
            editor.putBoolean(Integer.toString(currentIndex),false);
            editor.commit();
            displayToast(false);
            tbYes.setChecked(false);
            notRememberedList.add(new Integer(currentIndex));
        }
        else
        {
            tbNo.setChecked(true);
        }

    }



    /**
     * Picks a random encouragement or reminder message from the matching array and shows it in a
     * custom layout, centered vertically, for the short toast duration.
     */
    public void displayToast(boolean isRemembered){
        String msg = null;
        if( isRemembered == true )
            msg = rememberedMessages.get( randomGenerator.nextInt(rememberedMessages.size()) );
        else
            msg = notRememberedMessages.get(randomGenerator.nextInt(notRememberedMessages.size()));

        LayoutInflater inflater = getLayoutInflater();
         View layout = inflater.inflate(R.layout.toast_layout,
       (ViewGroup) findViewById(R.id.toast_layout_root));

       TextView text = (TextView) layout.findViewById(R.id.toast_text);
       text.setText(msg);

       Toast toast = new Toast(getApplicationContext());
       toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
       toast.setDuration(Toast.LENGTH_SHORT);
       toast.setView(layout);
       toast.show();

    }

    /**
     * display help screen for the current orientation
     * */
    public void displayHelp(View v){
        // The dialog has no title bar and a transparent background, so only the help image is
        // visible; the image is chosen by the current orientation and decoded at the sizes given.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.help_interface);
        dialog.setCanceledOnTouchOutside(true);

        ImageView iv = (ImageView)dialog.findViewById(R.id.imageViewHelp);

        //portrait
        if(v.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            iv.setImageBitmap(Common.decodeSampledBitmapFromResource(
                    v.getResources(), R.drawable.help_portrait, 500, 787));
        }
        else
        {//landscape
            iv.setImageBitmap(Common.decodeSampledBitmapFromResource(
                    v.getResources(), R.drawable.help_landscape, 1000, 557));
        }

        // A tap anywhere on the help view or outside the dialog dismisses it.
        View masterView = dialog.findViewById(R.id.help_parent_view);
        masterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * finds the last compound we
     * were looking at before the app loses focus
     * @return (int)
     * */
    private int getReadingState()
    {   int currentCompound = -1;
        // A value of -1 means nothing has been saved yet, for example after a fresh install or
        // cleared data. In that case the sentinel is written and the method returns 0, so the
        // first compound is shown.
        SharedPreferences readingState = getSharedPreferences(USER_READING_STATE,Context.MODE_PRIVATE);
        currentCompound = readingState.getInt(CURRENT_COMPOUND_KEY,-1);
        //if currentCompound is -1 then that means
        //the compound's index is not in the
        //shared preferences yet
        if( currentCompound == -1 )
        {
            //this is the case after a fresh install or
            //when the app data gets cleaned by the user
            SharedPreferences.Editor editor = readingState.edit();
            editor.putInt(CURRENT_COMPOUND_KEY, -1 );
            editor.commit();
            currentCompound = 0;
        }
        return currentCompound;

    }

    /**
     * used when the app loses focus
     * this will enable the next time app experience
     * the user sees the compound they were looking at
     * when they left this app
     * */
    private void saveReadingState()
    {
        // commit writes synchronously, so the index is stored before onPause returns.
        SharedPreferences readingState = getSharedPreferences(USER_READING_STATE,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = readingState.edit();
        editor.putInt(CURRENT_COMPOUND_KEY, currentIndex );
        editor.commit();

    }

    /**
     * The placeholder Ad fragment.
     */
    public static class AdFragment extends Fragment{

        /**
         * A public no-argument constructor is required so the framework can re-create the
         * fragment.
         */
        public AdFragment(){

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            View rootView = inflater.inflate(R.layout.fragment_ad, container, false);
            return rootView;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState){
            super.onActivityCreated(savedInstanceState);
            // getView() is non-null here because onCreateView has already returned the inflated
            // layout; the ad is requested with a default AdRequest.
            AdView mAdView = (AdView) getView().findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            mAdView.loadAd(adRequest);
        }

    }

}
