/*
 * Lets the user schedule a fake SMS. They enter a number or contact name, a message body and a
 * mailbox type (Inbox, Sent or Draft), then choose a delay, and the values go to SmsAlarmService
 * through an AlarmManager alarm. The save button and the custom-time button are each locked by a
 * string preference that must read "true". While it does not, a dialog offers a rewarded video:
 * onRewarded stores "true", then onRewardedVideoAdClosed checks the preference again and either
 * schedules the message or opens the date-time picker. Delays are in seconds, held in the static
 * field time and set by the preset buttons or by getDateAndTime through printDifference. Each
 * scheduled PendingIntent goes into a static list so the delete menu action can cancel them.
 */
package com.melsano.gf.fackcall.sms.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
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
import com.melsano.gf.fackcall.sms.R;
import com.melsano.gf.fackcall.sms.code.SmsAlarmService;
import com.melsano.gf.fackcall.sms.gfMainActivity;
import com.melsano.gf.fackcall.sms.libs.switchdatetime.SwitchDateTimeDialogFragment;
import com.melsano.gf.fackcall.sms.marketing.Configuration;
import com.melsano.gf.fackcall.sms.marketing.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * Registers itself as the rewarded video listener in onCreateView, so the ad callbacks below read
 * and reset this instance's click flags and preferences.
 */
public class gfSmsFragment extends Fragment implements RewardedVideoAdListener{
    /**
     * Tag used in onCreateView to look for a date-time dialog already attached to the fragment
     * manager.
     */
    private static final String TAG_DATETIME_FRAGMENT = "TAG_DATETIME_FRAGMENT";
    /**
     * Found by tag or newly created in onCreateView; getDateAndTime applies its calendar settings
     * to this instance.
     */
    private SwitchDateTimeDialogFragment dateTimeFragment;
    /**
     * Text of the chosen delay, used in the confirmation toast; it stays null until a preset
     * button or the picker sets it, and then the toast shows the bare number of seconds instead.
     */
    private String schedule;
    /**
     * Matched in onActivityResult so that only the contact picker's result is handled.
     */
    private static final int REQUEST_CODE_PICK_CONTACTS = 1;
    EditText edtcont,edtnum,edtmsg;
    RadioGroup rg_sms;
    RadioButton radioButtonSms;
    String smsNum, smstxt, smsname;
    AlarmManager localAlarmManager;
    /**
     * Holds the most recently created alarm intent; each scheduling replaces it, while
     * scheduledSms keeps all of them.
     */
    PendingIntent penintentsms;
    /**
     * Every message scheduled since the app started, on any instance, for the delete action.
     */
    static List<PendingIntent> scheduledSms = new ArrayList<>();
    ImageView addcontactidsms;
    public static int i;
    /**
     * Delay in seconds before the next message. It is static, so it carries over between fragment
     * instances. It starts at 5, so saving without pressing a preset schedules the message five
     * seconds ahead. A value of 0 makes the save path stop.
     */
    private static int time=5;
    /**
     * Text of the checked radio button, tested with contains for Inbox, Sent or Draft when the
     * confirmation toast is chosen.
     */
    static String smsType;
    Button btn5sec,btn10sec,btn1min,btn5min,btn10min, btncustom,save;
    /**
     * Preset delays in seconds: 5, 10, 60 for one minute, 300 for five minutes and 600 for ten
     * minutes.
     */
    private int btn5sectime=5;
    private int btn10sectime=10;
    private int btn1mintime=60;
    private int btn5mintime=300;
    private int  btn10mintime=600;

    /**
     * Contact id of the last picked contact, used as the CONTACT_ID filter when its phone numbers
     * are queried; it holds "-1" until a pick succeeds.
     */
    String id = "-1";
    /**
     * Each preference file is opened under its own key constant, and the unlock flag is stored
     * inside it under that same key.
     */
    public SharedPreferences smscustomePref,smsSavePref;
    public String SmsSave = "", SmsCustome = "";

    RewardedVideoAd rewardedVideoAd;
    /**
     * Records which locked feature the user chose to unlock with a video, so the ad callbacks know
     * which preference to set and which action to resume.
     */
    boolean isSmsSaveClicked = false, isSmsCustomClicked = false;
    Util util;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this the fragment would not receive onOptionsItemSelected for the delete action.
        this.setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_sms, container, false);
        // Shared ad instance; the dialogs below show it only when isLoaded reports true.
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedVideoAd.setRewardedVideoAdListener(this);
        util = new Util(getActivity());

        save = view.findViewById(R.id.btnsave);
        addcontactidsms = view.findViewById(R.id.addcontactid);
        edtcont = view.findViewById(R.id.addconEditText);
        edtnum = view.findViewById(R.id.numberId);
        btn5sec = view.findViewById(R.id.sec5id);
        btn10sec = view.findViewById(R.id.sec10id);
        btn1min = view.findViewById(R.id.min1id);
        btn5min = view.findViewById(R.id.min5id);
        btn10min = view.findViewById(R.id.min10id);
        btncustom = view.findViewById(R.id.mincustomid);
        edtmsg = view.findViewById(R.id.ed_msgBody);
        rg_sms = view.findViewById(R.id.rg_sms_radiogroup);


        // Reuse an existing date/time dialog if one is already attached
        dateTimeFragment = (SwitchDateTimeDialogFragment) getFragmentManager().findFragmentByTag(
                TAG_DATETIME_FRAGMENT);
        if(dateTimeFragment == null) {
            dateTimeFragment = SwitchDateTimeDialogFragment.newInstance(
                    getString(R.string.label_datetime_dialog),
                    getString(R.string.positive_button_datetime_picker),
                    getString(R.string.negative_button_datetime_picker)
            );
        }
        addcontactidsms.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the system contact picker; the chosen contact's URI comes back to
                // onActivityResult under REQUEST_CODE_PICK_CONTACTS.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                startActivityForResult(intent, REQUEST_CODE_PICK_CONTACTS);

            }
        });
        btn5sec.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                Toast.makeText(getActivity(), "5 secs",Toast.LENGTH_SHORT).show();
                // Each preset sets both the numeric delay used for the alarm and the text shown in
                // the confirmation toast.
                time=btn5sectime;
                schedule = "5 Seconds";
            }
        });
        btn10sec.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Toast.makeText(getActivity(), "10 secs",Toast.LENGTH_SHORT).show();
                time=btn10sectime;
                schedule = "10 Seconds";

            }
        });
        btn1min.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Toast.makeText(getActivity(), "1 min",Toast.LENGTH_SHORT).show();
                time=btn1mintime;
                schedule = "1 minute";

            }
        });
        btn5min.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Toast.makeText(getActivity(), "5 min",Toast.LENGTH_SHORT).show();
                time=btn5mintime;
                schedule = "5 minutes";

            }
        });
        btn10min.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                Toast.makeText(getActivity(), "10 min",Toast.LENGTH_SHORT).show();
                time=btn10mintime;
                schedule = "10 minutes";
            }
        });
        btncustom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {

                try {
                    smscustomePref = getActivity().getSharedPreferences(Configuration.SMSCUSTOME_TYPE_PREF, Context.MODE_PRIVATE);
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
                // The empty default and any value other than "true", ignoring case, count as
                // locked.
                SmsCustome = smscustomePref.getString(Configuration.SMSCUSTOME_TYPE_PREF,"");
                if(SmsCustome.equalsIgnoreCase("") || !SmsCustome.equalsIgnoreCase("true")){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.feature_locked));
                    builder.setMessage(getString(R.string.callcustome_type_locked));
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The video is shown only with a connection and a loaded ad; otherwise
                            // a toast explains why, and nothing is unlocked.
                            if (util.isConnectingToInternet()) {
                                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                    // Set before the video is shown, so that onRewarded stores the
                                    // unlock and onRewardedVideoAdClosed then opens the picker.
                                    isSmsCustomClicked = true;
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
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                }
                else{
                    // Already unlocked, so the picker opens straight away.
                    getDateAndTime();
                }

            }

        });

            save.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {

                    try {
                        smsSavePref = getActivity().getSharedPreferences(Configuration.SMSSAVE_TYPE_PREF, Context.MODE_PRIVATE);
                    }
                    catch (Exception ex){
                        ex.printStackTrace();
                    }

                    // Same lock check as the custom button, but against the save preference.
                    SmsSave = smsSavePref.getString(Configuration.SMSSAVE_TYPE_PREF, "");
                    if ((SmsSave.equalsIgnoreCase("") || !SmsSave.equalsIgnoreCase("true")))
                    {
                        AlertDialog.Builder builder =new AlertDialog.Builder(getActivity());
                        builder.setTitle(getString(R.string.feature_locked));
                        builder.setMessage(getString(R.string.save_type_locked));
                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                                if (util.isConnectingToInternet()){
                                    if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()){
                                        // Tells the ad callbacks to store the save unlock and then
                                        // run the scheduling steps themselves.
                                        isSmsSaveClicked = true;
                                        rewardedVideoAd.show();
                                    }
                                    else
                                        util.toast_long(getString(R.string.no_video_available));
                                }
                                else
                                    util.toast_long(getString(R.string.no_internet));
                            } });
                        builder.setNegativeButton("No", new DialogInterface.OnClickListener(){
                            public void onClick(DialogInterface dialog, int which) {
                            } });
                        builder.show();
                    }
                    else {
                        // Scheduling fake SMS is only offered below KitKat
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                Toast toast = Toast.makeText(getActivity(),
                                        "This feature is not supported in your device!", Toast.LENGTH_LONG);
                                toast.show();
                            }
                            else{

                                int selectedId  = rg_sms.getCheckedRadioButtonId();

                                radioButtonSms = rg_sms.findViewById(selectedId);
                                // The label text decides which confirmation toast appears below.
                                smsType = radioButtonSms.getText().toString();

                                smsNum = edtnum.getText().toString();
                                smstxt = edtmsg.getText().toString();
                                smsname = edtcont.getText().toString();

                                // An empty number falls back to the contact name, so a name alone
                                // is enough, though the warning toast still appears. For example,
                                // number "" and name "Home" give smsNum "Home", and scheduling
                                // goes on.
                                if (smsNum.isEmpty()) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please, fill your Contact Number first.", Toast.LENGTH_SHORT).show();
                                    smsNum = smsname;
                                }
                                // After the fallback, smsNum is empty only when the name is empty
                                // too, so this stops only when both fields are blank.
                                if (smsNum.isEmpty() && smsname.isEmpty()) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please, fill your Contact Name and Number first.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                if (smstxt.isEmpty()) {
                                    Toast.makeText(getActivity().getApplicationContext(), "Please, fill your Sms Text first.", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                        // A zero delay stops here; printDifference gives 0 when the picked moment
                        // is not in the future.
                        if (time==0){
                            Toast.makeText(getActivity().getApplicationContext(), "Please, Choose your Time first.", Toast.LENGTH_SHORT).show();
                            return;
                        }

                                // The extras under type, extraSmsNumber, extraSmsText and time are
                                // what the service receives when the alarm fires.
                                Intent intent = new Intent(getActivity().getApplicationContext(), SmsAlarmService.class);
                                Bundle bundle = new Bundle();
                                bundle.putCharSequence("type", smsType);
                                bundle.putCharSequence("extraSmsNumber", smsNum);
                                bundle.putCharSequence("extraSmsText", smstxt);
                                bundle.putInt("time", time);
                                intent.putExtras(bundle);
                                // The current milliseconds, cut to an int, serve as the request
                                // code. Messages saved at different moments therefore get separate
                                // PendingIntents instead of one matching and reusing an earlier
                                // one.
                                int requestCode = (int) System.currentTimeMillis();
                                penintentsms = PendingIntent.getService(getActivity().getApplicationContext(), requestCode, intent, 0);
                                // Kept so the delete action can cancel this alarm later.
                                scheduledSms.add(penintentsms);
                                localAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                Calendar calendar = Calendar.getInstance();
                                calendar.setTimeInMillis(System.currentTimeMillis());
                                // Trigger time is now plus the delay, so time 300 fires five
                                // minutes after the press; RTC_WAKEUP wakes the device for it.
                                calendar.add(Calendar.SECOND, time);
                                localAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), penintentsms);


                        // The three checks are separate contains tests, so the toast shown depends
                        // only on which word the label contains.
                        if (smsType.contains("Inbox")){
                            //Inbox
                            if (schedule != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "Yow will recive a message in " + schedule, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getActivity().getApplicationContext(), "Yow will recive a message in " + time, Toast.LENGTH_SHORT).show();
                            }
                                }
                        if (smsType.contains("Sent")){
                            //Sent
                            if (schedule != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "You will sent a message in " + schedule, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getActivity().getApplicationContext(), "You will sent a message in " + time, Toast.LENGTH_SHORT).show();
                            }
                                }

                        if (smsType.contains("Draft")){
                            //Drafts
                            if (schedule != null) {
                                Toast.makeText(getActivity().getApplicationContext(), "You will Save a message as a draft in " + schedule, Toast.LENGTH_SHORT).show();
                            }
                            else {
                                Toast.makeText(getActivity().getApplicationContext(), "You will Save a message as a draft in " + time, Toast.LENGTH_SHORT).show();
                            }
                                }



                                // Fields are cleared only after the alarm is set; each early
                                // return leaves the input for the user to correct.
                                edtcont.setText("");
                                edtnum.setText("");
                                edtmsg.setText("");
                            }

                    }
                    }

        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds no menu items of its own.
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true only for the delete item; any other item returns false and is left to other
        // handlers.
        if (item.getItemId() == R.id.action_delete) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getActivity().getString(R.string.cancelsms))
                    .setCancelable(false)
                    .setPositiveButton(getActivity().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @SuppressLint("ShowToast")
                        public void onClick(final DialogInterface dialog, final int id) {
                            try{
                                // Every message scheduled since the app started is cancelled.
                                localAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                                for (PendingIntent pending : scheduledSms) {
                                    localAlarmManager.cancel(pending);
                                }
                                // Emptied after cancelling, so a second delete has nothing left to
                                // cancel; any exception in this block is swallowed without a
                                // message.
                                scheduledSms.clear();
                                Toast.makeText(getActivity(),"All Sachedules were cancelled", Toast.LENGTH_SHORT).show();
                            }
                            catch(Exception e){

                            }

                        }
                    })
                    .setNegativeButton(getActivity().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        return false;
    }

    //on return from contacts list call back
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);

        // Other request codes and cancelled picks are ignored.
        if (reqCode == REQUEST_CODE_PICK_CONTACTS && resultCode == Activity.RESULT_OK){
            try {
                // URI of the picked contact; a failure anywhere below lands in the catch and shows
                // the toast.
                Uri uriContact = data.getData();

                Cursor cursor = getActivity().getContentResolver().query(uriContact, null, null,
                        null, null);
                if (cursor.moveToFirst())
                {
                    // Phone._ID and Contacts._ID both name the "_id" column, which here holds the
                    // picked contact's id.
                    id = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
                    //  Check if the contact has any phone numbers.
                    String hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                    String phoneNum = "";
                    // The phone table is queried only when HAS_PHONE_NUMBER reads "1".
                    if (hasPhone.equalsIgnoreCase("1"))
                    {
                        // Selects the contact's phone rows, and only the first row's number is
                        // used, so a contact with several numbers gets whichever row comes first.
                        Cursor numeros = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                        numeros.moveToFirst();
                        phoneNum = numeros.getString(numeros.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        numeros.close();
                        edtnum.setText(phoneNum);
                    }

                    try {
                        //  Get the contact's name.
                        String contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        edtcont.setText(contactName);
                    }
                    //name not added in contact
                    catch (Exception e){
                        // With no readable name, the name field gets the phone number, which is ""
                        // if the contact had none.
                        edtcont.setText(phoneNum);
                    }
                }
                cursor.close();
            }
            catch (Exception e){
                Toast.makeText(getActivity(), "Contact could not be read.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        // The cast requires the host activity to be gfMainActivity.
        super.onResume();
        ((gfMainActivity)getActivity()).setActionBarTitle("Fake Sms");
    }

    /**
     * Opens a date-time picker. Confirming sets time to the seconds from now until the chosen
     * moment, and schedule to matching text.
     */
    public void getDateAndTime(){


        // This new instance is the one that gets the click listener and is shown at the end.
        final SwitchDateTimeDialogFragment dateTimeDialogFragment = SwitchDateTimeDialogFragment.newInstance(
                "Set hours and minutes",
                "OK",
                "Cancel"
        );

        // The calendar-first start, 24-hour mode, date range and default moment are applied to the
        // dialog held in dateTimeFragment.
        dateTimeFragment.startAtCalendarView();
        dateTimeFragment.set24HoursMode(true);
        dateTimeFragment.setMinimumDateTime(new GregorianCalendar(2015, Calendar.JANUARY, 1).getTime());
        dateTimeFragment.setMaximumDateTime(new GregorianCalendar(2025, Calendar.DECEMBER, 31).getTime());
        dateTimeFragment.setDefaultDateTime(new GregorianCalendar(2017, Calendar.MARCH, 4, 15, 20).getTime());

        try {
            // Day number plus full month name in the device locale; if the format is rejected, the
            // exception is ignored and the dialog keeps its own format.
            dateTimeFragment.setSimpleDateMonthAndDayFormat(new SimpleDateFormat("dd MMMM", Locale.getDefault()));
        } catch (SwitchDateTimeDialogFragment.SimpleDateMonthAndDayFormatException e) {}

        dateTimeDialogFragment.setOnButtonClickListener(new SwitchDateTimeDialogFragment.OnButtonClickListener() {
            @Override
            public void onPositiveButtonClick(Date date) {
                // The delay is the number of seconds from now to the picked moment, as computed by
                // printDifference; a past moment gives 0, which the save refuses.
                time = printDifference(Calendar.getInstance().getTime(), date);
                // For example, 90 seconds gives "90 Seconds".
                schedule= time +" Seconds";
            }

            @Override
            public void onNegativeButtonClick(Date date) {}
        });

        // Shown under the tag "dialog_time", which differs from TAG_DATETIME_FRAGMENT, so the
        // lookup in onCreateView does not find this dialog.
        dateTimeDialogFragment.show(getFragmentManager(), "dialog_time");

    }
    /**
     * This returns the whole gap in seconds, or 0 if the end is not later. For example,
     * 3725000 ms is 1 hour 2 minutes 5 seconds, which returns 62*60+5 = 3725.
     */
    public int printDifference(Date startDate, Date endDate) {
        //milliseconds
        long different = Math.max(0, endDate.getTime() - startDate.getTime());

        // Milliseconds per second, minute, hour and day, used to split the gap.
        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Days are split off and then folded back into minutes, so gaps of more than a day still
        // count in full. For example, 86,403,000 ms gives 1 day, 0 hours and 3 seconds, which is
        // 1440 minutes and 3 seconds, so the method returns 86403.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        // Hours are converted into minutes here as well, so this holds the total whole minutes.
        int elapsedMinutes = (int) (elapsedDays * 24 * 60 + elapsedHours * 60 + different / minutesInMilli);
        different = different % minutesInMilli;

        int elapsedSeconds = (int) (different / secondsInMilli);

        // Both returns give the same value when there are no minutes; for example, 45,000 ms
        // returns 45 either way.
        if(elapsedMinutes == 0){
            return elapsedSeconds;
        }
        return (elapsedMinutes*60)+elapsedSeconds;
    }



    @Override
    public void onRewardedVideoAdLoaded() {

    }

    @Override
    public void onRewardedVideoAdOpened() {

    }

    @Override
    public void onRewardedVideoStarted() {

    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Cleared first, so closing a later video does not repeat this work.
        if (isSmsSaveClicked){
            isSmsSaveClicked = false;

            try {
                smsSavePref = getActivity().getSharedPreferences(Configuration.SMSSAVE_TYPE_PREF, Context.MODE_PRIVATE);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            // Goes on only if onRewarded has already stored "true"; closing the video without
            // earning the reward leaves the preference unset, and nothing is scheduled.
            SmsSave = smsSavePref.getString(Configuration.SMSSAVE_TYPE_PREF, "");
            if ((!SmsSave.equalsIgnoreCase("") && SmsSave.equalsIgnoreCase("true"))) {
                // Scheduling fake SMS is only offered below KitKat
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    Toast toast = Toast.makeText(getActivity(),
                            "This feature is not supported in your device!", Toast.LENGTH_LONG);
                    toast.show();
                } else {

                    int selectedId = rg_sms.getCheckedRadioButtonId();

                    radioButtonSms = rg_sms.findViewById(selectedId);
                    smsType = radioButtonSms.getText().toString();

                    smsNum = edtnum.getText().toString();
                    smstxt = edtmsg.getText().toString();
                    smsname = edtcont.getText().toString();

                    if (smsNum.isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please, fill your Contact Number first.", Toast.LENGTH_SHORT).show();
                        smsNum = smsname;
                    }
                    if (smsNum.isEmpty() && smsname.isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please, fill your Contact Name and Number first.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (smstxt.isEmpty()) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please, fill your Sms Text first.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The delay may come from a preset or from the picker, and a zero delay is
                    // refused here as in the save button.
                    if (time == 0) {
                        Toast.makeText(getActivity().getApplicationContext(), "Please, Choose your Time first.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Intent intent = new Intent(getActivity().getApplicationContext(), SmsAlarmService.class);
                    Bundle bundle = new Bundle();
                    bundle.putCharSequence("type", smsType);
                    bundle.putCharSequence("extraSmsNumber", smsNum);
                    bundle.putCharSequence("extraSmsText", smstxt);
                    bundle.putInt("time", time);
                    intent.putExtras(bundle);
                    int requestCode = (int) System.currentTimeMillis();
                    penintentsms = PendingIntent.getService(getActivity().getApplicationContext(), requestCode, intent, 0);
                    // Kept in the shared list so the delete action can cancel this alarm too.
                    scheduledSms.add(penintentsms);
                    localAlarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(System.currentTimeMillis());
                    calendar.add(Calendar.SECOND, time);
                    localAlarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), penintentsms);


                    if (smsType.contains("Inbox")) {
                        //Inbox
                        if (schedule != null) {
                            Toast.makeText(getActivity().getApplicationContext(), "Yow will recive a message in " + schedule, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Yow will recive a message in " + time, Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (smsType.contains("Sent")) {
                        //Sent
                        if (schedule != null) {
                            Toast.makeText(getActivity().getApplicationContext(), "You will sent a message in " + schedule, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "You will sent a message in " + time, Toast.LENGTH_SHORT).show();
                        }
                    }

                    if (smsType.contains("Draft")) {
                        //Drafts
                        if (schedule != null) {
                            Toast.makeText(getActivity().getApplicationContext(), "You will Save a message as a draft in " + schedule, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "You will Save a message as a draft in " + time, Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The form is cleared only once the alarm has been set.
                    edtcont.setText("");
                    edtnum.setText("");
                    edtmsg.setText("");
                }
                }
        }

        // Same pattern for the custom delay: once the preference reads "true", the picker opens.
        if (isSmsCustomClicked){
            isSmsCustomClicked = false;
            try {
                smscustomePref = getActivity().getSharedPreferences(Configuration.SMSCUSTOME_TYPE_PREF, Context.MODE_PRIVATE);
            }
            catch (Exception ex){
                ex.printStackTrace();
            }

            SmsCustome = smscustomePref.getString(Configuration.SMSCUSTOME_TYPE_PREF,"");
            // Equivalent to the value being "true" ignoring case, since the empty string never
            // matches.
            if((!SmsCustome.equalsIgnoreCase("") && SmsCustome.equalsIgnoreCase("true"))){
                getDateAndTime();
            }

        }

    }

    @Override
    public void onRewardedVideoAdLeftApplication() {

    }

    /**
     * Load failures are not reported here; the dialogs then show the no-video toast, because
     * isLoaded stays false.
     */
    @Override
    public void onRewardedVideoAdFailedToLoad(int i) {

    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Writes through smsSavePref, which the save click opened before the video was shown;
        // apply updates the in-memory preferences at once, so the closed handler's later read sees
        // "true".
        if (isSmsSaveClicked){
            try {
                SharedPreferences.Editor editor = smsSavePref.edit();
                editor.putString(Configuration.SMSSAVE_TYPE_PREF, "true");
                editor.apply();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }
        if (isSmsCustomClicked){
            try {
                SharedPreferences.Editor editor = smscustomePref.edit();
                // Unlocks the custom delay in the preference file the custom button opened, for
                // the closed handler to read.
                editor.putString(Configuration.SMSCUSTOME_TYPE_PREF, "true");
                editor.apply();
            }
            catch (Exception ex){
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void onRewardedVideoCompleted() {

    }
}
