/*
 * Shows a dialog for choosing the current station, either by typing into an autocomplete field or
 * by tapping a list of nearby stations given through setBasicReferences before the dialog is
 * built. Every choice path converts the pick to a Station. Only when it differs from MainThread's
 * current station does it reset the departure list count and set it as current; it then dismisses
 * the dialog if still attached. updateDistances re-sorts the same array the list adapter reads, so
 * new locations reorder the visible list.
 */
package com.zendetec.reskollen_gotland;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class NearbyStationDialog extends DialogFragment {
	private IStation[] stations;
    private StationAutoCompleteTextView textView;
    private StationAutoCompleteAdapter textViewAdapter;
    private View containerView;
    private NearbyStationAdapter adapter;
	
	/**
	 * Must be called before the dialog is created; the array is shared with the list adapter and
	 * sorted in place later.
	 */
	public void setBasicReferences(IStation[] stations)
	{
		this.stations = stations;
	}
	
	public IStation[] getStations()
	{
		return stations;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (stations == null) // made anew by the system: the station list is not kept, so the dialog closes
        {
            dismiss();
            return builder.create();
        }
        // Get the layout inflater
        containerView = getActivity().getLayoutInflater().inflate(R.layout.nearby_stations_dialog,null);
        builder.setView(containerView);

        textView = (StationAutoCompleteTextView)containerView.findViewById(R.id.nearby_stations_autocomplete);
        LinearLayout.LayoutParams textViewLayoutParams = (LinearLayout.LayoutParams)textView.getLayoutParams();
        // From Lollipop on, the field gets a 16 pixel top margin and no title; older versions show
        // the title instead.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            textViewLayoutParams.topMargin = 16;
            textView.setLayoutParams(textViewLayoutParams);
        }
        else
            builder.setTitle(R.string.nearby_stations_string);

        // The hint shows the current station's name, or a general prompt when none is set.
        Station currentStation = MainActivity.mainThread.getCurrentStation();
        if(currentStation == null)
        {
            textView.setHint(R.string.nearby_stations_autocomplete_hint);
        }
        else
        {
            textView.setHint(currentStation.getName(true));
        }
        textView.setTypeface(MainActivity.typefaceRobotoRegular);
        textView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Enter, Next, Done and Search all pick the adapter's current best suggestion, and
                // the event is consumed even when that suggestion is not a station.
                if(textViewAdapter != null && (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)))
                {
                    Suggestion bestResult = textViewAdapter.bestResult;
                    if(bestResult != null && bestResult.isStation)
                    {
                        hideSoftKeyboard();
                        // Suggestions hold an IStation, so it is converted to a Station through
                        // MainThread before use.
                        Station station = bestResult.station.convertToStation(MainActivity.mainThread);
                        station.increaseTimesSearchedFor();
                        // Compared by reference, so reselecting the current station object leaves
                        // its departures untouched, while the search counter above still rises.
                        if(station != MainActivity.mainThread.getCurrentStation())
                        {
                            MainActivity.mainThread.resetDepartureListShowNumber();
                            MainActivity.mainThread.setCurrentStationFirstTime(station);
                            MainActivity.mainThread.setCurrentStation(station, true, true);
                        }
                        // isAdded guards against dismissing a fragment already detached from its
                        // activity.
                        if (isAdded())
                            NearbyStationDialog.this.dismiss();
                    }
                    return true;
                }
                return false;
            }
        });

        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if(textViewAdapter != null)
                {
                    // When MainThread's reset flag is set, any typing clears
                    // autoCompletePlannerDismiss again.
                    if(MainActivity.mainThread.resetAutoCompletePlannerDismiss)
                        MainActivity.mainThread.autoCompletePlannerDismiss = false;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The suggestion adapter gets the shared station list, MainThread and the text view before
        // being attached.
        textViewAdapter = new StationAutoCompleteAdapter(MainActivity.mainActivity, R.layout.suggestion_list_item, new ArrayList());
        textViewAdapter.setReference(MainThread.stationList);
        textViewAdapter.setMainThread(MainActivity.mainThread);
        AdapterView.OnItemClickListener textViewOnItemClickListener = new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Suggestion s = (Suggestion)parent.getAdapter().getItem(position);
                // Stored as bestResult so a later Enter press acts on the clicked suggestion.
                textViewAdapter.bestResult = s;
                if(s.isStation)
                {
                    hideSoftKeyboard();
                    Station station = s.station.convertToStation(MainActivity.mainThread);
                    station.increaseTimesSearchedFor();
                    if(station != MainActivity.mainThread.getCurrentStation())
                    {
                        MainActivity.mainThread.resetDepartureListShowNumber();
                        MainActivity.mainThread.setCurrentStationFirstTime(station);
                        MainActivity.mainThread.setCurrentStation(station, true, true);
                    }
                    if (isAdded())
                        NearbyStationDialog.this.dismiss();
                }
            }
        };
        textViewAdapter.setTextView(textView);
        textView.setOnItemClickListener(textViewOnItemClickListener);
        textView.setAdapter(textViewAdapter);

        ListView nearbyStationsListView = (ListView)containerView.findViewById(R.id.nearby_stations_list_view);
        adapter = new NearbyStationAdapter(getResources(), MainActivity.mainActivity, R.layout.nearby_station_item, stations);
        // Typefaces must be set before the list draws its first row.
        adapter.setTypefaces(MainActivity.mainActivity);
        nearbyStationsListView.setAdapter(adapter);
        nearbyStationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        			long id) {
        		hideSoftKeyboard();
        		// Unlike the autocomplete paths, picking from the nearby list does not raise the
        		// station's search count.
        		Station station = stations[position].convertToStation(MainActivity.mainThread);
				if(station != MainActivity.mainThread.getCurrentStation())
				{
					MainActivity.mainThread.resetDepartureListShowNumber();
					MainActivity.mainThread.setCurrentStationFirstTime(station);
					MainActivity.mainThread.setCurrentStation(station, true, true);
				}
				if (isAdded())
					NearbyStationDialog.this.dismiss();
			}
		});
        Dialog dialog = builder.create();
        // Tapping outside closes the dialog without changing the station.
        dialog.setCanceledOnTouchOutside(true);

		return dialog;
    }
	
	/**
	 * Refreshes each station's distance from l, then sorts favourites first and the rest by
	 * distance, so a favourite 900 m away comes before a non-favourite 100 m away. Before
	 * onCreateDialog there is no adapter, so only the array is sorted.
	 */
	public void updateDistances(Location l)
	{
		if (stations != null)
		{
			for (IStation s : stations)
				s.updateDistanceToUser(l);
			Arrays.sort(stations, IStation.NEARBY_COMPARATOR);
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Needs onCreateDialog to have run and the fragment to be attached, since it uses textView and
	 * getActivity.
	 */
	public void hideSoftKeyboard()
	{
		textView.clearFocus();
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
	}
}
