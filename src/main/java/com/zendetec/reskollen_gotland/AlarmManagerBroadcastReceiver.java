/*
 * Refreshes every stored departure widget whenever the broadcast arrives. The widget ids are read
 * from the private "Preferences" store, where the count is kept under "appWidgetIdNumber" and each
 * id under "appWidgetId" plus its index. For each id, the widget's list view is bound again to
 * DepartureWidgetService, with that id passed as an extra. The manager is told the list data
 * changed, and then it receives the rebuilt RemoteViews.
 */
package com.zendetec.reskollen_gotland;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RemoteViews;

import java.util.ArrayList;
import java.util.List;

public class AlarmManagerBroadcastReceiver extends BroadcastReceiver {
	// Ids of all departure widgets to refresh
	private List<Integer> appWidgetIdList;

	/**
	 * Reloads the ids on every broadcast. A missing id entry reads as 0, and a missing or zero
	 * count gives an empty list, so onReceive then updates nothing.
	 */
	private void loadAppWidgetIds(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		int appWidgetIdNumber = settings.getInt("appWidgetIdNumber", 0);
		List<Integer> appWidgetIdList = new ArrayList<Integer>();
		for (int i = 0; i < appWidgetIdNumber; i++) {
			int id = settings.getInt("appWidgetId" + i, 0);
			appWidgetIdList.add(id);
		}
		this.appWidgetIdList = appWidgetIdList;
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		loadAppWidgetIds(context);
		for (int i = 0; i < appWidgetIdList.size(); i++) {
			int appWidgetId = appWidgetIdList.get(i);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.departure_widget_layout);
			
			Intent in = new Intent(context, DepartureWidgetService.class);
			in.putExtra("appWidgetId", appWidgetId);
			// Intent equality ignores extras, so the intent's own URI is used as its data. This
			// makes the intent of each widget distinct, so the system does not treat two widgets'
			// adapter intents as the same one.
			in.setData(Uri.parse(in.toUri(Intent.URI_INTENT_SCHEME)));
	   
			// Causes the list's remote views factory to reload its data (onDataSetChanged) for
			// this widget.
			manager.notifyAppWidgetViewDataChanged(appWidgetId, R.id.departure_widget_list_view);
	   
			rv.setRemoteAdapter(R.id.departure_widget_list_view, in);
			
			manager.updateAppWidget(appWidgetId, rv);
		}
	}

}
