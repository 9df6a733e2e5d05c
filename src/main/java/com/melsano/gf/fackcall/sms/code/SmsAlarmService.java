/*
 * Inserts one message into the device's SMS store after a delay, once for each start request. The
 * extras give a folder type, number, text and a delay in "time". A per-request MyCountDownTimer
 * restores these into the shared fields when it finishes, and then fakeSms inserts the row.
 * fakeSms calls makeNotification, which leaves an unread-rows query in cur, and notification then
 * reads, closes and reports that cursor, so these steps must run in this order.
 */
package com.melsano.gf.fackcall.sms.code;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;

@SuppressLint("NewApi")
public class SmsAlarmService extends Service {

	/**
	 * Set by makeNotification and closed by notification before anything else reads it.
	 */
	Cursor cur;
	private String smsText;
	private String smsType;
	private String smsNumbtosend;
	private CountDownTimer countsmstimer;
	final int intsms = 1000;
	int stTime;
	int time;
	String defaultApplication;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, missing extras or any other failure here is only logged, and in that case
		// no timer starts.
		try {
			Bundle exVal = intent.getExtras();
			readMessage(exVal);
			time = exVal.getInt("time");
			defaultApplication = exVal.getString("defaultApplication");
			// The delay is in ms, and a missing "time" gives 0, which fires at once.
			stTime = time;
			countsmstimer = new MyCountDownTimer(stTime, intsms, exVal);
			countsmstimer.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return super.onStartCommand(intent, flags, startId);

	}
	

	// Reads the message to insert from the extras of a start request.
	private void readMessage(Bundle exVal) {
		smsType = (String) exVal.getCharSequence("type");
		smsNumbtosend = (String) exVal.getCharSequence("extraSmsNumber");
		smsText = (String) exVal.getCharSequence("extraSmsText");
	}

	/**
	 * Only address and body are set. The folder is chosen case-insensitively from "inbox", "sent"
	 * or "draft", and any other type inserts nothing and posts no notification.
	 */
	private void fakeSms() {

		ContentValues values = new ContentValues();
		values.put("address", smsNumbtosend);
		values.put("body", smsText);
		if (smsType.equalsIgnoreCase("inbox")) {
			// On Android 4.4 and later, the SMS provider accepts writes only from the user's
			// default SMS app.
			getContentResolver().insert(Uri.parse("content://sms/inbox"),
					values);
			makeNotification();
			
		} else if (smsType.equalsIgnoreCase("sent")) {
			getContentResolver().insert(Uri.parse("content://sms/sent"), values);
			makeNotification();
			
		} else if (smsType.equalsIgnoreCase("draft")) {
			getContentResolver()
					.insert(Uri.parse("content://sms/draft"), values);
			makeNotification();
			
		}

	}

	private void makeNotification() {
		if (smsType.equalsIgnoreCase("inbox")) {

			Uri uri = Uri.parse("content://sms/inbox");
			// Counts the rows in the same folder that have read = 0. The new row is counted only
			// if the provider stores it as unread, because the values don't set read.
			cur = getContentResolver().query(uri, null, "read = 0", null,
					null);
			notification();

		} else if (smsType.equalsIgnoreCase("sent")) {

			Uri uri = Uri.parse("content://sms/sent");
			cur = getContentResolver().query(uri, null, "read = 0", null,
					null);
			notification();

		} else if (smsType.equalsIgnoreCase("draft")) {

			Uri uri = Uri.parse("content://sms/draft");
			cur = getContentResolver().query(uri, null, "read = 0", null,
					null);
			notification();

		}

	}

	private void notification() {
		// Any failure in here, such as a null cursor, is swallowed and nothing is posted.
		try {

			// The count is read before close, because the cursor cannot be used after it.
			int unreadMessagesCount = cur.getCount();
			cur.close();
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			int icon = android.R.drawable.ic_dialog_email;

			CharSequence tickerText = smsNumbtosend + ": " + smsText
					+ "17301504";
			long when = System.currentTimeMillis();

			Notification notification = new Notification(icon, tickerText, when);
			notification.defaults |= Notification.DEFAULT_SOUND;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Context context = getApplicationContext();
			CharSequence contentTitle = "Girlfriend Fake Call and Sms Notification";
			// For example, 3 unread rows give "3 unread messages.".
			CharSequence contentText = unreadMessagesCount
					+ " unread messages.";

			// ACTION_MAIN with this MIME type opens the device's messaging app when the
			// notification is tapped.
			Intent notificationIntent = new Intent(Intent.ACTION_MAIN);

			notificationIntent.addCategory(Intent.CATEGORY_DEFAULT);
			notificationIntent.setType("vnd.android-dir/mms-sms");

			// Uses request code 0, and FLAG_IMMUTABLE because newer Android versions require a
			// mutability flag on each PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_IMMUTABLE);
			// Without a small icon the system posts no notification.
			Notification.Builder builder = new Notification.Builder(this).setSmallIcon(icon)
					.setAutoCancel(false).setContentTitle(contentTitle)
					.setContentText(contentText).setOngoing(true);
			builder.build();
			// Set before getNotification, which builds the notification at that point, so the
			// posted notification carries the tap action.
			builder.setContentIntent(contentIntent);

			// The fixed id 1 means each new message replaces the previous notification instead of
			// adding another, and setOngoing(true) keeps it from being swiped away.
			notificationManager.notify(1, builder.getNotification());

		} catch (Exception e) {
		}

	}

	/**
	 * An inner class, so that onFinish can reach the service's private readMessage and fakeSms.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		private final Bundle exVal;

		public MyCountDownTimer(int startTime, int interval, Bundle exVal) {
			super(startTime, interval);
			this.exVal = exVal;
		}

		@Override
		public void onFinish() {
			// Each timer inserts its own message, though a later start has overwritten the fields.
			readMessage(exVal);
			fakeSms();
			cancel();
		}

		@Override
		public void onTick(long millisUntilFinished) {

		}

	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}
	

}
