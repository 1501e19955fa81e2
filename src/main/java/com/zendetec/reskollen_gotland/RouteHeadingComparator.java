/*
 * Orders route headings by line number, destination, from and to, clamping results to -1, 0 or 1.
 * Headings differing only in stops or start times compare equal.
 */
package com.zendetec.reskollen_gotland;

import java.util.Comparator;

public class RouteHeadingComparator implements Comparator<RouteHeading>
{
	@Override
    public int compare(RouteHeading r1, RouteHeading r2)
    {
		int c = r1.lineNumber.compareTo(r2.lineNumber);
		if (c < 0) return -1;
		if (c > 0) return 1;
		c = r1.destination.compareTo(r2.destination);
		if (c < 0) return -1;
		if (c > 0) return 1;
		c = r1.from.compareTo(r2.from);
		if (c < 0) return -1;
		if (c > 0) return 1;
		c = r1.to.compareTo(r2.to);
		if (c < 0) return -1;
		if (c > 0) return 1;
        return 0;
	}
}
