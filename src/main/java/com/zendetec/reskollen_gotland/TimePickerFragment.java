/*
 * Shows a 24-hour TimePickerDialog seeded with the hour and minute from setDefaultTime, or 0:00 if
 * that was never called before the dialog is created. The chosen time is passed to the hosting
 * MainActivity. getTimePickerText zero-pads both parts, so (7, 5) gives "07:05".
 */
package com.zendetec.reskollen_gotland;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {
	private MainActivity mainActivity;
	private int defaultHour, defaultMinute;

	public static String getTimePickerText(int hour, int minute) {
		String hourText = "" + hour;
		if (hour < 10) {
			hourText = "0" + hourText;
		}
		String minuteText = "" + minute;
		if (minute < 10) {
			minuteText = "0" + minuteText;
		}
		return hourText + ":" + minuteText;
	}
	
	public void setMainActivity(MainActivity m) {
		mainActivity = m;
	}
	
	public void setDefaultTime(int hour, int minute) {
		defaultHour = hour;
		defaultMinute = minute;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// This replaces any value from setMainActivity, and a host that is not a MainActivity
		// throws ClassCastException.
		mainActivity = (MainActivity) getActivity();
		// Create a new instance of TimePickerDialog and return it
		return new TimePickerDialog(getActivity(), this, defaultHour, defaultMinute,
				true);
	}

	@Override
	public void onTimeSet(TimePicker view, int hour, int minute) {
		// The manual-time flag is set before the new time is passed to the activity.
		mainActivity.setPlannerHasSetTimeManually(true);
		mainActivity.updateTimePicker(hour, minute);
	}
}
