/*
 * Tests the fake SMS screen of gfMainActivity: the form, the reward-locked save and custom delay,
 * the delete menu and the contact picker. start() opens the screen from the menu. save and
 * saveFilled type into the form and press save, and a save that succeeds schedules an alarm whose
 * intent targets SmsAlarmService. belowKitKat overwrites Build.VERSION.SDK_INT, because saving is
 * refused from KitKat on, and restoreSdk puts the value back after every test. Helpers shared with
 * gfCallFragmentTest unlock features, answer dialogs, pick contacts and times, and expose the
 * shadow alarm manager.
 */
package com.melsano.gf.fackcall.sms.fragments;

import static com.melsano.gf.fackcall.sms.fragments.gfCallFragmentTest.alarms;
import static com.melsano.gf.fackcall.sms.fragments.gfCallFragmentTest.answer;
import static com.melsano.gf.fackcall.sms.fragments.gfCallFragmentTest.latestDialog;
import static com.melsano.gf.fackcall.sms.fragments.gfCallFragmentTest.pickContact;
import static com.melsano.gf.fackcall.sms.fragments.gfCallFragmentTest.pickTime;
import static com.melsano.gf.fackcall.sms.fragments.gfCallFragmentTest.unlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.code.SmsAlarmService;
import com.melsano.gf.fackcall.sms.gfMainActivity;
import com.melsano.gf.fackcall.sms.gfMainActivityTest;
import com.melsano.gf.fackcall.sms.marketing.Configuration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class gfSmsFragmentTest {
    /**
     * The toast text expected whenever a save runs on KitKat or later.
     */
    static final String NOT_SUPPORTED = "This feature is not supported in your device!";
    /**
     * Captured before any test changes it. SDK_INT is a static field, so without restoreSdk a
     * lowered value would carry into later tests.
     */
    final int sdk = Build.VERSION.SDK_INT;
    gfMainActivity activity;
    gfSmsFragment fragment;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(gfMainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_sms);
        fragment = (gfSmsFragment) gfMainActivityTest.shown(activity);
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /** A device below KitKat, where the screen offers saving. */
    void belowKitKat() {
        // 18 is one level below KitKat's API level 19.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 18);
    }

    /**
     * type is a radio button id. Clicking sec10id picks the 10-second delay before save is
     * pressed.
     */
    void save(String name, String number, String text, int type) {
        ((EditText) activity.findViewById(R.id.addconEditText)).setText(name);
        ((EditText) activity.findViewById(R.id.numberId)).setText(number);
        ((EditText) activity.findViewById(R.id.ed_msgBody)).setText(text);
        ((RadioGroup) activity.findViewById(R.id.rg_sms_radiogroup)).check(type);
        activity.findViewById(R.id.sec10id).performClick();
        activity.findViewById(R.id.btnsave).performClick();
    }

    @Test
    public void saveIsNotSupportedFromKitKatOn() {
        // With saving unlocked, the refusal comes from the device level alone, and no alarm is
        // scheduled.
        unlock(activity, Configuration.SMSSAVE_TYPE_PREF);
        save("Anna", "555-0100", "Hi", R.id.radioInbox);
        assertEquals(NOT_SUPPORTED, ShadowToast.getTextOfLatestToast());
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
    }

    @Test
    public void belowKitKatSaveSchedulesTheSmsAndRefusesMissingFields() {
        belowKitKat();
        unlock(activity, Configuration.SMSSAVE_TYPE_PREF);
        // Each missing field gives its own toast, and neither refused save schedules an alarm.
        save("Anna", "555-0100", "", R.id.radioSent);
        assertEquals("Please, fill your Sms Text first.", ShadowToast.getTextOfLatestToast());
        save("", "", "Hi", R.id.radioSent);
        assertEquals("Please, fill your Contact Name and Number first.", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());

        // now is taken just before saving. The trigger must fall within a second of now plus the
        // 10-second delay.
        long now = System.currentTimeMillis();
        save("Anna", "555-0100", "Hi", R.id.radioSent);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
        assertEquals(now + 10000, alarm.triggerAtTime, 1000);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(SmsAlarmService.class.getName(), fired.getComponent().getClassName());
        // The checked radio button becomes the type extra, here Sent. The number, text and delay
        // in seconds travel beside it.
        assertEquals("Sent", fired.getCharSequenceExtra("type"));
        assertEquals("555-0100", fired.getCharSequenceExtra("extraSmsNumber"));
        assertEquals("Hi", fired.getCharSequenceExtra("extraSmsText"));
        assertEquals(10, fired.getIntExtra("time", 0));
        assertEquals("You will sent a message in 10 Seconds", ShadowToast.getTextOfLatestToast());
        // A successful save empties the message text.
        assertEquals("", ((TextView) activity.findViewById(R.id.ed_msgBody)).getText().toString());
    }

    @Test
    public void deleteCancelsEveryScheduledSms() {
        belowKitKat();
        unlock(activity, Configuration.SMSSAVE_TYPE_PREF);
        save("Anna", "555-0100", "Hi", R.id.radioDraft);
        // The clock moves a second between the two saves. Two alarms are then scheduled, so a
        // second save adds to the first rather than replacing it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        save("Ben", "555-0199", "Bye", R.id.radioInbox);
        assertEquals(2, alarms(activity).getScheduledAlarms().size());
        // Delete asks first with the cancelsms message, and only the positive answer cancels both
        // alarms.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = latestDialog();
        assertEquals(activity.getString(R.string.cancelsms),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        answer(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
    }

    @Test
    public void pickedContactFillsNameAndNumber() {
        // The helper delivers a picked contact with this id, name and number, and the screen
        // copies the name and number into its two fields.
        pickContact(activity, "8", "Ben", "555-0199");
        assertEquals("Ben", ((TextView) activity.findViewById(R.id.addconEditText)).getText().toString());
        assertEquals("555-0199", ((TextView) activity.findViewById(R.id.numberId)).getText().toString());
    }

    @Test
    public void rewardUnlocksSavingAndTheCustomTimePicker() {
        activity.findViewById(R.id.btnsave).performClick();
        fragment.isSmsSaveClicked = true;
        // Closing the video without a reward leaves the save preference empty, so saving stays
        // locked.
        fragment.onRewardedVideoAdClosed();
        assertEquals("", activity.getSharedPreferences(Configuration.SMSSAVE_TYPE_PREF, 0)
                .getString(Configuration.SMSSAVE_TYPE_PREF, ""));

        fragment.isSmsSaveClicked = true;
        // A reward followed by closing the video unlocks saving and carries out the save that was
        // asked for. On the current SDK that ends in the not-supported toast.
        fragment.onRewarded(null);
        fragment.onRewardedVideoAdClosed();
        assertEquals(NOT_SUPPORTED, ShadowToast.getTextOfLatestToast());

        // The same reward sequence with isSmsCustomClicked set unlocks the custom delay, so a time
        // can then be picked.
        activity.findViewById(R.id.mincustomid).performClick();
        fragment.isSmsCustomClicked = true;
        fragment.onRewarded(null);
        fragment.onRewardedVideoAdClosed();
        // A time 300900 ms ahead is reported as 300 seconds. The delay is in whole seconds, and
        // the spare 900 ms absorbs the time that passes before saving.
        pickTime(activity, 300900);
        // The SDK is lowered only after the delay is picked, just before the save.
        belowKitKat();
        saveFilled();
        assertEquals("Yow will recive a message in 300 Seconds", ShadowToast.getTextOfLatestToast());
        assertEquals(300, shadowOf(alarms(activity).getNextScheduledAlarm().operation).getSavedIntent()
                .getIntExtra("time", 0));

        // Two hours and five minutes ahead, then a moment already past.
        activity.findViewById(R.id.mincustomid).performClick();
        // 7500900 ms ahead gives 7500 seconds, two hours and five minutes.
        pickTime(activity, 7500900);
        saveFilled();
        assertEquals("Yow will recive a message in 7500 Seconds", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.mincustomid).performClick();
        // A time one minute in the past is refused with a toast.
        pickTime(activity, -60000);
        saveFilled();
        assertEquals("Please, Choose your Time first.", ShadowToast.getTextOfLatestToast());
    }

    /** Saves an inbox message with the delay already chosen. */
    void saveFilled() {
        ((EditText) activity.findViewById(R.id.numberId)).setText("555-0100");
        ((EditText) activity.findViewById(R.id.ed_msgBody)).setText("Hi");
        activity.findViewById(R.id.btnsave).performClick();
    }
}
