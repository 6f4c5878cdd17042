/*
 * Launches MainActivity under Robolectric with native graphics and prints the action bar title,
 * each bottom tab with the selected one marked, the options menu items and the class of the
 * fragment shown. It then draws the window's decor view into a bitmap and writes it out as a PNG.
 */
package mfu.faluo.colorbox;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): launches the app from its launcher intent, prints what the first screen
 * shows and saves a picture of the window to target/start.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        MainActivity activity = MainActivityTest.launch();
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        System.out.println("Action bar title: " + activity.getSupportActionBar().getTitle());
        Menu tabs = navView.getMenu();
        for (int i = 0; i < tabs.size(); i++) {
            System.out.println("Tab: " + tabs.getItem(i).getTitle()
                    + (tabs.getItem(i).getItemId() == navView.getSelectedItemId() ? "  (selected)" : ""));
        }
        // A PopupMenu supplies an empty Menu, into which the activity's onCreateOptionsMenu puts
        // its items.
        Menu overflow = new PopupMenu(activity, navView).getMenu();
        activity.onCreateOptionsMenu(overflow);
        for (int i = 0; i < overflow.size(); i++) {
            System.out.println("Menu: " + overflow.getItem(i).getTitle());
        }
        System.out.println("Shown: " + MainActivityTest.shownTab(activity).getClass().getSimpleName());

        View window = activity.getWindow().getDecorView();
        // The bitmap matches the window's laid-out size, so the picture covers the whole screen.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The name is relative, so the file lands in the working folder the test runs in.
        File png = new File("start.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window " + window.getWidth() + "x" + window.getHeight() + " saved to " + png);
    }
}
