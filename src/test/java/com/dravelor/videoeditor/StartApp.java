/*
 * Launches the app as a device would, by asking the package manager for the launcher intent and
 * building that activity with Robolectric. After the main looper is idled, it walks the window's
 * view tree to print the visible texts, then draws the decor view into a bitmap and writes it as a
 * PNG. NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.dravelor.videoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app (the README's start command, not part of the test suite): the manifest's launcher
 * activity on the device's folders and media provider. Prints the first screen's texts and saves
 * it as target/first-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

    /**
     * Walks the tree depth first and prints only TextViews that are shown, which also covers
     * Buttons and EditTexts because they extend TextView.
     */
    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launcher entry, not from a fixed name, so
        // this follows any change of launcher activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Lets work posted during setup run before the screen is read.
        idle();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Started " + launch.getComponent().getClassName() + ", showing:");
        print(screen);
        // The bitmap takes the decor view's laid-out size, so the view must already be measured by
        // setup() before this point.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream("target/first-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
