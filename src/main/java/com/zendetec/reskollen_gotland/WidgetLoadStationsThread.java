/*
 * Fills a shared widget factory on a background thread with data parsed from raw resources: a set
 * of blue bus names, the station list, a compact trie of station names with a prefix-score table,
 * a byte image of routes indexed by line id, and service calendars. Each stage runs only while its
 * flag on the factory is unset, so a later thread skips work that is already done. The stages run
 * in a fixed order because the trie stage looks stations up by index in the list built by the
 * station stage. A volatile termination flag is polled during parsing, and hasTerminated drops the
 * factory and resource references both on cancellation and after onFinishedLoading.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.location.Location;
import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.TreeSet;

public class WidgetLoadStationsThread extends Thread {
	private Resources resources;
	private boolean hasFailedLoadingAllStations;
	private DepartureWidgetRemoteViewsFactory departureWidgetRemoteViewsFactory = null;
	/**
	 * Written by terminate from another thread and read inside the parse loops, so volatile makes
	 * a cancel request visible without locking.
	 */
	private volatile boolean isTerminated = false;
	public WidgetLoadStationsThread(DepartureWidgetRemoteViewsFactory departureWidgetRemoteViewsFactory,
        Resources resources) {
		this.resources = resources;
		this.departureWidgetRemoteViewsFactory = departureWidgetRemoteViewsFactory;
		hasFailedLoadingAllStations = false;
	}
	@Override
	public void run() {
		load();
	}
	/**
	 * All the parsers read the resource in chunks of up to 8000 bytes and keep their state in
	 * locals across chunks, so a field cut at a chunk boundary is resumed in the next chunk.
	 */
	private void load() {
		String name; //This is used to define the name of a station
		int lat = 0;
		int lng = 0;
		int SLid = 0;
		int readState = 0; //0 = at name...etc
		int nRead;
		byte[] buffer = new byte[8000];
		// The blue bus data is a run of comma-terminated tokens, and each byte is cast straight to
		// a char. A token is added only when its comma is read, so trailing text with no comma is
		// dropped.
		if(departureWidgetRemoteViewsFactory.blueBusSet == null) {
			BufferedInputStream blueBusStream = new BufferedInputStream(resources.openRawResource(R.raw.blue_buses));
			Set<String> blueBusSet = new TreeSet<String>();
			StringBuilder blueBusStringBuilder = new StringBuilder();
			try (blueBusStream) {
				while ((nRead = blueBusStream.read(buffer, 0, buffer.length)) != -1) {
					if(isTerminated) {
						hasTerminated();
						return;
					}
					for (int i = 0; i < nRead; i++) {
						if (buffer[i] == ',') {
							blueBusSet.add(blueBusStringBuilder.toString());
							blueBusStringBuilder = new StringBuilder();
						} else {
							blueBusStringBuilder.append((char) buffer[i]);
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			departureWidgetRemoteViewsFactory.blueBusSet = blueBusSet;
		}
		// Each station record has the form name~SLid,lat,lng,popularity,zone,line,...| and
		// readState tracks which field is being parsed.
		if(!departureWidgetRemoteViewsFactory.hasLoadedStations) {
			BufferedInputStream stationStream = new BufferedInputStream(resources.openRawResource(R.raw.stations));
			StringBuilder nameBuilder = new StringBuilder();
			name = "";
			StringBuilder lineNameBuilder = new StringBuilder(4);
			int popularity = 0;
			char zone = 'U';
			String specialChars = "åäöÅÄÖéÉü";
			ArrayList<String> linesUsingStation = new ArrayList<String>();
			departureWidgetRemoteViewsFactory.stationList = new ArrayList<Station>();
			try (stationStream) {
				while ((nRead = stationStream.read(buffer, 0, buffer.length)) != -1) {
					for (int i = 0; i < nRead; i++) {
						if (isTerminated) {
							hasTerminated();
							return;
						}
						if (readState == 0) { //Name
							// i moves together with j, so on a delimiter i points at it and the
							// outer i++ steps past it. If the chunk ends first, i equals nRead and
							// readState stays the same, so the field continues in the next chunk.
							for (int j = i; j < nRead; j++, i = j) {
								if (buffer[j] == '~') break;
								// Positive bytes are taken as ASCII. Negative bytes are mapped
								// through the fixed case table to the characters in specialChars,
								// and any negative byte not in the table is dropped.
								if (buffer[j] > 0) {
									nameBuilder.append((char) buffer[j]);
								} else {
									//ÅÄÖ
									switch (buffer[j]) {
										case -91:
											nameBuilder.append(specialChars.charAt(0));
											break;
										case -92:
											nameBuilder.append(specialChars.charAt(1));
											break;
										case -74:
											nameBuilder.append(specialChars.charAt(2));
											break;
										case -123:
											nameBuilder.append(specialChars.charAt(3));
											break;
										case -124:
											nameBuilder.append(specialChars.charAt(4));
											break;
										case -106:
											nameBuilder.append(specialChars.charAt(5));
											break;
										case -87:
											nameBuilder.append(specialChars.charAt(6));
											break;
										case -119:
											nameBuilder.append(specialChars.charAt(7));
											break;
										case -68:
											nameBuilder.append(specialChars.charAt(8));
											break;
									}
								}
							}
							if (i < nRead) {
								readState++;
								name = nameBuilder.toString();
							}
						} else if (readState == 1) { //SLid
							for (int j = i; j < nRead; j++, i = j) {
								if (buffer[j] == ',') break;
								// Digits accumulate in base 10, so "123," gives 123. A result of 0
								// later means the station gets no site id.
								SLid = SLid * 10 + buffer[j] - '0';
							}
							if (i < nRead) {
								readState++;
							}
						} else if (readState == 2) { //Lat
							for (int j = i; j < nRead; j++, i = j) {
								if (buffer[j] == ',') break;
								// The decimal point is skipped and the later division by 1000000.0
								// puts it back, so this assumes six fractional digits: "57.634567"
								// gives 57634567, which becomes 57.634567.
								if (buffer[j] != '.') {
									lat = lat * 10 + buffer[j] - '0';
								}
							}
							if (i < nRead) {
								readState++;
							}
						} else if (readState == 3) { //Long
							for (int j = i; j < nRead; j++, i = j) {
								if (buffer[j] == ',') break;
								if (buffer[j] != '.') {
									lng = lng * 10 + buffer[j] - '0';
								}
							}
							if (i < nRead) {
								readState++;
							}
						} else if (readState == 4) { //Popularity
							for (int j = i; j < nRead; j++, i = j) {
								if (buffer[j] == ',') break;
								popularity = popularity * 10 + buffer[j] - '0';
							}
							if (i < nRead) {
								readState++;
							}
						} else if (readState == 5) { //Zone
							for (int j = i; j < nRead; j++, i = j) {
								if (buffer[j] == ',') break;
								// Only the last byte before the comma is kept as the zone.
								zone = (char) buffer[j];
							}
							if (i < nRead) {
								readState++;
							}
						} else { //Lines using station
							for (int j = i; j < nRead; j++, i = j) {
								if (buffer[j] == ',' || buffer[j] == '|') break;
								lineNameBuilder.append((char) buffer[j]);
							}
							if(i < nRead) {
								// Empty entries, such as the gap before a '|' that directly
								// follows a comma, add no line.
								if (lineNameBuilder.length() != 0)
									linesUsingStation.add(lineNameBuilder.toString());
								lineNameBuilder = new StringBuilder(4);
								// A '|' closes the record: the Station is built, passed through
								// the factory's getNewStation, given its line list, and every
								// per-record accumulator is reset for the next name.
								if (buffer[i] == '|') {
									Location loc = new Location("");
									loc.setLatitude(lat / 1000000.0);
									loc.setLongitude(lng / 1000000.0);
									Station s = new Station(name, loc, false);
									if (SLid != 0) {
										s.setSiteId(SLid);
										s.setNameKnown(true);
									}
									s.setPopularity(popularity);
									s.setZone(zone);
									s.setDatabaseName(name);
									// The station returned by getNewStation is the one that gets
									// its lines and metro setting, not the object built above.
									s = departureWidgetRemoteViewsFactory.getNewStation(s, false, true);
									s.setLinesUsingStation(linesUsingStation);
									linesUsingStation = new ArrayList<String>();
									nameBuilder = new StringBuilder();
									lat = 0;
									lng = 0;
									SLid = 0;
									s.setMetroStation(false);
									readState = 0;
									popularity = 0;
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			departureWidgetRemoteViewsFactory.hasLoadedStations = true;
		}
		// The trie source is a series of records: one back-step byte, the new characters up to
		// '~', then a station index up to '|'.
		if(!departureWidgetRemoteViewsFactory.hasCreatedTrie) {
			int stationIndex = 0;
			// posInTrieString[k] holds the trie position of the k-th character of the current
			// name. It is sized for names of up to 100 characters.
			int[] posInTrieString = new int[100];
			int trieStringLength = 0;
			Station s;
			String specialChars = "åäöÅÄÖéÉü";
			int state = readState;
			int triePos = 0;
			departureWidgetRemoteViewsFactory.stationNameTrie = new char[200000];
			// Back-step bytes and index digits are offsets from '#'. This gives numberOfChars =
			// '\\' - '#' = 57, so the index "$%" decodes as 1*57 + 2 = 59.
			int fromC = '#';
			int toC = '\\';
			int numberOfChars = toC - fromC;
			BufferedInputStream trieStream = new BufferedInputStream(resources.openRawResource(R.raw.trie));
			try (trieStream) {
				while ((nRead = trieStream.read(buffer, 0, buffer.length)) != -1) {
					for (int i = 0; i < nRead; i++) {
						if (isTerminated) {
							hasTerminated();
							return;
						}
						if (state == 0) {
							// A back-step is stored in the trie as the marker 1 followed by the
							// step count. The name length is then cut by that count, so the
							// characters written next extend a shorter shared prefix.
							departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = 1;
							departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = (char) (buffer[i] - fromC);
							trieStringLength -= buffer[i] - fromC;
							state = 1;
						} else if (state == 1) {
							for (int j = i; j < nRead; j++, i = j) {
								if (buffer[j] == '~') break;
								posInTrieString[trieStringLength++] = triePos;
								if (buffer[j] > 0) {
									departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = (char) buffer[j];
								} else {
									//ÅÄÖ
									switch (buffer[j]) {
										case -91:
											departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = specialChars.charAt(0);
											break;
										case -92:
											departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = specialChars.charAt(1);
											break;
										case -74:
											departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = specialChars.charAt(2);
											break;
										case -123:
											departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = specialChars.charAt(3);
											break;
										case -124:
											departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = specialChars.charAt(4);
											break;
										case -106:
											departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = specialChars.charAt(5);
											break;
										case -87:
											departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = specialChars.charAt(6);
											break;
										case -119:
											departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = specialChars.charAt(7);
											break;
										case -68:
											departureWidgetRemoteViewsFactory.stationNameTrie[triePos++] = specialChars.charAt(8);
											break;
										default:
											// A byte outside the table writes nothing, so the
											// length increment made above is undone to keep
											// posInTrieString in step with what was written.
											--trieStringLength;
											break;
									}
								}
							}
							if (i < nRead) {
								state++;
							}
						} else {
							for (int j = i; j < nRead; j++, i = j) {
								if (buffer[j] == '|') break;
								// The index is read in base numberOfChars, most significant digit
								// first.
								stationIndex = stationIndex * numberOfChars + buffer[j] - fromC;
							}
							if (i < nRead) {
								if (stationIndex >= 0 && stationIndex < departureWidgetRemoteViewsFactory.stationList.size()) {
									s = departureWidgetRemoteViewsFactory.stationList.get(stationIndex);
									// The station's trie position is one past its last character,
									// which is where the score table holds that name's prefix
									// score.
									s.triePos.add(posInTrieString[trieStringLength - 1] + 1);
									state = 0;
									stationIndex = 0;
								} else {
									// An index outside the station list clears hasLoadedStations
									// and restarts load, so the stations and the trie are parsed
									// again from the start.
									departureWidgetRemoteViewsFactory.hasLoadedStations = false;
									hasFailedLoadingAllStations = true;
									load();
									return;
								}
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			//Score for each trie position, based on the length of the matched name prefix
			departureWidgetRemoteViewsFactory.stationNameTrieDP = new ArrayList<byte[]>();
			byte[] stationNameTrieDP0 = new byte[triePos + 1];
			stationNameTrieDP0[0] = 0;
			int len = 0;
			int MAXLEN = 20;
			for(int k = 0; k < triePos; k++) {
				if(isTerminated) {
					hasTerminated();
					return;
				}
				// Values below MAXLEN are read as back-step markers: the marker value is the
				// number of following cells that hold the step count in base 128. For the marker 1
				// written above, this reads one cell, reduces len by it and skips past it.
				if(departureWidgetRemoteViewsFactory.stationNameTrie[k] < MAXLEN && departureWidgetRemoteViewsFactory.stationNameTrie[k] >= 0) {
					int m = 0;
					for(int n = 0; n < departureWidgetRemoteViewsFactory.stationNameTrie[k]; n++)
						m = m * 128 + departureWidgetRemoteViewsFactory.stationNameTrie[k + n + 1];
					len -= m;
					k += departureWidgetRemoteViewsFactory.stationNameTrie[k];
				} else {
					len++;
					// Each character adds 1 to len and stores a percentage of MAXLEN at k + 1. For
					// example, len 5 gives 5*100/20 = 25, and any length over 20 is capped at 100.
					if(len > MAXLEN) stationNameTrieDP0[k + 1] = 100;
					else stationNameTrieDP0[k + 1] = (byte) (len * 100 / MAXLEN);
				}
			}
			departureWidgetRemoteViewsFactory.stationNameTrieDP.add(stationNameTrieDP0);
			departureWidgetRemoteViewsFactory.stationNameTrieLength = triePos;
			departureWidgetRemoteViewsFactory.hasCreatedTrie = true;
		}
		if(!departureWidgetRemoteViewsFactory.hasLoadedRoutes) {
			BufferedInputStream routesStream = new BufferedInputStream(resources.openRawResource(R.raw.routes));
			// The routes resource is read straight into one 4000000-byte array at increasing
			// offsets, so entries in linePositionInRouteByteArray are absolute offsets into that
			// array.
			departureWidgetRemoteViewsFactory.routesByteArray = new byte[4000000];
			int pos = 0;
			int stateOfReader = 0;
			StringBuilder lineId = new StringBuilder();
			departureWidgetRemoteViewsFactory.linePositionInRouteByteArray = new HashMap<>();
			try (routesStream) {
				while ((nRead = routesStream.read(departureWidgetRemoteViewsFactory.routesByteArray, pos, buffer.length)) != -1) {
					for (int i = 0; i < nRead; i++) {
						if (isTerminated) {
							hasTerminated();
							return;
						}
						// After each '|', the bytes up to the next comma form a line id. That id
						// is mapped to the offset just past the comma, where that line's route
						// data starts.
						if (stateOfReader == 0) {
							if (departureWidgetRemoteViewsFactory.routesByteArray[pos + i] == '|') stateOfReader = 1;
						} else {
							if (departureWidgetRemoteViewsFactory.routesByteArray[pos + i] == ',') {
								departureWidgetRemoteViewsFactory.linePositionInRouteByteArray.put(lineId.toString(), pos + i + 1);
								lineId.setLength(0);
								stateOfReader = 0;
							} else {
								lineId.append((char) departureWidgetRemoteViewsFactory.routesByteArray[pos + i]);
							}
						}
					}
					pos += nRead;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			departureWidgetRemoteViewsFactory.hasLoadedRoutes = true;
		}
		// The calendar data holds a start date and an end date as yyyyMMdd, each closed by a
		// comma. Then comes one comma-terminated string of day flags for each calendar, where '0'
		// means no traffic and any other byte means traffic.
		if(!departureWidgetRemoteViewsFactory.hasLoadedCalendar) {
			int state = 0;
			int j = 0;
			int startDay = 0;
			ArrayList<Calendar> calendarList = new ArrayList<Calendar>();
			BufferedInputStream calendarStream = new BufferedInputStream(resources.openRawResource(R.raw.calendar));
			String startDate = new String();
			String endDate = new String();
			int startDateIndex = 0;
			int endDateIndex = 0;
			departureWidgetRemoteViewsFactory.timetableStartTime = new Time();
			departureWidgetRemoteViewsFactory.timetableEndTime = new Time();
			departureWidgetRemoteViewsFactory.timetableStartTime.set(0);
			Calendar c = null;
			try (calendarStream) {
				while((nRead = calendarStream.read(buffer, 0, buffer.length)) != -1) {
					for(int i = 0; i < nRead; i++) {
						if(isTerminated) {
							hasTerminated();
							return;
						}
						if(state == 0) {
							if(buffer[i] == ',') {
								char[] startDateCharArray = startDate.toCharArray();
								// getDayIndex turns the date chars into digit values in place, and
								// the year, month and day lines that follow depend on that. Time
								// months start at 0, hence the - 1.
								startDateIndex = getDayIndex(startDateCharArray);
								departureWidgetRemoteViewsFactory.timetableStartTime.year = startDateCharArray[0] * 1000 + startDateCharArray[1] * 100 + startDateCharArray[2] * 10 + startDateCharArray[3];
								departureWidgetRemoteViewsFactory.timetableStartTime.month = startDateCharArray[4] * 10 + startDateCharArray[5] - 1;
								departureWidgetRemoteViewsFactory.timetableStartTime.monthDay = startDateCharArray[6] * 10 + startDateCharArray[7];
								startDay = Time.getJulianDay(departureWidgetRemoteViewsFactory.timetableStartTime.toMillis(false), departureWidgetRemoteViewsFactory.timetableStartTime.gmtoff);
								state++;
							} else {
								startDate = startDate.concat("" + (char)buffer[i]);
							}
						} else if(state == 1) {
							if(buffer[i] == ',') {
								char[] endDateCharArray = endDate.toCharArray();
								endDateIndex = getDayIndex(endDateCharArray);
								departureWidgetRemoteViewsFactory.timetableEndTime.year = endDateCharArray[0] * 1000 + endDateCharArray[1] * 100 + endDateCharArray[2] * 10 + endDateCharArray[3];
								departureWidgetRemoteViewsFactory.timetableEndTime.month = endDateCharArray[4] * 10 + endDateCharArray[5] - 1;
								departureWidgetRemoteViewsFactory.timetableEndTime.monthDay = endDateCharArray[6] * 10 + endDateCharArray[7];
								// Hour 24 on the end date places the timetable end after that
								// whole day.
								departureWidgetRemoteViewsFactory.timetableEndTime.hour = 24;
								state++;
								j = 0;
								// The calendar length counts both end dates: from 20130101 to
								// 20130110 gives 9 - 0 + 1 = 10 days.
								c = new Calendar(endDateIndex - startDateIndex + 1, startDay);
							} else {
								endDate = endDate.concat("" + (char)buffer[i]);
							}
						} else {
							if(buffer[i] == ',') {
								// A calendar is stored only when its closing comma is read, and a
								// fresh one is started for the next flag string.
								calendarList.add(c);
								c = new Calendar(endDateIndex - startDateIndex + 1, startDay);
								j = 0;
							} else {
								c.trafficDay[j++] = (buffer[i] != '0');
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			departureWidgetRemoteViewsFactory.calendarList = calendarList;
			departureWidgetRemoteViewsFactory.hasLoadedCalendar = true;
		}
		departureWidgetRemoteViewsFactory.onFinishedLoading();
		hasTerminated();
	}
	/**
	 * Counts the days from 1 January 2013, using Gregorian leap years, to a yyyyMMdd char array.
	 * The array is changed in place to digit values. For example, 20140301 gives 365 + 31 + 28 + 0
	 * = 424.
	 */
	int getDayIndex(char[] date) {
		int days = 0;
		int[] monthLengths = {31,28,31,30,31,30,31,31,30,31,30,31};
		for(int j = 0; j < 8; j++) date[j] -= '0';
		int year = date[0] * 1000 + date[1] * 100 + date[2] * 10 + date[3];
		int month = date[4] * 10 + date[5];
		int day = date[6] * 10 + date[7];
		for (int k = 2013; k < year; k++) {
			if ((k % 4 == 0 && k % 100 != 0) || k % 400 == 0)
				days += 366;
			else days += 365;
		}
		for (int k = 0; k < month - 1; k++) {
			days += monthLengths[k];
			// February gets its extra day only when the target year itself is a leap year.
			if (k == 1)
				if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
					days += 1;
		}
		days += day - 1;
		return days;
	}
	/**
	 * Only sets the flag. The loading thread stops at its next check and clears its own references
	 * there.
	 */
	public void terminate() {
		isTerminated = true;
	}
	public boolean isTerminated() { return isTerminated; }
	/**
	 * Runs on the loading thread both on cancellation and after a normal finish, releasing the
	 * factory and Resources so this thread holds neither.
	 */
	public void hasTerminated() {
		departureWidgetRemoteViewsFactory = null;
		resources = null;
	}
}
