/*
 * Drives MainActivity and the city chooser under Robolectric, against the servers that AppHarness
 * starts, and records each screen. It starts the app, opens the chooser, taps the first city,
 * hands the result back, and after each step prints the visible texts and saves a PNG under
 * target/.
 */
package com.sydenex.sjtravel;

import static com.sydenex.sjtravel.AppHarness.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the tests): runs the app as a phone would, against the backend
 * stand-in, prints what each screen shows and saves a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    @Test
    public void run() throws Exception {
        MainActivity main = startMain();
        show("1-main", main);
        CityChooseActivity chooser = openChooser(main);
        show("2-city-chooser", chooser);
        ((ViewGroup) chooser.findViewById(com.sydenex.sjtravel_japan.R.id.city_list_layout)).getChildAt(0).performClick();
        // Must follow the click, since it reads the result code and intent the chooser has set.
        returnTo(main, chooser);
        show("3-main-with-city", main);
    }

    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("[" + name + "] " + activity.getClass().getSimpleName() + ":" + texts);
        // Uses the decor view's laid-out size, so the activity must have been set up first.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        // FileOutputStream throws if the target directory does not exist.
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("[" + name + "] saved " + file.getAbsolutePath());
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // Hidden or gone views are skipped along with all their children, so only visible text is
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" «").append(((TextView) view).getText()).append('»');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
