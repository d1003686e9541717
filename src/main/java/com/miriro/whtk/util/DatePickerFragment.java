/*
 * Shows a date picker whose earliest day is the current one; once a date is chosen, it formats it
 * and opens a TimePickerFragment carrying the same label and the formatted date text. The chosen
 * year, month and day are kept in static fields, so the next picker opened in the process starts
 * on the last date picked. The label passed to the constructor goes through the arguments bundle
 * so it is still there when the fragment is re-created.
 */
package com.miriro.whtk.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.miriro.whtk.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {
	private static int yearGlobal, monthGlobal, dayGlobal, hourGlobal,
			minuteGlobal;
	private static int hourDifference = 1;
	private String fromPickerValue;
	/**
	 * Lets onDateSet act only on its first call for this instance; later calls do nothing.
	 */
	private boolean dateSetterCalled = true;
	private String monthName;
	private String selectedWeekDay;

	public DatePickerFragment() {
		// The system re-creates a shown picker through this; the label comes back from the arguments.
	}

	public DatePickerFragment(String fromPicker) {
		this.fromPickerValue = fromPicker;
		Bundle arguments = new Bundle();
		arguments.putString("fromPicker", fromPicker);
		setArguments(arguments);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		fromPickerValue = getArguments().getString("fromPicker");
		// create a new instance of DatePickerDialog and return it
		DatePickerDialog datePickerDiaLog = new DatePickerDialog(getActivity(),
				this, yearGlobal, monthGlobal, dayGlobal);

		// Days before the current one cannot be picked.
		datePickerDiaLog.getDatePicker().setMinDate(
				System.currentTimeMillis() - 1000);
		return datePickerDiaLog;

	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		if (dateSetterCalled) {
			dateSetterCalled = false;
			yearGlobal = year;
			monthGlobal = monthOfYear;
			dayGlobal = dayOfMonth;

			final Calendar calendar = Calendar.getInstance();
			// Starts from now, so the hour and minute fields keep the current time.
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			calendar.set(Calendar.YEAR, year);

			String tempDateFormat;
			// The end-repeat picker uses its own date format; every other label uses dateFormate.
			if (fromPickerValue
					.equalsIgnoreCase(getResources().getString(
							R.string.endRepeat_txt))) {
				tempDateFormat = getResources().getString(
						R.string.dateFormate_endRepeat);
			} else {
				tempDateFormat = getResources()
						.getString(R.string.dateFormate);
			}
			final SimpleDateFormat sdfDate = new SimpleDateFormat(
					tempDateFormat);

			monthName = sdfDate.format(calendar.getTime());
			SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE");
			selectedWeekDay = sdfDay.format(calendar.getTime());
			DialogFragment newFragment = null;
			newFragment = new TimePickerFragment(fromPickerValue);
			// The date text travels with the time picker, which puts it before the time.
			newFragment.getArguments().putString("monthName", monthName);

			newFragment.show(getFragmentManager(), "timePicker");

		}

	}

}
