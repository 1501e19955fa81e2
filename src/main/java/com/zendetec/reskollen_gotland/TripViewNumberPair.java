/*
 * Pairs a Trip with an int count of views, in package-visible fields.
 */
package com.zendetec.reskollen_gotland;

public class TripViewNumberPair {
    Trip trip;
    int numberOfViews;

    TripViewNumberPair(Trip trip, int numberOfViews) {
        this.trip = trip;
        this.numberOfViews = numberOfViews;
    }
}
