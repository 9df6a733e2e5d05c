/*
 * Robolectric tests of SmsAlarmService started with the intent the Fake Sms screen's alarm uses.
 * The service's message inserts are read from the shadow content resolver, and its notification
 * from the shadow NotificationManager.
 */
package com.melsano.gf.fackcall.sms.code;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.melsano.gf.fackcall.sms.RowCursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SmsAlarmServiceTest {

    @Test
    public void messageGoesIntoItsFolderAndTheNotificationCountsUnread() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowContentResolver provider = shadowOf(context.getContentResolver());
        String[] types = {"Inbox", "Sent", "Draft"};
        for (int i = 0; i < types.length; i++) {
            Uri folder = Uri.parse("content://sms/" + types[i].toLowerCase());
            // The folder's cursor reports i + 2 rows (2, 3, 4), and the notification must repeat
            // that count, for example "3 unread messages." for Sent.
            provider.setCursor(folder, new RowCursor(i + 2));
            // type is capitalised (Inbox, Sent, Draft), while the folder URI above uses the
            // lower-case form.
            Robolectric.buildService(SmsAlarmService.class, start(types[i], "555-0100", "Hi", 10))
                    .create().startCommand(0, 1);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

            List<ShadowContentResolver.InsertStatement> inserts = provider.getInsertStatements();
            // Inserts pile up across the loop, so round i sees i + 1 of them, with its own at
            // index i.
            assertEquals(i + 1, inserts.size());
            assertEquals(folder, inserts.get(i).getUri());
            ContentValues values = inserts.get(i).getContentValues();
            assertEquals("555-0100", values.getAsString("address"));
            assertEquals("Hi", values.getAsString("body"));
            Notification notification = shadowOf((NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
            assertEquals((i + 2) + " unread messages.",
                    notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertNotNull(notification.getSmallIcon());
        }
    }

    /** What the Fake Sms screen's alarm starts the service with. */
    static Intent start(String type, String number, String text, int time) {
        // Carries the extras under the names the service reads: type picks the folder, plus
        // number, text and time.
        return new Intent(RuntimeEnvironment.getApplication(), SmsAlarmService.class)
                .putExtra("type", type).putExtra("extraSmsNumber", number)
                .putExtra("extraSmsText", text).putExtra("time", time);
    }

    @Test
    public void twoMessagesWaitingTogetherAreEachInserted() {
        Robolectric.buildService(SmsAlarmService.class, start("Inbox", "555-0100", "Hi", 10)).create()
                .startCommand(0, 1).withIntent(start("Sent", "555-0199", "Bye", 5)).startCommand(0, 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        List<ShadowContentResolver.InsertStatement> inserts =
                shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getInsertStatements();
        // Sent, started second with the smaller time, is inserted first, so the messages are not
        // handled strictly in start order.
        assertEquals(Uri.parse("content://sms/sent"), inserts.get(0).getUri());
        assertEquals("555-0199", inserts.get(0).getContentValues().getAsString("address"));
        assertEquals(Uri.parse("content://sms/inbox"), inserts.get(1).getUri());
        assertEquals("Hi", inserts.get(1).getContentValues().getAsString("body"));
    }
}
