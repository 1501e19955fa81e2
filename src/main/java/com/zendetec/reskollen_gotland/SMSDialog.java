/*
 * Dialog that lets the user choose full or reduced fare and opens the messaging app with a ticket
 * request for the trip. setBasicReferences must supply the trip before showing. When the system
 * recreates the fragment the trip is null, and the dialog dismisses itself. The fare radio buttons
 * store the choice on the activity and relabel the send button with its price. A warning appears
 * when the first non-walking leg departs more than 30 minutes from now.
 */
package com.zendetec.reskollen_gotland;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.Locale;

public class SMSDialog extends DialogFragment
{
	private MainActivity mainActivity;
	
	private View containerView;
	private Button registerButton;
	private RadioButton radioFullPrice;
	private RadioButton radioReducedPrice;
	private AlertDialog alertDialog;
	
	private LinearLayout warningLayout;
	private TextView warningTextView;
	
	private Trip trip;
	public void setBasicReferences(MainActivity reference, Trip _trip)
	{
		mainActivity = reference;
		trip = _trip;
	}
	
	public void setBasicReferences(MainActivity reference)
	{
		mainActivity = reference;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Replaces any reference from setBasicReferences with the current activity, so the shared
		// fare flag is read from the live activity.
		mainActivity = (MainActivity) getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		if (trip == null) // made anew by the system: the trip is not kept, so the dialog closes
		{
			dismiss();
			return builder.create();
		}
		
		builder.setTitle(R.string.sms_string);
		
		LayoutInflater inflater = getActivity().getLayoutInflater();
		containerView = inflater.inflate(R.layout.sms_dialog, null);
		builder.setView(containerView);
		
		registerButton = (Button)containerView.findViewById(R.id.sms_register);
		registerButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.sms_register_url)));
				startActivity(browserIntent);
			}
		});
		
		radioFullPrice = (RadioButton)containerView.findViewById(R.id.sms_radio_full_price);
		radioFullPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked) mainActivity.smsReducedPrice = false;
				changeOkButton();
			}
		});
		
		radioReducedPrice = (RadioButton)containerView.findViewById(R.id.sms_radio_reduced_price);
		radioReducedPrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked) mainActivity.smsReducedPrice = true;
				changeOkButton();
			}
		});
		
		// Checking a radio button fires its listener. On first creation alertDialog is still null,
		// so the button label comes from getTicketText below instead.
		if (mainActivity.smsReducedPrice) radioReducedPrice.setChecked(true);
		else radioFullPrice.setChecked(true);
		
		warningLayout = (LinearLayout)containerView.findViewById(R.id.sms_warning_layout);
		warningTextView = (TextView)containerView.findViewById(R.id.sms_warning_text_view);
		
		Time time = new Time();
		time.setToNow();
		Route route = trip.getFirstNonWalkRoute();
		// The limit is 30*60*1000 = 1,800,000 ms ahead of now. No warning is shown when there is
		// no non-walking leg.
		if (route == null || route.getStartTime().time.toMillis(false) <= time.toMillis(false) + 30*60*1000)
		{
			warningLayout.setVisibility(View.GONE);
		}
		else
		{
			warningLayout.setVisibility(View.VISIBLE);
			
			String vehicleType = getResources().getString(Bus.getDefinite(route.getVehicleType()));
			// Truncated to whole minutes. For example, 75 gives "1 hour and 15 minutes", and above
			// 119 the hours round to nearest with halves up, so 150 gives (150+30)/60 = 3 hours.
			int minutesLeft = (int)((route.getStartTime().time.toMillis(false) - time.toMillis(false)) / 60000);
			String timeInfo;
			// Anything beyond 720 minutes, twelve hours, uses the fixed long-time text.
			if (minutesLeft < 0 || minutesLeft > 720) {
				timeInfo = getResources().getString(R.string.sms_warning_long_time);
			} else if (minutesLeft < 60) {
				timeInfo = minutesLeft + " " + getResources().getString(R.string.minutes);
			} else if (minutesLeft == 60) {
				timeInfo = "1 " + getResources().getString(R.string.hour);
			} else if (minutesLeft == 61) {
				timeInfo = "1 " + getResources().getString(R.string.hour) + " " + getResources().getString(R.string.and) + " 1 " + getResources().getString(R.string.minute);
			} else if (minutesLeft < 120) {
				timeInfo = "1 " + getResources().getString(R.string.hour) + " " + getResources().getString(R.string.and) + " " + (minutesLeft - 60) + " " + getResources().getString(R.string.minutes);
			} else {
				int hoursLeft = (minutesLeft + 30) / 60;
				timeInfo = hoursLeft + " " + getResources().getString(R.string.hours);
			}
			
			String timeValid;
			if (trip.getZoneNumber() == 3) timeValid = getResources().getString(R.string.sms_warning_valid_two_hours);
			else timeValid = getResources().getString(R.string.sms_warning_valid_little_over_an_hour);
			
			String tempString = vehicleType + " " + getResources().getString(R.string.sms_warning_first_part)
					+ " " + timeInfo + timeValid + " " + getResources().getString(R.string.sms_warning_second_part)
					+ " " + vehicleType + " " + getResources().getString(R.string.sms_warning_third_part);
			//Capitalize the first letter
			tempString = tempString.replaceFirst("" + tempString.charAt(0), ("" + tempString.charAt(0)).toUpperCase(Locale.US));
			warningTextView.setText(tempString);
		}
		
		builder.setPositiveButton(getTicketText(), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				Uri smsUri = Uri.parse("sms:0767201010");
				Intent intent = new Intent(Intent.ACTION_VIEW, smsUri);
				String toSend = "";
				// Body is "R" for reduced or "H" for full fare, followed by the trip's tariff
				// zones.
				if (mainActivity.smsReducedPrice) toSend += "R";
				else toSend += "H";
				toSend += trip.tariffZones;
	            // Add the message (sms) with the key ("sms_body")
				intent.putExtra("sms_body", toSend);
 
	            // Start activity					
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				// User cancelled the dialog
			}
		});
		
		alertDialog = builder.create();
		return alertDialog;
	}
	
	private void changeOkButton()
	{
		// Null until onCreateDialog has built the dialog, so early radio changes skip relabelling.
		if (alertDialog != null)
		{
			Button okButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
			okButton.setText(getTicketText());
			okButton.invalidate();
		}
	}
	
	private String getTicketText()
	{
		return getResources().getString(R.string.sms_ok) + " (" + getCost() + " " + getResources().getString(R.string.sek) + ")";
	}

	private int getCost()
	{
		int cost;
		// Reads the radio button rather than the activity flag, so the views must already be
		// inflated. One zone costs 36/20, two cost 54/30, and any other count costs 72/40.
		switch (trip.getZoneNumber())
		{
		case 1:
			cost = 36;
			if (radioReducedPrice.isChecked()) cost = 20;
			break;
		case 2:
			cost = 54;
			if (radioReducedPrice.isChecked()) cost = 30;
			break;
		default:
			cost = 72;
			if (radioReducedPrice.isChecked()) cost = 40;
		}
		return cost;
	}
	
	public Trip getTrip()
	{
		return trip;
	}
}
