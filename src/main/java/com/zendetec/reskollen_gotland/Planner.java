/*
 * Plans journeys over a timetable held as a packed route byte array. init must run first: it
 * expands each route heading into timed runs for every service day that can reach into the search
 * window, splits them into stop-to-stop connections and sorts those by departure. findPath then
 * scans the connections once, keeping per-station arrival times and back-pointing legs, and
 * rebuilds the cheapest chain into a Trip through makeTrip. The abort flag and progress fields are
 * shared with the calling code while a search runs.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.location.Location;
import android.text.format.Time;

import java.io.NotActiveException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

/*
 The journey search: init takes the trips of the timetable that run in a time window, findPath
 scans their connections in departure order (earliest arrival), with changes at stops and walks
 along the walking links and between a location or address and the stations near it.
 */
public class Planner {
	/**
	 * 1000 metres take 800 seconds at this pace.
	 */
	private static final double WALKING_METRES_PER_SECOND = 1.25;
	/**
	 * Half the long range, so adding two unreached values, such as an arrival plus a walk to the
	 * target, still cannot overflow.
	 */
	private static final long NEVER = Long.MAX_VALUE / 2;
	public long earliestMillis, latestMillis;
	public boolean isRunning;
	/**
	 * Volatile so that abort from another thread is seen by the scan loop, which checks it before
	 * each connection.
	 */
	private volatile boolean aborted;
	/**
	 * The connection cap in init is this times 10000, so 480000 by default.
	 */
	private int memoryClass = 48;
	private int canWalkAtMostDistance = 1000;
	/**
	 * Indexed by a run's GTFS type digit; null allows every type, and a type beyond the array's
	 * end is skipped.
	 */
	private boolean[] useVehicleType;
	private ProgressBarHandler progressBarHandler;
	/**
	 * Progress is the scanned share of connections mapped into min..max.
	 */
	private int progressStatusSpanMin = 0, progressStatusSpanMax = 100, progressStatusLast;
	private List<IStation> stationList;
	private final List<Run> runs = new ArrayList<Run>();
	private final List<Connection> connections = new ArrayList<Connection>();

	// One trip of a heading on one day
	private static class Run {
		RouteHeading heading;
		int gtfsType;
		/**
		 * Indices into stationList, one per stop, in stop order.
		 */
		int[] stations;
		boolean[] noPickup;
		/**
		 * Absolute wall-clock millis at each stop.
		 */
		long[] times;
	}

	// A ride of a run from one stop to the next
	private static class Connection {
		Run run;
		/**
		 * runIndex is the run's position in runs and indexes the boarded array in findPath; the
		 * ride goes from stop to stop + 1.
		 */
		int runIndex, stop;
	}

	// How a station is reached best: a ride of run from stop board to stop alight, or a walk from station from (-1: the origin)
	private static class Leg {
		Run run;
		/**
		 * to is -1 for the last walk to a non-station target; distance in metres is set only for
		 * walks.
		 */
		int board, alight, from = -1, to = -1, distance;
		long start, end;
	}

	public void setMemoryClass(int memoryClass) {
		this.memoryClass = memoryClass;
	}

	public void init(byte[] routesByteArray, List<IStation> stationList, Time start, Time end, List<Calendar> calendarList, Map<String, Integer> linePositionInRouteByteArray) {
		this.stationList = stationList;
		earliestMillis = start.toMillis(false);
		latestMillis = end.toMillis(false);
		// Runs that would push the total past this cap are dropped.
		int maxConnections = memoryClass * 10000;
		// the local midnights and Julian days of the service days that can reach into the window
		List<long[]> days = new ArrayList<long[]>();
		Time day = new Time();
		day.set(earliestMillis);
		// Start a day early, because a trip of the previous service day can run past midnight into
		// the window; normalize rolls a day of 0 back into the previous month.
		day.set(0, 0, 0, day.monthDay - 1, day.month, day.year);
		// A window from 10:00 to 12:00 on one day yields that day and the day before.
		for (long midnight = day.normalize(false); midnight <= latestMillis; day.monthDay++, midnight = day.normalize(false))
			days.add(new long[] {midnight, Time.getJulianDay(midnight, day.gmtoff)});
		for (String line : linePositionInRouteByteArray.keySet()) {
			for (RouteHeading heading : MainThread.parseRouteLine(routesByteArray, linePositionInRouteByteArray, stationList, line)) {
				// The vehicle type is the ASCII digit lying the destination's UTF-8 length plus
				// two bytes before the heading's position.
				int gtfsType = routesByteArray[heading.getPositionInRouteByteArray() - heading.destination.getBytes(StandardCharsets.UTF_8).length - 2] - '0';
				List<Integer> stopIndices = MainThread.getStopIndices(heading.subStops);
				int n = stopIndices.size();
				int[] stations = new int[n];
				boolean[] noPickup = new boolean[n];
				int[] seconds = new int[n];
				String s = heading.subStops;
				// Stop entries are six chars, with an optional leading '!' marking no pickup,
				// which the extra i++ skips; chars 3 to 5 hold a base-57 offset summed into
				// seconds from the start.
				for (int i = 0, stop = 0; i < s.length(); i += 6, stop++) {
					if (s.charAt(i) == '!') {
						noPickup[stop] = true;
						i++;
					}
					stations[stop] = stopIndices.get(stop);
					seconds[stop] = (stop == 0 ? 0 : seconds[stop - 1]) + MainThread.base57(s, i + 3, 3);
				}
				// Start times are five-char records: a three-digit base-57 start second and a
				// two-digit calendar index.
				for (int k = 0; k + 5 <= heading.startTimes.length(); k += 5) {
					int startSecond = MainThread.base57(heading.startTimes, k, 3);
					Calendar calendar = calendarList.get(MainThread.base57(heading.startTimes, k + 3, 2));
					for (long[] serviceDay : days) {
						if (!calendar.getTrafficOnDay((int) serviceDay[1]))
							continue;
						long[] times = new long[n];
						for (int i = 0; i < n; i++)
							times[i] = clockMillis(serviceDay[0], startSecond + seconds[i]);
						// Runs that end before the window or start after it are left out; the cap
						// is checked per run, so a shorter later run may still fit.
						if (times[n - 1] < earliestMillis || times[0] > latestMillis || connections.size() + n > maxConnections)
							continue;
						Run run = new Run();
						run.heading = heading;
						run.gtfsType = gtfsType;
						run.noPickup = noPickup;
						run.stations = stations;
						run.times = times;
						// n stops give n - 1 connections; runs.size() is read before the run is
						// added, so it equals the run's own index.
						for (int i = 0; i + 1 < n; i++) {
							Connection connection = new Connection();
							connection.run = run;
							connection.runIndex = runs.size();
							connection.stop = i;
							connections.add(connection);
						}
						runs.add(run);
					}
				}
			}
		}
		// Collections.sort is stable, so connections of one run with equal departure times keep
		// stop order, which the boarding logic in findPath needs.
		Collections.sort(connections, new Comparator<Connection>() {
			@Override
			public int compare(Connection c1, Connection c2) {
				return Long.compare(c1.run.times[c1.stop], c2.run.times[c2.stop]);
			}
		});
	}

	// A timetable time as the clock shows it on the service day, as the board counts it, also on the days the clocks change
	private static long clockMillis(long midnight, int seconds) {
		// On a day the clocks go forward by an hour, 10:00 on the board gives midnight plus ten
		// hours, which the clock shows as 11:00; subtracting the offset change brings it back to a
		// clock time of 10:00.
		long millis = midnight + seconds * 1000L;
		TimeZone zone = TimeZone.getDefault();
		return millis + zone.getOffset(midnight) - zone.getOffset(millis);
	}

	public void setOptions(int canWalkAtMostDistance, boolean[] useVehicleType) {
		this.canWalkAtMostDistance = canWalkAtMostDistance;
		this.useVehicleType = useVehicleType;
	}

	public void setProgressBar(ProgressBarHandler progressBarHandler) {
		this.progressBarHandler = progressBarHandler;
	}

	public void resetProgressBar() {
		progressStatusLast = progressStatusSpanMin;
	}

	public void setProgressStatusSpan(int min, int max) {
		progressStatusSpanMin = min;
		progressStatusSpanMax = max;
	}

	public int getProgressStatusLast() {
		return progressStatusLast;
	}

	public void abort() {
		aborted = true;
	}

	private static long walkMillis(double metres) {
		// 500 metres gives 400000 ms.
		return (long) (metres / WALKING_METRES_PER_SECOND * 1000);
	}

	private static Location getLocation(Target target) {
		if (target.type == Target.TYPE_STATION)
			return target.station.getLocation();
		if (target.type == Target.TYPE_LOCATION)
			return target.location;
		// Addresses carry only coordinates, so a Location is built from them.
		Location location = new Location("");
		location.setLatitude(target.address.getLatitude());
		location.setLongitude(target.address.getLongitude());
		return location;
	}

	private Station getStation(int index, Target target, Resources resources) {
		// A non-negative index is a real station; -1 stands for the given endpoint target, so
		// callers pass the origin target for leg.from and the destination target for leg.to.
		if (index >= 0)
			return MainThread.getStationByIndex(index).convertToStation(MainActivity.mainThread);
		if (target.type == Target.TYPE_STATION)
			return target.station;
		return new Station(target.getName(false, resources), getLocation(target), true);
	}

	// Walks from a station along its walking links, once
	private void walkFrom(int station, long[] arrival, Leg[] legs, boolean useWalkingLinks) {
		// Only direct links are followed; stations reached here are not walked on from.
		if (!useWalkingLinks)
			return;
		for (SpannerNeighbour neighbour : stationList.get(station).getSpannerNeighbourList()) {
			int to = neighbour.station.getAppIndex();
			long time = arrival[station] + walkMillis(neighbour.distance);
			if (neighbour.distance <= canWalkAtMostDistance && time < arrival[to]) {
				arrival[to] = time;
				legs[to] = walk(station, to, neighbour.distance, arrival[station], time);
			}
		}
	}

	private static Leg walk(int from, int to, int distance, long start, long end) {
		Leg leg = new Leg();
		leg.from = from;
		leg.to = to;
		leg.distance = distance;
		leg.start = start;
		leg.end = end;
		return leg;
	}

	public Trip findPath(Target from, Target to, Time time, boolean gettingDistanceUpperBound, boolean useWalkingLinks, Resources resources) throws NotActiveException, TimeoutException {
		long start = time.toMillis(false);
		// Starts outside the window that init loaded have no runs to search.
		if (start < earliestMillis || start > latestMillis)
			throw new NotActiveException();
		isRunning = true;
		aborted = false;
		try {
			int n = stationList.size();
			long[] arrival = new long[n];
			// Walking millis from each station to the destination, NEVER where it is out of
			// walking range, 0 at a destination station.
			long[] toTarget = new long[n];
			Leg[] legs = new Leg[n];
			Arrays.fill(arrival, NEVER);
			Arrays.fill(toTarget, NEVER);
			Location fromLocation = getLocation(from), toLocation = getLocation(to);
			if (to.type == Target.TYPE_STATION)
				toTarget[to.station.getAppIndex()] = 0;
			for (int i = 0; i < n; i++) {
				IStation station = stationList.get(i);
				if (to.type != Target.TYPE_STATION && station.getLocation().distanceTo(toLocation) <= canWalkAtMostDistance)
					toTarget[i] = walkMillis(station.getLocation().distanceTo(toLocation));
				// Every station within walking distance of a non-station origin gets a walk leg
				// from -1.
				if (from.type != Target.TYPE_STATION && station.getLocation().distanceTo(fromLocation) <= canWalkAtMostDistance) {
					int distance = (int) station.getLocation().distanceTo(fromLocation);
					arrival[i] = start + walkMillis(distance);
					legs[i] = walk(-1, i, distance, start, arrival[i]);
				}
			}
			if (from.type == Target.TYPE_STATION) {
				arrival[from.station.getAppIndex()] = start;
				walkFrom(from.station.getAppIndex(), arrival, legs, useWalkingLinks);
			}
			int best = -1;
			long bestArrival = NEVER;
			Leg directWalk = null;
			if (from.type != Target.TYPE_STATION && to.type != Target.TYPE_STATION && fromLocation.distanceTo(toLocation) <= canWalkAtMostDistance) {
				directWalk = walk(-1, -1, (int) fromLocation.distanceTo(toLocation), start, start + walkMillis(fromLocation.distanceTo(toLocation)));
				bestArrival = directWalk.end;
			}
			// Before any ride, the best end station is picked among those reached by walking
			// alone.
			for (int i = 0; i < n; i++)
				if (arrival[i] + toTarget[i] < bestArrival) {
					bestArrival = arrival[i] + toTarget[i];
					best = i;
				}
			// The stop where the current ride of each run starts, or -1 while the traveller is not
			// aboard.
			int[] boarded = new int[runs.size()];
			Arrays.fill(boarded, -1);
			for (int c = 0; c < connections.size(); c++) {
				Connection connection = connections.get(c);
				Run run = connection.run;
				long departure = run.times[connection.stop];
				if (aborted)
					return null;
				// Progress is reported every 50 connections to limit handler calls.
				if (c % 50 == 0)
					updateProgress(c);
				if (departure < start)
					continue;
				// Connections are sorted by departure, so none after this can beat the best
				// arrival.
				if (departure > bestArrival)
					break;
				if (useVehicleType != null && (run.gtfsType >= useVehicleType.length || !useVehicleType[run.gtfsType]))
					continue;
				// a ride starts at the last stop that the traveller can be at in time without passing where it is boarded now
				int boardedAt = boarded[connection.runIndex];
				// Boarding moves to this later stop only when pickup is allowed, the traveller is
				// here in time, and the way here does not already pass the current boarding stop,
				// so a ride is never chained after a way that began from its own boarding stop.
				if (!run.noPickup[connection.stop] && arrival[run.stations[connection.stop]] <= departure
						&& (boardedAt < 0 || !passes(run.stations[connection.stop], run.stations[boardedAt], legs)))
					boarded[connection.runIndex] = connection.stop;
				// Not aboard this run, so this connection cannot be used.
				if (boarded[connection.runIndex] < 0)
					continue;
				int station = run.stations[connection.stop + 1];
				// Only a strictly earlier arrival replaces the leg, so the first leg found wins
				// ties.
				if (run.times[connection.stop + 1] < arrival[station]) {
					Leg leg = new Leg();
					leg.run = run;
					leg.board = boarded[connection.runIndex];
					leg.alight = connection.stop + 1;
					leg.from = run.stations[leg.board];
					leg.to = station;
					leg.start = run.times[leg.board];
					leg.end = run.times[leg.alight];
					arrival[station] = leg.end;
					legs[station] = leg;
					walkFrom(station, arrival, legs, useWalkingLinks);
					// walkFrom may just have improved the neighbours, so they are candidates for
					// the best end station too.
					for (SpannerNeighbour neighbour : stationList.get(station).getSpannerNeighbourList())
						best = improve(neighbour.station.getAppIndex(), best, arrival, toTarget);
					best = improve(station, best, arrival, toTarget);
					if (best >= 0)
						bestArrival = Math.min(bestArrival, arrival[best] + toTarget[best]);
				}
			}
			// Nothing reached, or only after the window, counts as a timeout.
			if (bestArrival == NEVER || bestArrival > latestMillis)
				throw new TimeoutException();
			updateProgress(connections.size());
			List<Leg> path = new ArrayList<Leg>();
			// The direct walk wins when no station works or it arrives no later than the best
			// station route.
			if (directWalk != null && (best < 0 || directWalk.end <= arrival[best] + toTarget[best])) {
				path.add(directWalk);
			} else {
				if (toTarget[best] > 0)
					path.add(walk(best, -1, (int) stationList.get(best).getLocation().distanceTo(toLocation), arrival[best], arrival[best] + toTarget[best]));
				// Legs are followed back until a leg from the origin (-1) or a station with no
				// leg, the origin station; from station A with a ride to B and a walk to the
				// target, path becomes the ride A to B, then the walk.
				for (int s = best; legs[s] != null; s = legs[s].from) {
					path.add(0, legs[s]);
					if (legs[s].from < 0)
						break;
				}
			}
			return path.isEmpty() ? null : makeTrip(from, to, path, resources); // empty when from is to
		} finally {
			isRunning = false;
		}
	}

	// Whether the way to station passes through another station
	private static boolean passes(int station, int through, Leg[] legs) {
		// Follows back-pointers until a station without a leg or the origin's -1.
		for (int s = station; s >= 0; s = legs[s] == null ? -1 : legs[s].from)
			if (s == through)
				return true;
		return false;
	}

	private static int improve(int station, int best, long[] arrival, long[] toTarget) {
		// best changes only for a strictly lower total, and only to a station that is reached and
		// can reach the target.
		if (best < 0 || arrival[station] + toTarget[station] < arrival[best] + toTarget[best])
			return toTarget[station] < NEVER && arrival[station] < NEVER ? station : best;
		return best;
	}

	private void updateProgress(int scanned) {
		// With a span of 0 to 100 and 1000 connections, 250 scanned gives 25; the handler is
		// called only when the value changes.
		int status = progressStatusSpanMin + (progressStatusSpanMax - progressStatusSpanMin) * scanned / Math.max(1, connections.size());
		if (status != progressStatusLast) {
			progressStatusLast = status;
			if (progressBarHandler != null)
				progressBarHandler.updateProgressBar(status);
		}
	}

	private Trip makeTrip(Target from, Target to, List<Leg> path, Resources resources) {
		if (path.size() > 1 && path.get(0).run == null && path.get(1).run != null) {
			// leave for the first stop just in time
			Leg first = path.get(0);
			// A walk of 10:00 to 10:05 before a ride at 10:20 becomes 10:15 to 10:20.
			first.start += path.get(1).start - first.end;
			first.end = path.get(1).start;
		}
		Trip trip = new Trip();
		trip.setFromTarget(from);
		trip.setToTarget(to);
		StringBuilder zones = new StringBuilder();
		for (Leg leg : path) {
			Station fromStation = getStation(leg.from, from, resources), toStation = getStation(leg.to, to, resources);
			// Walk routes carry line number "0".
			Route route = new Route(fromStation, toStation, leg.run == null ? "0" : leg.run.heading.lineNumber, false);
			route.setStartTime(new DateTime(leg.start));
			route.setStopTime(new DateTime(leg.end));
			if (leg.run == null) {
				route.setVehicleType(Bus.VehicleType.WALK);
				Track track = new Track(fromStation, toStation, Bus.VehicleType.WALK, route, false);
				track.setTrackLength(leg.distance);
				route.setTrack(track);
				addZone(zones, fromStation);
				addZone(zones, toStation);
			} else {
				RouteHeading heading = leg.run.heading;
				route.setVehicleType(heading.vehicleType);
				route.setDestination(heading.destination);
				route.setAgency(Bus.getAgencyFromLineNumber(heading.lineNumber));
				route.routeHeading = heading;
				// Every stop of the run is listed, but only those from boarding to alighting add
				// tariff zones.
				for (int i = 0; i < leg.run.stations.length; i++) {
					Station station = getStation(leg.run.stations[i], from, resources);
					route.intermediateStops.add(new Stop(station, new DateTime(leg.run.times[i]), heading.vehicleType));
					if (i >= leg.board && i <= leg.alight)
						addZone(zones, station);
				}
			}
			trip.routes.add(route);
		}
		trip.setDepartureTime(new DateTime(path.get(0).start), false);
		trip.setArrivalTime(new DateTime(path.get(path.size() - 1).end), false);
		// Each zone char appears once and 'U' is left out, so visits to C then A give "AC".
		char[] zoneOrder = zones.toString().toCharArray();
		Arrays.sort(zoneOrder); // the SMS ticket names the zones in their own order
		trip.tariffZones = new String(zoneOrder);
		return trip;
	}

	private static void addZone(StringBuilder zones, Station station) {
		char zone = station.getZone();
		if (zone != 'U' && zones.indexOf(String.valueOf(zone)) < 0)
			zones.append(zone);
	}

	/**
	 * Returns the trip's duration in seconds, or 999999999 when findPath gives null, after an
	 * abort or when the way is empty.
	 */
	public int getDistanceUpperBound(Target from, Target to, Time time, Resources resources) throws NotActiveException, TimeoutException {
		Trip trip = findPath(from, to, time, true, true, resources);
		if (trip == null)
			return 999999999;
		return (int) ((trip.getArrivalTime().time.toMillis(false) - trip.getDepartureTime().time.toMillis(false)) / 1000);
	}
}
