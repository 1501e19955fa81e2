/*
 * Checks what the map draws: a live bus marker that moves as the clock moves on, and the markers,
 * polylines and camera bounds for a planned trip, both on its own and after the guidance list
 * scrolls to a later step. Both tests run on the activity started by AppTestBase and read the map
 * through its MapView.
 */
package com.zendetec.reskollen_gotland;

import android.os.SystemClock;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class MapTest extends AppTestBase {
	private GoogleMap map() {
		return ((MapView) activity.findViewById(R.id.map_view)).getMap();
	}

	@Test
	public void busMovesBetweenItsStops() {
		// At 09:20 the bus serving Hemse is on its way between Klintehamn and Hemse.
		start("2026-12-09T09:20");
		Station hemse = MainThread.getStationByIndex(5).convertToStation(MainActivity.mainThread);
		MainActivity.mainThread.setCurrentStationFirstTime(hemse);
		MainActivity.mainThread.setCurrentStation(hemse, true, true);
		// The bus list is filled after the station is set, so the test polls until it holds
		// exactly one bus.
		waitFor(() -> MainActivity.mainThread.busList.size() == 1);
		Marker marker = MainActivity.mainThread.busList.get(0).getMarker();
		assertEquals(1, map().getMarkers().size());
		double klintehamn = 57.3893, hemseLatitude = 57.2385;
		double before = marker.getPosition().latitude;
		// The marker lies between the latitudes of the two stops.
		assertTrue(before < klintehamn && before > hemseLatitude);
		SystemClock.setCurrentTimeMillis(millis("2026-12-09T09:30"));
		// Ten minutes later the marker has moved more than 0.01 degrees south, toward Hemse.
		waitFor(() -> MainActivity.mainThread.busList.get(0).getMarker().getPosition().latitude < before - 0.01);
		assertTrue(MainActivity.mainThread.busList.get(0).getMarker().getPosition().latitude > hemseLatitude);
		// Still one marker: the bus's marker moves, and no second marker is added.
		assertEquals(1, map().getMarkers().size());
	}

	@Test
	public void chosenTripIsDrawnAndZoomedTo() {
		start("2026-12-09T07:00");
		// Each pair is a planner field and a station index: 4 is Klintehamn and 7 is Slite
		// busstation.
		for (int[] field : new int[][] {{R.id.planner_from, 4}, {R.id.planner_to, 7}}) {
			StationAutoCompleteTextView view = (StationAutoCompleteTextView) activity.findViewById(field[0]);
			view.setText(MainThread.getStationByIndex(field[1]).getName(true));
			// Waiting for suggestions means the filter has published its results and set the
			// field's best result, which the search uses.
			waitFor(() -> view.getAdapter().getCount() > 0);
		}
		activity.findViewById(R.id.planner_search_button).performClick();
		waitFor(() -> !MainActivity.mainThread.plannerResultTripList.isEmpty() && MainActivity.mainThread.currentTrip != null);
		ViewGroup guidance = (ViewGroup) activity.findViewById(R.id.guidance_list);
		// The guidance list gets one step for each of the trip's two rides.
		waitFor(() -> guidance.getChildCount() == 2);
		List<String> markers = new ArrayList<String>();
		for (Marker marker : map().getMarkers())
			if (marker.getTitle() != null)
				markers.add(marker.getTitle() + " " + marker.getSnippet());
		// Only markers with a title are kept; at Visby busstation the arrival ("Framme") and the
		// next departure ("Avgång") are two separate markers.
		assertEquals("[Klintehamn 07:25, Visby busstation Framme 08:05, Avgång 09:00, Slite busstation 09:48]", markers.toString());
		// One polyline is drawn for each ride.
		assertEquals(2, map().getPolylines().size());
		// The camera bounds hold the whole trip, with Klintehamn's latitude 57.3893 as the
		// southern edge.
		assertBounds(57.3893, 18.2029, 57.7063, 18.8076, map().getCameraBounds());

		assertTrue(guidance.getChildAt(1).getTop() > 0);
		// Passing the second step's top as the scroll position puts that step at the top of the
		// list.
		MainActivity.mainThread.onGuidanceScrollStopped(guidance.getChildAt(1).getTop()); // the second step at the top
		assertEquals(1, MainActivity.mainThread.currentGuidanceIndex);
		// With the second step current, the bounds no longer reach south to Klintehamn, while the
		// north-east corner stays the same.
		assertBounds(57.637642, 18.29509, 57.7063, 18.8076, map().getCameraBounds());
	}

	private static void assertBounds(double south, double west, double north, double east, LatLngBounds bounds) {
		// The tolerance is 1e-6 degrees on each corner.
		assertEquals(south, bounds.southwest.latitude, 1e-6);
		assertEquals(west, bounds.southwest.longitude, 1e-6);
		assertEquals(north, bounds.northeast.latitude, 1e-6);
		assertEquals(east, bounds.northeast.longitude, 1e-6);
	}
}
