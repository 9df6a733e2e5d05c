/*
 * Drives the settings screen of gfMainActivity under Robolectric and checks that its switches and
 * ringtone choice reach the fake call screens. Every test begins in start(), which registers the
 * device ringtone with the shadow media player, builds the activity and opens settings from the
 * menu. The helpers then open call_missed_activity through CallScreensTest.open, using an intent
 * from CallAlarmServiceTest.fire. The fragment writes preferences that call screens opened later
 * in the same test read back. So a screen must be opened again after a setting changes before the
 * new behaviour can be seen.
 */
package com.melsano.gf.fackcall.sms.fragments;

import static com.melsano.gf.fackcall.sms.fragments.gfCallFragmentTest.answer;
import static com.melsano.gf.fackcall.sms.fragments.gfCallFragmentTest.latestDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.Switch;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.code.CallAlarmServiceTest;
import com.melsano.gf.fackcall.sms.gfMainActivity;
import com.melsano.gf.fackcall.sms.gfMainActivityTest;
import com.melsano.gf.fackcall.sms.marketing.Configuration;
import com.melsano.gf.fackcall.sms.screen.CallScreensTest;
import com.melsano.gf.fackcall.sms.screen.call_missed_activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class gfSettingFragmentTest {
    gfMainActivity activity;
    gfSettingFragment fragment;

    @Before
    public void start() {
        // The @Before of CallScreensTest does not run for this class, so it is called here. The
        // missed-call screens opened below use the default ringtone, and the shadow media player
        // must have it registered first.
        new CallScreensTest().deviceRingtone();
        activity = Robolectric.buildActivity(gfMainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // shown idles the main looper so the transaction started by the menu click is committed
        // before the container is read. The cast fails if settings did not take the container.
        fragment = (gfSettingFragment) gfMainActivityTest.shown(activity);
    }

    /**
     * The switch must start checked, so this helper only fits switches that default to on.
     * Unchecking it is what the fragment is expected to store.
     */
    void turnOff(int id) {
        Switch toggle = activity.findViewById(id);
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
    }

    /** A missed call from the Fake Call screen, with a picked picture. */
    call_missed_activity missedCallWithPicture() throws Exception {
        // A 40 by 20 PNG in the app's files directory. Its path goes in the imgpath extra, where
        // the missed-call screen picks it up as its background.
        File picture = new File(activity.getFilesDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = CallAlarmServiceTest.fire("MISSED").putExtra("imgpath", picture.getPath());
        return CallScreensTest.open(call_missed_activity.class, intent);
    }

    @Test
    public void switchesAreStoredAndTheCallScreensFollowThem() throws Exception {
        call_missed_activity screen = missedCallWithPicture();
        // The 40x20 picture comes back as a 500x250 bitmap, 12.5 times larger on each side. So the
        // screen resizes the picture rather than keeping its size.
        Bitmap photo = ((BitmapDrawable) screen.findViewById(R.id.main).getBackground()).getBitmap();
        assertEquals(500, photo.getWidth());
        assertEquals(250, photo.getHeight());
        assertTrue(CallScreensTest.vibrator().isVibrating());
        // The first screen is ended before the switches change, so the later vibration check
        // concerns only the second screen.
        screen.findViewById(R.id.btncallend).performClick();

        turnOff(R.id.switchVibration);
        turnOff(R.id.switchfullscreencallerid);
        // The switches are stored in the file named "preferences": On for vibration and
        // fullScreenCallerOn for the full-screen picture. The default true makes a missing key
        // fail the check.
        SharedPreferences preferences = activity.getSharedPreferences("preferences", 0);
        assertFalse(preferences.getBoolean("On", true));
        assertFalse(preferences.getBoolean("fullScreenCallerOn", true));

        screen = missedCallWithPicture();
        // With the full-screen caller off, the picked picture is no longer set as a BitmapDrawable
        // background. With vibration off, the new screen does not vibrate.
        assertFalse(screen.findViewById(R.id.main).getBackground() instanceof BitmapDrawable);
        assertFalse(CallScreensTest.vibrator().isVibrating());
    }

    @Test
    public void ringtoneIsLockedUntilRewardedThenPickedAndPlayed() throws Exception {
        // The ringtone choice starts locked. Tapping it asks to watch a video, and because the ad
        // reports nothing loaded, the positive answer only shows a toast and starts no picker.
        activity.findViewById(R.id.text_set_ringtone).performClick();
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The video's reward, reaching the screen through the listener it gave the ad.
        RewardedVideoAdListener listener = ReflectionHelpers.getField(fragment.videoAd, "listener");
        // A reward with a null item is enough. The fragment stores "true" under RING_TYPE_PREF and
        // opens the picker with no further click.
        listener.onRewarded(null);
        assertEquals("true", activity.getSharedPreferences(Configuration.RING_TYPE_PREF, 0)
                .getString(Configuration.RING_TYPE_PREF, ""));

        Uri song = Uri.fromFile(new File("/sdcard/Ringtones/song.mp3"));
        ShadowActivity screen = shadowOf(activity);
        // The picker is started as a chooser wrapping a GET_CONTENT request for audio. The wrapped
        // request is read back from EXTRA_INTENT.
        ShadowActivity.IntentForResult chooser = screen.getNextStartedActivityForResult();
        Intent asked = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("audio/*", asked.getType());
        // For a file uri, the plain path rather than the uri is stored under selectedRingtone in
        // MyPref.
        screen.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(song));
        assertEquals("/sdcard/Ringtones/song.mp3",
                activity.getSharedPreferences("MyPref", 0).getString("selectedRingtone", null));

        // Silent starts on, so a missed call only prepares the ringtone. Turning it off lets the
        // next missed call play the picked song.
        turnOff(R.id.switchSilent);
        assertRings(DataSource.toDataSource("/sdcard/Ringtones/song.mp3"));

        // A sound picked from the documents is kept by its uri.
        Uri document = Uri.parse("content://com.android.providers.media.documents/document/audio%3A42");
        // Once unlocked, a second tap goes straight to the chooser with no reward dialog.
        activity.findViewById(R.id.text_set_ringtone).performClick();
        chooser = screen.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        screen.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(document));
        // A content uri is stored whole as its string and played through a context-based data
        // source rather than a path.
        assertEquals(document.toString(),
                activity.getSharedPreferences("MyPref", 0).getString("selectedRingtone", null));
        assertRings(DataSource.toDataSource(activity, document));
    }

    /** A missed call plays that sound. */
    void assertRings(DataSource sound) {
        // Registers a 30000 ms duration with no preparation delay. Without it, the shadow media
        // player cannot prepare this sound.
        ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(30000, 0));
        call_missed_activity call = CallScreensTest.open(call_missed_activity.class, CallAlarmServiceTest.fire("MISSED"));
        // mediaPlayer is read by reflection because this test sits outside the screen's package.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(call, "mediaPlayer"));
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        assertEquals(sound, player.getDataSource());
    }
}
