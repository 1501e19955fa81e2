/*
 * Orders departures by cached expected-time millis, earliest first, comparing rather than
 * subtracting the longs.
 */
package com.zendetec.reskollen_gotland;

import java.util.Comparator;

public class DepartureComparator implements Comparator<Departure> {

	@Override
	public int compare(Departure d1, Departure d2) {
		long o1 = d1.getTimeMillis(), o2 = d2.getTimeMillis();
		return o1 < o2 ? -1 : (o1 == o2 ? 0 : 1);

	}

}
