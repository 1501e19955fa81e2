/*
 * Describes one transit route by line number, destination, endpoints, an encoded stop string and
 * start times. It decodes the stop string on demand into Stop objects with running arrival times,
 * estimates passenger load along the route, and saves or restores its string fields through an
 * Android Bundle. convertStops must run before simulate. clearStops drops the decoded stops.
 * loadState restores only the stored fields, so stops must be decoded again afterwards.
 */
package com.zendetec.reskollen_gotland;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Comparator;

public class RouteHeading
{
	public String lineNumber;
	public String from;
	public String to;
	public String destination;
	public String subStops;
	public String startTimes;
	
	/**
	 * Index handed in by the full constructor; it is only stored, read back and saved.
	 */
	private int positionInRouteByteArray;
	/**
	 * Null until simulate runs; its non-null value makes later simulate calls return at once. Only
	 * the first two entries are filled.
	 */
	private int[] crammedLimits;
	
    /**
     * Full ordering over all six string fields in turn, so two headings compare equal only when
     * every field matches.
     */
    public static Comparator<RouteHeading> COMPARATOR = new Comparator<RouteHeading>(){
        public int compare(RouteHeading r1, RouteHeading r2){
            int c = r1.lineNumber.compareTo(r2.lineNumber);
    		if (c != 0) return c;
    		c = r1.destination.compareTo(r2.destination);
    		if (c != 0) return c;
    		c = r1.from.compareTo(r2.from);
    		if (c != 0) return c;
    		c = r1.to.compareTo(r2.to);
    		if (c != 0) return c;
    		c = r1.subStops.compareTo(r2.subStops);
    		if (c != 0) return c;
    		c = r1.startTimes.compareTo(r2.startTimes);
            return c;
        }
    };
    
    ArrayList<Stop> stopList;
    private boolean hasConvertedStops;
    public Bus.VehicleType vehicleType;
	
    /**
     * Destination comes before from and to in the parameter list. The vehicle type is derived from
     * both the line number and the numeric type code.
     */
    public RouteHeading(String _lineNumber, String _destination, String _from, String _to, String _subStops, String _startTimes, int type, int _positionInRouteByteArray)
	{
		lineNumber = _lineNumber;
		from = _from;
		to = _to;
		destination = _destination;
		subStops = _subStops;
		startTimes = _startTimes;
		setPositionInRouteByteArray(_positionInRouteByteArray);
		vehicleType = Bus.GTFSCodeToVehicleType(_lineNumber, type);
		hasConvertedStops = false;
	}
    
    /**
     * Leaves vehicleType null, and saveState calls ordinal() on it.
     */
    public RouteHeading(String _lineNumber, String _destination)
	{
		lineNumber = _lineNumber;
		from = "";
		to = "";
		destination = _destination;
		subStops = "";
		startTimes = "";
		hasConvertedStops = false;
	}
    
    public RouteHeading()
    {
    	hasConvertedStops = false;
    }
    
    public void convertStops(MainThread mainThread)
    {
    	// The flag makes repeated calls reuse stopList until clearStops resets it.
    	if (hasConvertedStops == false)
    	{
			int offset = '#';
			int range = '\\' - offset;
			// The loop bound is the character count, so the string must hold one byte per
			// character for the indexes to line up.
			byte[] bytes = subStops.getBytes();
			int len = subStops.length();
			int i, statIndex, dt;
			for (i=0; i<len; i++)
			{
				// After subtracting '#', each byte is a digit 0..56; '!' becomes -2, the marker
				// value tested below.
				bytes[i] -= offset;
			}
			DateTime curTime = new DateTime("2014-01-01T12:00:00");
			stopList = new ArrayList<Stop>();
			//Each stop is six base-57 digits: three for the station index, three for the seconds since the previous stop
			for (i=0; i<len; i+=6)
			{
				// A marker adds one to i, so this stop's six digits start one byte later and every
				// later stop shifts with it.
				if (bytes[i] == -2)
				{
					//Skip the marker byte
					i++;
				}
				// Three base-57 digits, most significant first; for example digits 0, 1, 2 give
				// 0*3249 + 1*57 + 2 = 59.
				statIndex = bytes[i] * 57 * 57 + bytes[i+1] * 57 + bytes[i+2];
				Station stat = MainThread.getStationByIndex(statIndex).convertToStation(mainThread);
				dt = bytes[i+3] * 57 * 57 + bytes[i+4] * 57 + bytes[i+5];
				// Times accumulate: each stop's time is the previous stop's time plus dt seconds.
				// Each Stop gets its own DateTime built from curTime, while curTime keeps
				// advancing.
				curTime.time.set(curTime.time.toMillis(false) + dt * 1000);
				DateTime dateTime = new DateTime(curTime);
				Stop stop = new Stop(stat, dateTime, vehicleType);
				stopList.add(stop);
			}
			hasConvertedStops = true;
    	}
    }
    
    public void clearStops()
    {
    	hasConvertedStops = false;
    	// crammedLimits is not reset, so simulate still returns early after the stops are decoded
    	// again.
    	stopList = null;
    }
    
    public int weakComparison(RouteHeading that)
    {
    	int a = this.lineNumber.compareTo(that.lineNumber);
    	if (a < 0) return -1;
    	if (a > 0) return 1;
    	// Line numbers are compared as strings and the result is reduced to -1 or 1 before the
    	// destination is compared.
    	return Station.compareNames(this.destination, that.destination, true);
    }

	public int getPositionInRouteByteArray()
	{
		return positionInRouteByteArray;
	}

	public void setPositionInRouteByteArray(int positionInRouteByteArray)
	{
		this.positionInRouteByteArray = positionInRouteByteArray;
	}
	
	public void simulate()
	{
		// Needs stopList from convertStops. It runs once per instance.
		if (crammedLimits != null) return;
		//Step 1: Get the popularities of the stations
		stopList.get(0).passengers = 0;
		float passengersLeft = 0;
		int sum = 0;
		int popularities[] = new int[stopList.size()];
		for (int i=0; i<stopList.size(); i++)
		{
			popularities[i] = stopList.get(i).getStation().getPassengersPerDay();
			sum += popularities[i];
		}
		
		//Step 2: Simulate
		int sumLeft = sum;
		for (int i=1; i<stopList.size(); i++)
		{
			// The share leaving at stop i is the previous stop's popularity over the popularity
			// still ahead, plus 2%. With popularities [1000, 500], stop 1 gets 1000/1500 + 0.02 ≈
			// 0.687 of 0 riders removed, then 1000/100 = 10 boarding, so 10 passengers.
			float alightingProportion = (float)((float)popularities[i-1] / sumLeft + 0.02);	//Represents the proportion of the passengers that get off
			passengersLeft -= alightingProportion * passengersLeft;
			float newPassengers = popularities[i-1] / 100f;
			passengersLeft += newPassengers;
			stopList.get(i).passengers = (int)passengersLeft;
			// Shrinking the remaining sum makes later stops drop a larger share of the riders
			// still aboard.
			sumLeft -= popularities[i-1];
		}
		
		crammedLimits = new int[3];
		switch (vehicleType)
		{
		case BUS:
			crammedLimits[0] = 25;
			crammedLimits[1] = 50;
			break;
		case BLUE_BUS:
			crammedLimits[0] = 40;
			crammedLimits[1] = 80;
			break;
		case RED_METRO:
			crammedLimits[0] = 150;
			crammedLimits[1] = 300;
			break;
		case GREEN_METRO:
			crammedLimits[0] = 150;
			crammedLimits[1] = 300;
			break;
		case BLUE_METRO:
			crammedLimits[0] = 150;
			crammedLimits[1] = 300;
			break;
		case TRAIN:
			crammedLimits[0] = 150;
			crammedLimits[1] = 300;
			break;
		case REGIONAL_TRAIN:
			crammedLimits[0] = 150;
			crammedLimits[1] = 300;
			break;
		case LOKALBANA:
			crammedLimits[0] = 150;
			crammedLimits[1] = 300;
			break;
		default:
			crammedLimits[0] = 50;
			crammedLimits[1] = 100;
			break;
		}
	}
	
	public int[] getCrammedLimits()
	{
		return crammedLimits;
	}
	
	public static void saveState(Bundle savedInstanceState, RouteHeading route, String prefix)
	{
		savedInstanceState.putString(prefix + "_lineNumber", route.lineNumber);
		savedInstanceState.putString(prefix + "_from", route.from);
		savedInstanceState.putString(prefix + "_to", route.to);
		savedInstanceState.putString(prefix + "_destination", route.destination);
		savedInstanceState.putString(prefix + "_subStops", route.subStops);
		savedInstanceState.putString(prefix + "_startTimes", route.startTimes);
		// The enum is stored by ordinal, so reordering Bus.VehicleType values breaks restoring
		// saved state.
		savedInstanceState.putInt(prefix + "_vehicleType", route.vehicleType.ordinal());
		savedInstanceState.putInt(prefix + "_positionInRouteByteArray", route.positionInRouteByteArray);
    }
    
    public static RouteHeading loadState(Bundle savedInstanceState, String prefix)
    {
    	// The line-number key serves as a presence check. Without it nothing was saved under this
    	// prefix.
    	if (!savedInstanceState.containsKey(prefix + "_lineNumber"))
    	{	
    		return null;
    	}
    	// The no-argument constructor leaves hasConvertedStops false and stopList null, so stops
    	// must be decoded again.
    	RouteHeading route = new RouteHeading();
    	route.lineNumber = savedInstanceState.getString(prefix + "_lineNumber");
    	route.from = savedInstanceState.getString(prefix + "_from");
    	route.to = savedInstanceState.getString(prefix + "_to");
    	route.destination = savedInstanceState.getString(prefix + "_destination");
    	route.subStops = savedInstanceState.getString(prefix + "_subStops");
		route.startTimes = savedInstanceState.getString(prefix + "_startTimes");
		route.vehicleType = Bus.VehicleType.values()[savedInstanceState.getInt(prefix + "_vehicleType")];
		route.positionInRouteByteArray = savedInstanceState.getInt(prefix + "_positionInRouteByteArray");
    	return route;
    }
    
    //Returns the leading digits of the line number
    public String getSLLineNumberWithoutSuffix()
    {
    	int ans = 0;
    	for (int i=0; i<lineNumber.length(); i++)
		{
			// A char cannot be negative, so characters below '0' wrap to large values and are
			// caught by the upper bound. For example, "143X" gives 143, and a leading non-digit
			// gives "0".
			char c = (char)(lineNumber.charAt(i) - '0');
			if (c < 0 || c > 9) break;
			ans = ans * 10 + c;
		}
    	return ans + "";
    }
}
