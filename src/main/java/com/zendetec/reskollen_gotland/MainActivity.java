/*
 * Builds the main screen: the departure board, the nearby-stations dialog, the three planner
 * fields with their pickers and dialogs, and the map guidance list, all wired to one MainThread.
 * onCreate creates that thread and its adapter and restores saved state, then starts the clock
 * thread and a LoadStationsThread last; onDestroy terminates both. The activity and the thread are
 * also published in static fields so other classes can reach them. Location fixes flow from the
 * GPS listener into every station's distance. Planner searches read the fields' picked
 * suggestions, the chosen time, walk limit and via stay, and hand them to a PlannerThread.
 */
package com.zendetec.reskollen_gotland;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends Activity {
	public enum Area { STOCKHOLM, GOTLAND }

	public static Area area = Area.GOTLAND;
	/**
	 * Set in onCreate before the thread exists; MainThread.loadRouteLine reaches the thread
	 * through mainThread.
	 */
	public static MainActivity mainActivity;
	public static MainThread mainThread;
	public static String busArrivesNowText, realTimeText, notRealTimeText;
	public static Typeface typefaceRobotoRegular, typefaceRobotoLight, typefaceRobotoCondensedRegular, typefaceRobotoCondensedLight;
	public ActivityManager activityManager;
	/**
	 * Walk limits in metres, chosen by index; the default index 4 gives 1000.
	 */
	private static final int[] CAN_WALK_AT_MOST_METRES = {100, 250, 500, 750, 1000, 1500, 2000};
	/**
	 * The set* values hold a pending choice, which setPlannerCanWalkAtMostChosenText and
	 * setPlannerViaStayChosenText copy into the values a search uses.
	 */
	public int canWalkAtMostIndex = 4, setCanWalkAtMostIndex = 4, viaStayMinutes, setViaStayMinutes;
	private boolean plannerHasSetTimeManually;
	private int plannerYear, plannerMonth, plannerDay, plannerHour, plannerMinute;
	public boolean smsReducedPrice;
	private LoadStationsThread loadStationsThread;
	private Location userLocation;
	private NearbyStationDialog nearbyStationDialog;
	/**
	 * A single listener instance, so removeUpdates in onPause drops the registration made in
	 * onResume.
	 */
	private final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			updateUserLocation(location);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainActivity = this;
		busArrivesNowText = getString(R.string.bus_arrives_now);
		realTimeText = getString(R.string.real_time);
		notRealTimeText = getString(R.string.not_real_time);
		typefaceRobotoRegular = Typeface.create("sans-serif", Typeface.NORMAL);
		typefaceRobotoLight = Typeface.create("sans-serif-light", Typeface.NORMAL);
		typefaceRobotoCondensedRegular = Typeface.create("sans-serif-condensed", Typeface.NORMAL);
		typefaceRobotoCondensedLight = Typeface.create("sans-serif-condensed-light", Typeface.NORMAL);
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

		// The adapter goes to MainThread, which adds and removes the board rows through it.
		BusStopRecyclerAdapter busStopRecyclerAdapter = new BusStopRecyclerAdapter();
		((RecyclerView) findViewById(R.id.departure_recycler_view)).setAdapter(busStopRecyclerAdapter);
		mainThread = new MainThread(this, busStopRecyclerAdapter);
		// A restored station index takes precedence over the stored preference when MainThread
		// picks its start station.
		if (savedInstanceState != null) {
			Station station = Station.loadState(savedInstanceState, "currentStation");
			if (station != null)
				mainThread.startStationIndex = station.getAppIndex();
		}
		findViewById(R.id.station_favourite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainThread.toggleFavourite();
			}
		});
		findViewById(R.id.more_departures_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainThread.showMoreDepartures();
			}
		});
		findViewById(R.id.nearby_stations_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showNearbyStations();
			}
		});
		// Each planner field gets its own adapter; a tap stores the suggestion in bestResult,
		// which getPlannerTarget reads.
		for (int id : new int[] {R.id.planner_from, R.id.planner_to, R.id.planner_via}) {
			final StationAutoCompleteTextView field = (StationAutoCompleteTextView) findViewById(id);
			final StationAutoCompleteAdapter adapter = new StationAutoCompleteAdapter(this, R.layout.suggestion_list_item, new ArrayList<Suggestion>());
			adapter.setMainThread(mainThread);
			adapter.setTextView(field);
			field.setAdapter(adapter);
			field.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
					adapter.bestResult = (Suggestion) parent.getAdapter().getItem(position);
				}
			});
			// a dismissed suggestion list stays closed until the text changes
			field.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
				@Override
				public void onDismiss() {
					mainThread.autoCompletePlannerDismiss = true;
				}
			});
			field.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					// Editing reopens a dismissed list only while resetAutoCompletePlannerDismiss
					// is set.
					if (mainThread.resetAutoCompletePlannerDismiss)
						mainThread.autoCompletePlannerDismiss = false;
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});
		}
		findViewById(R.id.planner_search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new search; the earlier and later buttons below extend the current results
				// instead.
				startSearch(Trip.NORMAL_QUERY);
			}
		});
		findViewById(R.id.planner_earlier_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch(Trip.PREV_QUERY);
			}
		});
		findViewById(R.id.planner_later_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch(Trip.NEXT_QUERY);
			}
		});
		findViewById(R.id.planner_date_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pickers open on the date and time the planner currently holds.
				DatePickerFragment datePicker = new DatePickerFragment();
				datePicker.setMainActivity(MainActivity.this);
				datePicker.setDefaultTime(plannerYear, plannerMonth, plannerDay);
				datePicker.show(getFragmentManager(), "datePicker");
			}
		});
		findViewById(R.id.planner_time_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TimePickerFragment timePicker = new TimePickerFragment();
				timePicker.setMainActivity(MainActivity.this);
				timePicker.setDefaultTime(plannerHour, plannerMinute);
				timePicker.show(getFragmentManager(), "timePicker");
			}
		});
		findViewById(R.id.planner_can_walk_at_most_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CanWalkAtMostDialog dialog = new CanWalkAtMostDialog();
				dialog.setBasicReferences(MainActivity.this);
				dialog.show(getFragmentManager(), "canWalkAtMost");
			}
		});
		findViewById(R.id.planner_via_stay_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViaStayDialog dialog = new ViaStayDialog();
				dialog.setBasicReferences(MainActivity.this);
				dialog.show(getFragmentManager(), "viaStay");
			}
		});
		findViewById(R.id.planner_sms_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SMSDialog dialog = new SMSDialog();
				dialog.setBasicReferences(MainActivity.this, mainThread.currentTrip);
				dialog.show(getFragmentManager(), "sms");
			}
		});
		final MapGuidanceScrollView guidanceScrollView = (MapGuidanceScrollView) findViewById(R.id.guidance_scroll_view);
		guidanceScrollView.setOnScrollStoppedListener(new MapGuidanceScrollView.OnScrollStoppedListener() {
			@Override
			public void onScrollStopped() {
				// The scroll position decides which guidance step and route the map shows.
				mainThread.onGuidanceScrollStopped(guidanceScrollView.getScrollY());
			}
		});
		guidanceScrollView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On lift the scroll view starts watching for the scroll to stop; returning false
				// leaves the touch to the scroll view itself.
				if (event.getAction() == MotionEvent.ACTION_UP)
					guidanceScrollView.startScrollerTask();
				return false;
			}
		});
		// Now, unless a manually set planner time was saved.
		Time now = new Time();
		now.setToNow();
		if (savedInstanceState != null) {
			// Both the used and the pending walk index are restored, falling back to the default
			// 4; the via stay falls back to 0.
			canWalkAtMostIndex = setCanWalkAtMostIndex = savedInstanceState.getInt("plannerCanWalkAtMostIndex", canWalkAtMostIndex);
			viaStayMinutes = setViaStayMinutes = savedInstanceState.getInt("plannerViaStayMinutes");
			plannerHasSetTimeManually = savedInstanceState.getBoolean("plannerHasSetTimeManually");
			if (plannerHasSetTimeManually)
				now = DateTime.loadStateTime(savedInstanceState, "plannerTime");
			// Only saved stations come back, as suggestions under the keys plannerFrom, plannerTo
			// and plannerVia.
			for (String key : new String[] {"From", "To", "Via"}) {
				Station station = Station.loadState(savedInstanceState, "planner" + key);
				if (station != null)
					getPlannerAdapter(key).bestResult = new Suggestion(station, 0);
			}
			// Dialogs recreated by the fragment manager reload their own fields from the same
			// bundle.
			CanWalkAtMostDialog canWalkAtMostDialog = (CanWalkAtMostDialog) getFragmentManager().findFragmentByTag("canWalkAtMost");
			ViaStayDialog viaStayDialog = (ViaStayDialog) getFragmentManager().findFragmentByTag("viaStay");
			DatePickerFragment datePicker = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePicker");
			if (canWalkAtMostDialog != null)
				canWalkAtMostDialog.loadState(savedInstanceState);
			if (viaStayDialog != null)
				viaStayDialog.loadState(savedInstanceState);
			if (datePicker != null)
				datePicker.loadState(savedInstanceState);
		}
		// These run with or without saved state, so the buttons always show a date, time, walk
		// limit and via stay.
		updateDatePicker(now.year, now.month, now.monthDay);
		updateTimePicker(now.hour, now.minute);
		setPlannerCanWalkAtMostChosenText();
		setPlannerViaStayChosenText();
		// The request doesn't block; until it is granted, onResume and getLastKnownLocation catch
		// SecurityException and give no location.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
		// The clock thread starts first; it picks no station until stations, routes and calendar
		// are flagged as loaded.
		mainThread.start();
		loadStationsThread = new LoadStationsThread(this, getResources(), mainThread);
		loadStationsThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The last known fix serves until the GPS reports, with updates spaced at least 10 s and
		// 10 m apart.
		updateUserLocation(getLastKnownLocation());
		try {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
		} catch (SecurityException e) {
			// no location without the permission
		}
	}

	/**
	 * GPS updates stop while the screen is hidden; onResume registers again.
	 */
	@Override
	protected void onPause() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onPause();
	}

	// Keeps the user's location and every station's distance to it
	public void updateUserLocation(Location location) {
		// A null fix keeps the previous location.
		if (location == null)
			return;
		userLocation = location;
		// Distances are kept only once the station list is loaded; an open nearby dialog is
		// refreshed too.
		if (mainThread.hasLoadedStations)
			for (IStation station : MainThread.stationList)
				station.updateDistanceToUser(location);
		if (nearbyStationDialog != null && nearbyStationDialog.isAdded())
			nearbyStationDialog.updateDistances(location);
	}

	public void showNearbyStations() {
		if (!mainThread.hasLoadedStations)
			return;
		// Sorted as a copy, so stationList keeps its order, which app indexes rely on.
		IStation[] stations = MainThread.stationList.toArray(new IStation[0]);
		for (IStation station : stations)
			station.updateDistanceToUser(userLocation);
		Arrays.sort(stations, IStation.NEARBY_COMPARATOR);
		nearbyStationDialog = new NearbyStationDialog();
		nearbyStationDialog.setBasicReferences(stations);
		nearbyStationDialog.show(getFragmentManager(), "nearbyStations");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Key names mirror those onCreate reads; planner targets are saved only when they are
		// stations, so an address pick doesn't come back.
		Station.saveState(outState, mainThread.getCurrentStation(), "currentStation");
		outState.putInt("plannerCanWalkAtMostIndex", canWalkAtMostIndex);
		outState.putInt("plannerViaStayMinutes", viaStayMinutes);
		outState.putBoolean("plannerHasSetTimeManually", plannerHasSetTimeManually);
		DateTime.saveStateTime(outState, getPlannerTime(), "plannerTime");
		for (String key : new String[] {"From", "To", "Via"}) {
			Target target = getPlannerTarget(key);
			if (target != null && target.type == Target.TYPE_STATION)
				Station.saveState(outState, target.station, "planner" + key);
		}
		CanWalkAtMostDialog canWalkAtMostDialog = (CanWalkAtMostDialog) getFragmentManager().findFragmentByTag("canWalkAtMost");
		ViaStayDialog viaStayDialog = (ViaStayDialog) getFragmentManager().findFragmentByTag("viaStay");
		DatePickerFragment datePicker = (DatePickerFragment) getFragmentManager().findFragmentByTag("datePicker");
		if (canWalkAtMostDialog != null)
			canWalkAtMostDialog.saveState(outState);
		if (viaStayDialog != null)
			viaStayDialog.saveState(outState);
		// The date picker's state is saved only while its dialog exists.
		if (datePicker != null && datePicker.getDialog() != null)
			datePicker.saveState(outState);
	}

	@Override
	protected void onDestroy() {
		// Both threads loop until terminated, so they are stopped together with the activity.
		mainThread.terminate();
		loadStationsThread.terminate();
		super.onDestroy();
	}

	public Location getLastKnownLocation() {
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// GPS first, then the network fix; null when neither exists or the permission is
			// missing.
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException e) {
			return null;
		}
	}

	// There is no analytics service here: the exception is only logged
	public static void sendAnalyticsException(Exception e) {
		Log.w("Reskollen", "exception", e);
	}

	public void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null)
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void stateSaveLocation(Location location, String key, Bundle savedInstanceState) {
		// Key "from" writes "fromLat" and "fromLng"; a null location writes nothing, so
		// stateLoadLocation returns null for it.
		if (location != null) {
			savedInstanceState.putDouble(key + "Lat", location.getLatitude());
			savedInstanceState.putDouble(key + "Lng", location.getLongitude());
		}
	}

	public static Location stateLoadLocation(String key, Bundle savedInstanceState) {
		if (!savedInstanceState.containsKey(key + "Lat"))
			return null;
		Location location = new Location("");
		location.setLatitude(savedInstanceState.getDouble(key + "Lat"));
		location.setLongitude(savedInstanceState.getDouble(key + "Lng"));
		return location;
	}

	public static String getUriSaveLocationString(Location location, String key) {
		if (location == null)
			return "";
		// A query fragment such as "&fromLat=57.6&fromLng=18.3" to append to a URI; empty for
		// null.
		return "&" + key + "Lat=" + location.getLatitude() + "&" + key + "Lng=" + location.getLongitude();
	}

	public static Location uriLoadLocation(String key, Uri data) {
		String lat = data.getQueryParameter(key + "Lat");
		if (lat == null)
			return null;
		// Past the Lat check, Lng is read without one, so a missing value makes parseDouble throw.
		Location location = new Location("");
		location.setLatitude(Double.parseDouble(lat));
		location.setLongitude(Double.parseDouble(data.getQueryParameter(key + "Lng")));
		return location;
	}

	public static String getUriSaveAddressString(Address address, String key) {
		if (address == null)
			return "";
		// The address line and locality are URI-encoded; the locality is added only when present.
		String s = "&" + key + "Line=" + Uri.encode(address.getAddressLine(0)) + "&" + key + "Lat=" + address.getLatitude() + "&" + key + "Lng=" + address.getLongitude();
		return address.getLocality() == null ? s : s + "&" + key + "Locality=" + Uri.encode(address.getLocality());
	}

	public static Address uriLoadAddress(String key, Uri data) {
		String line = data.getQueryParameter(key + "Line");
		if (line == null)
			return null;
		// getQueryParameter decodes the encoded values; a missing Locality stays null.
		Address address = new Address(new Locale("sv", "SE"));
		address.setAddressLine(0, line);
		address.setLocality(data.getQueryParameter(key + "Locality"));
		address.setLatitude(Double.parseDouble(data.getQueryParameter(key + "Lat")));
		address.setLongitude(Double.parseDouble(data.getQueryParameter(key + "Lng")));
		return address;
	}

	public void setLoadStationThreadDone(final boolean done) {
		// Posted to the UI thread, so it may be called from any thread; it enables or disables
		// search and points the three adapters at the loaded station list.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.planner_search_button).setEnabled(done);
				for (String key : new String[] {"From", "To", "Via"})
					getPlannerAdapter(key).setReference(MainThread.stationList);
			}
		});
	}

	private StationAutoCompleteTextView getPlannerField(String key) {
		// Any key other than From or To selects the via field.
		return (StationAutoCompleteTextView) findViewById(key.equals("From") ? R.id.planner_from : key.equals("To") ? R.id.planner_to : R.id.planner_via);
	}

	private StationAutoCompleteAdapter getPlannerAdapter(String key) {
		return (StationAutoCompleteAdapter) getPlannerField(key).getAdapter();
	}

	private boolean isPlannerFieldEmpty(String key) {
		return getPlannerField(key).getText().toString().trim().isEmpty();
	}

	// The station or address picked in a planner field, or null when it is empty
	private Target getPlannerTarget(String key) {
		Suggestion suggestion = getPlannerAdapter(key).bestResult;
		// Whitespace-only text counts as empty even when a suggestion was picked before the text
		// was cleared.
		if (suggestion == null || isPlannerFieldEmpty(key))
			return null;
		if (suggestion.isStation)
			return new Target(MainThread.getStationByIndex(suggestion.station.getAppIndex()).convertToStation(mainThread));
		return new Target(suggestion.address);
	}

	private Time getPlannerTime() {
		Time time = new Time();
		// Seconds are 0; normalize recomputes the derived fields and rolls out-of-range values
		// into the next unit.
		if (plannerHasSetTimeManually)
			time.set(0, plannerMinute, plannerHour, plannerDay, plannerMonth, plannerYear);
		else
			time.setToNow();
		time.normalize(false);
		return time;
	}

	// useQuery NORMAL_QUERY: a new search, PREV_QUERY: earlier trips, NEXT_QUERY: later trips
	public void startSearch(int useQuery) {
		Target from = getPlannerTarget("From"), to = getPlannerTarget("To"), via = getPlannerTarget("Via");
		// An empty From field with a known location plans from where the user is.
		if (from == null && isPlannerFieldEmpty("From") && userLocation != null)
			from = new Target(userLocation, true);
		// Nothing happens unless both ends are ready and the planner manager exists.
		if (from == null || to == null || !from.readyForPlanning() || !to.readyForPlanning() || mainThread.plannerManager == null)
			return;
		// Earlier or later trips need existing results to extend.
		if (useQuery != Trip.NORMAL_QUERY && mainThread.plannerResultTripList.isEmpty())
			return;
		findViewById(R.id.planner_message).setVisibility(View.GONE);
		PlannerThread previous = mainThread.plannerThread;
		PlannerThread plannerThread = new PlannerThread(from, to, via, getPlannerTime(), mainThread.plannerManager, mainThread, this,
				((ToggleButton) findViewById(R.id.planner_arrival_toggle)).isChecked(), useQuery, via == null);
		// A new search clears the results and the current trip and resets
		// hasCreatedPlannerResultList so updatePlannerResults draws again; earlier or later trips
		// keep the list and continue from the previous thread's searched time bounds.
		if (useQuery == Trip.NORMAL_QUERY) {
			mainThread.plannerResultTripList = new ArrayList<Trip>();
			mainThread.setCurrentTrip(null);
			mainThread.hasCreatedPlannerResultList = false;
			mainThread.updatePlannerResults(null);
		} else {
			plannerThread.setTripList(mainThread.plannerResultTripList);
			plannerThread.earliestSearchedTime = previous.earliestSearchedTime;
			plannerThread.latestSearchedTime = previous.latestSearchedTime;
		}
		// Stored before start, so the next earlier or later request reads this thread's bounds.
		mainThread.plannerThread = plannerThread;
		plannerThread.start();
	}

	public int getCanWalkAtMostDistance() {
		return CAN_WALK_AT_MOST_METRES[canWalkAtMostIndex];
	}

	// Every GTFS route type may be used
	public boolean[] getUseVehicleTypeGTFS() {
		boolean[] use = new boolean[8];
		Arrays.fill(use, true);
		return use;
	}

	public void couldNotFindAnyPath(final boolean hasTimetable, final Time time) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				TextView message = (TextView) findViewById(R.id.planner_message);
				// Without a timetable the message names the searched date.
				message.setText(hasTimetable ? getString(R.string.planner_no_trip)
						: getString(R.string.planner_no_timetable) + " " + DatePickerFragment.getDatePickerText(getResources(), time.year, time.month, time.monthDay));
				message.setVisibility(View.VISIBLE);
			}
		});
	}

	public void setPlannerCanWalkAtMostChosenText() {
		// Commits the pending choice before showing it.
		canWalkAtMostIndex = setCanWalkAtMostIndex;
		((TextView) findViewById(R.id.planner_can_walk_at_most_chosen)).setText(getResources().getStringArray(R.array.can_walk_at_most_array)[canWalkAtMostIndex]);
	}

	public void setPlannerViaStayChosenText() {
		viaStayMinutes = setViaStayMinutes;
		((TextView) findViewById(R.id.planner_via_stay_chosen)).setText(viaStayMinutes + " " + getString(R.string.minutes_short));
	}

	public void setPlannerHasSetTimeManually(boolean hasSetTimeManually) {
		plannerHasSetTimeManually = hasSetTimeManually;
	}

	public void updateDatePicker(int year, int month, int day) {
		// Stored for getPlannerTime and for the picker's next default.
		plannerYear = year;
		plannerMonth = month;
		plannerDay = day;
		((TextView) findViewById(R.id.planner_date_button)).setText(DatePickerFragment.getDatePickerText(getResources(), year, month, day));
	}

	public void updateTimePicker(int hour, int minute) {
		plannerHour = hour;
		plannerMinute = minute;
		((TextView) findViewById(R.id.planner_time_button)).setText(TimePickerFragment.getTimePickerText(hour, minute));
	}
}
