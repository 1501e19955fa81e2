/*
 * Represents one stop and its timetable, and ranks stops for autocomplete. Offline departures are
 * built by decoding each RouteHeading's packed stop and start-time strings. Stops found at this
 * station's appIndex are kept if they fall within a time window around now and the service
 * calendar runs that day. Autocomplete ranking adds distance, search-count, popularity and trie
 * edit-distance scores into autoCompleteScore, which SUGGESTION_COMPARATOR then sorts on. Static
 * helpers save and restore a station through a Bundle or URI query parameters under a
 * caller-chosen key prefix.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Station implements IStation{
	private Time departuresLastUpdate;
	private String fixedName;
	/**
	 * Index matched against the decoded stop indices in route data, and reported as this station's
	 * index by the neighbour-list helpers.
	 */
	private int appIndex;
	private String name;
	private Location location;
	private boolean locationKnown;
	private boolean gettingData = false;
	public boolean gettingDepartures = false;
	public List<Departure> departures;
	public List<Departure> updatedDepartures;
	public List<RouteHeading> routeHeadingList;
	public List<Route> routes;
	private boolean nameKnown = true;
	private int siteId;
	private boolean distanceToUserIsKnown = false;
	private double distanceToUser;
	private boolean metro = true;
	private boolean isFavourite = false;
	public List<Bus> busList = null;
	private List<String> linesUsingStation;
	/**
	 * Holds the input of the last updateAutoCompleteScore call, and starts as a fixed placeholder
	 * until then.
	 */
	private String lastAutoCompleteUpdateString = "DEBUG(n3d";
	public boolean addingBuses = false;
	public boolean hasAddedBuses = true;
	/**
	 * Built and sorted by loadOfflineDepartures and replaced as a whole list on each load, never
	 * edited in place; addBuses reads it.
	 */
	public List<Departure> offlineDepartures;
	/**
	 * Guards loadOfflineDepartures against re-entry while a load is in progress.
	 */
	private boolean loadingOfflineDepartures = false;
	/**
	 * Seconds-since-midnight start of the last loaded window. It starts far outside any real day
	 * value, so the first freshness check always fails.
	 */
	private int loadedOfflineDeparturesEarliest = -1000000;
	private int loadedOfflineDeparturesLatest = -1000000;
	/**
	 * Cached result of updateAutoCompleteScore; SUGGESTION_COMPARATOR sorts on it.
	 */
	private int autoCompleteScore;
	private String databaseName;
	public static int DEBUG_EDIT_DISTANCE_ITERATIONS = 0;
	/**
	 * Added unchanged as the starting value of calculateAutoCompleteScore.
	 */
	public int temporaryBonus = 0;
	private List<SpannerNeighbour> spannerNeighbourList;
	private List<SLSpannerNeighbour> SLSpannerNeighbourList;
	public boolean markerIsDisplayed, markerShouldBeDisplayed;
	public Marker marker;
	public boolean isAddress;
	/**
	 * Positions in the route byte array that addBuses accepts; a departure qualifies when its
	 * position equals one of these.
	 */
	public List<Integer> goodRouteHeadings;
	private boolean tooFarAway = false;
	public boolean hasFoundTerminalSLLink = false;
	public Station mergedWith = null;
	private char zone = 'U';
	private int popularity;
	public List<StopPointDeviation> stopPointDeviations = null;
	public int getDepartureNumber = -1;
	/**
	 * Indices into the trie DP array passed to editDistance(byte[]); filled by addTriePos or
	 * copied from a BasicStation.
	 */
	public List<Integer> triePos = new ArrayList<Integer>();
	
	/**
	 * Puts favourites first, then orders by ascending distance to the user.
	 */
	public static Comparator<Station> NEARBY_COMPARATOR = new Comparator<Station>() {
		@Override
		public int compare(Station s1, Station s2) {
			if (s1.isFavourite != s2.isFavourite)
				return s1.isFavourite?-1:1;
			return Double.compare(s1.getDistanceToUser(), s2.getDistanceToUser());
		}
	};

	public static Comparator<Station> DISTANCE_COMPARATOR = new Comparator<Station>() {
		@Override
		public int compare(Station s1, Station s2) {
			return Double.compare(s1.getDistanceToUser(), s2.getDistanceToUser());
		}
	};
	
	/**
	 * Puts favourites first, then higher autoCompleteScore, then nearer stations, so
	 * updateAutoCompleteScore must run before sorting.
	 */
	public static Comparator<Station> SUGGESTION_COMPARATOR = new Comparator<Station>() {
		@Override
		public int compare(Station s1, Station s2) {
			if (s1.isFavourite != s2.isFavourite)
				return s1.isFavourite?-1:1;
			if (s1.autoCompleteScore != s2.autoCompleteScore)
				return s1.autoCompleteScore>s2.autoCompleteScore?-1:1;
			return Double.compare(s1.distanceToUser, s2.distanceToUser);
		}
	};
	
	/**
	 * Reports whether the loaded window still matches now, using the same 120 s test as
	 * loadOfflineDepartures. As a side effect it clears the loading flag when the test passes.
	 */
	public boolean hasLoadedOfflineDepartures(long currentCPUTimeMillis) {
		Time useTime = new Time();
		useTime.set(currentCPUTimeMillis);
		int now = useTime.hour*3600 + useTime.minute*60 + useTime.second;
		int earliest = now - 30;
		// Example: a load at 10:00:00 stores earliest 35970; at 10:01:30 earliest is 36060, the
		// gap is 90 < 120, so the data counts as current.
		if (Math.abs(loadedOfflineDeparturesEarliest-earliest) < 120) {
			loadingOfflineDepartures = false;
			return true;
		}
		return false;
	}
	
	/**
	 * Rebuilds offlineDepartures from timetable data for the window from 30 s before now to one or
	 * two hours ahead. When mainThread is null, widget must be non-null, because route lines and
	 * calendars are then taken from it.
	 */
	public void loadOfflineDepartures(Resources resources, MainThread mainThread, DepartureWidgetRemoteViewsFactory widget, long currentCPUTimeMillis) {
		// Returns without loading until calendars and routes are ready on whichever source was
		// passed.
		if (mainThread != null && !mainThread.hasLoadedCalendar)
			return;
		if (widget != null && !widget.hasLoadedCalendar)
			return;
		if (mainThread != null && !mainThread.hasLoadedRoutes)
			return;
		if (widget != null && !widget.hasLoadedRoutes)
			return;
		if (loadingOfflineDepartures)
			return;
		loadingOfflineDepartures = true;
		// Loads each line serving the station first, so routeHeadingList holds the headings that
		// are decoded below.
		for (int i=0;i<linesUsingStation.size();i++) {
			if (mainThread == null)
				widget.loadRouteLine(linesUsingStation.get(i));
			else
				MainThread.loadRouteLine(linesUsingStation.get(i));
		}
		List<Departure> tmpDepartureList = new ArrayList<Departure>();
		Time useTime = new Time();
		useTime.set(currentCPUTimeMillis);
		// Julian day number of the local date; calendars are queried with it, or with the day
		// before for trips that started yesterday.
		int useDay = Time.getJulianDay(useTime.toMillis(false), useTime.gmtoff);
		int now = useTime.hour*3600 + useTime.minute*60 + useTime.second;
		long millis = useTime.toMillis(false);
		// The Stockholm area looks one hour ahead, every other area two; 60 s extra is added at
		// the end of the window.
		int timeAheadSeconds = 60*60;
		if (MainActivity.area != MainActivity.Area.STOCKHOLM)
			timeAheadSeconds = 2*60*60;
		int earliest = now - 30;
		int latest = now + timeAheadSeconds + 60;
		// If the window has moved less than 120 s since the last load, the existing list is kept.
		if (Math.abs(loadedOfflineDeparturesEarliest-earliest) < 120) {
			loadingOfflineDepartures = false;
			return;
		}
		for (int j=0;j<routeHeadingList.size();j++) {
			RouteHeading r = routeHeadingList.get(j);
			// Route data is stored as base-57 digits offset by the character '#'
			int from = 35;
			int to = 92;
			// off is the radix (57) and off2 the weight of the first of three digits (3249). For
			// example, digits 1,2,3 give 1*3249+2*57+3 = 3366.
			int off = to-from;
			int off2 = off*off;
			byte [] startTimeBytes = r.startTimes.getBytes();
			// Decodes in place, so each byte becomes a digit value.
			for (int i=0;i<r.startTimes.length();i++) startTimeBytes[i] -= from;
			byte [] subStopBytes = r.subStops.getBytes();
			for (int i=0;i<r.subStops.length();i++) subStopBytes[i] -= from;
			int dt = 0;
			int index = 0;
			// Each stop record is six digits: three for the stop's station index, then three for
			// the seconds added to the running trip offset dt.
			for (int i=0;i<r.subStops.length()-6;) {
				char pickupType = 0;
				// A marker byte before a record sets pickupType 1 and is skipped; index counts
				// records only, not markers.
				if (subStopBytes[i] == -2 || subStopBytes[i] == 94) {
					pickupType = 1;
					i++;
				}
				int statIndex = subStopBytes[i]*off2+subStopBytes[i+1]*off+subStopBytes[i+2];
				// dt accumulates across stops, so at a matching stop it is that stop's offset from
				// the trip's start time.
				dt += subStopBytes[i+3]*off2+subStopBytes[i+4]*off+subStopBytes[i+5];
				if (statIndex == appIndex) {
					// Start-time records are five digits: three for the start second of day, then
					// two for a calendar index.
					for (int k=0;k<r.startTimes.length();k+=5) {
						int t = startTimeBytes[k]*off2+startTimeBytes[k+1]*off+startTimeBytes[k+2]+dt;
						boolean prevDay = false;
						// A time outside the window is retried one day earlier. Example: at 00:10
						// (now=600), t=87300 fails, but t-86400=900 lies in [570, 4260], so the
						// trip counts as having started the previous day.
						if (t < earliest || t > latest) {
							if (t-86400 >= earliest && t-86400 <= latest) {
								prevDay = true;
							}
							else
								continue;
						}
						int calendarIndex = startTimeBytes[k+3]*off+startTimeBytes[k+4];
						boolean dateOk = false;
						if (mainThread != null)
							dateOk = mainThread.getCalendar(calendarIndex).getTrafficOnDay(useDay - (prevDay?1:0));
						else
							dateOk = widget.getCalendar(calendarIndex).getTrafficOnDay(useDay - (prevDay?1:0));
						if (dateOk) {
							Departure dep = new Departure();
							DateTime newTime = new DateTime();
							// Converts to wall time relative to now. In the example above,
							// (87300-600)*1000 - 86400000 = 300000 ms, which is five minutes from
							// now.
							newTime.time.set((t-now)*1000+millis-(prevDay?86400000:0));
							dep.setTime(newTime);
							dep.setTimeTabledTime(newTime);
							dep.setTimeMillis(dep.getTime().time.toMillis(false));
							dep.setTimeTabledTimeMillis(dep.getTime().time.toMillis(false));
							dep.setVehicleType(r.vehicleType);
							dep.setLineNumber(r.lineNumber);
							dep.setDestination(r.destination);
							dep.setStation(this);
							dep.setRealTime(false);
							dep.setRouteHeading(r);
							dep.setDepartureStationIndex(index);
							// Points just past this stop's six-digit record within the whole route
							// byte array.
							dep.setPositionInRouteByteArray(r.getPositionInRouteByteArray()+i+6);
							if (pickupType == 1)
								dep.setPickupType(pickupType);
							tmpDepartureList.add(dep);
						}
					}
				}
				i+=6;
				index++;
			}
		}
		// The list is sorted before it is published, so readers never see a partly built list.
		Collections.sort(tmpDepartureList,new DepartureComparator());
		offlineDepartures = tmpDepartureList;
		loadingOfflineDepartures = false;
		// Records the window start that later freshness checks compare against.
		loadedOfflineDeparturesEarliest = earliest;
	}
	
	/**
	 * Copies the state of a BasicStation. In the Stockholm area its location must be non-null,
	 * since calculateTooFarAway reads it.
	 */
	public Station(BasicStation basicStation) {
		location = basicStation.getLocation();
		locationKnown = basicStation.locationIsKnown();
		setName(basicStation.getName(false));
		siteId = basicStation.getSiteId();
		departures = new ArrayList<Departure>();
		routes = new ArrayList<Route>();
		routeHeadingList = new ArrayList<RouteHeading>();
		setAutoCompleteScore(basicStation.getAutoCompleteScore());
		linesUsingStation = basicStation.getLinesUsingStation();
		databaseName = "";
		spannerNeighbourList = basicStation.getSpannerNeighbourList();
		SLSpannerNeighbourList = basicStation.getSLSpannerNeighbourList();
		calculateTooFarAway();
		isAddress = false;
		setAppIndex(basicStation.getAppIndex());
		triePos = basicStation.triePos;
		popularity = basicStation.popularity;
		zone = basicStation.getZone();
		isFavourite = basicStation.isFavourite();
		distanceToUserIsKnown = basicStation.distanceToUserKnown();
		distanceToUser = basicStation.getDistanceToUser();
		databaseName = basicStation.getDatabaseName();
	}
	
	/**
	 * Sums the absolute degree offsets from a fixed point and marks the station too far away above
	 * 2.5. Outside the Stockholm area it is always false.
	 */
	public void calculateTooFarAway() {
		if (MainActivity.area == MainActivity.Area.STOCKHOLM) {
			tooFarAway = (float)Math.abs(location.getLatitude()-59.30)+(float)Math.abs(location.getLongitude()-18.10) > 2.5;
		} else {
			tooFarAway = false;
		}
	}

	/**
	 * Builds a Location from the LatLng; appIndex stays 0 unless it is set later.
	 */
	public Station(String name, LatLng loc, boolean isAddress) {
		Location l = new Location("");
		l.setLatitude(loc.latitude);
		l.setLongitude(loc.longitude);
		location = l;
		locationKnown = true;
		setName(name);
		siteId = UNKNOWN_SITE_ID;
		departures = new ArrayList<Departure>();
		routes = new ArrayList<Route>();
		routeHeadingList = new ArrayList<RouteHeading>();
		setAutoCompleteScore(0);
		linesUsingStation = new ArrayList<String>();
		databaseName = "";
		spannerNeighbourList = new ArrayList<SpannerNeighbour>();
		SLSpannerNeighbourList = new ArrayList<SLSpannerNeighbour>();
		calculateTooFarAway();
		this.isAddress = isAddress;
	}
	
	public Station(String name, Location loc, boolean isAddress) {
		location = loc;
		locationKnown = true;
		setName(name);
		siteId = UNKNOWN_SITE_ID;
		departures = new ArrayList<Departure>();
		routes = new ArrayList<Route>();
		routeHeadingList = new ArrayList<RouteHeading>();
		setAutoCompleteScore(0);
		linesUsingStation = new ArrayList<String>();
		databaseName = "";
		spannerNeighbourList = new ArrayList<SpannerNeighbour>();
		SLSpannerNeighbourList = new ArrayList<SLSpannerNeighbour>();
		calculateTooFarAway();
		this.isAddress = isAddress;
	}
	
	/**
	 * Has no location and never calls calculateTooFarAway, so tooFarAway stays false; appIndex is
	 * set to -1.
	 */
	public Station(String name, boolean isAddress) {
		locationKnown = false;
		setName(name);
		siteId = UNKNOWN_SITE_ID;
		departures = new ArrayList<Departure>();
		routes = new ArrayList<Route>();
		routeHeadingList = new ArrayList<RouteHeading>();
		setAppIndex(-1);
		setAutoCompleteScore(0);
		linesUsingStation = new ArrayList<String>();
		databaseName = "";
		spannerNeighbourList = new ArrayList<SpannerNeighbour>();
		SLSpannerNeighbourList = new ArrayList<SLSpannerNeighbour>();
		this.isAddress = isAddress;
	}
	/**
	 * Appends to the caller's lists without clearing them, keeping the neighbour order in both
	 * lists.
	 */
	public void populateSLNeigbourLists(List<Integer> neighbourIndices, List<Integer> neighbourDistances) {
		
		for(int i = 0; i < SLSpannerNeighbourList.size(); i++) {
			SLSpannerNeighbour sn = SLSpannerNeighbourList.get(i);
			neighbourIndices.add(sn.station.getAppIndex());
			neighbourDistances.add(sn.distance);
		}
	}
	@Override
	public void addSLSpannerNeighbour(IStation station, int distance) {
		SLSpannerNeighbour newSpannerNeighbour = new SLSpannerNeighbour (station, distance);
		SLSpannerNeighbourList.add(newSpannerNeighbour);
	}
	
	@Override
	public IStation getSLSpannerNeighbourListStation(int index) {
		return SLSpannerNeighbourList.get(index).station;
	}
	
	/**
	 * Same as the SL variant, but reads spannerNeighbourList.
	 */
	public void populateNeigbourLists(List<Integer> neighbourIndices, List<Integer> neighbourDistances) {
		
		for(int i = 0; i < spannerNeighbourList.size(); i++) {
			SpannerNeighbour sn = spannerNeighbourList.get(i);
			neighbourIndices.add(sn.station.getAppIndex());
			neighbourDistances.add(sn.distance);
		}
	}
	@Override
	public void addSpannerNeighbour(IStation station, int distance) {
		SpannerNeighbour newSpannerNeighbour = new SpannerNeighbour(station, distance);
		spannerNeighbourList.add(newSpannerNeighbour);
	}
	
	@Override
	public IStation getSpannerNeighbourListStation(int index) {
		return spannerNeighbourList.get(index).station;
	}
	
	public void setNameKnown(boolean value) {
		nameKnown = value;
	}
	
	public boolean getNameKnown() {
		return nameKnown;
	}
	
		/**
		 * Tests the location field itself, unlike toString, which reads the locationKnown flag.
		 */
		public boolean locationIsKnown() {
			return location != null;
		}
	
		/**
		 * Returns the display name with any bracketed suffix removed when showToUser is true, and
		 * the raw name otherwise.
		 */
		@Override
	public String getName(boolean showToUser) {
		return showToUser?fixedName:name;		
	}
	
	public void setName(String name) {
		if (name != null) {
			this.name = name;
			fixName();
		}
	}
	
	/**
	 * Cuts from the character before the last '(' and trims the rest. Example: "Visby (Gotland)"
	 * becomes "Visby".
	 */
	public void fixName() {
		fixedName = name;
		int p = fixedName.lastIndexOf('(');
		if (p != -1) {
			fixedName = fixedName.substring(0, p-1);
		}
		fixedName = fixedName.trim();
	}
	
	@Override
	public Location getLocation() {
		return location;
	}
	
	public void setLocation(Location location) {
		this.location = location;
		calculateTooFarAway();
	}
	
	@Override
	public double getLatitude() {
		return location==null?0f:location.getLatitude();
	}
	
	@Override
	public double getLongitude() {
		return location==null?0f:location.getLongitude();
	}
	
	public LatLng getLatLng() {
		// Falls back to MainThread.centralStationLatLng when the location is unknown.
		return location==null?MainThread.centralStationLatLng:new LatLng(location.getLatitude(),location.getLongitude());
	}
	
	@Override
	public void updateDistanceToUser(Location userLocation) {
		// The previous distance is kept when either location is missing.
		if (userLocation != null && location != null) {
			distanceToUser = location.distanceTo(userLocation);
			distanceToUserIsKnown = true;
		}
	}
	
	@Override
	public int getDistanceApproximate(Location userLocation) {
		double x1 = location.getLatitude();
		double y1 = location.getLongitude();
		double x2 = userLocation.getLatitude();
		double y2 = userLocation.getLongitude();
		double x = x1-x2;
		if (x < 0) x = -x;
		double y = y1-y2;
		if (y < 0) y = -y;
		return (int)((111000.0)*x+(57000.0)*y);
	}
	
	@Override
	public double getDistanceToUser() {
		return distanceToUser;
	}
	
	@Override
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
	
	@Override
	public int getSiteId() {
		return siteId;
	}
	
	@Override
	public boolean siteIdIsKnown () {
		return siteId != UNKNOWN_SITE_ID;
	}
	
	@Override
	public String toString() {
		String logString = name;
		if(locationKnown==true)
			logString += "\nLatitude: " + location.getLatitude()
						+ "\nLongitude: " + location.getLongitude()
						+ "\nDistance to user: " + (int)distanceToUser + " m";
		else
			logString += "\nLocation: " + "Unknown";
		if (siteId == UNKNOWN_SITE_ID) {
			logString += "\nSite Id: " + "UNKNOWN";
		} else {
			logString += "\nSite Id: " + siteId;
		}
		logString += "\nAppIndex = "+appIndex;
		return logString;
	}
	
	public Time getDeparturesLastUpdate() {
		return departuresLastUpdate;
	}

	public void setDeparturesLastUpdate(Time departuresLastUpdate) {
		this.departuresLastUpdate = departuresLastUpdate;
	}

	public boolean isGettingData() {
		return gettingData;
	}

	public void setGettingData(boolean gettingData) {
		this.gettingData = gettingData;
	}

	/**
	 * Cuts the name at the first " via ", leaving fixedName unchanged.
	 */
	private void nameRemoveVia() {
		int index = name.indexOf(" via ");
		if (index != -1)
			name = name.substring(0,index);
	}
	
	public String getCaption() {
		return getName(true);
	}
	
	@Override
	public String getCounty() {
		int N = name.length();
		for (int i=N-1;i>=0;i--) {
			if (name.charAt(i) == '(') {
				for (int j=i+1;j<N;j++)
					if (name.charAt(j) == ')') {
						return name.substring(i+1,j);
					}
				return "";
			}
		}
		return "";
	}
	
	@Override
	public String getDistanceString() {
		return MainThread.getDistanceString(getDistanceToUser());		
	}
	
	/**
	 * Matches on an equal raw name, including both null, or on the other station's known site id
	 * equaling this one.
	 */
	public boolean isEqualTo(Station s) {
		if (s == null)
			return false;
		String otherName = s.getName(false);
		boolean sameName = otherName == null ? getName(false) == null : otherName.equals(getName(false));
		return sameName || (s.siteIdIsKnown() && s.getSiteId() == getSiteId());
	}

	public void setDistanceToUser(double dis) {
		distanceToUser = dis;
		this.distanceToUserIsKnown = true;
	}
	
	public void sortDepartures() {
		if (departures != null)
			Collections.sort(departures,new DepartureComparator());
	}
	
	@Override
	public boolean distanceToUserKnown() {
		return distanceToUserIsKnown;
	}
	
	public boolean isMetroStation() {
		return metro;
	}
	
	public void setMetroStation(boolean metro) {
		this.metro = metro;
	}

	@Override
	public int getAppIndex() {
		return appIndex;
	}

	@Override
	public void setAppIndex(int appIndex) {
		this.appIndex = appIndex;
	}
	
	/**
	 * Takes the smallest DP value at any of this station's trie positions. It returns 99999 when
	 * triePos is empty.
	 */
	public int editDistance(byte [] trieTrailingDP) {
		int ret = 99999;
		for (Integer i : triePos) {
			ret = Math.min(ret, trieTrailingDP[i]);
		}
		return ret;
	}
	
	/**
	 * Plain Levenshtein distance with unit costs, filled column by column. Example: "kitten" and
	 * "sitting" give 3.
	 */
	public static int editDistance(String s, String t) {
		int m = s.length();
		int n = t.length();
		int d[][] = new int[m+1][n+1];
		for(int i=0; i<=m; i++) {
			d[i][0] = i;
		}
		for(int j=0; j<=n; j++) {
			d[0][j] = j;
		}
		for(int j=1; j<=n; j++) {
			for(int i=1; i<=m; i++) {
				if(s.charAt(i-1) == t.charAt(j-1)) {
					d[i][j] = d[i-1][j-1];
				} else {
					d[i][j] = min(d[i-1][j]+1, d[i][j-1]+1, d[i-1][j-1]+1);
				}
			}
		}
		return d[m][n];
	}

	public static int min(int a, int b, int c) {
		return Math.min(Math.min(a,b),c);
	}
	
	// Adjacent keys on a Swedish keyboard layout
	private static boolean keysAreNeighbours(char c1, char c2) {
		// Looks up only c1's list, so a character without a case, such as an uppercase one, has no
		// neighbours.
		String neighbours;
		switch (c1) {
		case 'a': neighbours = "qs"; break;
		case 'b': neighbours = "hjnv"; break;
		case 'c': neighbours = "fgvx"; break;
		case 'd': neighbours = "efsxz"; break;
		case 'e': neighbours = "drw"; break;
		case 'f': neighbours = "cdgrx"; break;
		case 'g': neighbours = "cfhtv"; break;
		case 'h': neighbours = "bgjvy"; break;
		case 'i': neighbours = "kou"; break;
		case 'j': neighbours = "bhknu"; break;
		case 'k': neighbours = "ijlmn"; break;
		case 'l': neighbours = "kmoö"; break;
		case 'm': neighbours = "kln"; break;
		case 'n': neighbours = "bjkm"; break;
		case 'o': neighbours = "ilp"; break;
		case 'p': neighbours = "oåö"; break;
		case 'q': neighbours = "aw"; break;
		case 'r': neighbours = "eft"; break;
		case 's': neighbours = "adwz"; break;
		case 't': neighbours = "gry"; break;
		case 'u': neighbours = "ijy"; break;
		case 'v': neighbours = "bcgh"; break;
		case 'w': neighbours = "eqs"; break;
		case 'x': neighbours = "cdfz"; break;
		case 'y': neighbours = "htu"; break;
		case 'z': neighbours = "dsx"; break;
		case 'ä': neighbours = "åö"; break;
		case 'å': neighbours = "pä"; break;
		case 'ö': neighbours = "lpä"; break;
		default: return false;
		}
		return neighbours.indexOf(c2) != -1;
	}
	
	/**
	 * Substitution costs 0 for equal characters, 4 for neighbouring keys, and 7 otherwise.
	 */
	public static int getCostSubstitution(char c1, char c2) {
		if (c1 == c2)
			return 0;
		return keysAreNeighbours(c1, c2)?4:7;
	}
	
	/**
	 * Applies only when siteId indexes the shared counter array. The global decrease call runs
	 * before this station gains 1.
	 */
	public void increaseTimesSearchedFor() {
		if (siteId >= 0 && siteId < MainThread.timesSearchedFor.length) {
			MainThread.decreaseTimesSearchedFor();
			MainThread.timesSearchedFor[siteId] += 1.0f;
		}
	}
	
	@Override
	public int weakComparison(IStation s, boolean editDistance) {
		return compareNames(fixedName, s.getFixedName(), editDistance);
	}
	
	/**
	 * Returns the plain compareTo result unless editDistance is true and the names match loosely.
	 * In that case each word of the shorter name is matched as a prefix at word starts of the
	 * longer name.
	 */
	static int compareNames(String a, String b, boolean editDistance) {
		int d = a.compareTo(b);
		if (d == 0)
			return 0;
		if (editDistance) {
			if (a.length() > b.length()) {
				String tmp = a;
				a = b;
				b = tmp;
			}
			String [] s = a.split(" ");
			int sumGood = 0, sum = 0;
			for (int i=0;i<s.length;i++) {
				int best = 0;
				for (int j=0;j<b.length();j++) {
					boolean beginWord = false;
					if (j<=0)
						beginWord = true;
					if (j > 0) {
						if (b.charAt(j-1) == ' ')
							beginWord = true;
					}
					if (beginWord) {
						int k = 0;
						while (k+j<b.length() && k < s[i].length() && b.charAt(k+j) == s[i].charAt(k))
							k++;
						if (k > best)
							best = k;
					}
				}
				sumGood += best;
				sum += s[i].length();
			}
			// Example: "Visby hamn" against "Visby hamnplan" gives sumGood 9 and sum 9; the
			// threshold is 9 - (int)(3*0.7) = 7, so the names count as equal.
			if (sumGood >= sum-(int)(Math.sqrt(sum)*0.7))
				d = 0;
		}
		return d;
	}
	
	/**
	 * Maps metres to 0..8 in bands. Example: 800 m scores 6.
	 */
	private int getAutoCompleteDistanceScore(double distance) {
		if (distance > 10000) {
			return 0;
		} else if (distance > 5000) {
			return 1;
		} else if (distance > 3000) {
			return 2;
		} else if (distance > 2000) {
			return 3;
		} else if (distance > 1500) {
			return 4;
		} else if (distance > 1000) {
			return 5;
		} else if (distance > 600) {
			return 6;
		} else if (distance > 300) {
			return 7;
		} else {
			return 8;
		}
	}
	
	/**
	 * Reads the popularity field, not its argument, and maps it to -1..9. Example: 150 scores 1.
	 */
	private int getAutoCompletePopularityScore(int lineNumber) {
		if (popularity < 50) {
			return -1;
		} else if (popularity < 100) {
			return 0;
		} else if (popularity < 200) {
			return 1;
		} else if (popularity < 500) {
			return 2;
		} else if (popularity < 850) {
			return 3;
		} else if (popularity < 1200) {
			return 4;
		} else if (popularity < 2000) {
			return 5;
		} else if (popularity < 7000) {
			return 6;
		} else if (popularity < 20000) {
			return 7;
		} else if (popularity < 40000) {
			return 8;
		} else {
			return 9;
		}
	}
	
	/**
	 * Site ids at 10000 or above are not looked up and score 0, as do negative ids.
	 */
	private int getAutoCompleteTimesSearchedForScore() {
		if (siteId < 0) {
			return 0;
		} else {
			float timesSearchedFor = 0.0f;
			if (siteId < 10000)
				timesSearchedFor = MainThread.timesSearchedFor[siteId];
			
			if (timesSearchedFor == 0.0f) {
				return 0;
			} else if (timesSearchedFor <= 1.0f) {
				return 3;
			} else if (timesSearchedFor <= 2.0f) {
				return 4;
			} else if (timesSearchedFor <= 4.0f) {
				return 5;
			} else if (timesSearchedFor <= 7.0f) {
				return 6;
			} else if (timesSearchedFor <= 12.0f) {
				return 7;
			} else if (timesSearchedFor <= 19.0f) {
				return 8;
			} else if (timesSearchedFor <= 35.0f) {
				return 9;
			} else if (timesSearchedFor <= 70.0f) {
				return 10;
			} else if (timesSearchedFor <= 150.0f) {
				return 11;
			} else if (timesSearchedFor <= 500.0f) {
				return 12;
			} else {
				return 13;
			}
		}
	}
	
	/**
	 * Sums the bonus, +5 for a favourite, the distance, search and popularity scores, then trie
	 * bonuses minus the edit distance. Example: a favourite at 800 m, searched 3 times, popularity
	 * 150, exact match: 5+6+5+1+70 = 87.
	 */
	@Override
	public int calculateAutoCompleteScore(String input, IStation currentStation, byte [] trieTrailingDP, int thresholdScore, StationAutoCompleteAdapter adapter) {
		int score = temporaryBonus;
		
		if (isFavourite) {
			score += 5;
		}
		
		if (distanceToUserIsKnown) {
			score += getAutoCompleteDistanceScore(distanceToUser);
		}
		
		score += getAutoCompleteTimesSearchedForScore();
		
		score += getAutoCompletePopularityScore(popularity);
		
		if (trieTrailingDP != null) {
			int levenshteinDistance = editDistance(trieTrailingDP);
			// A zero distance means the input was found in this station's trie branch; the bonuses
			// depend on how the input relates to the display name.
			if (levenshteinDistance == 0) {
				// We have found ourselves in the trie!
				if (fixedName.toLowerCase(Locale.US).equals(input.toLowerCase(Locale.US))) {
					// Extremely high priority... show this first!
					score += 70;
				} else {
					// Check whether the input is a prefix of the station name
					boolean closeToMainName = true;
					String s1 = input.toLowerCase(Locale.US);
					String s2 = fixedName.toLowerCase(Locale.US);
					if (s1.length() > s2.length()) {
						closeToMainName = false;
					} else {
						for (int i = 0; i < s1.length(); i++) {
							if (s1.charAt(i) != s2.charAt(i)) {
								closeToMainName = false;
							}
						}
					}
					if (closeToMainName) {
						// Higher priority, but not the highest...
						score += 6;
					}
					score += 16;
				}
			}
			// The edit distance is always subtracted, so worse fuzzy matches rank lower.
			score -= levenshteinDistance;
		}
		
		return score;
	}
	
	/**
	 * Folds letters to lowercase, maps é, É to 'e' and ü to 'u', and turns every other character,
	 * digits and spaces included, into '|'.
	 */
	public static char charLowerCase(char c) {
		if (c >= 'a' && c <= 'z')
			return c;
		if (c >= 'A' && c <= 'Z')
			return (char)('a'+(c-'A'));
		if (c == 'å' || c == 'ä' || c == 'ö')
			return c;
		if (c == 'Å')
			return 'å';
		if (c == 'Ä')
			return 'ä';
		if (c == 'Ö')
			return 'ö';
		if (c == 'é')
			return 'e';
		if (c == 'É')
			return 'e';
		if (c == 'ü')
			return 'u';
		return '|';
	}
	
	/**
	 * Passes a very low threshold and no adapter, so the full score is always computed.
	 */
	public void updateAutoCompleteScore(String input, Station currentStation, byte [] trieTrailingDP) {
		lastAutoCompleteUpdateString = new String(input);
		autoCompleteScore = calculateAutoCompleteScore(input, currentStation, trieTrailingDP, -1000000, null);
	}
	
	public String getLastAutoCompleteUpdateString() {
		return lastAutoCompleteUpdateString;
	}
	
	public void setLastAutoCompleteUpdateString(String lastAutoCompleteUpdateString) {
		this.lastAutoCompleteUpdateString = lastAutoCompleteUpdateString;
	}
	
	public int getAutoCompleteScore() {
		return autoCompleteScore;
	}
	
	public void setAutoCompleteScore(int autoCompleteScore) {
		this.autoCompleteScore = autoCompleteScore;
	}

	@Override
	public boolean isFavourite() {
		return isFavourite;
	}

	@Override
	public void setFavourite(boolean isFavourite) {
		this.isFavourite = isFavourite;
	}
	
	@Override
	public String getDatabaseName() {
		return databaseName;
	}
	
	public void setDatabaseName(String databaseName) {
		this.databaseName = databaseName;
	}

	@Override
	public List<SpannerNeighbour> getSpannerNeighbourList() {
		return spannerNeighbourList;
	}
	
	@Override
	public List<SLSpannerNeighbour> getSLSpannerNeighbourList() {
		return SLSpannerNeighbourList;
	}
	
	private static final int UNKNOWN_SITE_ID = -1;
	
	/**
	 * Builds at most one Bus, taken from an offline departure due within the next hour whose route
	 * position appears in goodRouteHeadings. loadOfflineDepartures must have filled
	 * offlineDepartures first.
	 */
	public void addBuses(final MainThread mainThread, MainActivity mainActivity) {
		if (addingBuses)
			return;
		addingBuses = true;
		busList = new ArrayList<Bus>();
		// runOnUiThread runs the block at once on the UI thread and otherwise queues it, so the
		// flags below may be reset before any bus is added.
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					int addedN = 0;
					for (int i=0;i<offlineDepartures.size();i++) {
						Departure departure = offlineDepartures.get(i);
						if (departure.getTime().time.toMillis(false) <= mainThread.currentCPUTimeMillis+60*60*1000)
							if (goodRouteHeadings != null && addedN < 1) {
								boolean good = false;
								for (int j=0;j<goodRouteHeadings.size();j++) {
									if (goodRouteHeadings.get(j) == departure.getPositionInRouteByteArray())
										good = true;
								}
								if (good) {
									RouteHeading routeHeading = departure.getRouteHeading();
									routeHeading.convertStops(mainThread);
									Bus newBus = new Bus(routeHeading, departure);
									Marker marker = mainThread.getNewBusMarker(newBus);
									newBus.setMarker(marker);
									busList.add(newBus);
									mainThread.busList.add(newBus);
									addedN++;
								}
							}
					}
				}
				catch (Exception e) {
					MainActivity.sendAnalyticsException(e);
				}
		    }
		});
		hasAddedBuses = true;
		addingBuses = false;
	}

	/**
	 * Estimates traffic from the number of lines serving the stop. Example: 5 lines give 400.
	 */
	public int getPassengersPerDay() {
		int lineNumber = linesUsingStation.size();
		if (lineNumber > 30)
			return 1500;
		if (lineNumber > 20)
			return 1200;
		if (lineNumber > 10)
			return 900;
		if (lineNumber > 6)
			return 600;
		if (lineNumber > 3)
			return 400;
		if (lineNumber > 1)
			return 250;
		return 100;
	}
	
	/**
	 * Departures count as current for 62 s after the last update; the overload takes its own limit
	 * in milliseconds.
	 */
	public boolean areDeparturesUpToDate(long currentCPUTimeMillis) {
		return departuresLastUpdate != null && departuresLastUpdate.toMillis(false) + 60000 + 2000 > currentCPUTimeMillis;
	}
	
	public boolean areDeparturesUpToDate(long currentCPUTimeMillis, int limit) {
		return departuresLastUpdate != null && departuresLastUpdate.toMillis(false) + limit > currentCPUTimeMillis;
	}
	
	/**
	 * Stores the fields under keys prefixed with key. The distance is written only when known, and
	 * IsBasic is always false for this class.
	 */
	public static void saveState(Bundle savedInstanceState, Station s, String key) {
		if (s == null)
			return;
		savedInstanceState.putString(key+"Name",s.getName(false));
		savedInstanceState.putInt(key+"AppIndex",s.getAppIndex());
		savedInstanceState.putBoolean(key+"Favourite",s.isFavourite());
		savedInstanceState.putInt(key+"SiteId",s.getSiteId());
		savedInstanceState.putBoolean(key+"IsAddress", s.isAddress);
		savedInstanceState.putBoolean(key+"IsBasic", false);
		if (s.distanceToUserKnown())
			savedInstanceState.putDouble(key+"DistanceToUser", s.getDistanceToUser());
		savedInstanceState.putBoolean(key+"DistanceToUserKnown", s.distanceToUserKnown());
		MainActivity.stateSaveLocation(s.getLocation(), key+"Loc", savedInstanceState);
	}
	
	/**
	 * Returns null when no name was stored. Otherwise it rebuilds the station through the Location
	 * constructor and then restores the id, distance, index and favourite flag.
	 */
	public static Station loadState(Bundle savedInstanceState, String key) {
		if (!savedInstanceState.containsKey(key+"Name"))
			return null;
		String name = savedInstanceState.getString(key+"Name");
		int appIndex = savedInstanceState.getInt(key+"AppIndex");
		Station s = new Station(name, MainActivity.stateLoadLocation(key+"Loc", savedInstanceState), savedInstanceState.getBoolean(key+"IsAddress"));
		s.setSiteId(savedInstanceState.getInt(key+"SiteId"));
		if (savedInstanceState.getBoolean(key+"DistanceToUserKnown"))
			s.setDistanceToUser(savedInstanceState.getDouble(key+"DistanceToUser"));
		s.setAppIndex(appIndex);
		s.setFavourite(savedInstanceState.getBoolean(key+"Favourite",false));
		return s;
	}
	
	/**
	 * Each parameter starts with '&', so the result can be appended to an existing query; the name
	 * is URI-encoded.
	 */
	public String getUriSaveString(String key) {
		StringBuilder sb = new StringBuilder();
		sb.append("&"+key+"Name="+Uri.encode(getName(false)));
		sb.append("&"+key+"AppIndex="+getAppIndex());
		sb.append("&"+key+"SiteId="+getSiteId());
		sb.append("&"+key+"IsAddress="+(isAddress?"1":"0"));
		sb.append(MainActivity.getUriSaveLocationString(getLocation(), key+"Loc"));
		return sb.toString();
	}
	
	/**
	 * Throws when AppIndex, SiteId or IsAddress is missing, or when an id is not numeric.
	 */
	public static Station uriLoad(String key, Uri data) {
		String name = data.getQueryParameter(key+"Name");
		int appIndex = Integer.parseInt(data.getQueryParameter(key+"AppIndex"));
		Location loc = MainActivity.uriLoadLocation(key+"Loc", data);
		boolean isAddress = data.getQueryParameter(key+"IsAddress").equals("1");
		Station s = new Station(name, loc, isAddress);
		s.setSiteId(Integer.parseInt(data.getQueryParameter(key+"SiteId")));
		s.setAppIndex(appIndex);
		return s;
	}
	
	/**
	 * Creates the list on first use, so clearStopPointDeviations leaves the field null if nothing
	 * was ever added.
	 */
	public void addStopPointDeviation(StopPointDeviation stopPointDeviation) {
		if (stopPointDeviations == null) {
			stopPointDeviations = new ArrayList<StopPointDeviation>();
		}
		stopPointDeviations.add(stopPointDeviation);
	}
	
	public void clearStopPointDeviations() {
		if (stopPointDeviations != null) {
			stopPointDeviations.clear();
		}
	}
	
	@Override
	public String getFixedName() {
		return fixedName;
	}

	@Override
	public void setFixedName(String fixedName) {
		this.fixedName = fixedName;
	}
	
	@Override
	public Station convertToStation(MainThread mainThread) {
		return this;
	}

	@Override
	public List<String> getLinesUsingStation() {
		return linesUsingStation;
	}

	@Override
	public void setLinesUsingStation(List<String> linesUsingStation) {
		this.linesUsingStation = linesUsingStation;
	}
	
	@Override
	public void setZone(char zone) {
		this.zone = zone;
	}
	
	@Override
	public char getZone() {
		return zone;
	}
	
	@Override
	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}
	
	@Override
	public int getPopularity() {
		return popularity;
	}

	@Override
	public void addTriePos(int pos) {
		triePos.add(pos);
	}
}
