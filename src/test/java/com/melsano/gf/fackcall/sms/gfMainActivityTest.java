/*
 * Checks that gfMainActivity opens on the fake call screen and that its menu swaps both the
 * fragment in the container and the action bar title. shown() is shared with the fragment tests.
 * It idles the main looper so pending fragment transactions are committed, then returns whatever
 * fragment holds R.id.container.
 */
package com.melsano.gf.fackcall.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;

import com.melsano.gf.fackcall.sms.fragments.gfCallFragment;
import com.melsano.gf.fackcall.sms.fragments.gfSettingFragment;
import com.melsano.gf.fackcall.sms.fragments.gfSmsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The app's start: `mvn test -Dtest=gfMainActivityTest` launches gfMainActivity under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class gfMainActivityTest {

    /**
     * Returns null when nothing is in the container. Callers cast the result to the fragment they
     * expect.
     */
    public static Fragment shown(gfMainActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void startsOnFakeCallAndMenuSwitchesScreens() {
        ActivityController<gfMainActivity> controller = Robolectric.buildActivity(gfMainActivity.class).setup();
        gfMainActivity activity = controller.get();
        assertTrue(shown(activity) instanceof gfCallFragment);
        assertEquals("Fake Call", activity.getSupportActionBar().getTitle());

        // Each menu click replaces the container fragment and sets the title: Fake Sms for SMS,
        // Settings for settings.
        shadowOf(activity).clickMenuItem(R.id.action_sms);
        assertTrue(shown(activity) instanceof gfSmsFragment);
        assertEquals("Fake Sms", activity.getSupportActionBar().getTitle());

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertTrue(shown(activity) instanceof gfSettingFragment);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
    }
}
