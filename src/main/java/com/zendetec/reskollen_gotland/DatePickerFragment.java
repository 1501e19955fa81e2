/*
 * Date dialog for the planner. Before showing, the caller sets the initial date with
 * setDefaultTime; when the dialog is recreated, it opens at the date restored by loadState
 * instead. On every API level Monday is set as the first day of the week. A confirmed date marks
 * the planner time as set by hand and is passed to the activity.
 */
package com.zendetec.reskollen_gotland;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.widget.DatePicker;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
	private MainActivity mainActivity;
	private int defaultYear, defaultMonth, defaultDay, mYear, mMonth, mDayOfMonth;
	private DatePickerDialog d;
	public void setMainActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public void setDefaultTime(int year, int month, int day) {
		defaultYear = year;
		defaultMonth = month;
		defaultDay = day;
	}
	
	/**
	 * Month is 0-based, as DatePicker reports it, and indexes month_abbreviation. For example, day
	 * 5 with month 2 gives "5 " followed by the third abbreviation. The year is not shown.
	 */
	public static String getDatePickerText(Resources resources, int year, int month, int day) {
		String[] months = resources.getStringArray(R.array.month_abbreviation);
		String monthName = months[month];
		return 
				day + " " +
				monthName +
				"";
	}
	
	public void saveState(Bundle savedInstanceState) {
		// Reads the picker's current values, not the defaults, so it needs the dialog to exist
		// already (d set by onCreateDialog).
		DatePicker datePicker = d.getDatePicker();
		savedInstanceState.putInt("year", datePicker.getYear());
		savedInstanceState.putInt("month", datePicker.getMonth());
		savedInstanceState.putInt("dayOfMonth", datePicker.getDayOfMonth());
	}
	public void loadState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("year")) {
			mDayOfMonth = savedInstanceState.getInt("dayOfMonth");
			mMonth = savedInstanceState.getInt("month");
			mYear = savedInstanceState.getInt("year");
		}
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        // Use the default date, or the restored one, in the picker
        if (savedInstanceState == null) {
	        d = new DatePickerDialog(getActivity(), this, defaultYear, defaultMonth, defaultDay);
        } else {
        	d = new DatePickerDialog(getActivity(), this, mYear, mMonth, mDayOfMonth);
        }
        
        // DatePicker.setFirstDayOfWeek exists only from Lollipop on. Older versions set it on the
        // picker's embedded CalendarView instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
        	setFirstDayOfWeekLollipop();
        } else {
        	d.getDatePicker().getCalendarView().setFirstDayOfWeek(java.util.Calendar.MONDAY);
        }
        return d;
    }
/**
 * Lollipop utför funktion
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
private void setFirstDayOfWeekLollipop(){     
	// Only reached when SDK_INT is at least LOLLIPOP; @TargetApi just silences the lint check for
	// this call.
	d.getDatePicker().setFirstDayOfWeek(java.util.Calendar.MONDAY);
}

	/**
	 * year, month (0-based) and day come straight from the picker.
	 */
	@Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
		mainActivity.setPlannerHasSetTimeManually(true);
		mainActivity.updateDatePicker(year, month, day);
    }
}
