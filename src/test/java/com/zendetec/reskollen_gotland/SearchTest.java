package com.zendetec.reskollen_gotland;

import android.Manifest;
import android.app.DialogFragment;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTestBase {
	private static String name(Suggestion suggestion) {
		return suggestion.convertSelectionToString();
	}

	@Test
	public void ranksStationsThroughTheNameTrie() {
		start("2026-12-09T08:10");
		StationAutoCompleteAdapter adapter = new StationAutoCompleteAdapter(activity, R.layout.suggestion_list_item, new ArrayList<Suggestion>());
		adapter.setReference(MainThread.stationList);
		adapter.setMainThread(MainActivity.mainThread);

		assertEquals("Hemse busstation", name(adapter.getSuggestions("hemse").get(0)));
		assertEquals("Hemse busstation", name(adapter.getSuggestions("hemze").get(0)));

		List<Suggestion> visby = adapter.getSuggestions("visby");
		assertEquals(3, visby.size());
		for (Suggestion s : visby)
			assertTrue(name(s).startsWith("Visby"));

		List<Suggestion> full = adapter.getSuggestions("Visby busstation");
		assertEquals("Visby busstation", name(full.get(0)));
		assertTrue(full.size() == 1 || full.get(0).score > full.get(1).score + 40);

		assertTrue(adapter.getSuggestions("").isEmpty());
	}

	@Test
	public void nearbyDialogListsFavouritesThenNearestAndPicksAStation() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		start("2026-12-09T08:10");
		Location nearHemse = new Location(LocationManager.GPS_PROVIDER);
		nearHemse.setLatitude(57.24);
		nearHemse.setLongitude(18.37);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(nearHemse);
		waitFor(() -> MainThread.getStationByIndex(5).distanceToUserKnown());

		activity.findViewById(R.id.nearby_stations_button).performClick();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("nearbyStations") != null);
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("nearbyStations");
		waitFor(() -> dialog.getDialog() != null && dialog.getDialog().isShowing());
		ListView list = (ListView) dialog.getDialog().findViewById(R.id.nearby_stations_list_view);
		assertEquals("Hemse busstation", ((IStation) list.getAdapter().getItem(0)).getName(true));
		assertEquals("Klintehamn", ((IStation) list.getAdapter().getItem(1)).getName(true));
		dialog.dismiss();

		MainActivity.mainThread.toggleFavourite(); // Visby busstation, the current station
		activity.findViewById(R.id.nearby_stations_button).performClick();
		waitFor(() -> activity.getFragmentManager().findFragmentByTag("nearbyStations") != null);
		DialogFragment favouriteDialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("nearbyStations");
		waitFor(() -> favouriteDialog.getDialog() != null && favouriteDialog.getDialog().isShowing());
		StationAutoCompleteTextView field = (StationAutoCompleteTextView) favouriteDialog.getDialog().findViewById(R.id.nearby_stations_autocomplete);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(favouriteDialog.getDialog().isShowing());

		list = (ListView) favouriteDialog.getDialog().findViewById(R.id.nearby_stations_list_view);
		assertEquals("Visby busstation", ((IStation) list.getAdapter().getItem(0)).getName(true));
		field.setText("slite");
		waitFor(() -> field.getAdapter().getCount() > 0);
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		waitFor(() -> !favouriteDialog.isAdded());
		assertEquals("Slite busstation", MainActivity.mainThread.getCurrentStation().getName(true));
		assertEquals("[20 Visby busstation 09:00, 20 Visby busstation 10:00]", BoardTest.board(activity).toString());
	}
}
