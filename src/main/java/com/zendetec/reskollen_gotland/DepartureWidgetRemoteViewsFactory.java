package com.zendetec.reskollen_gotland;

import android.content.Context;
import android.text.format.Time;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class DepartureWidgetRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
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

	public DepartureWidgetRemoteViewsFactory(Context context, int appWidgetId) {
		this.context = context;
		this.appWidgetId = appWidgetId;
	}

	public Station getNewStation(Station station, boolean convertToStation, boolean addToStationList) {
		station.setAppIndex(stationList.size());
		stationList.add(station);
		return station;
	}

	public Calendar getCalendar(int index) {
		return calendarList.get(index);
	}

	public void loadRouteLine(String line) {
	}

	public void onFinishedLoading() {
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		return null;
	}

	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
