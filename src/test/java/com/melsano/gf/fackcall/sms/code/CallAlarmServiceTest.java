/*
 * Robolectric tests of CallAlarmService fed with the alarm intent a real save produces. A call is
 * saved on the call screen through gfCallFragmentTest's helpers, the alarm's saved intent starts
 * the service, and the main looper is advanced by a second. The shadow application then gives the
 * screens started, and the shadow content resolver gives the call-log inserts.
 */
package com.melsano.gf.fackcall.sms.code;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.CallLog;

import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.fragments.gfCallFragmentTest;
import com.melsano.gf.fackcall.sms.gfMainActivity;
import com.melsano.gf.fackcall.sms.screen.call_income_activity;
import com.melsano.gf.fackcall.sms.screen.call_missed_activity;
import com.melsano.gf.fackcall.sms.screen.call_outgoing_activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CallAlarmServiceTest {

    /** Saves a call of that type on the Fake Call screen, fires its alarm, and returns the screen it opens. */
    public static Intent fire(String type) {
        gfMainActivity activity = Robolectric.buildActivity(gfMainActivity.class).setup().get();
        Intent alarm = gfCallFragmentTest.saveCall(activity, type, R.id.sec5id);
        // Removes the alarm from the shadow schedule, so a later save peeks at its own alarm and
        // not this one.
        gfCallFragmentTest.alarms(activity).getNextScheduledAlarm();
        // Starts the service with no flags and start id 1.
        Robolectric.buildService(CallAlarmService.class, alarm).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Null when the service started no screen, in which case the caller's getComponent fails.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void firedAlarmLogsTheCallAndOpensItsScreen() {
        // types[i] pairs with screens[i], and the logged TYPE is i + 1: 1 for incoming, 2 for
        // outgoing and 3 for missed, the call log's own codes.
        String[] types = {"INCOMING", "OUTGOING", "MISSED"};
        Class<?>[] screens = {call_income_activity.class, call_outgoing_activity.class, call_missed_activity.class};
        for (int i = 0; i < types.length; i++) {
            Intent screen = fire(types[i]);
            assertEquals(screens[i].getName(), screen.getComponent().getClassName());
            assertEquals("Anna", screen.getCharSequenceExtra("gfccontact"));
            assertEquals("555-0100", screen.getCharSequenceExtra("extraSmsNumber"));

            List<ShadowContentResolver.InsertStatement> inserts =
                    shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
            // The shadow resolver keeps every insert made across the loop, so the last one belongs
            // to this round.
            ShadowContentResolver.InsertStatement row = inserts.get(inserts.size() - 1);
            assertEquals(CallLog.Calls.CONTENT_URI, row.getUri());
            ContentValues values = row.getContentValues();
            assertEquals("555-0100", values.getAsString(CallLog.Calls.NUMBER));
            assertEquals(i + 1, (int) values.getAsInteger(CallLog.Calls.TYPE));
        }
    }

    @Test
    public void twoCallsWaitingTogetherEachOpenTheirOwnScreen() {
        gfMainActivity activity = Robolectric.buildActivity(gfMainActivity.class).setup().get();
        Intent missed = gfCallFragmentTest.saveCall(activity, "MISSED", R.id.sec10id);
        // Lets a second pass between the two saves, so they are made at different moments.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent outgoing = gfCallFragmentTest.saveCall(activity, "OUTGOING", R.id.sec5id);
        // One service instance receives both intents, with start ids 1 and 2, before any delayed
        // work runs, so the two calls wait together.
        Robolectric.buildService(CallAlarmService.class, missed).create().startCommand(0, 1)
                .withIntent(outgoing).startCommand(0, 2);
        // First runs the work already due, then a further second of delayed work.
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // The host hands the latest started screen first: the missed call's, after the outgoing one.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(call_missed_activity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertEquals(call_outgoing_activity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }
}
