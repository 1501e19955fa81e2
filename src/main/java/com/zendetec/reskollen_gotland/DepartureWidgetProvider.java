/*
 * Tracks the placed widget ids in the "Preferences" store as a count under "appWidgetIdNumber"
 * plus one "appWidgetId"+i entry per id. onUpdate merges new ids into that list, and onDeleted
 * drops the deleted ones. onUpdate also arms a repeating minute alarm and refreshes at once.
 * onDisabled cancels that alarm, and it can find it because it builds the same broadcast intent
 * with the same request code 0.
 */
package com.zendetec.reskollen_gotland;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/*
 The home-screen departure widget: keeps the widget ids where AlarmManagerBroadcastReceiver reads
 them, and has AlarmManager call that receiver every minute to refresh every widget's list, until
 the last widget is removed.
 */
public class DepartureWidgetProvider extends AppWidgetProvider {
	/**
	 * Alarm period and first delay in milliseconds: 60 000.
	 */
	private static final long MINUTE = 60 * 1000;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		List<Integer> ids = loadAppWidgetIds(context);
		// Ids already stored are skipped, so repeated updates of one widget never store it twice.
		for (int id : appWidgetIds)
			if (!ids.contains(id))
				ids.add(id);
		saveAppWidgetIds(context, ids);
		Intent intent = new Intent(context, AlarmManagerBroadcastReceiver.class);
		// Arming with an equal PendingIntent replaces any earlier alarm, so each update restarts
		// the cycle one minute from now.
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).setRepeating(AlarmManager.RTC, System.currentTimeMillis() + MINUTE, MINUTE, alarm);
		// The first refresh runs right away on this thread instead of waiting a minute for the
		// alarm.
		new AlarmManagerBroadcastReceiver().onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		List<Integer> ids = loadAppWidgetIds(context);
		// Removes by Integer value, not by position: remove(int) would drop the element at that
		// index.
		for (int id : appWidgetIds)
			ids.remove(Integer.valueOf(id));
		saveAppWidgetIds(context, ids);
	}

	// The last widget is gone: the minute alarm stops
	@Override
	public void onDisabled(Context context) {
		PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmManagerBroadcastReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
	}

	private static List<Integer> loadAppWidgetIds(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < settings.getInt("appWidgetIdNumber", 0); i++)
			ids.add(settings.getInt("appWidgetId" + i, 0));
		return ids;
	}

	/**
	 * Only the first size entries are read back, so a leftover entry past the count is ignored:
	 * going from [5, 9] to [9] keeps an old appWidgetId1 that is never read.
	 */
	private static void saveAppWidgetIds(Context context, List<Integer> ids) {
		SharedPreferences.Editor editor = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
		editor.putInt("appWidgetIdNumber", ids.size());
		for (int i = 0; i < ids.size(); i++)
			editor.putInt("appWidgetId" + i, ids.get(i));
		editor.apply();
	}
}
