/*
 * Each test starts a fresh MainActivity through start, which sets the clock, turns geocoding off
 * and builds and sets up the activity, then polls until the planner is loaded and a current
 * station is chosen. The tests then read the static MainActivity.mainThread and MainThread fields
 * that this startup fills in. stop runs after every test, and a test may also call it itself
 * between two starts.
 */
package com.zendetec.reskollen_gotland;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowGeocoder;

import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.robolectric.Shadows.shadowOf;

// Starts MainActivity at a fixed Swedish local time and waits until the timetable has loaded
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	protected static long millis(String localDateTime) {
		// The string has no zone and is read as Stockholm local time; in winter the zone is an
		// hour ahead, so "T08:10" gives 07:10 UTC.
		return LocalDateTime.parse(localDateTime).atZone(ZoneId.of("Europe/Stockholm")).toInstant().toEpochMilli();
	}

	protected MainActivity start(String localDateTime) {
		// The clock is set before the activity is built, so its first board and planner time
		// follow it.
		SystemClock.setCurrentTimeMillis(millis(localDateTime));
		ShadowGeocoder.setIsPresent(false); // no geocoding service here: the platform's Geocoder waits 15 s for one

		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		waitFor(() -> MainActivity.mainThread.hasLoadedPlanner && MainActivity.mainThread.getCurrentStation() != null);
		return activity;
	}

	protected static void waitFor(java.util.function.BooleanSupplier condition) {
		// The 20 s deadline uses System.nanoTime, which the SystemClock setting above does not
		// move.
		long end = System.nanoTime() + 20_000_000_000L;
		while (!condition.getAsBoolean()) {
			if (System.nanoTime() > end)
				throw new AssertionError("timed out");
			// Each idle runs the tasks posted to the main looper, and the sleep gives the
			// background loading threads time to run.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A last idle runs work posted just as the condition became true, before the test asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop() {
		// Null when a test already called stop itself, so a second teardown is skipped.
		if (controller != null)
			controller.pause().stop().destroy();
		controller = null;
	}
}
