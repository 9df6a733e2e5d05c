/*
 * Lets the user enter a caller's name, number, photo and call kind, pick a delay, and schedule
 * CallAlarmService through AlarmManager to start after that delay. The delay comes from the fixed
 * duration buttons or from a date-time picker, and it is kept in the static field time, so every
 * instance shares it. Saving a call and opening the custom picker are both locked behind stored
 * preference flags. While a feature is locked, a rewarded video is offered: onRewarded writes
 * "true" to the flag, and onRewardedVideoAdClosed rereads it and resumes the action that was
 * waiting. The contact and gallery pickers return through onActivityResult and fill the form, the
 * photo, id and imgpath that go with the scheduled call. Each PendingIntent created is kept in a
 * static list so that the delete menu action can cancel every one of them.
 */
package com.melsano.gf.fackcall.sms.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.melsano.gf.fackcall.sms.GraphicsUtil;
import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.code.CallAlarmService;
import com.melsano.gf.fackcall.sms.code.CircleTransform;
import com.melsano.gf.fackcall.sms.gfMainActivity;
import com.melsano.gf.fackcall.sms.libs.switchdatetime.SwitchDateTimeDialogFragment;
import com.melsano.gf.fackcall.sms.marketing.Configuration;
import com.melsano.gf.fackcall.sms.marketing.Util;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Registered as the rewarded-ad listener in onCreateView, so the ad callbacks at the end of the
 * class run on the instance that showed the video.
 */
public class gfCallFragment extends Fragment implements RewardedVideoAdListener {
    /**
     * Delay in seconds for the next scheduled call, shared across instances because it is static.
     * It starts at 5, so a save made before any duration is chosen schedules the call 5 seconds
     * out. The buttons and the picker overwrite it, and a value of 0 blocks saving.
     */
    private static int time = 5;
    Button save;
    ImageView callimageicon;
    EditText contactName, contactNumber;

    /**
     * Fixed delays in seconds for the duration buttons: 5, 10, 60 for one minute, 300 for five
     * minutes and 600 for ten.
     */
    private int btn5sectime = 5;
    private int btn10sectime = 10;
    private int btn1mintime = 60;
    private int btn5mintime = 300;
    private int btn10mintime = 600;
    Button btn5sec, btn10sec, btn1min, btn5min, btn10min, btncustom;
    AlarmManager localAlarmManager;
    /**
     * Holds only the most recently created PendingIntent. The static scheduledCalls list keeps all
     * of them so they can be cancelled.
     */
    PendingIntent pendIntcall;
    /**
     * Every call scheduled since the app started, on any instance, for the delete action.
     */
    static List<PendingIntent> scheduledCalls = new ArrayList<>();
    private RadioGroup radioGroupgCall;
    RadioButton radioButtonCall;
    /**
     * Text of the radio button checked at the last save. A substring match against INCOMING,
     * OUTGOING and MISSED picks the confirmation toast.
     */
    static String callType;
    public static int i;
    public static String nam;
    public static String numb;
    /**
     * Contact id sent as the "cid" extra. It stays "-1" until a contact is picked and is set back
     * to "-1" whenever a gallery image is chosen.
     */
    String id="-1";
    static final private int REQUEST_CODE_PICK_CONTACTS = 1;
    private static final String STATE_TEXTVIEW = "STATE_TEXTVIEW";
    ImageView profile_icon;
    private static final int REQUEST_CODE_PICK_IMAGE = 2;
    /**
     * Destination for the copy of a picked gallery image. The same path is reused on every pick,
     * and onCreateView decides where it lives.
     */
    private File gfmFileTemp;
    /**
     * Temp file to save the picked image.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private static final String TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT";
    /**
     * Date-time dialog looked up by tag in the fragment manager, or built new. getDateAndTime
     * applies its range and format settings to this object.
     */
    private SwitchDateTimeDialogFragment dateTimeFragment;

    SharedPreferences spref;
    Util util;
    RewardedVideoAd rewardedVideoAd;
    final String PREF_NAME = "preferences";
    /**
     * Preference files that hold the unlock flags. Each file is opened and read using the same
     * Configuration string as both file name and key.
     */
    public SharedPreferences callSavePref,callcustomePref;
    public String deletebtnp = "true";
    public String CallSave = "", CallCustome = "";
    /**
     * Records which locked action started the rewarded video, so onRewarded knows which flag to
     * write and onRewardedVideoAdClosed knows which action to resume. Both flags are cleared only
     * in onRewardedVideoAdClosed.
     */
    boolean isCallSaveClicked = false,isCallCustomClicked =false;
    /**
     * Absolute path of the last picked image, sent as the "imgpath" extra. It stays empty until an
     * image is picked, and picking a contact does not clear it.
     */
    String imgpath = "";
    /**
     * Readable delay used in the confirmation toast. It stays null until a duration button or the
     * picker sets it; while it is null the toast shows time followed by " Seconds" instead.
     */
    private String schedule;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Inflates the form, looks up its views, prepares the temp image file, and wires the pickers,
     * duration buttons, custom button and Save button. The view is then returned to the host.
     */
    @Override
   public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_call, container, false);


        spref=this.getActivity().getSharedPreferences(PREF_NAME, Activity.MODE_PRIVATE);
        // The rewarded ad is bound to this fragment as its listener, so onRewarded and
        // onRewardedVideoAdClosed below handle its events.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setRewardedVideoAdListener(this);
        util=new Util(getActivity());


        callimageicon = v.findViewById(R.id.addcontactid);
        contactName = v.findViewById(R.id.editNameCall);
        contactNumber = v.findViewById(R.id.editNubmerCall);
        radioGroupgCall = v.findViewById(R.id.callRadioGroup);
        save = v.findViewById(R.id.save_btn_call);

        btn5sec = v.findViewById(R.id.sec5id);
        btn10sec = v.findViewById(R.id.sec10id);
        btn1min = v.findViewById(R.id.min1id);
        btn5min = v.findViewById(R.id.min5id);
        btn10min = v.findViewById(R.id.min10id);
        btncustom = v.findViewById(R.id.mincustomid);

        // A dialog already registered under TAG_DATETIME_FRAGMENT is reused. A new one is built
        // from the string resources only when none is found.
        dateTimeFragment = (SwitchDateTimeDialogFragment) getFragmentManager().findFragmentByTag(TAG_DATETIME_FRAGMENT);

        if(dateTimeFragment == null) {
            dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                    getString(R.string.label_datetime_dialog),
                    getString(R.string.positive_button_datetime_picker),
                    getString(R.string.negative_button_datetime_picker)
            );
        }

        profile_icon = v.findViewById(R.id.profileicon);

        //Add contacts
        callimageicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // ACTION_PICK on the contacts URI sends the chosen contact's URI back to
                // onActivityResult under REQUEST_CODE_PICK_CONTACTS.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);
            }
        });

        //Select Pricture
        profile_icon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The picked image's URI comes back under REQUEST_CODE_PICK_IMAGE and is then
                // copied into gfmFileTemp.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
            }
        });

        // The temp photo goes on external storage when that is mounted and in the app's private
        // files directory otherwise, so a destination exists either way.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            gfmFileTemp = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE_NAME);
        } else {
            gfmFileTemp = new File(getActivity().getFilesDir(), TEMP_PHOTO_FILE_NAME);
        }

        // Each duration button only sets time in seconds and the matching schedule label. The call
        // itself is scheduled only when Save is pressed.
        btn5sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "5 secs", Toast.LENGTH_SHORT).show();
                time = btn5sectime;
                schedule = "5 Seconds";

            }
        });

        btn10sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "10 secs", Toast.LENGTH_SHORT).show();
                time = btn10sectime;
                schedule = "10 Seconds";

            }
        });

        btn1min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "1 min", Toast.LENGTH_SHORT).show();
                time = btn1mintime;
                schedule = "1 minute";

            }
        });

        btn5min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "5 min", Toast.LENGTH_SHORT).show();
                time = btn5mintime;
                schedule = "5 minutes";

            }
        });

        btn10min.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "10 min", Toast.LENGTH_SHORT).show();
                time = btn10mintime;
                schedule = "10 minutes";

            }
        });

        btncustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The preference is reread on every click, so an unlock written by onRewarded
                    // takes effect without recreating the fragment.
                    callcustomePref = getActivity().getSharedPreferences(Configuration.CALLCUSTOME_TYPE_PREF, Context.MODE_PRIVATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                CallCustome = callcustomePref.getString(Configuration.CALLCUSTOME_TYPE_PREF,"");
                // Any stored value other than "true" (case ignored), the empty default included,
                // keeps the custom delay locked and offers a rewarded video instead.
                if (CallCustome.equalsIgnoreCase("") || !CallCustome.equalsIgnoreCase("true")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.feature_locked));
                    builder.setMessage(getString(R.string.callcustome_type_locked));
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The video is offered only when the device is online and an ad is
                            // already loaded. isCallCustomClicked is set before show so that the
                            // ad callbacks unlock and then open the custom picker.
                            if (util.isConnectingToInternet()) {
                                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                    isCallCustomClicked = true;
                                    rewardedVideoAd.show();
                                } else {
                                    util.toast_long(getString(R.string.no_video_available));
                                }
                            } else {
                                util.toast_long(getString(R.string.no_internet));
                            }
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                    // Returning here leaves time unchanged. The picker opens only once the feature
                    // is unlocked, either on a later click or from onRewardedVideoAdClosed.
                    return;
                }else{
                    getDateAndTime();
                }
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    callSavePref = getActivity().getSharedPreferences(Configuration.CallSAVE_TYPE_PREF, Context.MODE_PRIVATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Same lock rule as the custom button, using the save flag: only a stored "true"
                // (case ignored) lets the call be scheduled directly.
                CallSave = callSavePref.getString(Configuration.CallSAVE_TYPE_PREF,"");
                if (CallSave.equalsIgnoreCase("") || !CallSave.equalsIgnoreCase("true")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.feature_locked));
                    builder.setMessage(getString(R.string.save_type_locked));
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (util.isConnectingToInternet()) {
                                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                    // isCallSaveClicked is set before the video shows, so
                                    // onRewarded writes the save flag and onRewardedVideoAdClosed
                                    // then schedules the call from whatever the form holds at that
                                    // moment.
                                    isCallSaveClicked = true;
                                    rewardedVideoAd.show();
                                } else {
                                    util.toast_long(getString(R.string.no_video_available));
                                }
                            } else {
                                util.toast_long(getString(R.string.no_internet));
                            }
                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder.show();
                    return;
                }else{
                    if ((contactNumber.getText().toString() != null)) {
                        // A radio button must be checked here, because its view is looked up by
                        // the checked id and its text is read straight away.
                        int callSelectId = radioGroupgCall.getCheckedRadioButtonId();
                        radioButtonCall = radioGroupgCall.findViewById(callSelectId);
                        callType = radioButtonCall.getText().toString();
                        nam = contactName.getText().toString();
                        numb = contactNumber.getText().toString();
                        // An empty number stops the save first, then a delay of 0 does. The name
                        // may be left empty as long as a number is present.
                        if (numb.isEmpty()) {
                            Toast.makeText(getActivity().getApplicationContext(), "Please, fill your Contact Number first.", Toast.LENGTH_SHORT).show();
                        } else if (numb.isEmpty() && nam.isEmpty()) {
                            Toast.makeText(getActivity().getApplicationContext(), "Please, fill your Contact Name and Number first.", Toast.LENGTH_SHORT).show();
                        } else if (time == 0) {
                            Toast.makeText(getActivity().getApplicationContext(), "Please, Choose your Time first.", Toast.LENGTH_SHORT).show();
                        } else {
                            // The service receives the call's values under the six keys set here,
                            // so renaming a key changes what it gets when the alarm fires.
                            Intent callsintent = new Intent(getActivity().getApplicationContext(), CallAlarmService.class);
                            Bundle bundleCall = new Bundle();
                            bundleCall.putCharSequence("type", callType);
                            bundleCall.putCharSequence("gfccontact", nam);
                            bundleCall.putCharSequence("extraSmsNumber", numb);
                            bundleCall.putInt("time", time);
                            bundleCall.putString("cid", id);
                            bundleCall.putString("imgpath", imgpath);
                            callsintent.putExtras(bundleCall);
                            // Casting the millisecond clock to int keeps its low 32 bits. That
                            // gives each save a request code that usually differs from earlier
                            // ones, so getService creates a new PendingIntent instead of updating
                            // a previous one through FLAG_UPDATE_CURRENT. Two saves in the same
                            // millisecond would share one.
                            int pendCallId = (int) System.currentTimeMillis();
                            pendIntcall = PendingIntent.getService(getActivity().getApplicationContext(), pendCallId, callsintent, PendingIntent.FLAG_UPDATE_CURRENT);
                            // The PendingIntent is added to the static list so the delete action
                            // can cancel it later, even from another instance of the fragment.
                            scheduledCalls.add(pendIntcall);
                            localAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTimeInMillis(System.currentTimeMillis());
                            // The alarm fires time seconds after the save, in wall-clock time, and
                            // wakes the device. For example, a time of 300 sets it five minutes
                            // ahead.
                            calendar.add(Calendar.SECOND, time);
                            localAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendIntcall);
                            // The toast is chosen by substring of the radio button's text. Text
                            // that contains none of the three words still schedules the call but
                            // shows no toast.
                            if (callType.contains("INCOMING")) {
                                if (schedule!=null){
                                    Toast.makeText(getActivity().getApplicationContext(), "You will receive a incoming call in " + schedule, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), "You will receive a incoming call in " + time + " Seconds", Toast.LENGTH_SHORT).show();
                                }
                            } else if (callType.contains("OUTGOING")) {
                                if (schedule!=null){
                                    Toast.makeText(getActivity().getApplicationContext(), "You will send a outgoing call in " + schedule, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), "You will send a outgoing call in " + time + " Seconds", Toast.LENGTH_SHORT).show();
                                }

                            } else if (callType.contains("MISSED")) {
                                if (schedule!=null){
                                    Toast.makeText(getActivity().getApplicationContext(), "You will recive a missed call in " + schedule, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(), "You will recive a missed call in " + time + " Seconds", Toast.LENGTH_SHORT).show();
                                }
                            }
                            // Only the name and number are cleared. time, schedule, id and imgpath
                            // carry over to the next save.
                            contactNumber.setText("");
                            contactName.setText("");
                        }
                    } else {
                        Toast.makeText(getActivity().getApplicationContext(), "Please, fill your information first.", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        });
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    /**
     * Handles only action_delete, asking for confirmation in a dialog that back or an outside
     * touch cannot dismiss. Any other id returns false so it can reach other handlers.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_delete) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setMessage(getActivity().getString(R.string.cancelcall)).setCancelable(false)
                    .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @SuppressLint("ShowToast")
                        public void onClick(DialogInterface dialog, int id) {
                            try {
                                // Every call saved since the app started is cancelled.
                                localAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                // AlarmManager.cancel removes the alarm that matches each stored
                                // PendingIntent. Clearing afterwards stops stale entries from
                                // piling up. Any exception ends the loop silently, and in that
                                // case the list is not cleared.
                                for (PendingIntent pending : scheduledCalls) {
                                    localAlarmManager.cancel(pending);
                                }
                                scheduledCalls.clear();
                                Toast.makeText(getActivity(), "All Sachedules were cancelled", Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                        }
                    }).setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // create alert dialog
            final AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            return true;
        }

        return false;
    }

    /**
     * Handles the two picker request codes. Results other than RESULT_OK are ignored for both.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK) {

            try {
                Uri contactData = data.getData();
                Cursor c =  getActivity().getContentResolver().query(contactData, null, null, null, null);
                // An empty result leaves the form unchanged. A failure while reading the contact
                // is told in a toast.
                if (c.moveToFirst()) {

                     // The picked row's _ID is the contact id. It is used for the phone query and
                     // the photo lookup and is later sent as "cid".
                     id = c.getString(c.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));

                    String hasNumber = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                    String num = "";
                    // Only when HAS_PHONE_NUMBER is "1" are the number and photo filled in.
                    // Otherwise the number field and photo keep their earlier contents.
                    if (hasNumber.equalsIgnoreCase("1")) {
                        // The id is placed into the selection to fetch that contact's phone rows,
                        // and only the first row's number is used.
                        Cursor numbers = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                        numbers.moveToFirst();
                        num = numbers.getString(numbers.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        numbers.close();
                        contactNumber.setText(num);
                        Bitmap bitmap = getimage(id);
                        profile_icon.setImageBitmap(bitmap);


                    }
                    // If reading DISPLAY_NAME throws, the name field falls back to the number
                    // found above, or to "" when the contact has no number.
                    try {
                        String name = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        contactName.setText(name);

                    } catch (Exception ex) {
                        contactName.setText(num);
                    }


                }
                c.close();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Contact could not be read.", Toast.LENGTH_SHORT).show();
            }

        }

        if (requestCode == REQUEST_CODE_PICK_IMAGE && resultCode == Activity.RESULT_OK) {
            try {
                ContentResolver resolver = getActivity().getContentResolver();
                InputStream in = resolver.openInputStream(data.getData());

                // Copying the picked content into the fixed temp file gives a file path that can
                // be passed on as imgpath. Both streams are closed here because copyStream leaves
                // them open.
                FileOutputStream fileOutputStream = new FileOutputStream(gfmFileTemp);
                copyStream(in, fileOutputStream);
                fileOutputStream.close();
                in.close();

                // The same path is reused on every pick, so Picasso's cached image for that file
                // is dropped first; otherwise the previous picture could be shown.
                Picasso.with(getActivity()).invalidate(gfmFileTemp);
                // The file is loaded at 200 by 200, center-cropped, then passed through
                // CircleTransform into profile_icon.
                Picasso.with(getActivity()).load(gfmFileTemp)
                        .centerCrop()
                        .resize(200, 200)
                        .transform(new CircleTransform())
                        .into(profile_icon);

                // Setting id back to "-1" detaches the form from any previously picked contact,
                // while imgpath now points at the copied file.
                id = "-1";
                imgpath = gfmFileTemp.getAbsolutePath();

            } catch (Exception e) {
                Toast.makeText(getActivity(), "Image not in proper format.  " + e, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Opens a date-time dialog for choosing a custom delay. The range, mode and format settings
     * are applied to the dateTimeFragment field, while the listener and show go to the new
     * dateTimeDialogFragment built here with fixed English labels. A positive click turns the
     * chosen moment into seconds from now. A negative click keeps the previous time and schedule.
     */
    public void getDateAndTime() {

        final SwitchDateTimeDialogFragment dateTimeDialogFragment = SwitchDateTimeDialogFragment.newInstance(
                "Set hours and minutes",
                "OK",
                "Cancel"
        );

        dateTimeFragment.startAtCalendarView();
        dateTimeFragment.set24HoursMode(true);
        dateTimeFragment.setMinimumDateTime(new GregorianCalendar(2015, Calendar.JANUARY, 1).getTime());
        dateTimeFragment.setMaximumDateTime(new GregorianCalendar(2025, Calendar.DECEMBER, 31).getTime());
        dateTimeFragment.setDefaultDateTime(new GregorianCalendar(2017, Calendar.MARCH, 4, 15, 20).getTime());

        try {
            // Month-and-day display uses a two-digit day followed by the full month name in the
            // device locale. If the dialog rejects the pattern, its exception is ignored and the
            // default format stays.
            dateTimeFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("dd MMMM", Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {
        }

        // Assign values
        dateTimeDialogFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                // Seconds from now until the chosen date become the delay used by the next save.
                // A past date gives 0, which the save refuses (see printDifference).
                time = printDifference(Calendar.getInstance().getTime(),date);
                // The label is the raw seconds count, so a moment 90 s ahead shows "90 Seconds".
                // The count is taken when the picker is confirmed, and the alarm is set when Save
                // is pressed. For example, a moment 600 s ahead saved 30 s later fires 630 s after
                // the pick.
                schedule = time + " Seconds";
            }

            @Override
            public void onNegativeButtonClick(Date date) {
            }
        });

        // Show
        dateTimeDialogFragment.show(getFragmentManager(), "dialog_time");

    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytesRead filled by each
     * read. Neither stream is closed here, so the caller owns both. An IOException from either
     * stream propagates to the caller.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
    /**
     * Returns a new bitmap rotated by angle degrees with filtering. createBitmap sizes the result
     * to fit the rotated content, so turning a 200x100 source by 90 degrees gives 100x200.
     */
    public static Bitmap rotateImage(Bitmap source, float angle, String imgpath) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    // Loads the contact's photo as a cropped bitmap
    public Bitmap getimage(String id) {

        try {
            GraphicsUtil graphicsUtil = new GraphicsUtil();
            // The URI is the contact's URI with the id appended, followed by the photo directory.
            // Any exception, including one from parsing a non-numeric id, ends in the null return
            // at the bottom.
            Uri my_contact_Uri = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    Long.parseLong(id)), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

            Cursor cursor = getActivity().getContentResolver().query(my_contact_Uri,
                    new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);

            if (cursor == null) {
                return null;
            }
            // Only the first row's PHOTO blob is decoded. A null cursor, no row or a null blob all
            // give null, and setImageBitmap(null) in the caller then clears the view.
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                if (data != null) {
                    // The cursor is closed before this return because the return skips the later
                    // close.
                    cursor.close();
                    return graphicsUtil.getCroppedBitmap(BitmapFactory.decodeStream(new ByteArrayInputStream(data)));
                }
            }
            cursor.close();
        } catch (Exception e) {


        }

        return null;
    }

    /**
     * The title is set each time the fragment resumes. The cast requires the host activity to be
     * gfMainActivity.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((gfMainActivity) getActivity()).setActionBarTitle("Fake Call");
    }

    /**
     * Returns the gap between the two dates in whole seconds, or 0 if the end is not later.
     * Example: end 1 h 2 min 5.7 s after start gives 62 * 60 + 5 = 3725.
     */
    public int printDifference(Date startDate, Date endDate) {

        //milliseconds
        long different = Math.max(0, endDate.getTime() - startDate.getTime());

        // Unit sizes in milliseconds: a second is 1000, a minute 60000, an hour 3600000, and a day
        // 86400000.
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        // Days and hours are folded back into minutes, so the result is the total span rather than
        // a clock-style remainder. For example, exactly 2 days gives 2 * 24 * 60 = 2880 minutes,
        // and so 172800 seconds.
        int elapsedMinutes = (int) (elapsedDays * 24 * 60 + elapsedHours * 60 + different / minutesInMilli);
        different = different % minutesInMilli;

        int elapsedSeconds = (int) (different / secondsInMilli);

        // Under a minute both branches give the same value, because minutes times 60 is 0. For
        // example, 42.9 s gives 42 either way, since leftover milliseconds are dropped.
        if (elapsedMinutes ==0){
            return elapsedSeconds;
        } else {
            return (elapsedMinutes * 60) + elapsedSeconds;
        }
    }

    /**
     * Ad lifecycle events that need no action here. Unlocking is driven only by onRewarded and
     * onRewardedVideoAdClosed.
     */
    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    /**
     * Runs once the video is dismissed, whether or not a reward was given. Each flag is cleared
     * before any work, so a later close does not repeat the action. The stored preference is
     * reread, so the waiting action runs only if onRewarded stored "true".
     */
    @Override
    public void onRewardedVideoAdClosed() {
        if (isCallSaveClicked){
            isCallSaveClicked=false;
            try {
                callSavePref = getActivity().getSharedPreferences(Configuration.CallSAVE_TYPE_PREF, Context.MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CallSave = callSavePref.getString(Configuration.CallSAVE_TYPE_PREF,"");
            if (!CallSave.equalsIgnoreCase("") && CallSave.equalsIgnoreCase("true")){
                // Repeats the Save button's checks and scheduling using the form's current values.
                // A failed check returns early, which also skips the custom-delay branch below.
                if ((contactNumber.getText().toString() != null)) {
                    int callSelectId = radioGroupgCall.getCheckedRadioButtonId();
                    radioButtonCall = radioGroupgCall.findViewById(callSelectId);
                    callType = radioButtonCall.getText().toString();
                    nam = contactName.getText().toString();
                    numb = contactNumber.getText().toString();
                    if (numb.isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please, fill your Contact Number first.", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (numb.isEmpty() && nam.isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please, fill your Contact Name and Number first.", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (time == 0) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please, Choose your Time first.", Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        Intent callsintent = new Intent(getActivity().getApplicationContext(), CallAlarmService.class);
                        Bundle bundleCall = new Bundle();
                        bundleCall.putCharSequence("type", callType);
                        bundleCall.putCharSequence("gfccontact", nam);
                        bundleCall.putCharSequence("extraSmsNumber", numb);
                        bundleCall.putInt("time", time);
                        bundleCall.putString("cid", id);
                        bundleCall.putString("imgpath", imgpath);
                        callsintent.putExtras(bundleCall);
                        int pendCallId = (int) System.currentTimeMillis();
                        pendIntcall = PendingIntent.getService(getActivity().getApplicationContext(), pendCallId, callsintent, PendingIntent.FLAG_UPDATE_CURRENT);
                        scheduledCalls.add(pendIntcall);
                        localAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(System.currentTimeMillis());
                        calendar.add(Calendar.SECOND, time);
                        localAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendIntcall);
                        if (callType.contains("INCOMING")) {
                            if (schedule!=null){
                                Toast.makeText(getActivity().getApplicationContext(), "You will receive a incoming call in " + schedule, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "You will receive a incoming call in " + time + " Seconds", Toast.LENGTH_SHORT).show();
                            }
                        } else if (callType.contains("OUTGOING")) {
                            if (schedule!=null){
                                Toast.makeText(getActivity().getApplicationContext(), "You will send a outgoing call in " + schedule, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "You will send a outgoing call in " + time + " Seconds", Toast.LENGTH_SHORT).show();
                            }

                        } else if (callType.contains("MISSED")) {
                            if (schedule!=null){
                                Toast.makeText(getActivity().getApplicationContext(), "You will recive a missed call in " + schedule, Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity().getApplicationContext(), "You will recive a missed call in " + time + " Seconds", Toast.LENGTH_SHORT).show();
                            }
                        }
                        contactNumber.setText("");
                        contactName.setText("");
                    }
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), "Please, fill your information first.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        // Opens the custom picker after the video only if the custom flag now reads "true".
        // Otherwise nothing happens and the feature stays locked.
        if (isCallCustomClicked){
            isCallCustomClicked=false;
            try {
                callcustomePref = getActivity().getSharedPreferences(Configuration.CALLCUSTOME_TYPE_PREF, Context.MODE_PRIVATE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            CallCustome = callcustomePref.getString(Configuration.CALLCUSTOME_TYPE_PREF,"");
            if (CallCustome.equalsIgnoreCase("") || !CallCustome.equalsIgnoreCase("true")){
                return;
            }else{
                getDateAndTime();
            }
        }

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * A failed load is not handled here. The lock dialogs check isLoaded themselves before showing
     * the video.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    /**
     * Writes "true" into the preference object fetched when the lock check ran, under the same key
     * that is read back. This depends on the click flags still being set, since they are cleared
     * only in onRewardedVideoAdClosed. apply updates the in-memory values at once, so an immediate
     * reread sees the unlock.
     */
    @Override
    public void onRewarded(RewardItem rewardItem) {
        if (isCallSaveClicked){
            try {
                SharedPreferences.Editor edit = callSavePref.edit();
                edit.putString(Configuration.CallSAVE_TYPE_PREF, "true");
                edit.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isCallCustomClicked){
            try {
                SharedPreferences.Editor edit = callcustomePref.edit();
                edit.putString(Configuration.CALLCUSTOME_TYPE_PREF, "true");
                edit.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
