/*
 * Tests the departure board for the current station, the calendars behind it, the route headings a
 * station collects and a favourite kept over a restart. board reads each shown row's line number,
 * heading and time from the recycler view. showStation switches the station the way the app does.
 */
package com.zendetec.reskollen_gotland;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BoardTest extends AppTestBase {
	static List<String> board(MainActivity activity) {
		List<String> rows = new ArrayList<String>();
		ViewGroup list = (ViewGroup) activity.findViewById(R.id.departure_recycler_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			// The row's text views sit two levels down: the list item, its first child, then that
			// child's first child.
			ViewGroup row = (ViewGroup) ((ViewGroup) ((ViewGroup) list.getChildAt(i)).getChildAt(0)).getChildAt(0);
			rows.add(((TextView) row.findViewById(R.id.departure_line_number)).getText() + " "
					+ ((TextView) row.findViewById(R.id.departure_towards)).getText() + " "
					+ ((TextView) row.findViewById(R.id.departure_time)).getText().subSequence(0, 5));
		}
		return rows;
	}

	private void showStation(int index) {
		// The index is the station's place in MainThread's list; index 5 is Hemse busstation and
		// index 7 is Slite busstation.
		Station station = MainThread.getStationByIndex(index).convertToStation(MainActivity.mainThread);
		MainActivity.mainThread.resetDepartureListShowNumber();
		MainActivity.mainThread.setCurrentStationFirstTime(station);
		MainActivity.mainThread.setCurrentStation(station, true, true);
	}

	@Test
	public void showsTheNextTwoHoursOfTheCurrentStation() {
		start("2026-12-09T08:10");
		assertEquals("Visby busstation", ((TextView) activity.findViewById(R.id.station_name)).getText().toString());
		// From 08:10 the rows run up to the 10:00 departure, within the two hours to 10:10.
		assertEquals("[10 Burgsvik 08:30, 20 Slite busstation 09:00, 11 Hemse busstation 09:15, 20 Slite busstation 10:00]",
				board(activity).toString());
		showStation(7);
		assertEquals("[20 Visby busstation 09:00, 20 Visby busstation 10:00]", board(activity).toString());
	}

	@Test
	public void weekdayTripRunsOnFridayButNotOnSunday() {
		start("2026-12-11T06:10");
		showStation(5);
		assertEquals("[10 Visby busstation 06:55, 11 Visby busstation 07:15, 10 Burgsvik 07:40]", board(activity).toString());
		// stop is called here so that start can build a new activity; the @After teardown then
		// finds no controller.
		stop();
		start("2026-12-13T06:10");
		showStation(5);
		assertEquals("[11 Visby busstation 07:15]", board(activity).toString());
	}

	@Test
	public void loadingALineAgainAddsNoDuplicateHeadings() {
		start("2026-12-09T08:10");
		Station hemse = MainThread.getStationByIndex(5).convertToStation(MainActivity.mainThread);
		MainThread.loadRouteLine("10_G");
		MainThread.loadRouteLine("11_G");
		// Loading 10_G a second time adds nothing, so Hemse keeps its 4 headings.
		MainThread.loadRouteLine("10_G");
		assertEquals(4, hemse.routeHeadingList.size());
		RouteHeading toBurgsvik = hemse.routeHeadingList.get(0);
		assertEquals("10_G", toBurgsvik.lineNumber);
		assertEquals("Visby busstation", toBurgsvik.from);
		assertEquals("Burgsvik", toBurgsvik.to);
		assertEquals(Bus.VehicleType.BUS, toBurgsvik.vehicleType);
	}

	@Test
	public void favouriteAndStationSurviveARestart() {
		start("2026-12-09T08:10");
		showStation(5);
		// The click makes Hemse a favourite before the restart, and the test then checks that both
		// the favourite and the current station come back.
		activity.findViewById(R.id.station_favourite).performClick();
		stop();
		start("2026-12-09T08:10");
		assertEquals("Hemse busstation", MainActivity.mainThread.getCurrentStation().getName(true));
		assertTrue(MainThread.getStationByIndex(5).isFavourite());
		assertEquals("Favorit", activity.findViewById(R.id.station_favourite).getContentDescription());
		// A second click clears the favourite again.
		activity.findViewById(R.id.station_favourite).performClick();
		assertFalse(MainThread.getStationByIndex(5).isFavourite());
	}
}
