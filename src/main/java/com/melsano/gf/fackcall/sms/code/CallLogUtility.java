package com.melsano.gf.fackcall.sms.code;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.provider.CallLog;

public class CallLogUtility {

    /**
     * Inserts one call into the call log: type 1 incoming, 2 outgoing, 3 missed, at the given date,
     * with no duration, and marked new.
     */
    public void AddNumToCallLog(ContentResolver resolver, String number, int type, long date, Context context) {
        ContentValues values = new ContentValues();
        values.put(CallLog.Calls.NUMBER, number);
        values.put(CallLog.Calls.DATE, date);
        values.put(CallLog.Calls.DURATION, 0);
        values.put(CallLog.Calls.TYPE, type);
        values.put(CallLog.Calls.NEW, 1);
        resolver.insert(CallLog.Calls.CONTENT_URI, values);
    }
}
