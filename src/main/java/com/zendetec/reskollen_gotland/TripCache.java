package com.zendetec.reskollen_gotland;

import android.text.format.Time;

import java.util.ArrayList;

/**
 * Trip results kept for url together with their fetch time.
 */
public class TripCache {
    String url;
    ArrayList<Trip> tripList;
    String prevQuery;
    String nextQuery;
    long fetchTimeMillis;
    boolean processing;

    TripCache(ArrayList<Trip> tripList, Time fetchTime, String url) {
        this.tripList = tripList;
        fetchTimeMillis = fetchTime.toMillis(false);    //find out if ignoring isDst is ok or not, i.e. if there are problems around midnight changing isDst
        this.url = url;
        // Checked after assignment, so a null url makes the constructor throw.
        if (url == null) throw new NullPointerException();
    }

    /**
     * Expires after 1000 * 60 * 10 = 600000 ms. The argument must be on the same epoch-millisecond
     * clock as fetchTime.
     */
    boolean hasExpired(long currentCPUTimeMillis) {
        if (currentCPUTimeMillis - fetchTimeMillis > 1000 * 60 * 10) return true;
        return false;
    }
}
