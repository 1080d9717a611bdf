package com.privilin.chemnesia;

/*
* java class file holding the list item for the formula list screen
* */

public class RecyclerViewItems {
    /**
     * Data holder for one formula list row: icon id and title.
     */
    int iconId;
    String title;
}
