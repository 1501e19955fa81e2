/*
 * Tests the home-screen widget: its list factory and its provider's stored ids. The first test
 * records the app's board, stops the app and builds DepartureWidgetService for widget id 7. It
 * then compares each rendered row, read as line, towards and time joined by spaces, with that
 * board. The second adds two widgets through the shadow AppWidgetManager and checks the ids kept
 * in the Preferences file and the repeating alarm. It deletes one widget, then checks the ids
 * moved down and the other widget has views after the receiver runs.
 */
package com.zendetec.reskollen_gotland;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class WidgetTest extends AppTestBase {
	@Test
	public void factoryListsTheBoardOfTheStationTheAppShows() {
		start("2026-12-09T08:10");
		List<String> board = BoardTest.board(activity);
		// Stopped first, so the widget rows come from the service alone and not from a running
		// activity.
		stop();

		Intent intent = new Intent().putExtra("appWidgetId", 7);
		ServiceController<DepartureWidgetService> service = Robolectric.buildService(DepartureWidgetService.class, intent).create();
		RemoteViewsService.RemoteViewsFactory factory = service.get().onGetViewFactory(intent);
		// onCreate is called by hand as the system would before using a factory; rows may arrive
		// later, so the loop waits for a nonzero count.
		factory.onCreate();
		waitFor(() -> factory.getCount() > 0);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < factory.getCount(); i++) {
			// Each RemoteViews is inflated into a throwaway FrameLayout parent so its text views
			// can be read.
			View row = factory.getViewAt(i).apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication()));
			rows.add(((TextView) row.findViewById(R.id.departure_widget_line_number)).getText() + " "
					+ ((TextView) row.findViewById(R.id.departure_widget_towards)).getText() + " "
					+ ((TextView) row.findViewById(R.id.departure_widget_time)).getText());
		}
		assertEquals(board, rows);
	}

	@Test
	public void providerKeepsTheIdsForTheMinuteAlarm() {
		Context context = RuntimeEnvironment.getApplication();
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		int first = shadowOf(manager).createWidget(DepartureWidgetProvider.class, R.layout.departure_widget_layout);
		int second = shadowOf(manager).createWidget(DepartureWidgetProvider.class, R.layout.departure_widget_layout);
		SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		// Two widgets give count 2 with the second under appWidgetId1, so ids sit in slots 0 to
		// count minus 1 in the order they were added.
		assertEquals(2, settings.getInt("appWidgetIdNumber", 0));
		assertEquals(second, settings.getInt("appWidgetId1", 0));

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarmManager).peekNextScheduledAlarm();
		// 60000 ms means the alarm repeats every minute; its intent must target
		// AlarmManagerBroadcastReceiver.
		assertEquals(60000, alarm.getIntervalMs());
		assertEquals(AlarmManagerBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// Deleting the first id leaves count 1 and moves the second into slot 0, so slots stay
		// packed from 0.
		new DepartureWidgetProvider().onDeleted(context, new int[] {first});
		assertEquals(1, settings.getInt("appWidgetIdNumber", 0));
		assertEquals(second, settings.getInt("appWidgetId0", 0));
		// The receiver is called directly with an empty intent, as the alarm would fire it, and
		// must leave the surviving widget with views.
		new AlarmManagerBroadcastReceiver().onReceive(context, new Intent());
		assertNotNull(shadowOf(manager).getViewFor(second));
	}
}
