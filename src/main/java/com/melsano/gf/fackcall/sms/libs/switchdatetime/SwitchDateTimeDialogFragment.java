/*
 * Builds an AlertDialog around a calendar and a clock that both write into one Calendar, dateTime,
 * which the header displays and the buttons hand out. The setters only store values, and
 * onCreateDialog reads them once, so range, mode, start view, default date, header format and
 * listener must be set before the dialog is created. The title and button texts go through the
 * fragment arguments set by newInstance, while the other settings are plain fields.
 */
package com.melsano.gf.fackcall.sms.libs.switchdatetime;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.melsano.gf.fackcall.sms.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog in which the user picks a date on a calendar and a time on a clock. A header shows the
 * chosen day, month and time; tapping it switches between the calendar and the clock. The positive
 * and negative buttons hand the chosen date to the OnButtonClickListener.
 */
public class SwitchDateTimeDialogFragment extends DialogFragment {
    private static final String TAG_LABEL = "LABEL";
    private static final String TAG_POSITIVE_BUTTON = "POSITIVE_BUTTON";
    private static final String TAG_NEGATIVE_BUTTON = "NEGATIVE_BUTTON";

    /**
     * The chosen moment. Both pickers' listeners write into it, updateHeader reads it, and both
     * buttons pass dateTime.getTime(). It starts as the moment the fragment was made unless
     * setDefaultDateTime replaces it.
     */
    private final Calendar dateTime = Calendar.getInstance();
    private Date minimumDateTime, maximumDateTime;
    private boolean startAtCalendarView = false;
    private boolean is24HoursMode = false;
    /**
     * Day part of the header, for example 05 March. Only setSimpleDateMonthAndDayFormat replaces
     * it, after checking its fields.
     */
    private SimpleDateFormat dayAndMonthFormat = new SimpleDateFormat("dd MMMM", Locale.getDefault());
    private OnButtonClickListener mListener;

    private TextView header;
    private DatePicker datePicker;
    private TimePicker timePicker;

    /**
     * Use this factory: onCreateDialog reads all three strings from getArguments, so a fragment
     * built without them has no arguments to read.
     */
    public static SwitchDateTimeDialogFragment newInstance(String label, String positiveButton, String negativeButton) {
        SwitchDateTimeDialogFragment fragment = new SwitchDateTimeDialogFragment();
        Bundle args = new Bundle();
        args.putString(TAG_LABEL, label);
        args.putString(TAG_POSITIVE_BUTTON, positiveButton);
        args.putString(TAG_NEGATIVE_BUTTON, negativeButton);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_switch_datetime, null);
        header = view.findViewById(R.id.datetime_header);
        datePicker = view.findViewById(R.id.datetime_date);
        timePicker = view.findViewById(R.id.datetime_time);

        // The bounds go on the calendar before init, so the starting date is already held within
        // them.
        if (minimumDateTime != null) {
            datePicker.setMinDate(minimumDateTime.getTime());
        }
        if (maximumDateTime != null) {
            datePicker.setMaxDate(maximumDateTime.getTime());
        }
        datePicker.init(dateTime.get(Calendar.YEAR), dateTime.get(Calendar.MONTH), dateTime.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year, int month, int day) {
                        // Changes only the date, keeping the chosen hour and minute. month is
                        // zero-based, as the picker gives it.
                        dateTime.set(year, month, day);
                        updateHeader();
                    }
                });
        // The calendar keeps its date within the minimum and maximum.
        dateTime.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());

        timePicker.setIs24HourView(is24HoursMode);
        // The clock starts on dateTime's hour and minute. HOUR_OF_DAY runs from 0 to 23 whichever
        // mode the clock displays.
        timePicker.setCurrentHour(dateTime.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(dateTime.get(Calendar.MINUTE));
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // A time picked on the clock is a whole minute.
                dateTime.set(Calendar.HOUR_OF_DAY, hourOfDay);
                dateTime.set(Calendar.MINUTE, minute);
                dateTime.set(Calendar.SECOND, 0);
                dateTime.set(Calendar.MILLISECOND, 0);
                updateHeader();
            }
        });

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the view: while the calendar is visible a tap brings the clock, and
                // otherwise the calendar returns.
                showCalendar(datePicker.getVisibility() != View.VISIBLE);
            }
        });
        // startAtCalendarView stays false unless startAtCalendarView() was called, so by default
        // the dialog opens on the clock.
        showCalendar(startAtCalendarView);
        // Fills the header once here, because neither listener has fired yet.
        updateHeader();

        Bundle args = getArguments();
        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getString(TAG_LABEL))
                .setView(view)
                .setPositiveButton(args.getString(TAG_POSITIVE_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            // Both buttons report the current dateTime, so the listener tells the
                            // answers apart only by which method is called.
                            mListener.onPositiveButtonClick(dateTime.getTime());
                        }
                    }
                })
                .setNegativeButton(args.getString(TAG_NEGATIVE_BUTTON), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mListener != null) {
                            mListener.onNegativeButtonClick(dateTime.getTime());
                        }
                    }
                })
                .create();
    }

    private void showCalendar(boolean calendar) {
        // GONE rather than INVISIBLE, so the hidden picker takes no room and the dialog sizes to
        // the visible one.
        datePicker.setVisibility(calendar ? View.VISIBLE : View.GONE);
        timePicker.setVisibility(calendar ? View.GONE : View.VISIBLE);
    }

    private void updateHeader() {
        // In 12-hour mode and an English locale, 14:05 shows as 2:05 PM; in 24-hour mode it shows
        // as 14:05. Two spaces join it to the day part, giving for example 05 March  2:05 PM.
        String time = is24HoursMode ? "HH:mm" : "h:mm a";
        header.setText(dayAndMonthFormat.format(dateTime.getTime()) + "  "
                + new SimpleDateFormat(time, Locale.getDefault()).format(dateTime.getTime()));
    }

    /**
     * Opens the dialog on the calendar rather than on the clock.
     */
    public void startAtCalendarView() {
        startAtCalendarView = true;
    }

    public void set24HoursMode(boolean is24HoursMode) {
        this.is24HoursMode = is24HoursMode;
    }

    public void setMinimumDateTime(Date minimumDateTime) {
        this.minimumDateTime = minimumDateTime;
    }

    public void setMaximumDateTime(Date maximumDateTime) {
        this.maximumDateTime = maximumDateTime;
    }

    public void setDefaultDateTime(Date defaultDateTime) {
        // The calendar reads this once when the dialog is created, but the buttons read dateTime
        // when pressed. Calling this on an open dialog therefore changes what OK returns without
        // moving the pickers.
        dateTime.setTime(defaultDateTime);
    }

    /**
     * Sets how the header shows the chosen day and month. The pattern may hold day and month fields
     * only.
     */
    public void setSimpleDateMonthAndDayFormat(SimpleDateFormat format) throws SimpleDateMonthAndDayFormatException {
        // Quoted text is dropped first, then every non-letter, leaving only pattern letters. "dd
        // 'of' MMMM, EEE" becomes ddMMMMEEE and passes, while "dd MMMM yyyy" leaves yyyy and is
        // refused.
        String fields = format.toPattern().replaceAll("'[^']*'", "").replaceAll("[^A-Za-z]", "");
        // Allowed letters are d for day of month, M and L for month and E for weekday. A pattern
        // with no letters also passes.
        if (!fields.matches("[dMLE]*")) {
            throw new SimpleDateMonthAndDayFormatException(format.toPattern() + " has fields other than day and month");
        }
        // Assigned only after the check, so a refused pattern leaves the earlier format in use.
        dayAndMonthFormat = format;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        mListener = listener;
    }

    public interface OnButtonClickListener {
        void onPositiveButtonClick(Date date);

        void onNegativeButtonClick(Date date);
    }

    /**
     * A checked exception, so every caller of setSimpleDateMonthAndDayFormat must catch or declare
     * it.
     */
    public static class SimpleDateMonthAndDayFormatException extends Exception {
        public SimpleDateMonthAndDayFormatException(String message) {
            super(message);
        }
    }
}
