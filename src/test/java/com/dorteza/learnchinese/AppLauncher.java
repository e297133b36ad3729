/*
 * Runs a smoke walk-through of the app under Robolectric and writes the results out rather than
 * asserting on them. It launches MainActivity through Device, so the data-dir link and the media
 * hooks are set up first. It then reads each listed group row's title and badge from the home
 * screen. Finally it selects every bottom-navigation item in menu order, printing the activity
 * title and saving a PNG of the whole window for each one.
 */
package com.dorteza.learnchinese;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Starts the app under Robolectric as the launcher does (see README), prints what the Phrases tab
 * shows, opens each tab and draws each screen to target/screen-<tab>.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws IOException {
        MainActivity activity = Device.launch().get();
        System.out.println("Title: " + activity.getTitle());
        for (String group : new String[] {"greetings", "numbers", "eating_out", "body_parts"}) {
            // Rows are found by a view tag equal to the group key. Child 0 of a row is its title,
            // and child 1 is the badge, which counts as shown only when it is VISIBLE.
            View row = activity.findViewById(R.id.content).findViewWithTag(group);
            TextView title = (TextView) ((android.view.ViewGroup) row).getChildAt(0);
            boolean badge = ((android.view.ViewGroup) row).getChildAt(1).getVisibility() == View.VISIBLE;
            System.out.println("  " + title.getText() + (badge ? "  [PRO]" : ""));
        }
        BottomNavigationView navigation = activity.findViewById(R.id.navigation);
        // Each item is selected through Device.tab, which idles the main looper. The fragment swap
        // has therefore already happened when the title is printed and the screen is drawn.
        for (int i = 0; i < navigation.getMenu().size(); i++) {
            Device.tab(activity, navigation.getMenu().getItem(i).getItemId());
            System.out.println("Tab " + navigation.getMenu().getItem(i).getTitle() + ": " + activity.getTitle());
            save(activity, "target/screen-" + navigation.getMenu().getItem(i).getTitle() + ".png");
        }
    }

    private static void save(MainActivity activity, String file) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw()
        // produce real pixels. The relative path is resolved against the working directory, and
        // FileOutputStream throws if the target folder does not exist.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
