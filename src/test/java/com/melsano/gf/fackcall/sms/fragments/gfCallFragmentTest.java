/*
 * Robolectric tests of the Fake Call screen, gfCallFragment, inside gfMainActivity, together with
 * static helpers that other tests reuse to drive it as a user would: fill the form, save, answer
 * dialogs and pickers, and read the AlarmManager shadow. Saving and custom times are gated by
 * SharedPreferences flags named in Configuration. Tests either write a flag with unlock or call
 * the fragment's rewarded-video callbacks directly. Dialogs, fragment transactions and toasts
 * settle only after the main looper is idled, which the helpers do.
 */
package com.melsano.gf.fackcall.sms.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.RowCursor;
import com.melsano.gf.fackcall.sms.code.CallAlarmService;
import com.melsano.gf.fackcall.sms.gfMainActivity;
import com.melsano.gf.fackcall.sms.gfMainActivityTest;
import com.melsano.gf.fackcall.sms.libs.switchdatetime.SwitchDateTimeDialogFragment;
import com.melsano.gf.fackcall.sms.marketing.Configuration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class gfCallFragmentTest {
    /**
     * Built fresh for each test: start creates a new activity and takes the call fragment it
     * shows.
     */
    gfMainActivity activity;
    gfCallFragment fragment;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(gfMainActivity.class).setup().get();
        fragment = (gfCallFragment) gfMainActivityTest.shown(activity);
    }

    /** What onRewarded stores: the test's own unlock. */
    public static void unlock(Context context, String feature) {
        // The file and the key share one name, as Configuration describes. commit writes at once,
        // so the next click already sees the flag.
        context.getSharedPreferences(feature, 0).edit().putString(feature, "true").commit();
    }

    public static AlertDialog latestDialog() {
        // Idles first, so a dialog shown by a posted action or a fragment transaction exists
        // before it is fetched.
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void answer(AlertDialog dialog, int which) {
        // which is a DialogInterface.BUTTON_* constant. Idling afterwards lets the button's work
        // finish, such as a toast or an alarm.
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static ShadowAlarmManager alarms(Context context) {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * type and delay are view ids: one radio button and one delay button, clicked last.
     */
    static void fill(Activity activity, String name, String number, int type, int delay) {
        ((EditText) activity.findViewById(R.id.editNameCall)).setText(name);
        ((EditText) activity.findViewById(R.id.editNubmerCall)).setText(number);
        ((RadioGroup) activity.findViewById(R.id.callRadioGroup)).check(type);
        activity.findViewById(delay).performClick();
    }

    /** Saves a call as the user does and returns the intent its alarm will fire. */
    public static Intent saveCall(gfMainActivity activity, String type, int delay) {
        // Unlocks saving first; while it is locked, the save button only offers the video.
        unlock(activity, Configuration.CallSAVE_TYPE_PREF);
        fill(activity, "Anna", "555-0100", type.equals("INCOMING") ? R.id.radioIncoming
                : type.equals("OUTGOING") ? R.id.radioOutgoing : R.id.radioMissed, delay);
        activity.findViewById(R.id.save_btn_call).performClick();
        // Peeks without removing, so the alarm stays scheduled for the caller to inspect or take.
        return shadowOf(alarms(activity).peekNextScheduledAlarm().operation).getSavedIntent();
    }

    @Test
    public void saveSchedulesTheCallAndClearsTheForm() {
        long now = System.currentTimeMillis();
        Intent fired = saveCall(activity, "INCOMING", R.id.sec10id);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms(activity).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The 1000 ms delta absorbs the time spent between now and the save.
        assertEquals(now + 10000, alarm.triggerAtTime, 1000);
        assertEquals(CallAlarmService.class.getName(), fired.getComponent().getClassName());
        Bundle extras = fired.getExtras();
        assertEquals("INCOMING", extras.getCharSequence("type"));
        assertEquals("Anna", extras.getCharSequence("gfccontact"));
        assertEquals("555-0100", extras.getCharSequence("extraSmsNumber"));
        assertEquals(10, extras.getInt("time"));
        assertEquals("-1", extras.getString("cid"));
        // The toast text is compared exactly, so any change to the screen's wording fails these
        // checks.
        assertEquals("You will receive a incoming call in 10 Seconds", ShadowToast.getTextOfLatestToast());
        // A successful save empties both name and number.
        assertEquals("", ((TextView) activity.findViewById(R.id.editNameCall)).getText().toString());
        assertEquals("", ((TextView) activity.findViewById(R.id.editNubmerCall)).getText().toString());

        saveCall(activity, "OUTGOING", R.id.sec5id);
        assertEquals("You will send a outgoing call in 5 Seconds", ShadowToast.getTextOfLatestToast());
        saveCall(activity, "MISSED", R.id.min1id);
        // A delay of one minute is reported in minutes, not seconds.
        assertEquals("You will recive a missed call in 1 minute", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyNumberIsRefused() {
        unlock(activity, Configuration.CallSAVE_TYPE_PREF);
        fill(activity, "Anna", "", R.id.radioIncoming, R.id.sec5id);
        activity.findViewById(R.id.save_btn_call).performClick();
        assertEquals("Please, fill your Contact Number first.", ShadowToast.getTextOfLatestToast());
        // Refused before scheduling, so no alarm exists.
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
    }

    @Test
    public void lockedSaveAndCustomTimeOfferAVideoThatIsNotThere() {
        // Both locked buttons behave alike: a feature_locked dialog whose positive answer asks for
        // a video. The test has none, so no_video_available is toasted.
        for (int button : new int[] {R.id.save_btn_call, R.id.mincustomid}) {
            fill(activity, "Anna", "555-0100", R.id.radioIncoming, R.id.sec5id);
            activity.findViewById(button).performClick();
            AlertDialog dialog = latestDialog();
            assertEquals(activity.getString(R.string.feature_locked),
                    ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
            answer(dialog, DialogInterface.BUTTON_POSITIVE);
            assertEquals(activity.getString(R.string.no_video_available), ShadowToast.getTextOfLatestToast());
        }
        // Nothing was scheduled while locked.
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
    }

    @Test
    public void rewardUnlocksAndFinishesTheSaveAndAClosedVideoDoesNot() {
        fill(activity, "Anna", "555-0100", R.id.radioIncoming, R.id.sec5id);
        activity.findViewById(R.id.save_btn_call).performClick();
        // The video was closed before its reward.
        fragment.isCallSaveClicked = true;
        // Closed without onRewarded, so neither the unlock flag nor an alarm appears.
        fragment.onRewardedVideoAdClosed();
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());

        fragment.isCallSaveClicked = true;
        // onRewarded stores the unlock, and the close that follows completes the pending save
        // using the form still filled above.
        fragment.onRewarded(null);
        fragment.onRewardedVideoAdClosed();
        assertEquals("true", activity.getSharedPreferences(Configuration.CallSAVE_TYPE_PREF, 0)
                .getString(Configuration.CallSAVE_TYPE_PREF, ""));
        assertEquals(1, alarms(activity).getScheduledAlarms().size());

        // For a custom time, closing the rewarded video opens the time picker under tag
        // dialog_time instead of saving.
        activity.findViewById(R.id.mincustomid).performClick();
        fragment.isCallCustomClicked = true;
        fragment.onRewarded(null);
        fragment.onRewardedVideoAdClosed();
        // Lets the picker's fragment transaction commit before it is looked up by tag.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialog_time"));
    }

    /** Answers OK on the custom time picker shown, set that many ms from now. */
    public static void pickTime(FragmentActivity activity, long fromNow) {
        ShadowLooper.idleMainLooper();
        SwitchDateTimeDialogFragment picker = (SwitchDateTimeDialogFragment)
                activity.getSupportFragmentManager().findFragmentByTag("dialog_time");
        // This works on the already open picker because OK reads the same Calendar that
        // setDefaultDateTime writes.
        picker.setDefaultDateTime(new Date(new Date().getTime() + fromNow));
        answer((AlertDialog) picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void customTimeFromThePickerIsTheNextDelay() {
        unlock(activity, Configuration.CALLCUSTOME_TYPE_PREF);
        unlock(activity, Configuration.CallSAVE_TYPE_PREF);
        // 125900 ms is 2 min 5.9 s, and the second value is 26 h 2 min 5.9 s. The extra 900 ms
        // shows the delay is counted in whole seconds (125 and 93725), and the second value shows
        // a delay over a day is still given in seconds.
        long[] picked = {125900, ((26 * 60 + 2) * 60 + 5) * 1000 + 900};
        for (long fromNow : picked) {
            activity.findViewById(R.id.mincustomid).performClick();
            pickTime(activity, fromNow);
            long now = System.currentTimeMillis();
            ((EditText) activity.findViewById(R.id.editNubmerCall)).setText("555-0100");
            activity.findViewById(R.id.save_btn_call).performClick();
            // Integer division drops the 900 ms, matching the whole seconds in the toast.
            long seconds = fromNow / 1000;
            // getNextScheduledAlarm also removes the alarm, so the next round reads its own.
            assertEquals(now + seconds * 1000, alarms(activity).getNextScheduledAlarm().triggerAtTime, 1000);
            assertEquals("You will receive a incoming call in " + seconds + " Seconds", ShadowToast.getTextOfLatestToast());
        }

        // A moment already past is no delay.
        activity.findViewById(R.id.mincustomid).performClick();
        // The save is refused as though no time had been chosen.
        pickTime(activity, -60000);
        ((EditText) activity.findViewById(R.id.editNubmerCall)).setText("555-0100");
        activity.findViewById(R.id.save_btn_call).performClick();
        assertEquals("Please, Choose your Time first.", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
    }

    @Test
    public void pickedContactAndPictureFillTheForm() throws Exception {
        pickContact(activity, "7", "Anna", "555-0100");
        assertEquals("Anna", ((TextView) activity.findViewById(R.id.editNameCall)).getText().toString());
        assertEquals("555-0100", ((TextView) activity.findViewById(R.id.editNubmerCall)).getText().toString());
        // The picked contact's _id, 7, ends up in the fragment's id field.
        assertEquals("7", fragment.id);

        Uri picture = Uri.parse("content://media/external/images/media/3");
        byte[] bytes = {1, 2, 3, 4};
        // The picture URI is backed by these bytes, so the copy the save makes can be compared
        // with them.
        shadowOf(activity.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
        activity.findViewById(R.id.profileicon).performClick();
        pick(activity, Intent.ACTION_PICK, picture);

        Intent fired = saveCall(activity, "INCOMING", R.id.sec5id);
        assertEquals("-1", fired.getStringExtra("cid"));
        // imgpath names a file holding exactly the picked picture's bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(fired.getStringExtra("imgpath")).toPath()));
    }

    /** Picks a contact with one number, as the device's contacts would answer. */
    public static void pickContact(Activity activity, String id, String name, String number) {
        // Two cursors answer the fragment's lookups: the contact row at its own URI, and the
        // number row at Phone.CONTENT_URI, whatever selection the query uses.
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, id);
        shadowOf(activity.getContentResolver()).setCursor(contact, new RowCursor(1,
                "_id", id, "has_phone_number", "1", "display_name", name));
        shadowOf(activity.getContentResolver()).setCursor(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new RowCursor(1, "data1", number));
        activity.findViewById(R.id.addcontactid).performClick();
        pick(activity, Intent.ACTION_PICK, contact);
    }

    /** Answers the picker the screen started with the chosen item. */
    public static void pick(Activity activity, String action, Uri chosen) {
        ShadowActivity screen = shadowOf(activity);
        // Takes the next start-for-result and checks that its action is the picker expected.
        ShadowActivity.IntentForResult started = screen.getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        // Delivers RESULT_OK with the chosen URI as data to that request, as the system picker
        // would.
        screen.receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(chosen));
    }

    @Test
    public void deleteCancelsEveryScheduledCall() {
        saveCall(activity, "INCOMING", R.id.sec5id);
        // Another visit to the screen, a second later.
        shadowOf(activity).clickMenuItem(R.id.action_call);
        // The menu click replaced the fragment with a new one, and idling commits it. Delete must
        // still cancel the alarm the first fragment saved.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        saveCall(activity, "MISSED", R.id.sec10id);
        assertEquals(2, alarms(activity).getScheduledAlarms().size());
        // The activity leaves action_delete to the shown fragment, which asks for confirmation
        // before cancelling.
        shadowOf(activity).clickMenuItem(R.id.action_delete);
        answer(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(alarms(activity).getScheduledAlarms().isEmpty());
        assertEquals("All Sachedules were cancelled", ShadowToast.getTextOfLatestToast());
    }
}
