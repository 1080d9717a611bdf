/*
 * Static helpers for the screens: one checks a compound's remembered flag against the shared list
 * of not-remembered indices, and the other loads a resource picture reduced by sampling so that it
 * takes less memory.
 */
package com.privilin.chemnesia;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

/**
 * Helpers shared by the screens.
 */
public class Common {

    /**
     * A compound is remembered when its index in MainActivity.names is not in the not-remembered
     * list.
     */
    public static boolean isRemembered(String name, ArrayList<Integer> notRememberedList){
        // The list holds indices, not names, so the name is looked up in MainActivity.names first;
        // a name that is not there gives index -1, which is then looked up like any other index.
        return !notRememberedList.contains(MainActivity.names.indexOf(name));
    }

    /**
     * Reads the picture's bounds first, then decodes it with the largest power-of-two
     * inSampleSize that keeps it at least reqWidth x reqHeight.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The first decode only fills outWidth and outHeight. Example: a picture 500 wide whose
        // height allows it, asked for 100 x 100, passes at 2 (250) and 4 (125) but stops at 8 (62
        // < 100), so inSampleSize is 4.
        BitmapFactory.decodeResource(res, resId, options);

        int inSampleSize = 1;
        while(options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight){
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }
}
