/*
 * Feeds one widget's list view. onCreate starts a WidgetLoadStationsThread with this factory.
 * onFinishedLoading picks the station whose index the app last stored under "currentStation",
 * loads its offline departures and tells the AppWidgetManager to query the list again.
 * onDataSetChanged reloads that station's departures, and getCount and getViewAt read the
 * resulting list, one row per departure with line number, destination and time left.
 */
package com.zendetec.reskollen_gotland;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.text.format.Time;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 The rows of a departure widget: the departures of the station the app shows, from the timetable
 that WidgetLoadStationsThread loads.
 */
public class DepartureWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * Timetable data and load flags, kept public on the factory that is handed to the loading
	 * thread.
	 */
	public Set<String> blueBusSet;
	public List<Station> stationList;
	public char[] stationNameTrie;
	public List<byte[]> stationNameTrieDP;
	public int stationNameTrieLength;
	public byte[] routesByteArray;
	public HashMap<String, Integer> linePositionInRouteByteArray;
	public List<Calendar> calendarList;
	public Time timetableStartTime, timetableEndTime;
	public boolean hasLoadedStations, hasCreatedTrie, hasLoadedRoutes, hasLoadedCalendar;
	private final Context context;
	private final int appWidgetId;
	private final Map<String, List<RouteHeading>> routeLines = new HashMap<String, List<RouteHeading>>();
	/**
	 * Written by onFinishedLoading and read once into a local by onDataSetChanged; volatile makes
	 * a new value visible across threads.
	 */
	private volatile Station station;
	/**
	 * Starts empty, so getCount is 0 until a station has loaded.
	 */
	private List<Departure> departures = new ArrayList<Departure>();

	public DepartureWidgetRemoteViewsFactory(Context context, int appWidgetId) {
		this.context = context;
		this.appWidgetId = appWidgetId;
	}

	public Station getNewStation(Station station, boolean convertToStation, boolean addToStationList) {
		if (addToStationList) {
			// The index is the list size before the add, so a station's app index equals its
			// position in stationList.
			station.setAppIndex(stationList.size());
			stationList.add(station);
		}
		return station;
	}

	public Calendar getCalendar(int index) {
		return calendarList.get(index);
	}

	// Gives each station on the line's headings those headings, once
	public synchronized void loadRouteLine(String line) {
		// routeLines marks lines already parsed; synchronized keeps two callers from parsing one
		// line at the same time.
		if (routeLines.containsKey(line))
			return;
		List<RouteHeading> headings = MainThread.parseRouteLine(routesByteArray, linePositionInRouteByteArray, stationList, line);
		routeLines.put(line, headings);
		for (RouteHeading heading : headings)
			for (int index : MainThread.getStopIndices(heading.subStops))
				stationList.get(index).routeHeadingList.add(heading);
	}

	// The station the app shows gets its departures loaded, and the widget's list is refreshed
	public void onFinishedLoading() {
		int index = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).getInt("currentStation", -1);
		// A missing preference (-1) or an index past the loaded list leaves the widget as it is.
		if (index < 0 || index >= stationList.size())
			return;
		station = stationList.get(index);
		// The departures are loaded before notifyAppWidgetViewDataChanged asks the host to query
		// the list again.
		onDataSetChanged();
		AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.departure_widget_list_view);
	}

	@Override
	public void onCreate() {
		new WidgetLoadStationsThread(this, context.getResources()).start();
	}

	@Override
	public void onDataSetChanged() {
		// Read once, so a change of station during this call can't mix two stations.
		Station station = this.station;
		if (station == null)
			return;
		station.loadOfflineDepartures(context.getResources(), null, this, System.currentTimeMillis());
		// A failed load keeps the previous list rather than blanking the widget.
		if (station.offlineDepartures != null)
			departures = station.offlineDepartures;
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		return departures.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		Departure departure = departures.get(position);
		Time now = new Time();
		now.setToNow();
		RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.departure_widget_item);
		row.setTextViewText(R.id.departure_widget_line_number, Bus.fixLineNumber(departure.getLineNumber(), departure.getVehicleType()));
		row.setTextViewText(R.id.departure_widget_towards, departure.getDestination());
		// Time left is measured from now, in the display mode shared with the app through
		// MainThread.timeShowMode.
		row.setTextViewText(R.id.departure_widget_time, departure.getDelayTimeLeft(now, 0, MainThread.timeShowMode, context.getResources()));
		return row;
	}

	@Override
	public RemoteViews getLoadingView() {
		// null lets the host show its default loading row.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, hence hasStableIds returns false.
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
