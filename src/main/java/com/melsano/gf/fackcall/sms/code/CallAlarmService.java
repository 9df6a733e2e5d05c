/*
 * Turns each start request into one delayed fake call. The request's extras carry a number, name,
 * call type, image path, contact id and a delay in "time", and a MyCountDownTimer built around
 * that same bundle waits out the delay. When the timer finishes, it copies the bundle back into
 * the shared fields first, because addCallLogEntry and callnotify read those fields rather than
 * taking arguments. Several requests can be pending at once, and each one fires with its own
 * bundle.
 */
package com.melsano.gf.fackcall.sms.code;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.provider.CallLog;

import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.screen.call_income_activity;
import com.melsano.gf.fackcall.sms.screen.call_missed_activity;
import com.melsano.gf.fackcall.sms.screen.call_outgoing_activity;

/**
 * Started service that waits "time" milliseconds after each start request, then writes a call log
 * entry and opens the call screen for the requested type. Each start creates a new timer, and
 * earlier timers keep running.
 */
public class CallAlarmService extends Service {
	String contactId;
	private String num;
	private String strname;
	private String callType;
	private String imgpath;
	/**
	 * Static and never changed here, so every call screen receives "time" = 5, whatever delay the
	 * request asked for.
	 */
	private static int time = 5;
	int startTime;
	private CountDownTimer countDownTimer;
	final int interval = 1000;
	public static int i;
	/**
	 * These hold the name and number of the newest request, and a later start overwrites them even
	 * while older timers are still pending.
	 */
	public String nameinservice;
	public String numberinservice;
	KeyguardManager.KeyguardLock keyguardLock;
	int delay;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null makes the service start-only, so bindService callers get no interface.
		return null;
	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The system can restart the service with a null intent, which has no extras to read, so
		// no timer is started in that case.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		Bundle exVal = intent.getExtras();
		readCall(exVal);
		// getInt yields 0 when "time" is absent, and a timer of 0 ms finishes at once.
		delay = exVal.getInt("time");
		// CountDownTimer counts in milliseconds, so "time" is a delay in ms; 5000 fires onFinish
		// about 5 s later.
		startTime = delay;

		// The 1000 ms interval only paces onTick, which does nothing.
		countDownTimer = new MyCountDownTimer(startTime, interval, exVal);
		countDownTimer.start();
		nameinservice = strname;
		numberinservice = num;

		return super.onStartCommand(intent, flags, startId);

	}

	// Reads the call to place from the extras of a start request.
	private void readCall(Bundle exVal) {
		num = (String) exVal.getCharSequence("extraSmsNumber");
		strname = (String) exVal.getCharSequence("gfccontact");
		callType = (String) exVal.getCharSequence("type");
		imgpath = exVal.getString("imgpath");
		contactId = exVal.getString("cid");
	}

	/**
	 * Chooses the screen by an exact, case-sensitive match on "INCOMING", "OUTGOING" or "MISSED",
	 * and any other type opens nothing. The three branches build identical extras and differ only
	 * in the target activity.
	 */
	private void callnotify() {

		if (callType.equals("INCOMING")) {
			Intent inchat = new Intent(getApplicationContext(),
					call_income_activity.class);
			Bundle extras = new Bundle();
			extras.putCharSequence("type", callType);
			extras.putCharSequence("gfccontact", strname);
			extras.putCharSequence("extraSmsNumber", num);
			extras.putInt("time", time);
			extras.putString("cid", contactId);
			extras.putString("imgpath", imgpath);
			inchat.putExtras(extras);
			// NEW_TASK is required to start an activity from a service context, and NO_HISTORY
			// drops the screen from the back stack once the user leaves it.
			inchat.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(inchat);
		}

		if (callType.equals("OUTGOING")) {
			Intent outchat = new Intent(getApplicationContext(),
					call_outgoing_activity.class);
			Bundle extras = new Bundle();
			extras.putCharSequence("type", callType);
			extras.putCharSequence("gfccontact", strname);
			extras.putCharSequence("extraSmsNumber", num);
			extras.putInt("time", time);
			extras.putString("cid", contactId);
			extras.putString("imgpath", imgpath);
			outchat.putExtras(extras);
			outchat.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(outchat);
		}

		if (callType.equals("MISSED")) {
			Intent mischat = new Intent(getApplicationContext(),
					call_missed_activity.class);
			Bundle extras = new Bundle();
			extras.putCharSequence("type", callType);
			extras.putCharSequence("gfccontact", strname);
			extras.putCharSequence("extraSmsNumber", num);
			extras.putInt("time", time);
			extras.putString("cid", contactId);
			extras.putString("imgpath", imgpath);
			mischat.putExtras(extras);
			mischat.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(mischat);
		}

	}

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);

	}

	// Writes a call log entry of the chosen type (incoming, outgoing or missed)
	private void addCallLogEntry() {

		// One timestamp, taken up front, is used for whichever entry gets written.
		long commonTime = System.currentTimeMillis();
		CallLogUtility calllog = new CallLogUtility();

		// Unlike callnotify, this method matches the type against string resources, so an entry is
		// written only when callType equals one of those texts exactly.
		String cmp = getResources().getString(R.string.incoming1);
		if (callType.equals(cmp)) {

			calllog.AddNumToCallLog(getBaseContext().getContentResolver(), num,
					CallLog.Calls.INCOMING_TYPE, commonTime,this);

		}

		cmp = getResources().getString(R.string.outgoing1);
		if (callType.equals(cmp)) {

			calllog.AddNumToCallLog(getBaseContext().getContentResolver(), num,
					CallLog.Calls.OUTGOING_TYPE, commonTime,this);

		}
		cmp = getResources().getString(R.string.missed1);
		if (callType.equals(cmp)) {

			calllog.AddNumToCallLog(getBaseContext().getContentResolver(), num,
					CallLog.Calls.MISSED_TYPE, commonTime,this);

		}

	}

	/**
	 * A non-static inner class, so that onFinish can call the service's private readCall,
	 * addCallLogEntry and callnotify.
	 */
	public class MyCountDownTimer extends CountDownTimer {
		private final Bundle exVal;

		public MyCountDownTimer(int startTime, int interval, Bundle exVal) {
			super(startTime, interval);
			this.exVal = exVal;
		}

		@Override
		public void onFinish() {
			// Each timer fires with its own call, though a later start has overwritten the fields.
			readCall(exVal);
			// The call log entry is written before the screen opens, and both steps use the fields
			// that readCall has just restored.
			addCallLogEntry();
			callnotify();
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
