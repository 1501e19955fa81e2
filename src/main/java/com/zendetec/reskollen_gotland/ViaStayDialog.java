/*
 * Dialog in which the user picks a stopover time in minutes on a NumberPicker and, on OK, writes
 * it to the activity and refreshes the planner text. viaStayMinutes carries the value across
 * recreation: saveState reads the picker into it and stores it, loadState restores it, and
 * onCreateDialog copies the activity's value only for a fresh dialog. Both buttons hide the soft
 * keyboard now and again after short delays.
 */
package com.zendetec.reskollen_gotland;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.NumberPicker;

public class ViaStayDialog extends DialogFragment {

    private MainActivity mainActivity;
    private NumberPicker numberPicker;
    private View containerView;
    private int viaStayMinutes;

    public void setBasicReferences(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    public void saveState(Bundle savedInstanceState) {
        if(numberPicker != null) {
            // Removing focus commits any number typed into the picker's text field before getValue
            // reads it.
            numberPicker.clearFocus();
            viaStayMinutes = numberPicker.getValue();
        }
        savedInstanceState.putInt("viaStayMinutes", viaStayMinutes);
    }

    public void loadState(Bundle savedInstanceState) {
        if(savedInstanceState.containsKey("viaStayMinutes")) {
            viaStayMinutes = savedInstanceState.getInt("viaStayMinutes");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // With saved state, viaStayMinutes keeps the value loadState put there instead of the
        // activity's current one.
        if(savedInstanceState == null) {
            viaStayMinutes = mainActivity.setViaStayMinutes;
        }

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        builder.setTitle(R.string.via_stay_string);
        containerView = getActivity().getLayoutInflater().inflate(R.layout.via_stay_dialog, null);
        builder.setView(containerView);
        numberPicker = (NumberPicker) containerView.findViewById(R.id.via_stay_number_picker);
        // The minimum stays at the NumberPicker default of 0, giving 0 to 999 minutes; with
        // wrapping off the wheel stops at both ends.
        numberPicker.setMaxValue(999);
        numberPicker.setWrapSelectorWheel(false);
        numberPicker.setValue(viaStayMinutes);
        // Add action buttons
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // Removing focus commits typed text, so the value just entered is not lost.
                numberPicker.clearFocus();
                mainActivity.setViaStayMinutes = numberPicker.getValue();
                mainActivity.setPlannerViaStayChosenText();
                hideKeyboard();
            }
        });
        // Cancel leaves the activity's via-stay value as it was.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mainActivity.hideSoftKeyboard(mainActivity);
                hideKeyboard();
            }
        });
        return builder.create();
    }

    /**
     * Posts three more hide calls at 50, 150 and 250 ms, for when the keyboard closes only after
     * the dialog has been dismissed.
     */
    private void hideKeyboard() {
        Handler handler = new Handler();
        for(int i = 0; i < 3; i++) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mainActivity.hideSoftKeyboard(mainActivity);
                }
            }, 50 + 100 * i);
        }
    }
}
