/*
 * Runs a one-second loop until terminate. Each tick stamps currentCPUTimeMillis, chooses a start
 * station once stations, routes and calendar are flagged as loaded, loads the current station's
 * departures when they aren't loaded for that time, and posts a board and bus-marker refresh to
 * the UI thread. Static fields hold the timetable shared with the activity, the widget and the
 * parsers, and station app indexes equal positions in stationList. The same object draws buses,
 * tracks and planner trips on the map, builds the guidance and planner result lists, and parses
 * route headings from the routes byte array.
 */
package com.zendetec.reskollen_gotland;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.location.Location;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/*
 Holds the loaded timetable and the state of the screens, and ticks the clock once a second
 while the activity lives: the departure board of the current station is kept up to date from here.
 */
public class MainThread extends Thread {
	/**
	 * Shared with the widget rows, which format time left in the same mode.
	 */
	public static final int TIME_SHOW_MODE_ABSOLUTE = 0;
	public static final int TIME_SHOW_MODE_ALL_ABSOLUTE = 1;
	public static int timeShowMode = TIME_SHOW_MODE_ABSOLUTE;
	/**
	 * Rows shown at first and added per tap: 8, then 16, then 24.
	 */
	private static final int DEFAULT_DEPARTURE_LIST_SHOW_NUMBER = 8;

	public static Set<String> blueBusSet;
	public static Map<Integer, String> agencyNameMap;
	/**
	 * Each station's app index is its position here, as getNewIStation assigns it.
	 */
	public static List<IStation> stationList;
	public static Map<String, List<IStation>> stationNameMap;
	public static char[] stationNameTrie;
	public static List<byte[]> stationNameTrieDP;
	public static int[] triePreviousCharacter, triePreviousWord;
	public static byte[] routesByteArray;
	public static Map<String, Integer> linePositionInRouteByteArray;
	/**
	 * Faded by decreaseTimesSearchedFor.
	 */
	public static float[] timesSearchedFor = new float[10000];
	public static LatLng centralStationLatLng = new LatLng(57.637642, 18.298467); // Visby busstation
	/**
	 * Parsed headings per line, cleared when routes are loaded again.
	 */
	private static Map<String, List<RouteHeading>> routeLineMap = new HashMap<String, List<RouteHeading>>();

	public boolean hasLoadedStations, hasCreatedTrie, hasLoadedRoutes, hasLoadedCalendar,
			hasLoadedSpanner, hasLoadedSLSpanner, hasLoadedPlanner;
	public int stationNameTrieLength;
	/**
	 * The tick's "now": departures, bus positions and board rows all use this value, so one tick
	 * shows one time.
	 */
	public long currentCPUTimeMillis = System.currentTimeMillis();
	public Time timetableStartTime, timetableEndTime;
	public List<Calendar> calendarList;
	public List<Bus> busList = new ArrayList<Bus>();
	public boolean autoCompletePlannerDismiss = false, resetAutoCompletePlannerDismiss = true;

	public PlannerManager plannerManager;
	public PlannerThread plannerThread;
	public boolean SLPlannerSucceeded = false, usingPlannerTrip = true;
	public boolean hasCreatedPlannerResultList, oldPlannerThreadHasTerminated = true;
	public ArrayList<Trip> plannerResultTripList = new ArrayList<Trip>();
	public Trip currentTrip;
	public int currentGuidanceIndex, currentGuidanceSubIndex;

	private MainActivity mainActivity;
	/**
	 * Written by terminate on another thread, read by the loop.
	 */
	private volatile boolean running = true;
	private Station currentStation;
	/**
	 * -1 means no restored station; otherwise chooseStartStation starts there.
	 */
	public int startStationIndex = -1;
	private int departureListShowNumber = DEFAULT_DEPARTURE_LIST_SHOW_NUMBER;
	private BusStopRecyclerAdapter busStopRecyclerAdapter;
	private List<DepartureListItem> departureItems = new ArrayList<DepartureListItem>();
	private final GoogleMap map;
	/**
	 * The departure list the buses were built for, compared by identity to detect a reload.
	 */
	private List<Departure> busDepartures;
	private final Map<String, Track> tracks = new HashMap<String, Track>();
	private final List<Marker> tripMarkers = new ArrayList<Marker>();
	private final List<Polyline> tripPolylines = new ArrayList<Polyline>();

	public MainThread(MainActivity mainActivity, BusStopRecyclerAdapter busStopRecyclerAdapter) {
		this.mainActivity = mainActivity;
		this.busStopRecyclerAdapter = busStopRecyclerAdapter;
		map = ((MapView) mainActivity.findViewById(R.id.map_view)).getMap();
	}

	@Override
	public void run() {
		while (running) {
			currentCPUTimeMillis = System.currentTimeMillis();
			final Station station = currentStation;
			if (station == null) {
				if (hasLoadedStations && hasLoadedRoutes && hasLoadedCalendar)
					chooseStartStation();
			} else if (!station.hasLoadedOfflineDepartures(currentCPUTimeMillis)) {
				station.loadOfflineDepartures(mainActivity.getResources(), this, null, currentCPUTimeMillis);
			}
			// Read again, since chooseStartStation sets it during this same tick.
			if (currentStation != null) {
				mainActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateDepartureList();
						// Bus markers move to where each bus is at the tick's time.
						for (Bus bus : busList)
							bus.getMarker().setPosition(bus.getLatLng(currentCPUTimeMillis, MainThread.this));
					}
				});
			}
			// terminate interrupts the sleep, so the thread ends without waiting out the second.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public void terminate() {
		running = false;
		interrupt();
	}

	// The station shown when the app was last left, else the one nearest to the user, else Visby busstation
	private void chooseStartStation() {
		// Favourites are marked first, so the star is right for the station shown.
		SharedPreferences settings = mainActivity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		for (String name : settings.getStringSet("favourites", new HashSet<String>())) {
			List<IStation> list = stationNameMap.get(name);
			if (list != null)
				for (IStation s : list)
					getStationByIndex(s.getAppIndex()).setFavourite(true);
		}
		// A restored index takes precedence over the stored one.
		int index = startStationIndex >= 0 ? startStationIndex : settings.getInt("currentStation", -1);
		// An index outside the list, such as a stored 300 with 250 stations, falls back to the
		// nearest station.
		if (index < 0 || index >= stationList.size()) {
			Location location = mainActivity.getLastKnownLocation();
			if (location == null) {
				location = new Location("");
				location.setLatitude(centralStationLatLng.latitude);
				location.setLongitude(centralStationLatLng.longitude);
			}
			// Linear scan; on equal distances the lower index stays.
			index = 0;
			for (int i = 1; i < stationList.size(); i++)
				if (stationList.get(i).getDistanceApproximate(location) < stationList.get(index).getDistanceApproximate(location))
					index = i;
		}
		final Station station = getStationByIndex(index).convertToStation(this);
		// Departures are loaded here on the clock thread before the UI is told, so the first board
		// has them.
		station.loadOfflineDepartures(mainActivity.getResources(), this, null, currentCPUTimeMillis);
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setCurrentStationFirstTime(station);
				setCurrentStation(station, false, true);
			}
		});
		// Also set on this thread, so the next tick doesn't choose again if the posted runnable
		// hasn't run yet.
		currentStation = station;
	}

	public Station getCurrentStation() {
		return currentStation;
	}

	// Makes the station the current one: the station bar shows it and the old rows are removed
	public void setCurrentStationFirstTime(Station station) {
		currentStation = station;
		// This preference is what the widget factory and the next chooseStartStation read.
		mainActivity.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit().putInt("currentStation", station.getAppIndex()).apply();
		((TextView) mainActivity.findViewById(R.id.station_name)).setText(station.getName(true));
		updateFavouriteStar();
		// Old rows are dropped, so updateDepartureList builds fresh ones for the new station.
		busStopRecyclerAdapter.removeAllDepartures();
		departureItems.clear();
	}

	/**
	 * loadDepartures reloads on the calling thread; updateBoard refreshes the rows at once, which
	 * touches views and so needs the UI thread.
	 */
	public void setCurrentStation(Station station, boolean loadDepartures, boolean updateBoard) {
		currentStation = station;
		if (loadDepartures)
			station.loadOfflineDepartures(mainActivity.getResources(), this, null, currentCPUTimeMillis);
		if (updateBoard)
			updateDepartureList();
	}

	public void toggleFavourite() {
		if (currentStation == null)
			return;
		// The flag is set on the list's entry, the same one chooseStartStation marks.
		IStation station = getStationByIndex(currentStation.getAppIndex());
		station.setFavourite(!station.isFavourite());
		SharedPreferences settings = mainActivity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		// A copy, since the set returned by getStringSet must not be modified.
		Set<String> favourites = new HashSet<String>(settings.getStringSet("favourites", new HashSet<String>()));
		// Names are saved lowercased with Locale.US, so the stored set ignores case.
		String name = station.getName(true).toLowerCase(Locale.US);
		if (station.isFavourite())
			favourites.add(name);
		else
			favourites.remove(name);
		settings.edit().putStringSet("favourites", favourites).apply();
		updateFavouriteStar();
	}

	private void updateFavouriteStar() {
		// Reads currentStation without a null check; its callers check or set it first.
		boolean favourite = currentStation.isFavourite();
		ImageView star = (ImageView) mainActivity.findViewById(R.id.station_favourite);
		star.setImageResource(favourite ? R.drawable.ic_small_star_filled : R.drawable.ic_small_star_unfilled);
		star.setContentDescription(mainActivity.getString(favourite ? R.string.content_description_is_favourite : R.string.content_description_is_not_favourite));
	}

	public void resetDepartureListShowNumber() {
		departureListShowNumber = DEFAULT_DEPARTURE_LIST_SHOW_NUMBER;
	}

	public void showMoreDepartures() {
		departureListShowNumber += DEFAULT_DEPARTURE_LIST_SHOW_NUMBER;
		updateDepartureList();
	}

	// Shows the first departureListShowNumber departures of the current station (UI thread)
	private void updateDepartureList() {
		// Until the station has offline departures the board keeps its rows.
		if (currentStation == null || currentStation.offlineDepartures == null)
			return;
		List<Departure> departures = currentStation.offlineDepartures;
		if (departures != busDepartures) {
			// the bus of the next departure within the hour is shown on the map
			busDepartures = departures;
			for (Bus bus : busList)
				bus.getMarker().remove();
			busList.clear();
			// The route headings of the new departures are stored on the station before addBuses
			// runs.
			currentStation.goodRouteHeadings = new ArrayList<Integer>();
			for (Departure departure : departures)
				currentStation.goodRouteHeadings.add(departure.getPositionInRouteByteArray());
			currentStation.addBuses(this, mainActivity);
		}
		// 20 departures with 8 to show give n = 8 and a visible more button; 5 departures give n =
		// 5, and rows past the fifth are removed.
		int n = Math.min(departures.size(), departureListShowNumber);
		for (int i = 0; i < n; i++) {
			// A row is created only when i reaches the row count, so existing rows are refilled in
			// place.
			if (i == departureItems.size()) {
				DepartureListItem item = new DepartureListItem(mainActivity);
				item.setTag("Dep");
				departureItems.add(item);
				busStopRecyclerAdapter.addView(item, i);
			}
			departureItems.get(i).replaceDepartureItem(departures.get(i), this);
		}
		// Extra rows leave from the end, matching the order in which they were added.
		while (departureItems.size() > n)
			busStopRecyclerAdapter.removeView(departureItems.remove(departureItems.size() - 1));
		mainActivity.findViewById(R.id.more_departures_button).setVisibility(departures.size() > n ? View.VISIBLE : View.GONE);
	}

	// Fills a board row through DepartureAdapter
	public void replaceDepartureItem(DepartureListItem item, Departure departure) {
		// A one-item list lets the list adapter fill a single row.
		List<Departure> values = new ArrayList<Departure>();
		values.add(departure);
		DepartureAdapter adapter = new DepartureAdapter(mainActivity, values);
		Resources resources = mainActivity.getResources();
		adapter.setResources(resources);
		adapter.setTypefaces(mainActivity);
		Time time = new Time();
		// The row's time left is computed from the tick's time.
		time.set(currentCPUTimeMillis);
		adapter.setCurrentTime(time);
		View row = item.getChildAt(0);
		// A row with a tag is handed back for reuse; otherwise the adapter makes a new view, which
		// then replaces the item's children.
		View filled = adapter.getView(0, row.getTag() == null ? null : row, item);
		if (filled != row) {
			item.removeAllViews();
			item.addView(filled, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		((TextView) filled.findViewById(R.id.departure_time)).setTextColor(departure.getColor(resources));
	}

	/**
	 * Optionally converts first, then appends with an app index equal to the current size: a list
	 * of 120 gives index 120.
	 */
	public IStation getNewIStation(IStation station, boolean convertToStation, boolean addToStationList) {
		if (convertToStation)
			station = station.convertToStation(this);
		if (addToStationList) {
			station.setAppIndex(stationList.size());
			stationList.add(station);
		}
		return station;
	}

	public static IStation getStationByIndex(int index) {
		return stationList.get(index);
	}

	/**
	 * Replaces in place, so the position keeps its app index.
	 */
	public void addNewStation(int index, Station station) {
		stationList.set(index, station);
	}

	public Calendar getCalendar(int index) {
		return calendarList.get(index);
	}

	public void setPlannerManager(PlannerManager plannerManager) {
		this.plannerManager = plannerManager;
	}

	/**
	 * Flags set by these done methods; run needs stations, routes and calendar before it picks a
	 * station.
	 */
	public void doneLoadStationsJSON() {
		hasLoadedStations = true;
	}

	public void doneCreatingTrie() {
		hasCreatedTrie = true;
	}

	public void doneLoadRoutesJSON() {
		routeLineMap.clear(); // headings of the routes read before
		hasLoadedRoutes = true;
	}

	public void doneLoadCalendar() {
		hasLoadedCalendar = true;
	}

	public void doneLoadSpanner() {
		hasLoadedSpanner = true;
	}

	public void doneLoadSLSpanner() {
		hasLoadedSLSpanner = true;
	}

	public void doneLoadPlanner() {
		hasLoadedPlanner = true;
	}

	// Reads the headings of a line: <GTFS type><destination>~<subStops>~<startTimes>~ until the next '|'
	public static List<RouteHeading> parseRouteLine(byte[] routes, Map<String, Integer> linePositions, List<? extends IStation> stations, String line) {
		List<RouteHeading> headings = new ArrayList<RouteHeading>();
		// A line missing from linePositions gives an empty list.
		Integer position = linePositions.get(line);
		if (position == null)
			return headings;
		int p = position;
		// Headings follow each other until '|', a 0 byte or the end of the array.
		while (p < routes.length && routes[p] != '|' && routes[p] != 0) {
			int destinationEnd = indexOf(routes, p, '~');
			int subStopsEnd = indexOf(routes, destinationEnd + 1, '~');
			int startTimesEnd = indexOf(routes, subStopsEnd + 1, '~');
			// The first byte is the GTFS type digit, so '3' gives 3; the destination is UTF-8 from
			// the next byte up to the first '~'.
			String destination = new String(routes, p + 1, destinationEnd - p - 1, StandardCharsets.UTF_8);
			String subStops = new String(routes, destinationEnd + 1, subStopsEnd - destinationEnd - 1, StandardCharsets.US_ASCII);
			String startTimes = new String(routes, subStopsEnd + 1, startTimesEnd - subStopsEnd - 1, StandardCharsets.US_ASCII);
			List<Integer> stops = getStopIndices(subStops);
			// The first and last stops name the heading's ends; the last argument is where
			// subStops starts in the array.
			headings.add(new RouteHeading(line, destination, stations.get(stops.get(0)).getName(true),
					stations.get(stops.get(stops.size() - 1)).getName(true), subStops, startTimes,
					routes[p] - '0', destinationEnd + 1));
			// Skips the third '~' to reach the next heading's type byte.
			p = startTimesEnd + 1;
		}
		return headings;
	}

	private static int indexOf(byte[] bytes, int from, char c) {
		// Returns the first position at or after from that holds c.
		while (bytes[from] != c)
			from++;
		return from;
	}

	// Station indexes of a heading's stops: three base-57 digits each, a stop may be preceded by '!'
	public static List<Integer> getStopIndices(String subStops) {
		List<Integer> result = new ArrayList<Integer>();
		// Stops are 6 characters apart and only the first 3 are read; with '!' the digits start
		// one later, so '!' at 0 reads characters 1 to 3 and the next check is at 7.
		for (int i = 0; i + 6 <= subStops.length(); i += 6) {
			if (subStops.charAt(i) == '!')
				i++;
			result.add(base57(subStops, i, 3));
		}
		return result;
	}

	// A number of the timetable: base-57 digits '#' (0) to '[' (56), most significant first
	static int base57(String s, int from, int digits) {
		int value = 0;
		// Example: "#$%" gives (0 × 57 + 1) × 57 + 2 = 59.
		for (int i = from; i < from + digits; i++)
			value = value * 57 + s.charAt(i) - '#';
		return value;
	}

	// Gives each station on the line's headings those headings, once
	public static synchronized void loadRouteLine(String line) {
		// Parsed once per line and kept in routeLineMap.
		List<RouteHeading> headings = routeLineMap.get(line);
		if (headings == null) {
			headings = parseRouteLine(routesByteArray, linePositionInRouteByteArray, stationList, line);
			routeLineMap.put(line, headings);
		}
		for (RouteHeading heading : headings)
			for (int index : getStopIndices(heading.subStops)) {
				// Stations are converted through the activity's thread; the contains check keeps
				// repeated calls from adding a heading twice.
				Station station = getStationByIndex(index).convertToStation(MainActivity.mainThread);
				if (!station.routeHeadingList.contains(heading))
					station.routeHeadingList.add(heading);
			}
	}

	// Older searches weigh less than new ones
	public static void decreaseTimesSearchedFor() {
		// Example: a count of 1 becomes 0.95, then 0.9025.
		for (int i = 0; i < timesSearchedFor.length; i++)
			timesSearchedFor[i] *= 0.95f;
	}

	public static String getDistanceString(double meters) {
		// Below 1000 the metres are truncated, so 999.9 gives "999 m"; 1234 gives "1,2 km" with
		// the Swedish decimal comma.
		if (meters < 1000)
			return (int) meters + " m";
		return String.format(new Locale("sv", "SE"), "%.1f km", meters / 1000);
	}

	// Removes web links from a deviation text
	public static String removeSLLink(String text) {
		return text.replaceAll("(https?://|www\\.)\\S*", "").replaceAll(" +", " ").trim();
	}

	public Marker getNewBusMarker(Bus bus) {
		// The icon is picked by the vehicle type of the bus's route heading.
		return map.addMarker(new MarkerOptions().position(bus.getLatLng(currentCPUTimeMillis, this))
				.icon(BitmapDescriptorFactory.fromResource(Bus.vehicleTypeToMarker(bus.getRouteHeading().vehicleType))));
	}

	// The one track kept for the same from, to and vehicle type
	public Track getTrack(Track track) {
		// A key looks like "12,40,3"; the first track with a key gets setStraight and is stored,
		// and later tracks with that key are dropped in favour of it.
		String key = track.getFrom().getAppIndex() + "," + track.getTo().getAppIndex() + "," + track.getVehicleType();
		if (!tracks.containsKey(key)) {
			track.setStraight(this);
			tracks.put(key, track);
		}
		return tracks.get(key);
	}

	public void zoomToRectangle(double minLat, double minLng, double maxLat, double maxLng) {
		// 50 is the padding in pixels around the bounds.
		map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng)), 50));
	}

	// Draws the trip: a marker where one gets on, changes or gets off, and a line per route; no trip clears the last one
	private void drawTrip(Trip trip, Resources resources) {
		// The previous trip's markers and lines are removed first, also when trip is null.
		for (Marker marker : tripMarkers)
			marker.remove();
		for (Polyline polyline : tripPolylines)
			polyline.remove();
		tripMarkers.clear();
		tripPolylines.clear();
		if (trip == null)
			return;
		List<Stop> stops = new ArrayList<Stop>();
		for (int i = 0; i < trip.routes.size(); i++) {
			Route route = trip.routes.get(i);
			// A route without a track gets a new one, set up by setStraight.
			if (route.getTrack() == null) {
				Track track = new Track(route.getFrom(), route.getTo(), route.getVehicleType(), route, true);
				track.setStraight(this);
				route.setTrack(track);
			}
			List<LatLng> points = route.getTrack().getLatLngList();
			// Fewer than two points fall back to a line from the route's start to its end.
			if (points.size() < 2)
				points = java.util.Arrays.asList(route.getFrom().getLatLng(), route.getTo().getLatLng());
			tripPolylines.add(map.addPolyline(new PolylineOptions().addAll(points)));
			Stop departure = new Stop(route.getFrom(), route.getStartTime(), route);
			// Only the first route adds its departure stop; later departures attach to the
			// previous arrival as sameStationStop, so three routes give four markers and three
			// lines.
			if (i == 0) {
				departure.isFirstStop = true;
				stops.add(departure);
			} else {
				stops.get(stops.size() - 1).sameStationStop = departure;
			}
			stops.add(new Stop(route.getTo(), route.getStopTime(), route));
		}
		stops.get(stops.size() - 1).isLastStop = true;
		for (Stop stop : stops) {
			stop.marker = map.addMarker(new MarkerOptions().position(stop.getLatLng()).title(stop.getName()).snippet(stop.getSnippet(resources)));
			tripMarkers.add(stop.marker);
		}
		trip.zoomTo(this);
	}

	// Makes the trip the current one: its guidance steps are listed, and an SMS ticket offered where it has zones
	public void setCurrentTrip(final Trip trip) {
		// Set at once on the caller's thread; the views are rebuilt on the UI thread.
		currentTrip = trip;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup guidanceList = (ViewGroup) mainActivity.findViewById(R.id.guidance_list);
				guidanceList.removeAllViews();
				mainActivity.findViewById(R.id.planner_sms_button).setVisibility(trip != null && trip.hasTariffZones() ? View.VISIBLE : View.GONE);
				Resources resources = mainActivity.getResources();
				drawTrip(trip, resources);
				if (trip == null)
					return;
				// One row per guidance item of each route, in route order, which
				// onGuidanceScrollStopped relies on.
				for (Route route : trip.routes)
					for (int i = 0; i < route.getGuidanceItemNumber(); i++) {
						LinearLayout step = new LinearLayout(mainActivity);
						ImageView icon = new ImageView(mainActivity);
						icon.setImageResource(route.getGuidanceIcon(resources, i));
						icon.setContentDescription(route.getGuidanceContentDescription(resources, i));
						step.addView(icon);
						TextView text = new TextView(mainActivity);
						text.setText(route.getGuidanceTime(resources, i) + "  " + route.getGuidanceString(resources, i));
						step.addView(text);
						guidanceList.addView(step);
					}
			}
		});
	}

	public void setGuidanceIndex(int index) {
		currentGuidanceIndex = index;
	}

	// The guidance step at the top when the scrolling stops becomes the guidance index
	public void onGuidanceScrollStopped(int scrollY) {
		ViewGroup guidanceList = (ViewGroup) mainActivity.findViewById(R.id.guidance_list);
		int index = 0;
		// Stops at the first row whose bottom is below scrollY, or at the last row.
		while (index + 1 < guidanceList.getChildCount() && guidanceList.getChildAt(index).getBottom() <= scrollY)
			index++;
		setGuidanceIndex(index);
		// Example: with routes of 3 and 4 rows and index 5, 5 is not below 3, so 5 - 3 = 2 falls
		// in the second route.
		if (currentTrip != null)
			for (Route route : currentTrip.routes) { // a route has getGuidanceItemNumber() rows in the list
				if (index < route.getGuidanceItemNumber()) {
					route.zoomTo(this);
					break;
				}
				index -= route.getGuidanceItemNumber();
			}
	}

	// Shows plannerResultTripList: a row per trip, and the trip's route rows below it, shown on a tap
	public void updatePlannerResults(Trip trip) {
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Draws once per search: startSearch clears hasCreatedPlannerResultList for a new
				// one.
				if (hasCreatedPlannerResultList)
					return;
				hasCreatedPlannerResultList = true;
				Resources resources = mainActivity.getResources();
				ViewGroup list = (ViewGroup) mainActivity.findViewById(R.id.planner_result_list);
				list.removeAllViews();
				// Iterates over a copy of plannerResultTripList.
				for (final Trip trip : new ArrayList<Trip>(plannerResultTripList)) {
					RelativeLayout tripRow = new RelativeLayout(mainActivity);
					LinearLayout icons = new LinearLayout(mainActivity);
					for (Route route : trip.routes) {
						ImageView icon = new ImageView(mainActivity);
						icon.setImageResource(Bus.getPlannerResultVehicleTypeDrawableId(route.getVehicleType(), route.getAgency()));
						icons.addView(icon);
					}
					TextView times = new TextView(mainActivity);
					times.setText(trip.getDepartureTime().getTimeHHMMUser() + " - " + trip.getArrivalTime().getTimeHHMMUser() + "  "
							+ DateTime.getTimeDiffShowUser(trip.getDepartureTime(), trip.getArrivalTime()));
					icons.addView(times);
					ImageView overflow = new ImageView(mainActivity), endPoint = new ImageView(mainActivity);
					icons.addView(overflow);
					icons.addView(endPoint);
					tripRow.addView(icons);
					list.addView(tripRow);
					final PlannerResultTripEntry entry = new PlannerResultTripEntry(trip, tripRow, overflow, endPoint, 0);
					for (final Route route : trip.routes) {
						RelativeLayout routeRow = new RelativeLayout(mainActivity);
						ImageView icon = new ImageView(mainActivity);
						// Generated ids let the RIGHT_OF, BELOW and ALIGN_LEFT rules refer to
						// these views.
						icon.setId(View.generateViewId());
						icon.setImageResource(Bus.getPlannerSubResultVehicleTypeDrawableId(route.getVehicleType(), route.getAgency()));
						icon.setContentDescription(resources.getString(Bus.getContentDescriptionVehicleType(route.getVehicleType())));
						routeRow.addView(icon);
						TextView lineInfo = new TextView(mainActivity), arrival = new TextView(mainActivity);
						lineInfo.setId(View.generateViewId());
						lineInfo.setText(route.getStartTime().getTimeHHMMUser() + "  " + route.getFrom().getName(true) + ", " + route.getLineInfo(resources));
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.RIGHT_OF, icon.getId());
						routeRow.addView(lineInfo, params);
						arrival.setText(route.getStopTime().getTimeHHMMUser() + "  " + route.getTo().getName(true));
						params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
						params.addRule(RelativeLayout.BELOW, lineInfo.getId());
						params.addRule(RelativeLayout.ALIGN_LEFT, lineInfo.getId());
						routeRow.addView(arrival, params);
						final ExpandIntermediateListEntry intermediate = new ExpandIntermediateListEntry(trip, route, lineInfo, arrival, routeRow);
						// Starts hidden; a tap on the route row toggles it and updates the view.
						intermediate.shouldBeVisible = false;
						routeRow.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								intermediate.shouldBeVisible = !intermediate.shouldBeVisible;
								intermediate.updateView(mainActivity, mainActivity.getResources());
							}
						});
						list.addView(routeRow);
					}
					entry.updateChildren(trip.isExpanded);
					tripRow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A trip tap toggles its route rows, makes it the current trip and
							// resets guidance to the first step.
							trip.isExpanded = !trip.isExpanded;
							entry.updateChildren(trip.isExpanded);
							currentGuidanceIndex = currentGuidanceSubIndex = 0;
							setCurrentTrip(trip);
							setGuidanceIndex(0);
						}
					});
				}
			}
		});
	}
}
