/*
 * Holds a neighbouring station and its integer distance as public fields.
 */
package com.zendetec.reskollen_gotland;

public class SpannerNeighbour {
	public SpannerNeighbour(IStation station, int distance) {
		super();
		this.station = station;
		this.distance = distance;
	};
	
	public IStation station;
	public int distance;
}
