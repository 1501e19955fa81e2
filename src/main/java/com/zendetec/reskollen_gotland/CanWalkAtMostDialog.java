/*
 * Shows a single-choice dialog for the most the user can walk, listed by index in
 * can_walk_at_most_array. A tap only changes the local canWalkAtMostIndex. OK copies it to
 * mainActivity.setCanWalkAtMostIndex and refreshes the planner text, while Cancel discards it.
 * saveState and loadState let the pending choice survive when the activity is recreated.
 */
package com.zendetec.reskollen_gotland;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;

public class CanWalkAtMostDialog extends DialogFragment {
	private MainActivity mainActivity;
	private int canWalkAtMostIndex;
	
	public void setBasicReferences(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	public void saveState(Bundle savedInstanceState) {
		savedInstanceState.putInt("canWalkAtMostIndex", canWalkAtMostIndex);
	}
	/**
	 * If the key is absent, the current field value is kept.
	 */
	public void loadState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey("canWalkAtMostIndex"))
			canWalkAtMostIndex = savedInstanceState.getInt("canWalkAtMostIndex");
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mainActivity = (MainActivity) getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Log.d("Logg", "CanWalkAtMostDialog.savedInstanceState = " + savedInstanceState);
        // On a fresh show, the choice starts from the activity's stored value. On recreation it
        // keeps whatever loadState put in the field; if loadState was not called, that is the
        // default 0.
        if (savedInstanceState == null) {
        	this.canWalkAtMostIndex = mainActivity.setCanWalkAtMostIndex;
        }
        builder.setTitle(R.string.can_walk_at_most_string);
        builder.setSingleChoiceItems(R.array.can_walk_at_most_array, canWalkAtMostIndex, new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int id) {
        		CanWalkAtMostDialog.this.canWalkAtMostIndex = id;
        	}
        });
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int id) {
        		Log.d("Logg", "CanWalkAtMostDialog.canWalkAtMostIndex = " + canWalkAtMostIndex);
        		mainActivity.setCanWalkAtMostIndex = canWalkAtMostIndex;
        		mainActivity.setPlannerCanWalkAtMostChosenText();
        	}
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
        	@Override
        	public void onClick(DialogInterface dialog, int id) {
        	}
        });
        return builder.create();
    }
}
