/*
 * Loads the app's bundled raw resources on a background thread and publishes the parsed results
 * into static fields of MainThread and into the shared MainThread instance. load() runs its stages
 * in a fixed order: blue-bus set, agency names, stations, the station-name trie and its helper
 * arrays, route offsets, service calendars, and, only when started from MainActivity, two
 * neighbour graphs and the planner. A stage is skipped when its static field is already set or its
 * MainThread flag is already true, and most finished stages report through a done call on
 * MainThread. Later stages index into MainThread.stationList, so stations must be loaded before
 * the trie and neighbour stages. Another thread can call terminate(); the loops poll that flag
 * and, on seeing it, drop their references through hasTerminated() and return.
 */
package com.zendetec.reskollen_gotland;

import android.content.res.Resources;
import android.location.Location;
import android.text.format.Time;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

public class LoadStationsThread extends Thread {
	/**
	 * Stays null when built by the widget constructor; the neighbour-graph and planner stages run
	 * only when it is set.
	 */
	private MainActivity mainActivity = null;
	private DepartureWidgetRemoteViewsFactory departureWidgetRemoteViewsFactory = null;
	private Resources resources;
	private MainThread mainThread;
	/**
	 * Set when a trie record names a station index outside stationList, just before the stations
	 * are reloaded.
	 */
	private boolean hasFailedLoadingAllStations;
	/**
	 * Volatile because terminate() writes it from another thread while load() polls it inside its
	 * read loops.
	 */
	private volatile boolean isTerminated = false;

	/**
	 * Constructor for the widget path; mainActivity stays null, so load() skips both neighbour
	 * stages and the planner.
	 */
	public LoadStationsThread(DepartureWidgetRemoteViewsFactory departureWidgetRemoteViewsFactory,
							  Resources resources, MainThread mainThread) {
		this.resources = resources;
		this.departureWidgetRemoteViewsFactory = departureWidgetRemoteViewsFactory;
		this.mainThread = mainThread;
		hasFailedLoadingAllStations = false;
	}

	/**
	 * Constructor for the activity path, which lets every stage of load() run.
	 */
	public LoadStationsThread(MainActivity mainActivity, Resources resources, MainThread mainThread)
	{
		 super();
		 this.resources = resources;
		 this.mainActivity = mainActivity;
		 this.mainThread = mainThread;
		 hasFailedLoadingAllStations = false;
	}

	public void run()
	{
		load();
	}

	/**
	 * Each stage parses with a mode counter and accumulators declared outside the read loop, so a
	 * field that straddles two 8000-byte reads continues where the previous chunk stopped. The one
	 * buffer is reused by every stage except routes, which reads straight into its target array.
	 */
	private void load()
	{
		int lat=0, lng=0, SLid=0, mode=0;
		byte[] buffer = new byte[8000];
		// Splits the resource on commas into a sorted set, casting each byte to char; text after
		// the final comma is not added.
		if (MainThread.blueBusSet == null) {
			BufferedInputStream input = new BufferedInputStream(resources.openRawResource(R.raw.blue_buses));
			Set<String> blueBusSet = new TreeSet<String>();
			StringBuilder blueBusStringBuilder = new StringBuilder();
			try (input) {
				int nRead;
				while ((nRead = input.read(buffer, 0, 8000)) != -1) {
					if (isTerminated) {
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
			MainThread.blueBusSet = blueBusSet;
		}

		if (MainThread.agencyNameMap == null) {
			int nRead;
			StringBuilder agencyNameBuilder;
			int agencyId = 0;
			// Each line holds a numeric id, a comma, then the name up to the next comma. Parsing
			// starts only after a carriage return, so bytes before the first one in a chunk, such
			// as a header, are skipped; after a name is stored, hasReadNewline waits for the next
			// carriage return, dropping the rest of that line.
			BufferedInputStream input = new BufferedInputStream(resources.openRawResource(R.raw.agency));
			Map<Integer, String> agencyNameMap = new TreeMap<Integer, String>();
			try (input) {
				String specialCharacters = "\u00e5\u00e4\u00f6\u00c5\u00c4\u00d6\u00e9\u00c9\u00fc";
				while ((nRead = input.read(buffer, 0, 8000)) != -1) {
					if (isTerminated) {
						hasTerminated();
						return;
					}
					// Parser state is reset at the start of every chunk read.
					agencyNameBuilder = new StringBuilder();
					agencyId = 0;
					boolean hasReadAgencyId = false;
					boolean hasReadNewline = true;
					for (int i = 0; i < nRead; i++) {
						if (buffer[i] == '\r') {
							hasReadNewline = false;
						} else if (!hasReadNewline) {
							if (buffer[i] == ',') {
								if (hasReadAgencyId) {
									agencyNameMap.put(agencyId, agencyNameBuilder.toString());
									agencyNameBuilder = new StringBuilder();
									agencyId = 0;
									hasReadAgencyId = false;
									hasReadNewline = true;
								} else {
									hasReadAgencyId = true;
								}
							} else {
								if (hasReadAgencyId) {
									// Positive bytes are taken as ASCII; the listed negative bytes
									// map to characters of specialCharacters, and any other
									// negative byte is dropped. The later stages use the same
									// mapping.
									if (buffer[i] > 0)  {
										agencyNameBuilder.append((char)buffer[i]);
									} else {
										switch (buffer[i]) {
											case -91:
												agencyNameBuilder.append(specialCharacters.charAt(0));
												break;
											case -92:
												agencyNameBuilder.append(specialCharacters.charAt(1));
												break;
											case -74:
												agencyNameBuilder.append(specialCharacters.charAt(2));
												break;
											case -123:
												agencyNameBuilder.append(specialCharacters.charAt(3));
												break;
											case -124:
												agencyNameBuilder.append(specialCharacters.charAt(4));
												break;
											case -106:
												agencyNameBuilder.append(specialCharacters.charAt(5));
												break;
											case -87:
												agencyNameBuilder.append(specialCharacters.charAt(6));
												break;
											case -119:
												agencyNameBuilder.append(specialCharacters.charAt(7));
												break;
											case -68:
												agencyNameBuilder.append(specialCharacters.charAt(8));
												break;
										}
									}
								} else if (buffer[i] >= '0' && buffer[i] <= '9') {
									// Non-digit bytes before the first comma, such as a line feed,
									// are ignored; "12" gives 1*10+2 = 12.
									agencyId = agencyId * 10 + buffer[i] - '0';
								}
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			MainThread.agencyNameMap = agencyNameMap;
		}

		// A record is name~siteId,lat,lng,popularity,zone followed by line names separated by
		// commas and ended by '|'; mode 0 to 6 tracks the current field. stationList and
		// stationNameMap are replaced with new empty collections before parsing starts.
		if (!mainThread.hasLoadedStations) {
			BufferedInputStream input = new BufferedInputStream(resources.openRawResource(R.raw.stations));
			StringBuilder stringBuilder = new StringBuilder();
			String name="";
			StringBuilder lineStringBuilder = new StringBuilder(4);
			int popularity = 0;
			char zone = 'U';
			String specialCharacters = "\u00e5\u00e4\u00f6\u00c5\u00c4\u00d6\u00e9\u00c9\u00fc";
			ArrayList<String> linesUsingStation = new ArrayList<String>();
			MainThread.stationList = new ArrayList<IStation>();
			MainThread.stationNameMap = new TreeMap<>();
			try (input) {
				int nRead;
				while ((nRead = input.read(buffer, 0, 8000)) != -1) {
					// Each branch scans from i to its delimiter with j and then sets i = j, so the
					// loop's i++ steps past the delimiter.
					for (int i=0; i<nRead; i++) {
						if (isTerminated) {
							hasTerminated();
							return;
						}
						if (mode==0) {
							int j = i;
							while (j < nRead && buffer[j] != '~') {
								if (buffer[j] > 0)  {
									stringBuilder.append((char)buffer[j]);
								} else {
									switch (buffer[j]) {
										case -91:
											stringBuilder.append(specialCharacters.charAt(0));
											break;
										case -92:
											stringBuilder.append(specialCharacters.charAt(1));
											break;
										case -74:
											stringBuilder.append(specialCharacters.charAt(2));
											break;
										case -123:
											stringBuilder.append(specialCharacters.charAt(3));
											break;
										case -124:
											stringBuilder.append(specialCharacters.charAt(4));
											break;
										case -106:
											stringBuilder.append(specialCharacters.charAt(5));
											break;
										case -87:
											stringBuilder.append(specialCharacters.charAt(6));
											break;
										case -119:
											stringBuilder.append(specialCharacters.charAt(7));
											break;
										case -68:
											stringBuilder.append(specialCharacters.charAt(8));
											break;
									}
								}
								j++;
							}
							// The name is fixed only when '~' lies in this chunk; otherwise
							// stringBuilder keeps growing in the next chunk.
							if (j<nRead) {
								mode++;
								name = stringBuilder.toString();
							}
							i = j;
						} else if (mode==1) {
							int j = i;
							while (j < nRead && buffer[j] != ',') {
								// Digits accumulate in base 10, with no check for non-digit bytes.
								SLid = SLid * 10 + buffer[j] - '0';
								j++;
							}
							i = j;
							if (j<nRead) mode++;
						} else if (mode==2) {
							int j = i;
							while (j < nRead && buffer[j] != ',') {
								// Decimal points are skipped, so the value becomes an integer
								// later divided by 1e6: "57.634800" gives 57634800 and latitude
								// 57.6348. The text must therefore carry six decimals.
								if (buffer[j] != '.')
									lat = lat * 10 + buffer[j] - '0';
								j++;
							}
							i = j;
							if (j<nRead) mode++;
						} else if (mode==3) {
							int j = i;
							while (j < nRead && buffer[j] != ',') {
								if (buffer[j] != '.')
									lng = lng * 10 + buffer[j] - '0';
								j++;
							}
							i = j;
							if (j<nRead) mode++;
						} else if (mode==4) {
							int j = i;
							while (j < nRead && buffer[j] != ',') {
								popularity = popularity * 10 + buffer[j] - '0';
								j++;
							}
							i = j;
							if (j<nRead) mode++;
						} else if (mode==5) {
							int j = i;
							while (j < nRead && buffer[j] != ',') {
								// Only the last byte before the comma is kept as the zone.
								zone = (char) buffer[j];
								j++;
							}
							i = j;
							if (j<nRead) mode++;
						} else {
							int j = i;
							// Line names end at ',' and the whole record ends at '|'.
							while (j < nRead && buffer[j] != ',' && buffer[j] != '|') {
								if (buffer[j] > 0)  {
									lineStringBuilder.append((char)buffer[j]);
								} else {
									switch (buffer[j]) {
										case -91:
											lineStringBuilder.append(specialCharacters.charAt(0));
											break;
										case -92:
											lineStringBuilder.append(specialCharacters.charAt(1));
											break;
										case -74:
											lineStringBuilder.append(specialCharacters.charAt(2));
											break;
										case -123:
											lineStringBuilder.append(specialCharacters.charAt(3));
											break;
										case -124:
											lineStringBuilder.append(specialCharacters.charAt(4));
											break;
										case -106:
											lineStringBuilder.append(specialCharacters.charAt(5));
											break;
										case -87:
											lineStringBuilder.append(specialCharacters.charAt(6));
											break;
										case -119:
											lineStringBuilder.append(specialCharacters.charAt(7));
											break;
										case -68:
											lineStringBuilder.append(specialCharacters.charAt(8));
											break;
									}
								}
								j++;
							}
							if (j<nRead) {
								// Empty names, as from two delimiters in a row, are not added.
								if (lineStringBuilder.length() != 0) {
									linesUsingStation.add(lineStringBuilder.toString());
								}
								lineStringBuilder = new StringBuilder(4);
								if (buffer[j]=='|') {
									// The station is built only at '|', once every field of the
									// record has been read.
									Location loc = new Location("");
									loc.setLatitude(lat/1e6);
									loc.setLongitude(lng/1e6);
									IStation s = new BasicStation(name, loc);
									String lowercaseName = s.getName(true).toLowerCase(Locale.US);
									// Several stations may share a lowercased name, so each key
									// maps to a list.
									if(!MainThread.stationNameMap.containsKey(lowercaseName)){
										MainThread.stationNameMap.put(lowercaseName, new ArrayList<IStation>());
									}
									MainThread.stationNameMap.get(lowercaseName).add(s);
									// A site id of 0 means none was given, and setSiteId is not
									// called.
									if (SLid != 0) {
										s.setSiteId(SLid);
									}
									s.setPopularity(popularity);
									s.setZone(zone);
									// Lines are set on the station returned by getNewIStation,
									// which keeps that list; a fresh list is created for the next
									// record.
									s = mainThread.getNewIStation(s, false, true);
									s.setLinesUsingStation(linesUsingStation);
									linesUsingStation = new ArrayList<String>();
									stringBuilder = new StringBuilder();
									// Resets mode and the numeric accumulators so the next record
									// starts from zero.
									mode = lat = lng = SLid = popularity = 0;
								}
							}
							i = j;
						}
					}
				}
			} catch (IOException e) {
				// stop reading, the stations read so far are kept
			}
			mainThread.doneLoadStationsJSON();
		}

		// Each trie record is one step-back byte, characters up to '~', then a station index up to
		// '|'. Into stationNameTrie it writes a control pair (count 1 and the step-back value)
		// followed by the characters, so the array stores the trie as a walk of appends and
		// backtracks.
		if (!mainThread.hasCreatedTrie) {
			int stationIndex = 0;
			// posInTrieString[k] holds the array position of the k-th character of the current
			// path; paths are limited to 100 characters.
			int[] posInTrieString = new int[100];
			int trieStringLength = 0;
			int stationNameTrieLength = 0;
			InputStream inputStream = resources.openRawResource(R.raw.trie);
			// Digits are bytes offset by '#' (35), so the number base is 92-35 = 57.
			int charOffset = '#';
			int encodeBase = 92 - charOffset;
			char charNumber = 1;
			BufferedInputStream input = new BufferedInputStream(inputStream);
			try {
				// Sized from available() plus 8000 chars of slack; if available() throws, the
				// exception is reported and the field is not replaced.
				MainThread.stationNameTrie = new char[inputStream.available() + 8000];
			} catch (Exception e) {
				MainActivity.sendAnalyticsException(e);
			}
			String specialCharacters = "\u00e5\u00e4\u00f6\u00c5\u00c4\u00d6\u00e9\u00c9\u00fc";
			int posInBuffer;
			try (input) {
				int numRead;
				while ((numRead = input.read(buffer, 0, 8000)) != -1) {
					posInBuffer = 0;
					while (posInBuffer < numRead) {
						if (isTerminated) {
							hasTerminated();
							return;
						}
						int j = posInBuffer;
						if (mode==0) {
							// number of characters to step back in the trie
							MainThread.stationNameTrie[stationNameTrieLength++] = charNumber;
							// The step-back is the byte minus '#': '&' gives 3, shortening the
							// current path by three characters.
							int rep = buffer[j] - charOffset;
							MainThread.stationNameTrie[stationNameTrieLength++] = (char)(rep);
							trieStringLength -= rep;
							mode++;
						} else if (mode==1) {
							// characters appended to the trie
							while (j<numRead && buffer[j] != '~') {
								// Records where this character lands before it is written.
								posInTrieString[trieStringLength] = stationNameTrieLength;
								trieStringLength++;
								if (buffer[j] > 0)  {
									MainThread.stationNameTrie[stationNameTrieLength++] = (char)buffer[j];
								} else {
									switch (buffer[j]) {
										case -91:
											MainThread.stationNameTrie[stationNameTrieLength++] = specialCharacters.charAt(0);
											break;
										case -92:
											MainThread.stationNameTrie[stationNameTrieLength++] = specialCharacters.charAt(1);
											break;
										case -74:
											MainThread.stationNameTrie[stationNameTrieLength++] = specialCharacters.charAt(2);
											break;
										case -123:
											MainThread.stationNameTrie[stationNameTrieLength++] = specialCharacters.charAt(3);
											break;
										case -124:
											MainThread.stationNameTrie[stationNameTrieLength++] = specialCharacters.charAt(4);
											break;
										case -106:
											MainThread.stationNameTrie[stationNameTrieLength++] = specialCharacters.charAt(5);
											break;
										case -87:
											MainThread.stationNameTrie[stationNameTrieLength++] = specialCharacters.charAt(6);
											break;
										case -119:
											MainThread.stationNameTrie[stationNameTrieLength++] = specialCharacters.charAt(7);
											break;
										case -68:
											MainThread.stationNameTrie[stationNameTrieLength++] = specialCharacters.charAt(8);
											break;
										default:
											// A negative byte outside the mapping writes nothing,
											// so the path length is taken back.
											trieStringLength--;
											break;
									}
								}
								j++;
							}
							if (j<numRead) mode++;
						} else {
							// index of the station ending at this trie position
							while (j<numRead && buffer[j] != '|') {
								// Index digits come most significant first: "$%" gives 1*57+2 =
								// 59.
								stationIndex = stationIndex * encodeBase + buffer[j] - charOffset;
								j++;
							}
							if (j<numRead) {
								// An out-of-range index clears hasLoadedStations and calls load()
								// again, which reloads stations and rebuilds the trie before this
								// call returns; the blue-bus and agency steps are skipped because
								// their fields are already set.
								if (stationIndex < 0 || stationIndex >= MainThread.stationList.size()) {
									mainThread.hasLoadedStations = false;
									hasFailedLoadingAllStations = true;
									load();
									return;
								}
								IStation s = MainThread.stationList.get(stationIndex);
								// The station's trie position is the slot just after the last
								// character of its name.
								s.addTriePos(posInTrieString[trieStringLength-1]+1);
								mode = 0;
								stationIndex = 0;
							}
						}
						// Steps past the delimiter; in mode 0 it moves past the single step-back
						// byte.
						posInBuffer = j + 1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (mainThread == null) {
					return;
				}
			}

			// trieDP[i+1] holds five times the path depth after the character at i, capped at 100
			// once depth exceeds 20: depth 3 gives 15, depth 21 gives 100.
			MainThread.stationNameTrieDP = new ArrayList<byte[]>();
			byte[] trieDP = new byte[stationNameTrieLength+1];
			trieDP[0] = 0;
			int currentTrieDP = 0;
			int maxBalance = 20;
			for (int i=0; i<stationNameTrieLength; i++) {
				if (isTerminated) {
					hasTerminated();
					return;
				}
				// A control entry holds a digit count followed by that many base-128 digits of the
				// step-back (one digit here, as charNumber is 1); the loop reads them, lowers the
				// depth and skips over them.
				if(MainThread.stationNameTrie[i] >= 0 && MainThread.stationNameTrie[i] < 20){
					int l = 0;
					for(int j=0;j<MainThread.stationNameTrie[i];j++){
						l = l * 128 + MainThread.stationNameTrie[i+j+1];
					}
					currentTrieDP -= l;
					i += MainThread.stationNameTrie[i];
				} else {
					currentTrieDP++;
					if (currentTrieDP > maxBalance) {
						trieDP[i+1] = 100;
					} else {
						trieDP[i+1] = (byte)(currentTrieDP * 5);
					}
				}
			}
			MainThread.stationNameTrieDP.add(trieDP);

			// This pass replays the walk to link each character to the position after the previous
			// character, and for spaces to a position taken from the stack of earlier spaces.
			mainThread.stationNameTrieLength = stationNameTrieLength;
			MainThread.triePreviousCharacter = new int[stationNameTrieLength+1];
			MainThread.triePreviousWord = new int[stationNameTrieLength+1];
			int[] spacePos = new int[100];
			spacePos[0] = -1;
			int spaceN = 1;
			posInTrieString = new int[100];
			posInTrieString[0] = 0;
			trieStringLength = 0;
			for (int i=0; i<stationNameTrieLength; i++) {
				if (MainThread.stationNameTrie[i]<20 && MainThread.stationNameTrie[i]>=0) {
					int l = 0;
					for(int j=0;j<MainThread.stationNameTrie[i];j++){
						l = l * 128 + MainThread.stationNameTrie[i+j+1];
					}
					trieStringLength -= l;
					i += MainThread.stationNameTrie[i];
					// Backtracking pops spaces that lie beyond the new path length.
					while (spacePos[spaceN-1]>=trieStringLength) {
						spaceN--;
					}
				} else {
					trieStringLength++;
					posInTrieString[trieStringLength] = i+1;
					// posInTrieString[0] is 0, so the first character of a path links back to the
					// start of the array.
					MainThread.triePreviousCharacter[i+1] = posInTrieString[trieStringLength-1];
					if (MainThread.stationNameTrie[i] == ' ') {
						spaceN++;
						spacePos[spaceN] = trieStringLength-1;
						MainThread.triePreviousWord[i+1] = posInTrieString[spacePos[spaceN-1]+1];
					}
				}
			}
			mainThread.doneCreatingTrie();
		}

		// Reads the whole resource into routesByteArray in 8000-byte steps, with posInBuffer as
		// the running total. A line key is the text from a '|' to the next comma, and its stored
		// offset is the byte just after that comma; mode 0 waits for '|'.
		if (!mainThread.hasLoadedRoutes) {
			InputStream inputStream = resources.openRawResource(R.raw.routes);
			int posInBuffer;
			int numRead;
			BufferedInputStream input = new BufferedInputStream(inputStream);
			try {
				// Each read asks for 8000 bytes at offset posInBuffer, so the array must extend at
				// least 8000 bytes past the data.
				MainThread.routesByteArray = new byte[inputStream.available() + 80000];
			} catch (Exception e) {
				MainActivity.sendAnalyticsException(e);
			}
			String specialCharacters = "\u00e5\u00e4\u00f6\u00c5\u00c4\u00d6\u00e9\u00c9\u00fc";
			posInBuffer = 0;
			mode = 0;
			int rep;
			StringBuilder lineKeyBuilder = new StringBuilder();
			MainThread.linePositionInRouteByteArray = new HashMap<String, Integer>();
			try (input) {
				while ((numRead = input.read(MainThread.routesByteArray, posInBuffer, 8000)) != -1) {
					for (int i=0; i<numRead; i++) {
						if (isTerminated) {
							hasTerminated();
							return;
						}
						if (mode==0) {
							if(MainThread.routesByteArray[posInBuffer + i] == '|'){
								mode++;
							}
						} else {
							if (MainThread.routesByteArray[posInBuffer + i] != ',') {
								rep = MainThread.routesByteArray[posInBuffer + i];
								if (rep > 0)  {
									lineKeyBuilder.append((char)rep);
								} else {
									switch (rep) {
										case -91:
											lineKeyBuilder.append(specialCharacters.charAt(0));
											break;
										case -92:
											lineKeyBuilder.append(specialCharacters.charAt(1));
											break;
										case -74:
											lineKeyBuilder.append(specialCharacters.charAt(2));
											break;
										case -123:
											lineKeyBuilder.append(specialCharacters.charAt(3));
											break;
										case -124:
											lineKeyBuilder.append(specialCharacters.charAt(4));
											break;
										case -106:
											lineKeyBuilder.append(specialCharacters.charAt(5));
											break;
										case -87:
											lineKeyBuilder.append(specialCharacters.charAt(6));
											break;
										case -119:
											lineKeyBuilder.append(specialCharacters.charAt(7));
											break;
										case -68:
											lineKeyBuilder.append(specialCharacters.charAt(8));
											break;
									}
								}
							} else {
								// A key whose comma sits at offset 40 maps to 41.
								MainThread.linePositionInRouteByteArray.put(lineKeyBuilder.toString(), posInBuffer + i + 1);
								lineKeyBuilder.setLength(0);
								mode = 0;
							}
						}
					}
					posInBuffer += numRead;
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mainThread.doneLoadRoutesJSON();
		}

		// The resource starts with a start and an end date as YYYYMMDD, each ended by a comma,
		// followed by one calendar per comma-ended run of day flags, where '0' is a day without
		// service and any other byte a day with service.
		if (!mainThread.hasLoadedCalendar) {
			ArrayList<Calendar> calendarList = new ArrayList<Calendar>();
			BufferedInputStream input = new BufferedInputStream(resources.openRawResource(R.raw.calendar));
			String startDate = new String(),endDate = new String();
			int startDateIndex = 0, endDateIndex = 0;
			Calendar calendar = null;
			int lastDay = 0,startDay = 0;
			int numRead, posInBuffer;
			mainThread.timetableStartTime = new Time();
			mainThread.timetableEndTime = new Time();
			// Zeroes the start time before its date fields are filled in.
			mainThread.timetableStartTime.set(0);
			mode = 0;
			try (input) {
				while ((numRead = input.read(buffer, 0, 8000)) != -1) {
					posInBuffer = 0;
					while (posInBuffer < numRead) {
						if (isTerminated) {
							hasTerminated();
							return;
						}
						if (mode == 0) {
							if (buffer[posInBuffer] == ',') {
								mode++;
								// getDayIndex turns the digit chars of b into digit values in
								// place, so it must run before year, month and day are computed
								// from b.
								char[] b = startDate.toCharArray();
								startDateIndex = getDayIndex(b);
								mainThread.timetableStartTime.year = b[0]*1000 + b[1]*100 + b[2]*10 + b[3];
								// Time months are zero-based: "03" becomes 2.
								mainThread.timetableStartTime.month = b[4]*10 + b[5] - 1;
								mainThread.timetableStartTime.monthDay = b[6]*10 + b[7];
								startDay = Time.getJulianDay(mainThread.timetableStartTime.toMillis(false), mainThread.timetableStartTime.gmtoff);
							} else {
								startDate = startDate.concat("" + (char)buffer[posInBuffer]);
							}
						} else if (mode == 1) {
							if (buffer[posInBuffer] == ',') {
								mode++;
								char[] b = endDate.toCharArray();
								endDateIndex = getDayIndex(b);
								mainThread.timetableEndTime.year = b[0]*1000 + b[1]*100 + b[2]*10 + b[3];
								mainThread.timetableEndTime.month = b[4]*10 + b[5] - 1;
								mainThread.timetableEndTime.monthDay = b[6]*10 + b[7];
								// Hour 24 places the end at the close of that day.
								mainThread.timetableEndTime.hour = 24;
								// Each calendar holds one flag per day from start to end
								// inclusive: 20140101 to 20140131 gives 30-0+1 = 31 days.
								calendar = new Calendar(endDateIndex-startDateIndex+1, startDay);
							} else {
								endDate = endDate.concat("" + (char)buffer[posInBuffer]);
							}
						} else if (buffer[posInBuffer] == ',') {
							// A calendar is added only at its closing comma, and lastDay restarts
							// the flag index for the next one.
							calendarList.add(calendar);
							calendar = new Calendar(endDateIndex-startDateIndex+1, startDay);
							lastDay = 0;
						} else {
							calendar.trafficDay[lastDay++] = buffer[posInBuffer] != '0';
						}
						posInBuffer++;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mainThread.calendarList = calendarList;
			mainThread.doneLoadCalendar();
		}

		// Neighbour records are fixed width: 3 digits for the from-index, 3 for the to-index and 5
		// for the distance, each digit a byte minus '#', least significant first, weighted by
		// powers of 57 from fiveBaseLUT (1, 57, 3249, ...). "%$#" gives 2 + 57 + 0 = 59.
		int fromId = 0, toId = 0, distance = 0, charOffset = '#';
		int numRead, posInBuffer, encodeBase = 92 - charOffset;
		int linesUsed = 0;
		int[] fiveBaseLUT = new int[6];
		fiveBaseLUT[0] = 1;
		fiveBaseLUT[1] = encodeBase;
		for (int i=2; i<6; i++) {
			fiveBaseLUT[i] = fiveBaseLUT[i-1]*fiveBaseLUT[1];
		}
		// linesUsed counts digits read in the current field, letting a field continue in the next
		// chunk.
		if (!mainThread.hasLoadedSpanner && mainActivity!=null) {
			BufferedInputStream input = new BufferedInputStream(resources.openRawResource(R.raw.spanner));
			mode = 0;
			linesUsed = 0;
			try (input) {
				while ((numRead = input.read(buffer, 0, 8000)) != -1) {
					posInBuffer = 0;
					while (posInBuffer < numRead) {
						if (isTerminated) {
							hasTerminated();
							return;
						}
						if (mode == 0) {
							if (linesUsed==0) {
								// Accumulators are cleared only at the start of a record, not when
								// a field resumes in a new chunk.
								distance = toId = fromId = 0;
							}
							while(linesUsed < 3 && posInBuffer<numRead){
								fromId += fiveBaseLUT[linesUsed] * (buffer[posInBuffer] - charOffset);
								linesUsed++;
								posInBuffer++;
							}
							if (linesUsed == 3) {
								mode++;
								linesUsed = 0;
							}
						} else if (mode==1) {
							while(linesUsed < 3 && posInBuffer<numRead){
								toId += fiveBaseLUT[linesUsed] * (buffer[posInBuffer] - charOffset);
								linesUsed++;
								posInBuffer++;
							}
							if (linesUsed == 3) {
								mode++;
								linesUsed = 0;
							}
						} else {
							while(linesUsed < 5 && posInBuffer<numRead){
								distance += fiveBaseLUT[linesUsed] * (buffer[posInBuffer] - charOffset);
								linesUsed++;
								posInBuffer++;
							}
							if (linesUsed == 5) {
								IStation fromStation = MainThread.getStationByIndex(fromId);
								IStation toStation = MainThread.getStationByIndex(toId);
								// Each edge is added to both stations with the same distance.
								fromStation.addSpannerNeighbour(toStation, distance);
								toStation.addSpannerNeighbour(fromStation, distance);
								mode = 0;
								linesUsed = 0;
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mainThread.doneLoadSpanner();
		}

		// Same fixed-width format as above; edges go to each station's second neighbour list.
		if (!mainThread.hasLoadedSLSpanner && mainActivity!=null) {
			BufferedInputStream input = new BufferedInputStream(resources.openRawResource(R.raw.slspanner));
			mode = 0;
			linesUsed = 0;
			try (input) {
				while ((numRead = input.read(buffer, 0, 8000)) != -1) {
					posInBuffer = 0;
					while (posInBuffer < numRead) {
						if (isTerminated) {
							hasTerminated();
							return;
						}
						if (mode == 0) {
							if (linesUsed==0) {
								distance = toId = fromId = 0;
							}
							while(linesUsed < 3 && posInBuffer<numRead){
								fromId += fiveBaseLUT[linesUsed] * (buffer[posInBuffer] - charOffset);
								linesUsed++;
								posInBuffer++;
							}
							if (linesUsed == 3) {
								mode++;
								linesUsed = 0;
							}
						} else if (mode==1) {
							while(linesUsed < 3 && posInBuffer<numRead){
								toId += fiveBaseLUT[linesUsed] * (buffer[posInBuffer] - charOffset);
								linesUsed++;
								posInBuffer++;
							}
							if (linesUsed == 3) {
								mode++;
								linesUsed = 0;
							}
						} else {
							while(linesUsed < 5 && posInBuffer<numRead){
								distance += fiveBaseLUT[linesUsed] * (buffer[posInBuffer] - charOffset);
								linesUsed++;
								posInBuffer++;
							}
							if (linesUsed == 5) {
								IStation fromStation = MainThread.getStationByIndex(fromId);
								IStation toStation = MainThread.getStationByIndex(toId);
								fromStation.addSLSpannerNeighbour(toStation, distance);
								toStation.addSLSpannerNeighbour(fromStation, distance);
								mode = 0;
								linesUsed = 0;
							}
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mainThread.doneLoadSLSpanner();
		}
		
		// Needs the routes, stations, calendars and route offsets from the earlier stages. If init
		// returns false, no planner is set and neither done call is made.
		if (!mainThread.hasLoadedPlanner && mainActivity != null) {
			PlannerManager plannerManager = new PlannerManager();
			plannerManager.setMemoryClass(mainActivity.activityManager.getMemoryClass());
			if (plannerManager.init(MainThread.routesByteArray, MainThread.stationList, mainThread.calendarList, MainThread.linePositionInRouteByteArray)) {
				mainThread.setPlannerManager(plannerManager);
				mainThread.doneLoadPlanner();
				mainActivity.setLoadStationThreadDone(true);
			}
		}
		// Finishing load() also clears the references.
		hasTerminated();
	}

	/**
	 * Returns days from 1 January 2013 to the date in b (eight YYYYMMDD digit chars), counting
	 * leap years by the Gregorian rule, and changes b in place to digit values. For 20140301: 365
	 * for 2013, then 31+28 for January and February 2014, plus 0, gives 424. Years before 2013 add
	 * no days.
	 */
	int getDayIndex(char[] b) {
		int result = 0;
		int[] monLen = new int[]{31,28,31,30,31,30,31,31,30,31,30,31};
		
		for (int i=0; i<8; i++) {
			b[i]-='0';
		}
		int y = b[0]*1000 + b[1]*100 + b[2]*10 + b[3];
		int m = b[4]*10 + b[5];
		int d = b[6]*10 + b[7];
		for (int i=2013; i<y; i++) {
			if ((i%4==0 && i%100!=0) || i%400==0) {
				result += 366;
			} else {
				result += 365;
			}
		}
		for (int i=0; i<m-1; i++) {
			result += monLen[i];
			if (i==1 && ((y%4==0 && y%100!=0) || y%400==0)) result++;
		}
		result += d-1;
		return result;
	}

	/**
	 * Only sets the flag; load() reacts at its next poll.
	 */
	public void terminate() {
		isTerminated = true;
	}

	public boolean isTerminated() {
		return isTerminated;
	}

	/**
	 * Drops references so the thread keeps neither the activity, its resources nor MainThread
	 * alive; load() returns right after each call, as later steps dereference mainThread.
	 */
	public void hasTerminated() {
		mainActivity = null;
		resources = null;
		mainThread = null;
	}
};
