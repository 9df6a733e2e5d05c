package com.melsano.gf.fackcall.sms.marketing;

/**
 * Names of the unlock preferences. Each is both a SharedPreferences file name and the key in that
 * file under which "true" marks the feature unlocked by a rewarded video.
 */
public class Configuration {
    public static final String CallSAVE_TYPE_PREF = "CallSaveType";
    public static final String CALLCUSTOME_TYPE_PREF = "CallCustomeType";
    public static final String SMSSAVE_TYPE_PREF = "SmsSaveType";
    public static final String SMSCUSTOME_TYPE_PREF = "SmsCustomeType";
    public static final String RING_TYPE_PREF = "RingType";
}
