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
import android.text.format.Time;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.Arrays;
import java.util.Locale;

public class MainActivity extends Activity {
	public enum Area { STOCKHOLM, GOTLAND }

	public static Area area = Area.GOTLAND;
	public static MainActivity mainActivity;
	public static MainThread mainThread;
	public static String busArrivesNowText, realTimeText, notRealTimeText;
	public static Typeface typefaceRobotoRegular, typefaceRobotoLight, typefaceRobotoCondensedRegular, typefaceRobotoCondensedLight;
	public ActivityManager activityManager;
	public int canWalkAtMostIndex, setCanWalkAtMostIndex, viaStayMinutes, setViaStayMinutes;
	public boolean smsReducedPrice;
	private LoadStationsThread loadStationsThread;
	private Location userLocation;
	private NearbyStationDialog nearbyStationDialog;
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

		BusStopRecyclerAdapter busStopRecyclerAdapter = new BusStopRecyclerAdapter();
		((RecyclerView) findViewById(R.id.departure_recycler_view)).setAdapter(busStopRecyclerAdapter);
		mainThread = new MainThread(this, busStopRecyclerAdapter);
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
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
			requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 0);
		mainThread.start();
		loadStationsThread = new LoadStationsThread(this, getResources(), mainThread);
		loadStationsThread.start();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUserLocation(getLastKnownLocation());
		try {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 10, locationListener);
		} catch (SecurityException e) {
			// no location without the permission
		}
	}

	@Override
	protected void onPause() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		super.onPause();
	}

	// Keeps the user's location and every station's distance to it
	public void updateUserLocation(Location location) {
		if (location == null)
			return;
		userLocation = location;
		if (mainThread.hasLoadedStations)
			for (IStation station : MainThread.stationList)
				station.updateDistanceToUser(location);
		if (nearbyStationDialog != null && nearbyStationDialog.isAdded())
			nearbyStationDialog.updateDistances(location);
	}

	public void showNearbyStations() {
		if (!mainThread.hasLoadedStations)
			return;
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
		Station.saveState(outState, mainThread.getCurrentStation(), "currentStation");
	}

	@Override
	protected void onDestroy() {
		mainThread.terminate();
		loadStationsThread.terminate();
		super.onDestroy();
	}

	public Location getLastKnownLocation() {
		try {
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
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
		return "&" + key + "Lat=" + location.getLatitude() + "&" + key + "Lng=" + location.getLongitude();
	}

	public static Location uriLoadLocation(String key, Uri data) {
		String lat = data.getQueryParameter(key + "Lat");
		if (lat == null)
			return null;
		Location location = new Location("");
		location.setLatitude(Double.parseDouble(lat));
		location.setLongitude(Double.parseDouble(data.getQueryParameter(key + "Lng")));
		return location;
	}

	public static String getUriSaveAddressString(Address address, String key) {
		if (address == null)
			return "";
		String s = "&" + key + "Line=" + Uri.encode(address.getAddressLine(0)) + "&" + key + "Lat=" + address.getLatitude() + "&" + key + "Lng=" + address.getLongitude();
		return address.getLocality() == null ? s : s + "&" + key + "Locality=" + Uri.encode(address.getLocality());
	}

	public static Address uriLoadAddress(String key, Uri data) {
		String line = data.getQueryParameter(key + "Line");
		if (line == null)
			return null;
		Address address = new Address(new Locale("sv", "SE"));
		address.setAddressLine(0, line);
		address.setLocality(data.getQueryParameter(key + "Locality"));
		address.setLatitude(Double.parseDouble(data.getQueryParameter(key + "Lat")));
		address.setLongitude(Double.parseDouble(data.getQueryParameter(key + "Lng")));
		return address;
	}

	public void setLoadStationThreadDone(boolean done) {
	}

	public int getCanWalkAtMostDistance() {
		return 2000;
	}

	public boolean[] getUseVehicleTypeGTFS() {
		return new boolean[] {true, true, true, true, true, true, true, true};
	}

	public void couldNotFindAnyPath(boolean hasTimetable, Time time) {
	}

	public void setPlannerCanWalkAtMostChosenText() {
	}

	public void setPlannerViaStayChosenText() {
	}

	public void setPlannerHasSetTimeManually(boolean hasSetTimeManually) {
	}

	public void updateDatePicker(int year, int month, int day) {
	}

	public void updateTimePicker(int hour, int minute) {
	}
}
