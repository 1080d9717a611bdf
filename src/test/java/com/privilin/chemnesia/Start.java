/*
 * Runs the app's first screen on the local machine, with Robolectric standing in for a phone, as a
 * test that saves what it drew to a file. It resolves the launcher activity through the package
 * manager instead of naming a class, so it follows whatever activity the manifest marks as
 * launcher. Native graphics mode makes draw produce real pixels, and the qualifiers fix the screen
 * at 360 x 640 dp at xhdpi, which is 720 x 1280 pixels.
 */
package com.privilin.chemnesia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine: Robolectric is the Android host. It opens the launcher
 * activity as a phone would, draws its window to target/screen.png and prints the card.
 * Run alone: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.privilin.chemnesia");
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
        // Lets posted work finish before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The path is relative to the working directory, so target must already exist there; PNG
        // ignores the quality argument.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Prints the text on the card's front, which is the compound the screen opened on.
        System.out.println("Card: " + ((TextView) activity.findViewById(R.id.textViewFront)).getText());
    }
}
