package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.text.format.Time;

import java.io.NotActiveException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class Planner {
	public long earliestMillis, latestMillis;
	public boolean isRunning;

	public void setMemoryClass(int memoryClass) {
	}

	public void init(byte[] routesByteArray, List<IStation> stationList, Time start, Time end, List<Calendar> calendarList, Map<String, Integer> linePositionInRouteByteArray) {
		earliestMillis = start.toMillis(false);
		latestMillis = end.toMillis(false);
	}

	public void setOptions(int canWalkAtMostDistance, boolean[] useVehicleType) {
	}

	public void setProgressBar(ProgressBarHandler progressBarHandler) {
	}

	public void resetProgressBar() {
	}

	public void setProgressStatusSpan(int min, int max) {
	}

	public int getProgressStatusLast() {
		return 0;
	}

	public void abort() {
	}

	public Trip findPath(Target from, Target to, Time time, boolean gettingDistanceUpperBound, boolean useSpanner, Resources resources) throws NotActiveException, TimeoutException {
		return null;
	}

	public int getDistanceUpperBound(Target from, Target to, Time time, Resources resources) throws NotActiveException, TimeoutException {
		return 999999999;
	}
}
