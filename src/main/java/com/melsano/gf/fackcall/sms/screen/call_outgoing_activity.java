/*
 * Shows an ongoing outgoing-call screen with a running timer, the callee's name, number and
 * picture from intent extras, and mute and speaker buttons. onCreate binds the views, starts the
 * timer and calls init() to read the extras. Only then does it pick the picture from cid, so init
 * must run first. The picture follows the same rules as the ringing screen: a cid of "-1" means a
 * file at imgpath, and any other cid means a contacts photo, with a faded copy as background when
 * fullScreenCallerOn allows. This screen holds no wake lock or keyguard lock and relies on window
 * flags alone.
 */
package com.melsano.gf.fackcall.sms.screen;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsano.gf.fackcall.sms.GraphicsUtil;
import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.code.CircleTransform;
import com.melsano.gf.fackcall.sms.code.CommonFunctions;
import com.melsano.gf.fackcall.sms.fragments.gfCallFragment;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;

public class call_outgoing_activity extends AppCompatActivity {
    String number = "1234567890";
    String callname = "Unknown";
    private String callType;
    String phNumone;
    int tem;
    /**
     * Stored in a static field on create and cleared on destroy.
     */
    public static Activity callo;
    TextView txtname, txtnumber, txttime;
    Chronometer callTimer;
    ImageView prof;
    private String imgpath;
    /**
     * Static, so the value is shared by all instances and outlives this activity; each onCreate
     * overwrites it through init().
     */
    static String cid;
    ImageView speaker,keypad_dil,cantact,callend,mute;
    LinearLayout main;

    public SharedPreferences spref;
    final String PREF_NAME ="preferences";
    /**
     * Each flips with a tap on its button and chooses which icon that button shows.
     */
    boolean speakerOn = false;
    boolean muteOn = false;
    CommonFunctions commonFunctions=new CommonFunctions();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        callo = this;
        overridePendingTransition(android.R.anim.fade_in,R.anim.hold);
        setContentView(R.layout.activity_call_outgoing_activity);
        // These flags let the screen show over the lock screen and stay on while visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
        commonFunctions.overrideFonts(this, findViewById(android.R.id.content));
        main= findViewById(R.id.main);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        GraphicsUtil gf=new GraphicsUtil();

        txtname = findViewById(R.id.txtname);
        txtnumber = findViewById(R.id.txtnumber);
        txttime = findViewById(R.id.txttime);
        // number still holds its field default here; init() replaces it.
        txtnumber.setText(number);
        prof = findViewById(R.id.prof);
        speaker = findViewById(R.id.speaker);
        keypad_dil = findViewById(R.id.keypad_dil);
        cantact = findViewById(R.id.cantact);
        mute=findViewById(R.id.mute);

        mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Each tap puts the audio system in in-call mode. Beyond that, the tap only
                // toggles muteOn and swaps the icon between the active and normal drawable.
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                if (!muteOn) {
                    muteOn = true;
                    mute.setImageResource(R.drawable.gfcmutehower);
                } else {
                    muteOn = false;
                    mute.setImageResource(R.drawable.gfcmike);
                }
            }
        });
        speaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                // Works like mute: it sets in-call mode and then flips speakerOn and its icon. The
                // first tap sets true and shows the highlighted icon, and the second tap restores
                // it.
                audioManager.setMode(AudioManager.MODE_IN_CALL);
                if (!speakerOn) {
                    speakerOn = true;
                    speaker.setImageResource(R.drawable.gfcspeakerhower);
                } else {
                    speakerOn = false;
                    speaker.setImageResource(R.drawable.gfcspeaker);
                }
            }
        });



        callend=findViewById(R.id.callend);
        callend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only finishes; onDestroy stops the timer.
                finish();
            }
        });
        // This is the same view as txttime, now used as a Chronometer. start() makes it count up
        // from its base, which by default is the time the view was created.
        callTimer = findViewById(R.id.txttime);
        callTimer.start();
        // Must come before the cid check below, as cid and imgpath come from the extras.
        init();

        // "-1" selects the image file at imgpath; other values are parsed as a contacts id.
        if(cid.compareToIgnoreCase("-1")!=0)
        {

            // Each getimage call runs a new query; a null result falls back to the default
            // picture.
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

                Drawable drawable = new BitmapDrawable(commonFunctions.adjustOpacity(getimage(cid),99));



                spref = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);

                boolean fullScreenOn = spref.getBoolean("fullScreenCallerOn", true);
                Log.d("setFullScreenIDFlag", fullScreenOn+"");
                if(fullScreenOn) {
                    main.setBackgroundDrawable(drawable);
                }
            }

        }else{
            // Clears Picasso's cache for this file, so a replaced image at the same path is
            // reloaded.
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


            // Only a non-empty path is decoded, scaled with 500 and set as the faded background.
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
    }
    /*fetch call info and caller number*/
    private void getCallInfo() {

        try{

            // Only the number from the first row returned is kept in phNumone. Any failure, such
            // as a denied read, is caught and leaves it null.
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

    @Override
    protected void onDestroy() {
        try{
            // Any exception from stopping the timer is ignored, so the static reference below is
            // still cleared.
            callTimer.stop();
        }catch (Exception e){

        }
        // Cleared so the static field no longer keeps the destroyed activity reachable.
        callo = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Sends the user to the home screen, and super then finishes this activity as usual.
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        // Sets the fade-out as the screen leaves, to match the fade-in in onCreate.
        overridePendingTransition(R.anim.hold,android.R.anim.fade_out);
        super.onPause();
    }

    public void init() {
        // The launching intent must carry extras. Text values are cast to String, so they must
        // have been put as Strings.
        Bundle extras = getIntent().getExtras();
        number = (String) extras.getCharSequence("extraSmsNumber");
        callname = (String) extras.getCharSequence("gfccontact");
        callType = (String) extras.getCharSequence("type");
        tem = extras.getInt("tem");
        imgpath=extras.getString("imgpath");
        cid=extras.getString("cid");
        getCallInfo();
        // A blank or single-space name shows "Unknown Number" above the number. Any other non-null
        // name matches the third branch, since lengths are never negative, and both show
        // unchanged.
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
    /*return bitmap of caller image*/
    public Bitmap getimage(String contactId){


        try {
            // Builds the contact's photo uri. A non-numeric id throws in parseLong, which is
            // caught below and gives null.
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
                    // This is the one requested column, PHOTO; a null blob leads to a null result.
                    byte[]  data = cursor.getBlob(0);
                    if(data != null) {
                        cursor.close();
                        return BitmapFactory.decodeStream(new ByteArrayInputStream(data));
                    }
                }

                cursor.close();
            }

        }catch (Exception e){

        }

        // Null for a null cursor, no row, no blob, or any exception.
        return null;
    }

}
