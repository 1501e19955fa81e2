/*
 * Wraps a lazily built Planner, holding the timetable data from init and the options from
 * setOptions, and rebuilds it whenever a search throws. findPath and getDistanceUpperBound first
 * build a Planner over a two-hour window from the requested time, then retry. A NotActiveException
 * rebuilds it over the same window; a TimeoutException rebuilds it over a longer window, or one
 * moved forward once findPath reaches the configured maximum. abort sets a flag checked before
 * each retry and forwards to the current Planner. findPath also records the span of departure
 * times it has searched.
 */
package com.zendetec.reskollen_gotland;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.Time;

import java.io.NotActiveException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class PlannerManager {
    private byte[] routesByteArray;
    private Map<String,Integer> linePositionInRouteByteArray;
    private List<IStation> stationList;
    private List<Calendar> calendarList;
    private Planner planner;
    private int canWalkAtMostDistance;
    /**
     * Handed to each Planner when it is built, so setMemoryClass only affects planners created
     * after the call.
     */
    private int memoryClass = 48;
    private boolean[] useVehicleType;
    private ProgressBarHandler progressHandler;
    private int progressBarSpanMin, progressBarSpanMax;
    /**
     * Set by abort; findPath clears it when it sees it, getDistanceUpperBound only stops on it,
     * and setNotTerminated clears it explicitly.
     */
    private boolean isTerminated = false;
    /**
     * Earliest and latest departure times findPath has searched, null until set and cleared
     * together by resetSearchedTimes.
     */
    private Time latestSearchedTime = null;
    private Time earliestSearchedTime = null;

    public void setMemoryClass(int memoryClass) {
        this.memoryClass = memoryClass;
    }

    public boolean init(byte[] routesByteArray, List<IStation> stationList, List<Calendar> calendarList, Map<String, Integer> linePositionInRouteByteArray) {
        this.routesByteArray = routesByteArray;
        this.stationList = stationList;
        this.calendarList = calendarList;
        this.linePositionInRouteByteArray = linePositionInRouteByteArray;
        return true;
    }

    public void setOptions(int canWalkAtMostDistance, boolean[] useVehicleType) {
        this.canWalkAtMostDistance = canWalkAtMostDistance;
        this.useVehicleType = useVehicleType;
    }

    public void setProgressBar(ProgressBarHandler progressHandler) {
        this.progressHandler = progressHandler;
    }

    public void setProgressBarSpan(int progressBarSpanMin, int progressBarSpanMax) {
        this.progressBarSpanMin = progressBarSpanMin;
        this.progressBarSpanMax = progressBarSpanMax;
    }

    /**
     * Makes up to 30 attempts and returns the first Trip the Planner yields. It returns null after
     * an abort, after 30 failed attempts, or on any other exception, which also drops the Planner
     * so the next call builds a fresh one.
     */
    public Trip findPath(Target from, Target to, Time time, boolean gettingDistanceUpperBound, Context context) throws NoSuchFieldException {
        if (planner == null) {
            planner = new Planner();
            planner.setMemoryClass(memoryClass);
            Time endTime = new Time();
            // 7200000 ms is the initial two-hour search window.
            endTime.set(time.toMillis(false) + 7200000L);
            planner.init(routesByteArray, stationList, time, endTime, calendarList, linePositionInRouteByteArray);
        }
        // The Planner outlives calls, so the current handler and span are applied again before
        // every search.
        if (progressHandler != null)
            planner.setProgressBar(progressHandler);
        else
            planner.setProgressBar(null);
        planner.resetProgressBar();
        planner.setProgressStatusSpan(progressBarSpanMin, progressBarSpanMax);
        for (int iteration = 0; iteration < 30; iteration++) {
            if (isTerminated) {
                isTerminated = false;
                break;
            }
            try {
                if (progressHandler != null)
                    planner.setProgressBar(progressHandler);
                else
                    planner.setProgressBar(null);
                planner.setOptions(canWalkAtMostDistance, useVehicleType);
                Trip r = planner.findPath(from, to, time, gettingDistanceUpperBound, true, context.getResources());
                // Keeps earliestSearchedTime at the smallest time searched: it is set when unset
                // or when time is earlier, and left as is otherwise.
                if (earliestSearchedTime != null && !time.before(earliestSearchedTime)) {
                    return r;
                } else {
                    earliestSearchedTime = time;
                    return r;
                }
            } catch (NotActiveException e) {
                // The new Planner's progress starts from the percentage already reached, so the
                // bar does not jump back on a rebuild.
                int currentPercent = planner.getProgressStatusLast();
                planner = new Planner();
                planner.setMemoryClass(memoryClass);
                planner.setProgressStatusSpan(currentPercent, progressBarSpanMax);
                Time endTime = new Time();
                endTime.set(time.toMillis(false) + 7200000L);
                planner.init(routesByteArray, stationList, time, endTime, calendarList, linePositionInRouteByteArray);
                continue;
            } catch (TimeoutException e) {
                long oldStartTime = planner.earliestMillis;
                long oldEndTime = planner.latestMillis;
                // Offset is how far the requested time lies after the old window start; for a
                // window 08:00–10:00 and time 08:30 it is 30 minutes.
                long offset = time.toMillis(false) - oldStartTime;
                int step = 3600000;
                // The maximum window length is read in hours and compared in milliseconds below.
                int plannerRouteMaxLength = context.getResources().getInteger(R.integer.planner_route_max_length_hours);
                // Search window, from the departure time on, has reached its maximum length: move the departure time forward one hour
                if (oldEndTime - oldStartTime - offset >= 3600000 * plannerRouteMaxLength) {
                    // The departure time is recorded as searched before it is pushed forward an
                    // hour.
                    if (latestSearchedTime == null || time.after(latestSearchedTime))
                        latestSearchedTime = time;
                    if (earliestSearchedTime == null || time.before(earliestSearchedTime))
                        earliestSearchedTime = time;
                    Time newTime = new Time();
                    newTime.set(time.toMillis(false) + 3600000L);
                    time = newTime;
                    // Taking one step off here cancels the step added below, so the window keeps
                    // its length and only moves. For a 4-hour cap, window 08:00–12:00 and time
                    // 08:00: time becomes 09:00 and the new window is 09:00–13:00.
                    oldEndTime -= step;
                }
                Time startTime = new Time();
                startTime.set(time.toMillis(false));
                Time endTime = new Time();
                // The new window runs from time for the old length past time plus one hour; for
                // window 08:00–10:00 and time 08:00 it becomes 08:00–11:00.
                endTime.set(time.toMillis(false) + (oldEndTime - oldStartTime - offset + step));
                int currentPercent = planner.getProgressStatusLast();
                planner = new Planner();
                planner.setMemoryClass(memoryClass);
                planner.setProgressStatusSpan(currentPercent, progressBarSpanMax);
                planner.init(routesByteArray, stationList, startTime, endTime, calendarList, linePositionInRouteByteArray);
                continue;
            } catch (Exception e) {
                // Any other failure marks the Planner idle, reports the exception and discards the
                // Planner.
                planner.isRunning = false;
                e.printStackTrace();
                MainActivity.sendAnalyticsException(e);
                planner = null;
                return null;
            }
        }
        return null;
    }

    /**
     * Makes up to five attempts. It returns distance as last set by a completed attempt, or
     * 999999999 if none completed. Exceptions other than the two handled ones are ignored and the
     * same Planner is tried again.
     */
    public int getDistanceUpperBound(Target from, Target to, Time time, Resources resources) throws NoSuchFieldException {
        if (planner == null) {
            planner = new Planner();
            planner.setMemoryClass(memoryClass);
            Time endTime = new Time();
            endTime.set(time.toMillis(false) + 7200000L);
            planner.init(routesByteArray, stationList, time, endTime, calendarList, linePositionInRouteByteArray);
        }

        int distance = 999999999;
        for (int i = 0; i < 5; i++) {
            if (isTerminated)
                break;
            try {
                planner.setOptions(canWalkAtMostDistance, useVehicleType);
                distance = planner.getDistanceUpperBound(from, to, time, resources);
            } catch (NotActiveException e) {
                planner = new Planner();
                planner.setMemoryClass(memoryClass);
                Time endTime = new Time();
                endTime.set(time.toMillis(false) + 7200000L);
                planner.init(routesByteArray, stationList, time, endTime, calendarList, linePositionInRouteByteArray);
                continue;
            } catch (TimeoutException e) {
                long oldStartTime = planner.earliestMillis;
                long oldEndTime = planner.latestMillis;
                long newStartTime = time.toMillis(false) - oldStartTime;
                // For window 08:00–10:00 and time 08:30 this gives 3.5 hours, so the new window is
                // 08:30–12:00.
                long newEndTime = oldEndTime - oldStartTime + newStartTime + 3600000L; // one hour longer each time

                Time startTime = new Time();
                startTime.set(time.toMillis(false));
                Time endTime = new Time();
                endTime.set(time.toMillis(false) + newEndTime);

                planner = new Planner();
                planner.setMemoryClass(memoryClass);
                planner.init(routesByteArray, stationList, startTime, endTime, calendarList, linePositionInRouteByteArray);
                continue;
            } catch (Exception e) {}
        }
        return distance;
    }

    /**
     * The flag stops the retry loops at their next pass, while the Planner's own abort handles a
     * search already running.
     */
    public void abort() {
        isTerminated = true;
        if (planner != null)
            planner.abort();
    }

    public void setNotTerminated() {
        isTerminated = false;
    }

    public Time getLatestSearchedTime() {
        return latestSearchedTime;
    }

    public Time getEarliestSearchedTime() {
        return earliestSearchedTime;
    }

    public void resetSearchedTimes() {
        latestSearchedTime = earliestSearchedTime = null;
    }
}
