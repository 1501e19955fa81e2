package com.zendetec.reskollen_gotland;

import android.location.Location;

import java.util.Comparator;
import java.util.List;

/**
 * A stop the app can list, sort by distance, search by name and link to neighbouring stations.
 */
public interface IStation {
	/**
	 * Favourites come before all others. Within each group, stations sort by ascending distance to
	 * the user, and Double.compare places NaN after every number.
	 */
	public Comparator<IStation> NEARBY_COMPARATOR = new Comparator<IStation>() {
		@Override
		public int compare(IStation lhs, IStation rhs) {
			if (lhs.isFavourite() != rhs.isFavourite()) {
				return lhs.isFavourite() ? -1 : 1;
			} else {
				return Double.compare(lhs.getDistanceToUser(), rhs.getDistanceToUser());
			}
		}
	};
	
	/**
	 * Sorts by distance only and ignores favourite status.
	 */
	public Comparator<IStation> DISTANCE_COMPARATOR = new Comparator<IStation>() {
		@Override
		public int compare(IStation lhs, IStation rhs) {
			return Double.compare(lhs.getDistanceToUser(), rhs.getDistanceToUser());
		}
	};
	
	public String getName(boolean JSONWriteOut);
	
	public double getDistanceToUser();
	
	public int getDistanceApproximate(Location l);
	
	public String getDistanceString();
	
	public boolean isFavourite();
	
	/**
	 * Callers compare the returned Station with the current station by reference, not with equals.
	 */
	public Station convertToStation(MainThread mainThread);
	
	public int calculateAutoCompleteScore(String request, IStation autocompleteStation, byte requestAsBytes[], int requestLength, StationAutoCompleteAdapter adapter);
	
	/**
	 * When this is false, NearbyStationAdapter leaves the distance text unset.
	 */
	public boolean distanceToUserKnown();
	
	public int weakComparison(IStation s, boolean includeDistanceComparison);
	
	/**
	 * Must run before sorting with either comparator, since both read getDistanceToUser.
	 */
	public void updateDistanceToUser(Location l);
	
	public void setFavourite(boolean b);
	
	public double getLatitude();
	
	public double getLongitude();
	
	/**
	 * Returns the station's search popularity score.
	 * @return The station's search popularity score.
	 */
	public int getPopularity();
	
	/**
	 * Sets the station's search popularity score.
	 * @param i The station's new search popularity score.
	 */
	public void setPopularity(int i);
	
	public boolean siteIdIsKnown();
	
	public int getSiteId();
	
	public void setSiteId(int i);
	
	public int getAppIndex();
	
	public void setAppIndex(int i);
	
	public List<SpannerNeighbour> getSpannerNeighbourList();
	
	public IStation getSpannerNeighbourListStation(int i);
	
	public List<SLSpannerNeighbour> getSLSpannerNeighbourList();
	
	public IStation getSLSpannerNeighbourListStation(int i);
	
	/**
	 * Returns the list of lines using this station.
	 * @return The list of lines.
	 */
	public List<String> getLinesUsingStation();
	
	/**
	 * Adds a neighbour to the spanner neighbour list.
	 * @param s The station that should be added as a neighbour.
	 * @param distMeters The spanner neighbour's distance in meters.
	 */
	public void addSpannerNeighbour(IStation s, int distMeters);
	
	/**
	 * Adds a neighbour to the SL spanner neighbour list.
	 * @param s The station that should be added as a neighbour.
	 * @param distMeters The spanner neighbour's distance in meters.
	 */
	public void addSLSpannerNeighbour(IStation s, int distMeters);
	
	/**
	 * Sets the list of lines using this station.
	 * @param serializedList The list of lines.
	 */
	public void setLinesUsingStation(List<String> serializedList);
	
	/**
	 * Returns the county of the given station.
	 * @return The county of the given station.
	 */
	public String getCounty();
	
	/**
	 * Sets the graph zone.
	 * @param zone The zone character.
	 */
	public void setZone(char zone);
	
	public char getZone();
	
	public void addTriePos(int pos);
	
	/**
	 * Returns the station's database name.
	 * @return The station's database name.
	 */
	public String getDatabaseName();
	
	/**
	 * Returns the fixed name (without whitespace etc.).
	 * @return The fixed name (without whitespace etc.).
	 */
	public String getFixedName();
	
	/**
	 * Sets the fixed name (without whitespace etc.).
	 * @param fixedName The fixed name (without whitespace etc.).
	 */
	public void setFixedName(String fixedName);
	
	/**
	 * Returns the location as a Location object.
	 * @return The location as a Location object.
	 */
	public Location getLocation();
}
