/*
 * Checks where the splash screen sends the user. The launcher intent opens the splash, and the
 * class of the activity it starts next is read: IntroActivity before the intro flag is stored,
 * MainActivity after.
 */
package com.lorsavia.gudakcamera;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.lorsavia.gudakcamera.helper.ConfigHelper;
import com.lorsavia.gudakcamera.host.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private String launchNext() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        Activity splash = Start.open(launch);
        // The splash's next started intent names the screen it chose.
        return shadowOf(splash).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchShowsIntroThenCamera() throws Exception {
        assertEquals(IntroActivity.class.getName(), launchNext());

        // Storing the intro flag changes the next launch's target to the camera.
        ConfigHelper.setIntro(RuntimeEnvironment.getApplication(), "intro");
        assertEquals(MainActivity.class.getName(), launchNext());
    }
}
