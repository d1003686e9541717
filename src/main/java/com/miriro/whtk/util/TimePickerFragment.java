package com.miriro.whtk.util;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.TextView;
import android.widget.TimePicker;

import com.miriro.whtk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/***
 * The class used to pick time
 */
public class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {
    /**
     * Static, so the last picked date and time are shared by every instance of this fragment.
     */
    private static int yearGlobal, monthGlobal, dayGlobal;
    private static int hourGlobal, minuteGlobal;
    private static int hourDifference = 1;
    private String selectedWeekDay;
    private String monthName;
    Context context;
    private String fromPickerValue;
    private String time;
    TextView todate;
    private boolean dateSetterCalled = true;

    public TimePickerFragment() {
        // The system re-creates a shown picker through this; the label comes back from the arguments.
    }

    public TimePickerFragment(String fromPicker) {
        this.fromPickerValue = fromPicker;
        Bundle arguments = new Bundle();
        arguments.putString("fromPicker", fromPicker);
        setArguments(arguments);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        fromPickerValue = getArguments().getString("fromPicker");
        // The date text DatePickerFragment picked, shown before the time.
        monthName = getArguments().getString("monthName");
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        // The dialog always opens on the current hour and minute, not on a previously picked time.
        hourGlobal = c.get(Calendar.HOUR_OF_DAY);
        minuteGlobal = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hourGlobal,
                minuteGlobal, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        hourGlobal = hourOfDay;
        minuteGlobal = minute;

        Date date = new Date();
        // Starts from now, so only hour and minute come from the picker; the date, seconds and
        // milliseconds keep their current values.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        // The pattern comes from a string resource, so the shown format is set there rather than
        // by the device's 24-hour setting.
        SimpleDateFormat fmt = new SimpleDateFormat(
                getResources().getString(R.string.timeFormate));
        time = fmt.format(calendar.getTime());

        updateDateTime(fromPickerValue);
    }

    /*
     *  Call when getting user selected time
     * update the selected text on screen
     */
    public void updateDateTime(String fromPickerValue) {
        if (fromPickerValue.equalsIgnoreCase(getResources().getString(
                R.string.endRepeat_txt))) {
            todate.setText(monthName + " " + time);
        } else {
            todate.setText(monthName + " " + time);
        }
    }
}
