/*
 * Starts the app the way the launcher would and follows it to the main screen, then checks which
 * tab fragment is visible after MainActivity is recreated. The launcher activity is looked up
 * through the package manager rather than named in the test, so the test follows whatever the
 * manifest declares. The logo page hands over to MainActivity after a delay, which the test covers
 * by moving the main looper's clock forward. Native graphics mode gives Screens.save real pixels
 * for each screen reached.
 */
package com.pelrorex.club.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import com.pelrorex.club.test.LocalBackend;
import com.pelrorex.club.test.Screens;
import com.pelrorex.club.ui.R;
import com.pelrorex.club.ui.fragment.TabHomeFragment;
import com.pelrorex.club.ui.fragment.TabMatchFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/**
 * The app's start, and the README's start command: the app starts the way Android starts it (the manifest's
 * launcher intent) against the stand-in backend, and each screen it reaches is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    /**
     * Started once for the class, before either test builds an activity.
     */
    @BeforeClass
    public static void backend() throws Exception {
        LocalBackend.start();
    }

    @Test
    public void launcherLeadsToMainScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The package restriction means resolveActivity can only find this app's own launcher
        // entry.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo launcher = context.getPackageManager().resolveActivity(launch, 0);
        assertNotNull(launcher);
        // Sets the explicit component, so the intent the activity receives is the one a launch
        // would carry.
        launch.setComponent(new ComponentName(context, launcher.activityInfo.name));

        Activity logo = Robolectric.buildActivity(
                Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        Screens.save(logo, "1-logo");

        // Moves the paused main looper two seconds ahead so that delayed posts run; during that
        // time the logo page must start MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(logo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the work posted during setup, so the tab bar is filled before its children are
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("five tabs", 5, ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildCount());
        Screens.save(main, "2-main");
    }

    /** Recreated while the match tab was shown, the main screen shows its first tab alone. */
    @Test
    public void recreatedMainScreenShowsOneTab() {
        // Builds MainActivity and selects the tab at index 1; recreate() then destroys and
        // rebuilds it from the saved state.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewGroup) controller.get().findViewById(R.id.main_tabs)).getChildAt(1).performClick();
        controller.recreate();
        FragmentManager fm = controller.get().getSupportFragmentManager();
        // Both fragments are found again by their class-name tags: the home fragment is visible
        // and the match fragment hidden, even though the match tab was selected before recreation.
        assertFalse(fm.findFragmentByTag(TabHomeFragment.class.getName()).isHidden());
        assertTrue(fm.findFragmentByTag(TabMatchFragment.class.getName()).isHidden());
    }
}
