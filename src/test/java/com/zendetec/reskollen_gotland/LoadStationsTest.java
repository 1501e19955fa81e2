/*
 * Checks what the loader reads from the shipped raw resources: station fields, the station-name
 * trie and its first DP row, agency names, two-way walking links, service calendars and where each
 * line starts in the routes byte array. It then runs LoadStationsThread again over a stream that
 * gives out at most 100 bytes per read and reports nothing available, and compares the result with
 * the first load. A second test saves and reloads locations and addresses through a Bundle and
 * through URI query strings.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoadStationsTest extends AppTestBase {
	@Test
	public void loadsTheShippedTimetable() {
		start("2026-12-09T08:10");
		MainThread mainThread = MainActivity.mainThread;
		// The shipped timetable holds eight stations.
		assertEquals(8, MainThread.stationList.size());
		IStation hemse = MainThread.getStationByIndex(5);
		assertEquals("Hemse busstation", hemse.getName(true));
		assertEquals("Gotland", hemse.getCounty());
		assertEquals(1006, hemse.getSiteId());
		assertEquals('C', hemse.getZone());
		assertEquals(57.2385, hemse.getLatitude(), 1e-9);
		assertEquals("[10_G, 11_G]", hemse.getLinesUsingStation().toString());
		assertEquals("Visby Österport", MainThread.getStationByIndex(1).getName(true));
		assertTrue(MainThread.getStationByIndex(2).getLinesUsingStation().isEmpty());

		// the trie position of a station's name: the first DP row counts 5 per character
		String name = "visby färjeterminal";
		// triePos.get(0) is the trie position where the first form of the station's name ends.
		int position = ((BasicStation) MainThread.getStationByIndex(2)).triePos.get(0);
		// Each character costs 5 in the first row, so the 19 characters of "visby färjeterminal"
		// give 95.
		assertEquals(5 * name.length(), MainThread.stationNameTrieDP.get(0)[position]);
		StringBuilder read = new StringBuilder();
		// Following the parent links back to 0 reads the name from its last character, and trie[p
		// - 1] is the character that leads into position p; inserting at the front puts the
		// characters back in order.
		for (int p = position; p > 0; p = MainThread.triePreviousCharacter[p])
			read.insert(0, MainThread.stationNameTrie[p - 1]);
		assertEquals(name, read.toString());

		// before the agency names are read, a line has none
		Map<Integer, String> agencyNames = MainThread.agencyNameMap;
		// The map is static and shared with the rest of the run, so it is put back right after the
		// check.
		MainThread.agencyNameMap = null;
		assertEquals("", Bus.agencyIdToName(Bus.Agency.REGION_GOTLAND, 1, "10_G"));
		MainThread.agencyNameMap = agencyNames;

		// walking links both ways
		IStation visby = MainThread.getStationByIndex(0), ferry = MainThread.getStationByIndex(2);
		// The ferry terminal has two walking neighbours; the first is Visby busstation, at 950 m.
		assertEquals(2, ferry.getSpannerNeighbourList().size());
		assertEquals(0, ferry.getSpannerNeighbourList().get(0).station.getAppIndex());
		assertEquals(950, ferry.getSpannerNeighbourList().get(0).distance);
		// The same link is also stored on Visby busstation's side, as the second entry of its
		// list.
		assertEquals(2, visby.getSpannerNeighbourList().get(1).station.getAppIndex());

		// calendars: 0 every day, 1 Monday to Friday; Friday 2026-12-11 and Sunday 2026-12-13
		android.text.format.Time friday = new android.text.format.Time();
		friday.set(millis("2026-12-11T12:00"));
		// getJulianDay with the local offset gives the day number of the Friday, so day + 2 is the
		// Sunday.
		int day = android.text.format.Time.getJulianDay(friday.toMillis(false), friday.gmtoff);
		assertTrue(mainThread.getCalendar(1).getTrafficOnDay(day));
		assertFalse(mainThread.getCalendar(1).getTrafficOnDay(day + 2));
		assertTrue(mainThread.getCalendar(0).getTrafficOnDay(day + 2));

		// a line's position in the routes: its first heading starts right after "|10_G,"
		int linePosition = MainThread.linePositionInRouteByteArray.get("10_G");
		// The six bytes of "|10_G," are stepped back over, and 16 bytes cover them plus the start
		// of the first heading.
		assertEquals("|10_G,3Burgsvik~", new String(MainThread.routesByteArray, linePosition - 6, 16, java.nio.charset.StandardCharsets.UTF_8));

		// a stream that hands the routes out a little at a time is read into one piece all the same
		Resources resources = activity.getResources();
		Map<String, Integer> positions = MainThread.linePositionInRouteByteArray;
		byte[] routes = MainThread.routesByteArray;
		mainThread.hasLoadedRoutes = false;
		// Only openRawResource is replaced; the new Resources uses the same assets, display
		// metrics and configuration.
		new LoadStationsThread(activity, new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
			@Override
			public InputStream openRawResource(int id) {
				return new FilterInputStream(resources.openRawResource(id)) {
					@Override
					public int read(byte[] b, int off, int len) throws IOException {
						// Each read gives at most 100 bytes and available reports 0, so the file
						// cannot be sized from available or read in one call.
						return super.read(b, off, Math.min(len, 100));
					}

					@Override
					public int available() {
						return 0;
					}
				};
			}
		}, mainThread).run();
		// run is called on the test thread, so the loaded fields can be compared as soon as it
		// returns.
		assertEquals(positions, MainThread.linePositionInRouteByteArray);
		// Only the first 1000 bytes of the two routes arrays are compared.
		assertArrayEquals(Arrays.copyOf(routes, 1000), Arrays.copyOf(MainThread.routesByteArray, 1000));
	}

	@Test
	public void locationAndAddressHelpersAreInversePairs() {
		Location location = new Location("");
		location.setLatitude(57.6376);
		location.setLongitude(18.2985);
		Bundle bundle = new Bundle();
		MainActivity.stateSaveLocation(location, "from", bundle);
		// The location is saved and read back under the key "from"; the unused key "to" gives
		// null.
		Location loaded = MainActivity.stateLoadLocation("from", bundle);
		assertEquals(57.6376, loaded.getLatitude(), 0);
		assertEquals(18.2985, loaded.getLongitude(), 0);
		assertNull(MainActivity.stateLoadLocation("to", bundle));

		// The saved string is appended after an existing query parameter.
		Uri uri = Uri.parse("reskollen://trip?x=1" + MainActivity.getUriSaveLocationString(location, "fromLoc"));
		assertEquals(18.2985, MainActivity.uriLoadLocation("fromLoc", uri).getLongitude(), 0);
		assertNull(MainActivity.uriLoadLocation("toLoc", uri));

		Address address = new Address(new Locale("sv", "SE"));
		// The address line holds "&" and spaces, characters that have a meaning in a query string,
		// and they must come back unchanged.
		address.setAddressLine(0, "Adelsgatan 7 & 9");
		address.setLocality("Visby");
		address.setLatitude(57.64);
		address.setLongitude(18.29);
		uri = Uri.parse("reskollen://trip?x=1" + MainActivity.getUriSaveAddressString(address, "toAddress"));
		Address loadedAddress = MainActivity.uriLoadAddress("toAddress", uri);
		// The address line and the locality come back joined with ", ".
		assertEquals("Adelsgatan 7 & 9, Visby", Suggestion.convertAddressToString(loadedAddress, false));
		assertEquals(57.64, loadedAddress.getLatitude(), 0);
		assertNull(MainActivity.uriLoadAddress("fromAddress", uri));
	}
}
