/*
 * Pairs a station with an integer distance, both set by the constructor.
 */
package com.zendetec.reskollen_gotland;

public class SLSpannerNeighbour {
	public SLSpannerNeighbour(IStation station, int distance) {
		super();
		this.station = station;
		this.distance = distance;
	};
	
	public IStation station;
	public int distance;
}
