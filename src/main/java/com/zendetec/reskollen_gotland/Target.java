/*
 * A trip endpoint of one of three kinds, fixed by the constructor in type: a station, a geocoded
 * address, or a raw location. Each accessor switches on type and reads only the matching field.
 * The default branch handles the location kind, which may also carry an optional address used for
 * naming. Target builds request parameters in two formats and compares endpoints by kind-specific
 * rules. getUriSaveString and uriLoad round-trip it through URI query parameters.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.location.Address;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.maps.model.LatLng;

public class Target {
	public static final int TYPE_STATION = 0;
	public static final int TYPE_ADDRESS = 1;
	public static final int TYPE_LOCATION = 2;
	public Address address;
	public Station station;
	public Location location;
	public int type;
	
	/**
	 * Marks a location as the device's own position. getName then shows a fixed resource string,
	 * and equals treats two such targets as equal whatever their coordinates.
	 */
	public boolean myLocation = false;
	
	public Target(Address address) {
		if (address == null)
			throw new NullPointerException();
		this.address = address;
		this.type = TYPE_ADDRESS;
	}
	public Target(Location location, boolean myLocation) {
		if (location == null)
			throw new NullPointerException();
		this.location = location;
		this.myLocation = myLocation;
		this.type = TYPE_LOCATION;
	}
	/**
	 * Unlike the other constructors this one has no null check; myLocation stays false and address
	 * stays null.
	 */
	public Target(LatLng latLng) {
		location = new Location("");
		location.setLatitude(latLng.latitude);
		location.setLongitude(latLng.longitude);
		this.type = TYPE_LOCATION;
	}
	public Target(Station station) {
		if (station == null)
			throw new NullPointerException();
		this.station = station;
		this.type = TYPE_STATION;
	}
	
	/**
	 * useComma is passed as shortName, so true drops the locality and gives just the first address
	 * line.
	 */
	public String getName(boolean useComma, Resources res) {
		switch (type) {
		case TYPE_STATION:
			return station.getName(true);
		case TYPE_ADDRESS:
			return Suggestion.convertAddressToString(address, useComma);
		default:
			if (myLocation)
				return res.getString(R.string.my_location);
			if (address == null)
				return res.getString(R.string.unknown_position);
			return Suggestion.convertAddressToString(address, useComma);
		}
	}
	
	/**
	 * Only a station whose site id is unknown blocks planning; addresses and locations are always
	 * ready.
	 */
	public boolean readyForPlanning() {
		if (type == TYPE_STATION && !station.siteIdIsKnown())
			return false;
		return true;
	}
	
	/**
	 * For an address with prefix "origin", the result reads
	 * "originCoordLat=<lat>&originCoordLong=<long>&originCoordName=<address, locality>". A
	 * location uses the fixed name "Plats".
	 */
	public String getAPIRequestString(String prefix) {
		switch (type) {
		case TYPE_STATION:
			if (station.siteIdIsKnown()) {
				return prefix + "Id=" + Integer.toString(station.getSiteId());
			} else {
				// Without a site id, the station name goes into the same Id parameter.
				return prefix + "Id=" + station.getName(false);
			}
		case TYPE_ADDRESS:
			return prefix + "CoordLat=" + Double.toString(address.getLatitude()) + "&" +
					prefix + "CoordLong=" + Double.toString(address.getLongitude()) + "&" +
					prefix + "CoordName=" + Suggestion.convertAddressToString(address, false);
		default:
			return prefix + "CoordLat=" + Double.toString(location.getLatitude()) + "&" +
					prefix + "CoordLong=" + Double.toString(location.getLongitude()) + "&" +
					prefix + "CoordName=" + "Plats";
		}
	}
	
	public String getAPIRequestStringOld(String prefix) {
		switch (type) {
		case TYPE_STATION:
			if (station.siteIdIsKnown()) {
				return prefix + "=" + Integer.toString(station.getSiteId());
			} else {
				return prefix + "=" + station.getName(false);
			}
		case TYPE_ADDRESS:
			// Coordinates are scaled by 1,000,000 and truncated to int, so a latitude of 57.5
			// becomes "@Y=57500000".
			return prefix + "ID=@Y=" + Integer.toString((int)(address.getLatitude() * 1000000)) + "@X=" + 
					Integer.toString((int)(address.getLongitude() * 1000000)) + "@O=" + 
					Suggestion.convertAddressToString(address, false);
		default:
			return prefix + "ID=@Y=" + Integer.toString((int)(location.getLatitude() * 1000000)) + "@X=" + 
					Integer.toString((int)(location.getLongitude() * 1000000)) + "@O=" + 
					"Plats";
		}
	}
	
	public double getLatitude() {
		switch (type) {
		case TYPE_STATION:
			return station.getLatitude();
		case TYPE_ADDRESS:
			return address.getLatitude();
		default:
			return location.getLatitude();
		}
	}
	
	public double getLongitude() {
		switch (type) {
		case TYPE_STATION:
			return station.getLongitude();
		case TYPE_ADDRESS:
			return address.getLongitude();
		default:
			return location.getLongitude();
		}
	}
	
	public LatLng getLatLng() {
		switch (type) {
		case TYPE_STATION:
			return station.getLatLng();
		case TYPE_ADDRESS:
			return new LatLng(address.getLatitude(), address.getLongitude());
		default:
			return new LatLng(location.getLatitude(), location.getLongitude());
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		if (obj == this)
			return true;
		if (!(obj instanceof Target))
			return false;
		Target target = (Target)obj;
		// Targets of different kinds are never equal, even at the same spot.
		if (target.type != type)
			return false;
		switch (type) {
		case TYPE_STATION:
			return station.getAppIndex() == target.station.getAppIndex();
		case TYPE_ADDRESS:
			// Addresses match when their points lie less than 3 metres apart, so two geocodes of
			// one door 2 m apart count as equal.
			return getAddressLocation(address).distanceTo(
					getAddressLocation(target.address)) < 3;
		default:
			if (myLocation && target.myLocation)
				return true;
			return location.equals(target.location);
		}
	}
	
	@Override
	public String toString() {
		switch (type) {
		case TYPE_STATION:
			return station.toString();
		case TYPE_ADDRESS:
			return address.toString();
		case TYPE_LOCATION:
			return location.toString();
		default:
			return "null";
		}
	}
	
	/**
	 * Wraps an address's coordinates in a Location with an empty provider, so distanceTo can be
	 * used.
	 */
	public static Location getAddressLocation(Address address) {
		Location loc = new Location("");
		loc.setLatitude(address.getLatitude());
		loc.setLongitude(address.getLongitude());
		return loc;
	}
	
	/**
	 * For station and address targets this overwrites the location field with a freshly derived
	 * value. For location targets it returns the stored one.
	 */
	public Location getLocation() {
		switch (type) {
		case TYPE_STATION:
			location = station.getLocation();
			break;
		case TYPE_ADDRESS:
			location = getAddressLocation(address);
			break;
		default:
			break;
		}
		return location;
	}
	
	public String getUriSaveString(String prefix) {
		StringBuilder sb = new StringBuilder();
		// Each parameter starts with "&" so the result can be appended to an existing query. The
		// kind is written as its int constant.
		sb.append("&" + prefix + "Type=" + type);
		sb.append("&" + prefix + "MyLocation=" + (myLocation ? "1" : "0"));
		switch (type) {
		case TYPE_STATION:
			sb.append(station.getUriSaveString(prefix + "Station"));
			break;
		case TYPE_ADDRESS:
			sb.append(MainActivity.getUriSaveAddressString(address, prefix + "Address"));
			break;
		default:
			sb.append(MainActivity.getUriSaveLocationString(location, prefix + "Location"));
			if (address != null)
				sb.append(MainActivity.getUriSaveAddressString(address, prefix + "Address"));
			break;
		}
		return sb.toString();
	}
	
	public static Target uriLoad(String prefix, Uri data) throws Exception {
		// A missing or non-numeric Type parameter makes parseInt throw.
		int type = Integer.parseInt(data.getQueryParameter(prefix + "Type"));
		// MyLocation was saved as "1" or "0", which getBooleanQueryParameter reads as true or
		// false.
		boolean myLocation = data.getBooleanQueryParameter(prefix + "MyLocation", false);
		Target t;
		switch (type) {
		case TYPE_STATION:
			t = new Target(Station.uriLoad(prefix + "Station", data));
			break;
		case TYPE_ADDRESS:
			Address loadedAddress = MainActivity.uriLoadAddress(prefix + "Address", data);
			if (loadedAddress == null)
				throw new Exception("data = " + data.toString() + ", key = " + prefix);
			t = new Target(loadedAddress);
			break;
		default:
			t = new Target(MainActivity.uriLoadLocation(prefix + "Location", data), myLocation);
			// The address here is optional, so it stays null when none was saved.
			t.address = MainActivity.uriLoadAddress(prefix + "Address", data);
			break;
		}
		return t;
	}
}
