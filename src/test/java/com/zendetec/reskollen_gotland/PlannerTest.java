/*
 * Tests the journey planner in two ways: through the screen, and by calling the planner classes
 * directly. station and plan build a fresh PlannerManager from the loaded routes, stations and
 * calendars and return its best trip, or null. describe turns a trip into text that can be
 * compared. type fills an autocomplete field and waits for suggestions, choose fills the whole
 * form, and search presses search and collects the five trips. The screen tests cover the result
 * list, guidance, the SMS dialog and recreation; the direct tests cover calendars, walks, search
 * windows and the case where no trip is found.
 */
package com.zendetec.reskollen_gotland;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.location.Location;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PlannerTest extends AppTestBase {
	private static Target station(int index) {
		// The loaded station is converted into a Station and wrapped as a planner target.
		return new Target(MainThread.getStationByIndex(index).convertToStation(MainActivity.mainThread));
	}

	// A trip as "line from hh:mm - to hh:mm" per route, "walk" for walks
	static String describe(Trip trip) {
		List<String> routes = new ArrayList<String>();
		for (Route route : trip.routes)
			routes.add((route.getVehicleType() == Bus.VehicleType.WALK ? "walk" : Bus.fixLineNumber(route.getLineNumber(), route.getVehicleType()))
					+ " " + route.getFrom().getName(true) + " " + route.getStartTime().getTimeHHMMUser()
					+ " - " + route.getTo().getName(true) + " " + route.getStopTime().getTimeHHMMUser());
		return String.join(", ", routes);
	}

	private Trip plan(Target from, Target to, String localDateTime, int canWalkAtMost) throws Exception {
		// Every call builds its own manager, so it does not share the planner thread that the
		// screen uses.
		PlannerManager manager = new PlannerManager();
		manager.init(MainThread.routesByteArray, MainThread.stationList, MainActivity.mainThread.calendarList, MainThread.linePositionInRouteByteArray);
		// canWalkAtMost is a walking limit in metres: 1000 allows the 950 m walk from the ferry
		// terminal, and 750 does not.
		manager.setOptions(canWalkAtMost, activity.getUseVehicleTypeGTFS());
		Time time = new Time();
		time.set(millis(localDateTime));
		return manager.findPath(from, to, time, false, activity);
	}

	private void type(int field, String text) {
		StationAutoCompleteTextView view = (StationAutoCompleteTextView) activity.findViewById(field);
		view.setText(text);
		// Suggestions in the adapter mean the field's best result is set; the search reads that
		// result.
		waitFor(() -> view.getAdapter().getCount() > 0);
	}

	@Test
	public void searchFromTheScreen() {
		start("2026-12-09T07:00");
		type(R.id.planner_from, "Klintehamn");
		activity.findViewById(R.id.planner_search_button).performClick();
		// With To still empty, pressing search starts no planner thread.
		assertNull(MainActivity.mainThread.plannerThread); // an empty To starts nothing
		type(R.id.planner_to, "Slite busstation");
		activity.findViewById(R.id.planner_search_button).performClick();
		// The screen search finds five trips.
		waitFor(() -> MainActivity.mainThread.plannerThread.isDone && MainActivity.mainThread.plannerResultTripList.size() == 5);
		Trip first = MainActivity.mainThread.plannerResultTripList.get(0);
		assertEquals("10 Klintehamn 07:25 - Visby busstation 08:05, 20 Visby busstation 09:00 - Slite busstation 09:48", describe(first));
		// The Klintehamn to Slite trip spans tariff zones A and B.
		assertEquals("AB", first.tariffZones);

		ViewGroup list = (ViewGroup) activity.findViewById(R.id.planner_result_list);
		assertEquals(15, list.getChildCount());
		// The second child of the result list stays hidden until the first trip is clicked.
		assertEquals(View.GONE, list.getChildAt(1).getVisibility());
		list.getChildAt(0).performClick();
		waitFor(() -> ((ViewGroup) activity.findViewById(R.id.guidance_list)).getChildCount() == 2);
		assertEquals(View.VISIBLE, list.getChildAt(1).getVisibility());
		// Clicking the first trip makes it the current trip, and its guidance fills the list.
		assertEquals(first, MainActivity.mainThread.currentTrip);
		TextView step = (TextView) ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.guidance_list)).getChildAt(0)).getChildAt(1);
		// The first guidance step gives the boarding time and the line's heading.
		assertEquals("07:25  Ta Buss 10 mot Visby busstation", step.getText().toString());
		activity.findViewById(R.id.planner_sms_button).performClick();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("sms") != null);
		AlertDialog sms = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("sms")).getDialog();
		// The button shows the full price, 54 kr; picking the reduced price changes it to 30 kr
		// while the dialog is open.
		assertEquals("Skicka SMS (54 kr)", sms.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		((RadioButton) sms.findViewById(R.id.sms_radio_reduced_price)).setChecked(true);
		assertEquals("Skicka SMS (30 kr)", sms.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		sms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !sms.isShowing());
		assertEquals("RAB", shadowOf(activity).getNextStartedActivity().getStringExtra("sms_body")); // zones in their own order

		activity.findViewById(R.id.planner_later_button).performClick();
		// The later button adds trips after the first five.
		waitFor(() -> MainActivity.mainThread.plannerResultTripList.size() > 5);

		activity.findViewById(R.id.planner_sms_button).performClick();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("sms") != null);
		controller.recreate(); // made anew without its trip, the SMS dialog closes
		activity = controller.get();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("sms") == null);
	}

	private List<String> search() {
		activity.findViewById(R.id.planner_search_button).performClick();
		waitFor(() -> MainActivity.mainThread.plannerThread.isDone && MainActivity.mainThread.plannerResultTripList.size() == 5);
		List<String> trips = new ArrayList<String>();
		for (Trip trip : MainActivity.mainThread.plannerResultTripList)
			trips.add(describe(trip));
		return trips;
	}

	// From, To and a December day and time of 2026
	private void choose(String from, String to, int day, int hour, int minute) {
		type(R.id.planner_from, from);
		type(R.id.planner_to, to);
		activity.setPlannerHasSetTimeManually(true);
		// The month is zero-based, so 11 is December.
		activity.updateDatePicker(2026, 11, day);
		activity.updateTimePicker(hour, minute);
	}

	@Test
	public void screenKeepsItsChoicesOverARecreationAndShowsOnlyTheNewSearch() {
		start("2026-12-09T07:00");
		choose("Slite busstation", "Roma", 10, 14, 5);
		List<String> before = search();
		activity.findViewById(R.id.planner_time_button).performClick();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("timePicker") != null);
		// The activity is recreated while the time dialog is open, and the same search must still
		// give the same five trips.
		controller.recreate();
		activity = controller.get();
		waitFor(() -> MainActivity.mainThread.hasLoadedPlanner);
		assertEquals(before, search());

		activity.updateDatePicker(2026, 11, 9);
		TimePickerDialog timePicker = (TimePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("timePicker")).getDialog();
		timePicker.updateTime(8, 0); // in the time dialog that was open over the recreation
		timePicker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Confirming the dialog that survived the recreation updates the time button to 08:00.
		assertEquals("08:00", ((TextView) activity.findViewById(R.id.planner_time_button)).getText().toString());
		type(R.id.planner_from, "Visby färjeterminal");
		type(R.id.planner_to, "Hemse busstation");
		search();
		// The test waits for results and map markers, so the next check shows that they are
		// cleared.
		waitFor(() -> ((ViewGroup) activity.findViewById(R.id.planner_result_list)).getChildCount() > 0 && !map().getMarkers().isEmpty());
		activity.setCanWalkAtMostIndex = 3; // 750 m
		activity.setPlannerCanWalkAtMostChosenText();
		activity.findViewById(R.id.planner_search_button).performClick();
		TextView message = (TextView) activity.findViewById(R.id.planner_message);
		waitFor(() -> message.getVisibility() == View.VISIBLE);
		// With a 750 m limit the 950 m walk from the ferry terminal is not allowed, so the message
		// appears instead of trips.
		assertEquals("Ingen resa hittades", message.getText().toString());
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.planner_result_list)).getChildCount());
		// The earlier result list and map drawings are removed as well, not only replaced.
		assertTrue(map().getMarkers().isEmpty() && map().getPolylines().isEmpty());

		// A via stop is added with the same From and the 750 m limit still set.
		type(R.id.planner_via, "Hemse busstation");
		type(R.id.planner_to, "Burgsvik");
		activity.findViewById(R.id.planner_search_button).performClick();
		waitFor(() -> message.getVisibility() == View.VISIBLE); // no way to the via stop is said as well
		assertEquals("Ingen resa hittades", message.getText().toString());
	}

	@Test
	public void searchWindowsReachTheTripsAtTheirEdges() {
		start("2026-12-09T07:00");
		choose("Visby busstation", "Slite busstation", 9, 22, 30);
		// the night is passed an hour at a time; the window then starts again where the next trip is looked for
		List<String> night = search();
		// From 22:30 nothing runs, and the first two trips are the 06:00 and 07:00 departures of
		// the next morning.
		assertEquals("20 Visby busstation 06:00 - Slite busstation 06:48", night.get(0));
		assertEquals("20 Visby busstation 07:00 - Slite busstation 07:48", night.get(1));

		// to arrive by 15:50, a ride longer than the first window is looked for early enough
		type(R.id.planner_from, "Klintehamn");
		activity.updateTimePicker(15, 50);
		((ToggleButton) activity.findViewById(R.id.planner_arrival_toggle)).setChecked(true);
		// Arriving by 15:50 needs the 13:25 from Klintehamn, which leaves 2 h 25 min earlier.
		assertEquals("10 Klintehamn 13:25 - Visby busstation 14:05, 20 Visby busstation 15:00 - Slite busstation 15:48", search().get(0));
	}

	private GoogleMap map() {
		return ((MapView) activity.findViewById(R.id.map_view)).getMap();
	}

	@Test
	public void ridesChangesAndCalendars() throws Exception {
		start("2026-12-09T07:00");
		assertEquals("10 Visby busstation 08:30 - Hemse busstation 09:40", describe(plan(station(0), station(5), "2026-12-09T08:10", 1000)));
		assertEquals("10 Klintehamn 07:25 - Visby busstation 08:05, 20 Visby busstation 09:00 - Slite busstation 09:48",
				describe(plan(station(4), station(7), "2026-12-09T07:00", 1000)));
		// the Monday-to-Friday 06:30 from Burgsvik runs on Friday, not on Sunday
		assertEquals("10 Burgsvik 06:30 - Visby busstation 08:05", describe(plan(station(6), station(0), "2026-12-11T06:00", 1000)));
		// On Sunday the first trip from Burgsvik is the 08:30.
		assertEquals("10 Burgsvik 08:30 - Visby busstation 10:05", describe(plan(station(6), station(0), "2026-12-13T06:00", 1000)));
		// a ride is boarded where the traveller stands, not where the bus could first be reached
		Trip fromRoma = plan(station(3), station(5), "2026-12-09T09:50", 1000);
		// Arriving at 09:50, the traveller waits at Roma for the 11:40.
		assertEquals("11 Roma 11:40 - Hemse busstation 12:20", describe(fromRoma));
		// Roma to Hemse spans zones B and C.
		assertEquals("BC", fromRoma.tariffZones);
		// from a station to itself there is no trip
		Planner planner = new Planner();
		Time time = new Time(), end = new Time();
		time.set(millis("2026-12-09T08:00"));
		// The end time is 7200000 ms, two hours after the start.
		end.set(time.toMillis(false) + 7200000L);
		planner.init(MainThread.routesByteArray, MainThread.stationList, time, end, MainActivity.mainThread.calendarList, MainThread.linePositionInRouteByteArray);
		planner.setOptions(1000, activity.getUseVehicleTypeGTFS());
		// Asking for a trip from a station to itself gives null.
		assertNull(planner.findPath(station(0), station(0), time, false, true, activity.getResources()));
		// on the day summer time begins, times are the clock times of the timetable, as on the board
		assertEquals("10 Visby busstation 08:30 - Hemse busstation 09:40", describe(plan(station(0), station(5), "2027-03-28T08:00", 1000)));
	}

	@Test
	public void walksAlongLinksAndToLocationsWithinTheLimit() throws Exception {
		start("2026-12-09T07:00");
		Trip walkFirst = plan(station(2), station(5), "2026-12-09T08:00", 1000);
		// The 950 m walk leaves at 08:17 and reaches Visby busstation at 08:30, just as the bus
		// leaves.
		assertEquals("walk Visby färjeterminal 08:17 - Visby busstation 08:30, 10 Visby busstation 08:30 - Hemse busstation 09:40", describe(walkFirst));
		assertEquals("Gå 950 m till Visby busstation", walkFirst.routes.get(0).getGuidanceString(activity.getResources(), 0));
		// With a 750 m limit the walk is not allowed and no other way is found, so the result is
		// null.
		assertNull(plan(station(2), station(5), "2026-12-09T08:00", 750));

		Location nearRoma = new Location("");
		nearRoma.setLatitude(57.5295);
		nearRoma.setLongitude(18.4590);
		Trip fromLocation = plan(new Target(nearRoma, true), station(5), "2026-12-09T08:00", 1000);
		assertEquals("walk Min position 09:39 - Roma 09:40, 11 Roma 09:40 - Hemse busstation 10:20", describe(fromLocation));
		// The walk's start is marked as an address, not as a station.
		assertTrue(fromLocation.routes.get(0).getFrom().isAddress);
		// The zones are the same as when the trip starts at Roma itself.
		assertEquals("BC", fromLocation.tariffZones);
	}

	@Test
	public void movesTheWindowUntilATripOrGivesUp() throws Exception {
		start("2026-12-09T07:00");
		Trip nextMorning = plan(station(0), station(7), "2026-12-09T23:30", 1000);
		// At 23:30 nothing runs until 06:00, so the search window is moved forward until the
		// morning trip is found.
		assertEquals("20 Visby busstation 06:00 - Slite busstation 06:48", describe(nextMorning));
		// monthDay 10 confirms that the trip is on the following day.
		assertEquals(10, nextMorning.getDepartureTime().time.monthDay);
		Location faro = new Location("");
		faro.setLatitude(57.93);
		faro.setLongitude(19.20);
		// A target far north-east of the loaded stations gives null, so the window search stops
		// and does not run forever.
		assertNull(plan(station(0), new Target(faro, false), "2026-12-09T08:00", 1000));
	}
}
