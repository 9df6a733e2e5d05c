/*
 * Shows a full-screen ringing-call screen. It wakes the device, lifts the keyguard, fills in the
 * caller's name, number and picture from intent extras, and then rings and vibrates as the saved
 * preferences say. onCreate binds the views and calls init() to read the extras. Only after that
 * does it pick the picture source from cid, so init must run before the cid check. The wake lock,
 * keyguard lock, handler callbacks and player are all taken in onCreate and given back in
 * onDestroy. When closesItself() returns true, a posted task stops sound and vibration and
 * finishes the screen after 4000 ms.
 */
package com.melsano.gf.fackcall.sms.screen;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.Vibrator;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melsano.gf.fackcall.sms.GraphicsUtil;
import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.code.CircleTransform;
import com.melsano.gf.fackcall.sms.code.CommonFunctions;
import com.melsano.gf.fackcall.sms.fragments.gfCallFragment;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

public class call_missed_activity extends AppCompatActivity {

    String number = "1234567890";
    String callname = "Unknown";
    private String callType;
    String phNumone;
    int tem;
    KeyguardManager keyguardManager;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    KeyguardManager.KeyguardLock keyguardLock;
    static String s;
    public static Activity calli;
    private String imgpath;
    private String cid;
    private String strname;
    Vibrator vibrator;
    /**
     * Created with the activity so every click handler and the timed task can call stop() on it;
     * onDestroy releases it.
     */
    MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Bound to the main thread; it holds the 4000 ms close task, which onDestroy removes.
     */
    Handler handler = new Handler();
    TextView txtname, txtnumber;
    ImageView prof,callanser,callend,remindme;
    LinearLayout main;
    RelativeLayout rlmessage;

    CommonFunctions commonFunctions=new CommonFunctions();
    public SharedPreferences spref;
    final String PREF_NAME ="preferences";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored in a static field before anything else can fail, and cleared in onDestroy.
        super.onCreate(savedInstanceState);
        calli = this;
        overridePendingTransition(android.R.anim.fade_in,R.anim.hold);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        keyguardManager =  (KeyguardManager)getSystemService(KEYGUARD_SERVICE);
        keyguardLock =  keyguardManager.newKeyguardLock("INFO");
        // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as soon as the lock is
        // acquired, and ON_AFTER_RELEASE keeps it lit briefly after release. The lock is acquired
        // with no timeout, so only the release in onDestroy ends it.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP |PowerManager.ON_AFTER_RELEASE,"INFO");
        wakeLock.acquire();
        // The keyguard stays lifted for as long as this activity lives; onDestroy re-enables it.
        keyguardLock.disableKeyguard();
        setContentView(R.layout.activity_call_income_activity);
        // These window flags let the screen appear over the lock screen and stay on while this
        // window shows, apart from the wake lock.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        commonFunctions.overrideFonts(this, findViewById(android.R.id.content));
        main= findViewById(R.id.main);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        txtname=findViewById(R.id.txtname);
        remindme=findViewById(R.id.remindme);
        remindme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                killCall();
            }
        });
        // These are the field defaults; init() below overwrites both texts from the intent.
        txtname.setText(callname);
        txtnumber=findViewById(R.id.txtnumber);
        txtnumber.setText(number);
        prof=findViewById(R.id.prof);
        GraphicsUtil gf=new GraphicsUtil();
        callanser=findViewById(R.id.btncallanswer);
        callend=findViewById(R.id.btncallend);
        // Answering only silences the screen: sound and vibration stop, but the activity stays
        // open. vibrator is null when vibration is off in preferences, hence the check.
        callanser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.stop();
                if (vibrator != null) {
                    vibrator.cancel();
                }

            }
        });
        // Ending the call silences the screen first and then closes it.
        callend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mediaPlayer.stop();
                if (vibrator != null) {
                    vibrator.cancel();
                }
                killCall();
            }
        });
        startVibration();
        rlmessage=findViewById(R.id.rlmessage);
        rlmessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                killCall();
            }
        });
        // Must come before the cid check, since cid and imgpath are set only here, from the
        // extras.
        init();

        // A cid of "-1" means the picture comes from the file at imgpath; any other value is taken
        // as a contacts id, and that contact's photo is looked up.
        if(cid.compareToIgnoreCase("-1")!=0)
        {

            // getimage runs a fresh provider query on each call, so the photo is read up to three
            // times here. A null result, as for an id with no photo or one that is not a number,
            // falls back to the default user drawable.
            if(getimage(cid)==null)
            {
                prof.setImageResource(R.drawable.gfcuser);
            }else{
                try {
                    prof.setImageBitmap(commonFunctions.getResizedBitmap(gf.getCroppedBitmap(getimage(cid)),100));
                }catch (Exception e){
                    prof.setImageResource(R.drawable.gfcuser);
                    e.printStackTrace();
                }

                // The uncropped photo is passed through adjustOpacity with 99 and becomes the
                // background only when the preference below allows it.
                Drawable drawable = new BitmapDrawable(commonFunctions.adjustOpacity(getimage(cid),99));



                spref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

                // fullScreenCallerOn defaults to true, so the photo background shows unless the
                // user has turned it off.
                boolean fullScreenOn = spref.getBoolean("fullScreenCallerOn", true);
                Log.d("setFullScreenIDFlag", fullScreenOn+"");
                if(fullScreenOn) {
                    main.setBackgroundDrawable(drawable);
                }
            }

        }else{
            // Dropping Picasso's cached copy first makes a new file saved under the same path show
            // its new content.
            Picasso.with(this).invalidate(new File(imgpath));
            Picasso.with(this)
                    .load(new File(imgpath))
                    .placeholder(R.drawable.gfcuser)
                    .error(R.drawable.gfcuser)
                    .centerCrop()
                    .resize(200, 200)
                    .transform(new CircleTransform())
                    .into(prof);

            spref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            boolean fullScreenOn = spref.getBoolean("fullScreenCallerOn", true);


            // An empty path leaves the layout's own background in place; only a non-empty path is
            // decoded, scaled with 500 and used as the faded background.
            if(imgpath.length()==0) {

            }else{
                Bitmap bitmapx = commonFunctions.orignal(imgpath);
                Bitmap resized = commonFunctions.getResizedBitmap(bitmapx,500);

                Drawable drawable = new BitmapDrawable(commonFunctions.adjustOpacity(resized,99));

                if(fullScreenOn) {
                    main.setBackgroundDrawable(drawable);
                }
            }

        }

        SharedPreferences prefs = this.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // The sentinel string marks that no tone was picked, and then the system default ringtone
        // is used.
        String tone = prefs.getString("selectedRingtone","NoRingToneSelected");

        // Plays on the music stream, so its loudness follows the media volume, not the ring
        // volume.
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);


        try {
            if(tone.equalsIgnoreCase("NoRingToneSelected")){
                mediaPlayer.setDataSource(this, Settings.System.DEFAULT_RINGTONE_URI);
            }else{
                // A file path or, for a picked document, its content uri.
                mediaPlayer.setDataSource(this, Uri.parse(tone));
            }
            spref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

            // The player starts only when SilentOn is false, because the start listener is
            // attached only in that case. With the default of true, the tone is prepared but stays
            // silent.
            boolean soundOn = spref.getBoolean("SilentOn",true);

            if(!soundOn){

                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });

            }

            // Prepares without blocking, and playback begins in onPrepared. If setDataSource
            // throws, this step is skipped and no tone plays.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
/*finish activity after some time*/
        if (closesItself()) {
            // Posted on the handler so onDestroy can remove it; if the screen closes another way
            // first, the task never runs on a destroyed activity.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (vibrator != null) {
                        vibrator.cancel();
                    }
                    mediaPlayer.stop();
                    finish();

                }
            },4000);
        }


    }

    /*a missed call stops ringing and closes after 4 s; the incoming-call screen overrides this*/
    protected boolean closesItself() {
        return true;
    }

    /*the screen is gone: the device may sleep and lock again, and the player is freed*/
    @Override
    protected void onDestroy() {
        // Removes the pending close task, if any, before the player it touches is freed.
        handler.removeCallbacksAndMessages(null);
        // Each release here matches one acquire in onCreate; the player cannot be used after
        // release.
        wakeLock.release();
        keyguardLock.reenableKeyguard();
        mediaPlayer.release();
        calli = null;
        super.onDestroy();
    }

    /*disconnect call*/
    public void killCall() {
        // Only finishes the activity; the wake lock, keyguard and player are given back in
        // onDestroy.
        finish();

    }
    /*fetch caller number*/
    private void getCallInfo() {

        try{

            // Reads the number of the first call log row only. Any failure, including a missing
            // permission, is caught, and phNumone stays null.
            Cursor managedCursor = managedQuery(CallLog.Calls.CONTENT_URI, null, null, null, null);
            int numberIndex = managedCursor.getColumnIndex(CallLog.Calls.NUMBER);
            if (managedCursor.moveToFirst()) {
                this.phNumone = managedCursor.getString(numberIndex);
            }

            // Closed here, so the activity must not requery it on restart.
            stopManagingCursor(managedCursor);
            managedCursor.close();

        }catch (Exception e){
            e.printStackTrace();
        }


    }
    /*initialization*/
    public void init()
    {
        // The launching intent must carry extras. Text values are cast to String, so they must
        // have been put as Strings.
        Bundle extras = getIntent().getExtras();
        number = (String) extras.getCharSequence("extraSmsNumber");
        callname=(String)extras.getCharSequence("gfccontact");
        callType = (String) extras.getCharSequence("type");
        tem = extras.getInt("tem");
        imgpath=extras.getString("imgpath");
        cid=extras.getString("cid");
        // Fills phNumone from the call log; the texts below come only from the extras.
        getCallInfo();
        // A name of a single space, or none, marks an unnamed caller.
        if (callname.equalsIgnoreCase(" ")) {
            txtname.setText("Unknown Number");
            txtnumber.setText(number);
        }else if (callname.length() == 0) {
            txtname.setText("Unknown Number");
            txtnumber.setText(number);
        } else if (number.length() >= 0 && callname.length() >= 0) {

            txtname.setText(callname);
            txtnumber.setText(number);
        } else if (number.length() >= 0) {
            txtname.setText(callname);
            txtnumber.setText("");
        } else if (callname.length() >= 1) {
            txtname.setText("Unknown Number");
            txtnumber.setText(number);
        }else if(gfCallFragment.nam.equalsIgnoreCase(gfCallFragment.numb)){
            txtname.setText("Unknown Number");
            txtnumber.setText(number);
        }
        else {
            txtname.setText(callname);
            txtnumber.setText(number);
        }

    }

    @Override
    protected void onPause() {
        // Sets the closing fade as the screen leaves the foreground, to match the fade-in in
        // onCreate.
        overridePendingTransition(R.anim.hold,android.R.anim.fade_out);
        super.onPause();
    }

    /*return bitmap of caller image*/

    public Bitmap getimage(String contactId){


        try {
            // Builds the photo sub-directory of the contact's uri. Long.parseLong throws for a
            // non-numeric id, and the catch turns that into a null result.
            Uri my_contact_Uri = Uri.withAppendedPath(
                    ContentUris.withAppendedId(
                            ContactsContract.Contacts.CONTENT_URI,
                            Long.parseLong(contactId)),
                    ContactsContract.Contacts.Photo.CONTENT_DIRECTORY
            );

            Cursor cursor = this.getContentResolver().query(my_contact_Uri,
                    new String[]{ ContactsContract.Contacts.Photo.PHOTO},
                    null, null, null);

            if (cursor == null) {
            }else{
                if(cursor.moveToFirst()) {
                    // Column 0 is the PHOTO column asked for in the projection; a null blob falls
                    // through to a null result.
                    byte[]  data = cursor.getBlob(0);
                    if(data != null) {
                        // The cursor is closed on both exits: here before decoding, and below
                        // after the checks.
                        cursor.close();
                        return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    }
                }

                cursor.close();
            }

        }catch (Exception e){

        }

        // Null covers a null cursor, no row, no blob, or any exception.
        return null;
    }
    /*start vibration*/
    private void startVibration() {

        spref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

        // The preference key "On" defaults to true. When it is off, vibrator stays null, which the
        // click handlers and the close task check for.
        boolean vibratorOn = spref.getBoolean("On",true);

        if(vibratorOn) {
            vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            long[] pattern = {0, 200, 500};
            // This one-shot 4000 ms vibration is replaced at once by the pattern below.
            vibrator.vibrate(4000);
            // The pattern waits 0 ms, vibrates 200 ms and pauses 500 ms. Repeat index 0 loops it
            // from the start every 700 ms until cancel() is called.
            vibrator.vibrate(pattern, 0);
        }

    }
}
