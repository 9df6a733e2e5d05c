/*
 * Opens the three fake call screens under Robolectric with intents from CallAlarmServiceTest.fire.
 * It checks their caller text, call timer, buttons, vibration, ringtone and wake lock. open builds
 * and sets up a screen, then idles the main looper so posted work has run; vibrator returns the
 * shadow of the app's vibrator; assertCaller expects Anna at 555-0100, the caller these intents
 * carry. deviceRingtone runs before each test here, and gfSettingFragmentTest also calls it.
 */
package com.melsano.gf.fackcall.sms.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.code.CallAlarmServiceTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallScreensTest {

    /** The device's default ringtone, which the host's media player must know to play it. */
    @Before
    public void deviceRingtone() {
        // Registers a 30000 ms duration with no preparation delay. Without this entry, the shadow
        // media player cannot prepare the default ringtone uri.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
                Settings.System.DEFAULT_RINGTONE_URI), new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    /**
     * Generic, so each caller gets its own screen type back without a cast.
     */
    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    public static ShadowVibrator vibrator() {
        return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
    }

    static void assertCaller(Activity screen) {
        assertEquals("Anna", ((TextView) screen.findViewById(R.id.txtname)).getText().toString());
        assertEquals("555-0100", ((TextView) screen.findViewById(R.id.txtnumber)).getText().toString());
    }

    static int icon(ImageView view) {
        // Icons are compared by the resource id their drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void outgoingScreenTimesTheCallAndTogglesMuteAndSpeaker() {
        Intent intent = CallAlarmServiceTest.fire("OUTGOING");
        call_outgoing_activity screen = open(call_outgoing_activity.class, intent);
        assertCaller(screen);
        // mStarted is read from callTimer by reflection to show that the timer runs as soon as the
        // screen opens.
        assertTrue((Boolean) ReflectionHelpers.getField(screen.callTimer, "mStarted"));

        // Each button toggles: the first click shows the hover icon, and the second brings back
        // the plain one.
        screen.mute.performClick();
        assertEquals(R.drawable.gfcmutehower, icon(screen.mute));
        screen.mute.performClick();
        assertEquals(R.drawable.gfcmike, icon(screen.mute));
        screen.speaker.performClick();
        assertEquals(R.drawable.gfcspeakerhower, icon(screen.speaker));
        screen.speaker.performClick();
        assertEquals(R.drawable.gfcspeaker, icon(screen.speaker));

        screen.callend.performClick();
        assertTrue(screen.isFinishing());

        call_outgoing_activity again = open(call_outgoing_activity.class, intent);
        // Back starts a HOME intent and finishes the call screen.
        again.onBackPressed();
        assertTrue(shadowOf(again).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(again.isFinishing());
    }

    @Test
    public void missedScreenVibratesThenClosesItselfAfterFourSeconds() {
        Intent intent = CallAlarmServiceTest.fire("MISSED");
        call_missed_activity screen = open(call_missed_activity.class, intent);
        assertCaller(screen);
        assertTrue(vibrator().isVibrating());
        // Silent is on until Settings turns it off: the ringtone is prepared, not played.
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(screen.mediaPlayer).getState());
        // After four seconds the missed screen finishes on its own, and the vibration stops with
        // it.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
        assertFalse(vibrator().isVibrating());

        call_missed_activity declined = open(call_missed_activity.class, intent);
        declined.callend.performClick();
        assertTrue(declined.isFinishing());
    }

    @Test
    public void closedCallScreenLetsTheDeviceSleepAndLockAgain() {
        // Built with a controller so the lifecycle can be stepped through pause, stop and destroy.
        ActivityController<call_missed_activity> call = Robolectric.buildActivity(
                call_missed_activity.class, CallAlarmServiceTest.fire("MISSED")).setup();
        // While it is open, the screen holds a wake lock and disables the keyguard.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertFalse(shadowOf(call.get().keyguardLock).isEnabled());

        call.get().callend.performClick();
        call.pause().stop().destroy();
        // The four-second idle lets delayed closing work run before the wake lock and keyguard are
        // checked.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        assertTrue(shadowOf(call.get().keyguardLock).isEnabled());
    }

    @Test
    public void incomingScreenRingsUntilAnsweredOrDeclined() {
        Intent intent = CallAlarmServiceTest.fire("INCOMING");
        call_income_activity screen = open(call_income_activity.class, intent);
        assertCaller(screen);
        // Unlike the missed screen, the incoming one is still open and vibrating after four
        // seconds.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertFalse(screen.isFinishing());
        assertTrue(vibrator().isVibrating());

        // Answering stops the vibration and the ringtone but keeps the screen open; only ending
        // the call finishes it.
        screen.callanser.performClick();
        assertFalse(vibrator().isVibrating());
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(screen.mediaPlayer).getState());
        assertFalse(screen.isFinishing());
        screen.callend.performClick();
        assertTrue(screen.isFinishing());
    }
}
