/*
 * Tests station search two ways: the autocomplete adapter's ranked suggestions for typed text, and
 * the nearby-stations dialog fed by a simulated GPS fix. The first test drives
 * StationAutoCompleteAdapter directly against MainThread.stationList, then runs an
 * AutoCompletionThread over a list holding a null entry. The second grants fine location and moves
 * the fix with locate. It opens the dialog through its button with openNearbyStations and reads
 * rows back with nearby. Favouriting, search actions and recreating the activity then check what
 * the dialog lists, picks and closes.
 */
package com.zendetec.reskollen_gotland;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {
	/**
	 * Compares suggestions by the text convertSelectionToString gives, so assertions work on plain
	 * strings.
	 */
	private static String name(Suggestion suggestion) {
		return suggestion.convertSelectionToString();
	}

	@Test
	public void ranksStationsThroughTheNameTrie() throws InterruptedException {
		start("2026-12-09T08:10");
		StationAutoCompleteAdapter adapter = new StationAutoCompleteAdapter(activity, R.layout.suggestion_list_item, new ArrayList<Suggestion>());
		// The adapter is wired to the same station list and MainThread the running app uses, so
		// its rankings match what the app shows.
		adapter.setReference(MainThread.stationList);
		adapter.setMainThread(MainActivity.mainThread);

		assertEquals("Hemse busstation", name(adapter.getSuggestions("hemse").get(0)));
		// hemze is one letter off, so this checks that a substituted character still finds the
		// station, not just exact prefixes.
		assertEquals("Hemse busstation", name(adapter.getSuggestions("hemze").get(0)));

		List<Suggestion> visby = adapter.getSuggestions("visby");
		assertEquals(3, visby.size());
		for (Suggestion s : visby)
			assertTrue(name(s).startsWith("Visby"));

		List<Suggestion> full = adapter.getSuggestions("Visby busstation");
		assertEquals("Visby busstation", name(full.get(0)));
		// An exact full name must win by a clear gap: either it is the only suggestion or it
		// outscores the runner-up by more than 40, so 100 against 59 passes and 100 against 60
		// fails.
		assertTrue(full.size() == 1 || full.get(0).score > full.get(1).score + 40);

		assertTrue(adapter.getSuggestions("").isEmpty());

		// a walk through a station list whose last entry is empty still ends
		AutoCompletionThread walk = new AutoCompletionThread(Arrays.asList(MainThread.getStationByIndex(0).convertToStation(MainActivity.mainThread), null), adapter);
		// join waits at most 5000 ms; a walk that never ends leaves the thread alive, so it shows
		// as a failed assertion instead of a run that never finishes.
		walk.start();
		walk.join(5000);
		assertFalse(walk.isAlive());
	}

	/**
	 * Waits in two stages because the fragment can be found by its tag before its Dialog has been
	 * created and shown.
	 */
	private DialogFragment openNearbyStations() {
		activity.findViewById(R.id.nearby_stations_button).performClick();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("nearbyStations") != null);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("nearbyStations");
		waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
		return dialog;
	}

	/**
	 * Position 0 is the top row; the item is cast to IStation and named with getName(true), as the
	 * app labels stations.
	 */
	private static String nearby(DialogFragment dialog, int position) {
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.nearby_stations_list_view);
		return ((IStation) list.getAdapter().getItem(position)).getName(true);
	}

	private void locate(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the app asks for a location at most every 10 s
		// Stamped after the idle, so the fix carries the clock's latest elapsed time.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		// Runs the queued location callbacks so the app has the new position before the caller
		// opens the dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void nearbyDialogListsFavouritesThenNearestAndPicksAStation() {
		// Granted before start, so the permission is already present while the app starts up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		start("2026-12-09T08:10");
		locate(57.24, 18.37); // near Hemse
		DialogFragment dialog = openNearbyStations();
		assertEquals("Hemse busstation", nearby(dialog, 0));
		assertEquals("Klintehamn", nearby(dialog, 1));
		dialog.dismiss();

		// half a metre nearer Visby Österport than Visby busstation
		Location busstation = MainThread.getStationByIndex(0).getLocation(), osterport = MainThread.getStationByIndex(1).getLocation();
		// With d the distance in metres between the two stops, the fix sits at fraction 0.5 +
		// 0.25/d along the line from busstation: for d = 500 that is 0.5005, about 250.25 m from
		// busstation and 249.75 m from Österport.
		double nearer = 0.5 + 0.25 / busstation.distanceTo(osterport);
		locate(busstation.getLatitude() + nearer * (osterport.getLatitude() - busstation.getLatitude()),
				busstation.getLongitude() + nearer * (osterport.getLongitude() - busstation.getLongitude()));
		dialog = openNearbyStations();
		// That half metre is enough to put Österport first, so the list is ordered by distance to
		// the fix.
		assertEquals("Visby Österport", nearby(dialog, 0));
		assertEquals("Visby busstation", nearby(dialog, 1));
		dialog.dismiss();

		MainActivity.mainThread.toggleFavourite(); // Visby busstation, the current station
		DialogFragment favouriteDialog = openNearbyStations();
		StationAutoCompleteTextView field = (StationAutoCompleteTextView) favouriteDialog.getDialog().findViewById(R.id.nearby_stations_autocomplete);
		// Search on the empty field is expected to pick nothing, so the dialog must stay showing.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(favouriteDialog.getDialog().isShowing());

		// The favourite now heads the list, ahead of Österport, which was nearest a moment ago
		// with the fix unchanged.
		assertEquals("Visby busstation", nearby(favouriteDialog, 0));
		field.setText("slite");
		// Waits until the adapter holds suggestions for slite, so the search action has one to
		// pick.
		waitFor(() -> field.getAdapter().getCount() > 0);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> !favouriteDialog.isAdded());
		// Picking a station closes the dialog, makes it current and reloads the board with its
		// departures.
		assertEquals("Slite busstation", MainActivity.mainThread.getCurrentStation().getName(true));
		assertEquals("[20 Visby busstation 09:00, 20 Visby busstation 10:00]", BoardTest.board(activity).toString());

		openNearbyStations();
		controller.recreate(); // made anew without its station list, the dialog closes
		// recreate replaces the activity, so the fragment must be looked up on the new one.
		activity = controller.get();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("nearbyStations") == null);
	}
}
