/*
 * Launches MainActivity through the package's launcher intent and checks which bottom-navigation
 * tab it shows, and its launch, showTab and shownTab are also called from the other test classes.
 * start resolves the launch intent, asserts that it targets MainActivity and drives the activity
 * through its lifecycle. showTab selects a tab, runs the main looper so the switch completes, then
 * reads the shown fragment through shownTab.
 */
package mfu.faluo.colorbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import mfu.faluo.colorbox.ui.inpicture.InPictureFragment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Launches MainActivity as a phone's launcher does, from the manifest's launcher intent. */
    static ActivityController<MainActivity> start() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("mfu.faluo.colorbox");
        // getLaunchIntentForPackage returns null when no activity is the launcher, so a missing
        // launcher fails here with an exception before the class name is compared.
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so its views and first tab
        // exist when the controller is returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    static MainActivity launch() {
        return start().get();
    }

    /** Selects a bottom tab and returns the fragment it shows. */
    static Fragment showTab(MainActivity activity, int tabId) {
        ((BottomNavigationView) activity.findViewById(R.id.nav_view)).setSelectedItemId(tabId);
        ShadowLooper.idleMainLooper();
        return shownTab(activity);
    }

    static Fragment shownTab(MainActivity activity) {
        // The current tab is the navigation host's primary navigation fragment, read from the
        // host's child fragment manager rather than the activity's own manager.
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment)
                .getChildFragmentManager().getPrimaryNavigationFragment();
    }

    @Test
    public void startsWithFourTabsOnTheInPictureTab() {
        MainActivity activity = launch();
        BottomNavigationView navView = activity.findViewById(R.id.nav_view);
        assertEquals(4, navView.getMenu().size());
        assertEquals(R.id.navigation_in_picture, navView.getSelectedItemId());
        assertTrue(shownTab(activity) instanceof InPictureFragment);
    }
}
