/*
 * BasicStation holds a station's identity data (raw and display names, optional location, site id,
 * app index, popularity, zone, trie positions and two neighbour lists) and ranks stations for
 * nearby lists and autocomplete suggestions. calculateAutoCompleteScore adds points for favourite
 * status, distance, search count and popularity to a name-match term. That term is the smallest
 * value in a caller-supplied trie DP array at the indexes listed in triePos.
 * updateAutoCompleteScore stores the sum, which SUGGESTION_COMPARATOR then reads, so scores must
 * be refreshed before sorting. Distance ordering needs updateDistanceToUser or setDistanceToUser
 * first, since distanceToUser otherwise stays 0. saveState/loadState and getUriSaveString/uriLoad
 * round-trip a subset of fields through a Bundle or URI query under a caller-chosen key prefix.
 */
package com.zendetec.reskollen_gotland;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/*
 Objects of this class represent stations with only basic information.
 They hold the basic information about stations, like names, and spannerNeighbours,
 but not departure board or any other information related to departures.
 */
public class BasicStation implements IStation {

    /**
     * Sentinel for siteId; siteIdIsKnown compares against it, and the search-count score treats
     * any negative id as never searched.
     */
    private static final int UNKNOWN_SITE_ID = -1;

    public static int DEBUG_EDIT_DISTANCE_ITERATIONS = 0;

    /**
     * Favourites come first, then stations in ascending distance; a station whose distance was
     * never set keeps 0 and sorts as nearest.
     */
    public static Comparator<BasicStation> NEARBY_COMPARATOR = new Comparator<BasicStation>() {
        public int compare(BasicStation s1, BasicStation s2) {
            if (s1.isFavourite != s2.isFavourite) {
                return s1.isFavourite ? -1 : 1;
            }
            return Double.compare(s1.getDistanceToUser(), s2.getDistanceToUser());
        }
    };

    /**
     * Orders purely by ascending distance, ignoring favourite status.
     */
    public static Comparator<BasicStation> DISTANCE_COMPARATOR = new Comparator<BasicStation>() {
        public int compare (BasicStation s1, BasicStation s2) {
            return Double.compare(s1.getDistanceToUser(), s2.getDistanceToUser());
        }
    };

    /**
     * Favourites first, then higher stored autoCompleteScore first, then nearer; the score is
     * read, not computed, so updateAutoCompleteScore must run on every station before sorting.
     */
    public static Comparator<BasicStation> SUGGESTION_COMPARATOR = new Comparator<BasicStation>() {
        public int compare (BasicStation s1, BasicStation s2) {
            if (s1.isFavourite != s2.isFavourite)
                return s1.isFavourite ? -1 : 1;
            if (s1.autoCompleteScore != s2.autoCompleteScore) {
                return s1.autoCompleteScore > s2.autoCompleteScore ? -1 : 1;
            }
            return Double.compare(s1.distanceToUser, s2.distanceToUser);
        }
    };

    private int appIndex;
    private Location location;
    /**
     * Set only by the constructors and read only by toString, whereas locationIsKnown tests the
     * location field itself, so the two can disagree after setLocation or when a null Location is
     * passed in.
     */
    private boolean locationKnown;
    /**
     * name is the raw name, possibly ending in a parenthesised county; fixedName is the display
     * form that fixName derives from it.
     */
    private String name, fixedName;
    private double distanceToUser;
    private int autoCompleteScore, siteId;
    private boolean isFavourite = false;
    /**
     * Base value that calculateAutoCompleteScore starts its sum from.
     */
    public int temporaryBonus = 0;
    private boolean distanceToUserIsKnown = false;
    public int popularity;
    private List<String> linesUsingStation;
    public char zone = 'U';
    /**
     * Indexes into the trie DP array that editDistance(byte[]) takes the minimum over; addTriePos
     * appends to it.
     */
    public List<Integer> triePos = new ArrayList<Integer>();
    private List<SpannerNeighbour> spannerNeighbourList;
    private List<SLSpannerNeighbour> SLSpannerNeighbourList;

    /**
     * Only this constructor sets appIndex to -1; the location-taking constructors leave it at 0
     * until setAppIndex is called.
     */
    public BasicStation(String name) {
        locationKnown = false;
        siteId = UNKNOWN_SITE_ID;
        setName(name);
        setAppIndex(-1);
        setAutoCompleteScore(0);
        spannerNeighbourList = new ArrayList<SpannerNeighbour>();
        SLSpannerNeighbourList = new ArrayList<SLSpannerNeighbour>();
    }

    public BasicStation(String name, Location loc) {
        location = loc;
        locationKnown = true;
        siteId = UNKNOWN_SITE_ID;
        setName(name);
        setAutoCompleteScore(0);
        spannerNeighbourList = new ArrayList<SpannerNeighbour>();
        SLSpannerNeighbourList = new ArrayList<SLSpannerNeighbour>();
    }

    public BasicStation(String name, LatLng latLng) {
        // Wraps the LatLng coordinates in an Android Location so distanceTo can be used later.
        Location loc = new Location("");
        loc.setLatitude(latLng.latitude);
        loc.setLongitude(latLng.longitude);
        siteId = UNKNOWN_SITE_ID;
        location = loc;
        locationKnown = true;
        setName(name);
        setAutoCompleteScore(0);
        spannerNeighbourList = new ArrayList<SpannerNeighbour>();
        SLSpannerNeighbourList = new ArrayList<SLSpannerNeighbour>();
    }

    /**
     * True when c2 is listed as an adjacent key of c1 on a keyboard layout that includes å, ä and
     * ö, e.g. ('a','s') is true and ('a','b') false; only lowercase letters have entries, so
     * uppercase or other characters always give false.
     */
    private static boolean keysAreNeighbours(char c1, char c2) {
        switch (c1) {
        case 'a':
            switch (c2) {
            case 's': case 'q':
            	return true;
            }
            break;
        case 'b': 
        	switch (c2) {
        	case 'v': case 'j': case 'n': case 'h':
        		return true;
        	}
            break;
        case 'c': 
        	switch (c2) {
        	case 'v': case 'f': case 'g': case 'x':
        		return true;
        	}
            break;
        case 'd': 
        	switch (c2) {
        	case 'z': case 's': case 'f': case 'x': case 'e':
        		return true;
        	}
            break;
        case 'e':
        	switch (c2) {
        	case 'd': case 'w': case 'r':
        		return true;
        	}
            break;
        case 'f': 
        	switch (c2) {
        	case 'd': case 'r': case 'g': case 'c' : case 'x':
        		return true;
        	}
            break;
        case 'g': 
        	switch (c2) {
        	case 'f': case 'c': case 'h': case 'v': case 't':
        		return true;
        	}
            break;
        case 'h':
        	switch (c2) {
        	case 'g': case 'j': case 'y': case 'v': case 'b':
        		return true;
        	}
            break;
        case 'i':
        	switch (c2) {
        	case 'u': case 'k': case 'o':
        		return true;
        	}
            break;
        case 'j':
        	switch (c2) {
        	case 'h': case 'k': case 'u': case 'n': case 'b':
        		return true;
        	}
            break;
        case 'k':
        	switch (c2) {
        	case 'j': case 'i': case 'l': case 'm': case 'n':
        		return true;
        	}
            break;
        case 'l':
        	switch (c2) {
        	case 'k': case 'ö': case 'o': case 'm':
        		return true;
        	}
        	break;
        case 'm':
        	switch (c2) {
        	case 'k': case 'l': case 'n':
        		return true;
        	}
            break;
        case 'n':
        	switch (c2) {
        	case 'm': case 'b': case 'j': case 'k':
        		return true;
        	}
            break;
        case 'o':
        	switch (c2) {
        	case 'l': case 'i': case 'p':
        		return true;
        	}
            break;
        case 'p':
        	switch (c2) {
        	case 'å': case 'ö': case 'o':
        		return true;
        	}
            break;
        case 'q':
        	switch (c2) {
        	case 'w': case 'a':
        		return true;
        	}
            break;
        case 'r':
        	switch (c2) {
        	case 'f': case 'e': case 't':
        		return true;
        	}
            break;
        case 's':
        	switch (c2) {
        	case 'a': case 'z': case 'd': case 'w':
        		return true;
        	}
            break;
        case 't':
        	switch (c2) {
        	case 'g': case 'r': case 'y':
        		return true;
        	}
            break;
        case 'u':
        	switch (c2) {
        	case 'y': case 'j':  case 'i':
        		return true;
        	}
            break;
        case 'v':
        	switch (c2) {
        	case 'c': case 'b': case 'g': case 'h':
        		return true;
        	}
            break;
        case 'w':
        	switch (c2) {
        	case 's': case 'q': case 'e':
        		return true;
        	}
            break;
        case 'x':
        	switch (c2) {
        	case 'z': case 'd': case 'f': case 'c' :
        		return true;
        	}
            break;
        case 'y':
        	switch (c2) {
        	case 'h': case 'u': case 't':
        		return true;
        	}
            break;
        case 'z':
        	switch (c2) {
        	case 's': case 'x': case 'd':
        		return true;
        	}
            break;
        case 'ä':
        	switch (c2) {
        	case 'å': case 'ö':
        		return true;
        	}
        	break;
        case 'å':
        	switch (c2) {
        	case 'ä': case 'p':
        		return true;
        	}
        	break;
        case 'ö':
        	switch (c2) {
        	case 'ä': case 'l': case 'p':
        		return true;
        	}
        	break;
        }
        	
        return false;
    }

    // returns the 'distance' between character c1 and character c2
    public static int getCostSubstitution(char c1, char c2) {
        // Keyboard-aware substitution cost: 'a' to 's' costs 4, 'a' to 'p' costs 7. The check is
        // case-sensitive, so 'A' to 'a' also costs 7.
        if (c1 == c2)
            return 0;
        else if (keysAreNeighbours(c1, c2))
            return 4;
        else
            return 7;
    }

    public boolean locationIsKnown() {
        return location != null;
    }

    public String getName(boolean showToUser) {
        return showToUser ? fixedName : name;
    }

    /**
     * A null argument is ignored and the previous name kept; in a constructor this leaves both
     * name and fixedName null.
     */
    public void setName(String name) {
        if (name != null) {
            this.name = name;
            fixName();
        }
    }

    // The fixed name is the name as it can be displayed to the user
    public void fixName() {
        // Cuts at the last '(' and also drops the character just before it, then trims. For
        // example, "Visby (Gotland)" has '(' at 6, and substring(0, 5) gives "Visby". A name
        // starting with '(' gives substring(0, -1), which throws StringIndexOutOfBoundsException.
        fixedName = name;
        int p = fixedName.lastIndexOf('(');
        if (p != -1) // remove the county reference
            fixedName = fixedName.substring(0, p - 1);
        fixedName = fixedName.trim();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Returns 0 when no location is set, as does getLongitude.
     */
    public double getLatitude() {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0 : location.getLongitude();
    }

    public LatLng getLatLng() {
        // Falls back to MainThread.centralStationLatLng when there is no location, so map code
        // always gets a position.
        return location == null ? MainThread.centralStationLatLng : new LatLng(location.getLatitude(), location.getLongitude());
    }

    // updates the distance to the user
    public void updateDistanceToUser(Location userLocation) {
        // Silently does nothing if either location is missing, leaving the previous distance and
        // its known flag unchanged.
        if (userLocation == null || location == null)
            return;
        // Location.distanceTo returns metres, which is the unit the score thresholds and toString
        // assume.
        distanceToUser = location.distanceTo(userLocation);
        distanceToUserIsKnown = true;
    }

    // Approximates the distance between the location and userLocation.
    public int getDistanceApproximate(Location userLocation) {
        // Requires both locations to be non-null. Sums the absolute latitude and longitude
        // differences, scaled by 111000 and 57000 respectively, with no trigonometry. For example,
        // 0.01 degrees in each gives 1110 + 570 = 1680.
        double lat1 = location.getLatitude();
        double long1 = location.getLongitude();
        double lat2 = userLocation.getLatitude();
        double long2 = userLocation.getLongitude();
        lat1 -= lat2;
        if (lat1 < 0)
            lat1 = -lat1;
        long1 -= long2;
        if (long1 < 0)
            long1 = -long1;
        return (int) (lat1 * 111000 + 57000 * long1);
    }

    public double getDistanceToUser() {
        return distanceToUser;
    }

    public boolean siteIdIsKnown() {
        return siteId != UNKNOWN_SITE_ID;
    }

    /**
     * Multi-line debug text; location lines appear only when locationKnown is set.
     */
    public String toString() {
        String logString = name;
        if (locationKnown) {
            logString += "\nLatitude: " + location.getLatitude();
            logString += "\nLongitude: " + location.getLongitude();
            logString += "\nDistance to user: " + (int) distanceToUser + " m";
        } else
            logString += "\nLocation: Unknown";
        if (siteId == UNKNOWN_SITE_ID)
            logString += "\nSite Id: UNKNOWN";
        else
            logString += "\nSite Id: " + siteId;
        logString += "\nAppIndex = " + appIndex;
        return logString;
    }

    public String getCaption() {
    	return getName(true);
    }

    /**
     * Scans from the end for the last '(' and returns the text up to the first ')' after it.
     * "Visby (Gotland)" gives "Gotland"; no '(' or no closing ')' gives "".
     */
    public String getCounty() {
        int len = name.length();
        for(int i=len-1;i>=0;i--) {
            if(name.charAt(i) == '(') {
                for(int j=i+1;j<len;j++) {
                    if(name.charAt(j) == ')') {
                        return name.substring(i+1, j);
                    }
                }
                return "";
            }
        }
        return "";
    }

    /**
     * Also marks the distance as known, so calculateAutoCompleteScore adds distance points.
     */
    public void setDistanceToUser(double dis) {
        this.distanceToUser = dis;
        this.distanceToUserIsKnown = true;
    }

    public boolean distanceToUserKnown() {
        return distanceToUserIsKnown;
    }

    public int getAppIndex() {
        return appIndex;
    }

    public void setAppIndex(int appIndex) {
        this.appIndex = appIndex;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getSiteId() {
        return siteId;
    }

    /**
     * Takes the best match over all trie positions this station occupies. With an empty triePos it
     * returns 99999, and an index beyond the array throws.
     */
    public int editDistance(byte[] trieTrailingDP) {
        int ret = 99999;
        for (Integer i : triePos)
            ret = Math.min(ret, trieTrailingDP[i]);
        return ret;
    }

    /**
     * Classic Levenshtein distance with unit costs for insert, delete and substitute, independent
     * of the keyboard costs above. For example, "kitten" to "sitting" is 3.
     */
    public static int editDistance(String s, String t) {

        int m = s.length();
        int n = t.length();
        int[][] table = new int[m + 1][n + 1];

        for (int i = 0; i <= m; i++)
            table[i][0] = i;
        for (int j = 0; j <= n; j++)
            table[0][j] = j;
        for (int j = 1; j <= n; j++) {
            for (int i = 1; i <= m; i++) {
                if (s.charAt(i - 1) == t.charAt(j - 1)) {
                    table[i][j] = table[i - 1][j - 1];
                } else {
                    table[i][j] = min(table[i - 1][j] + 1, table[i][j - 1] + 1, table[i - 1][j - 1] + 1);
                }
            }
        }
        return table[m][n];
    }

    public static int min(int first, int second, int third) {
        return Math.min(Math.min(first, second), third);
    }

    /**
     * Only site ids inside the counter array are counted. MainThread.decreaseTimesSearchedFor is
     * called before this site's counter is incremented.
     */
    public void increaseTimesSearchedFor() {
        if (siteId >= 0 && siteId < MainThread.timesSearchedFor.length) {
            MainThread.decreaseTimesSearchedFor();
            MainThread.timesSearchedFor[siteId]++;
        }
    }

    /**
     * Returns the plain compareTo ordering, except that with the fuzzy flag set two different
     * names count as equal when the shorter name's words mostly match word prefixes in the longer
     * name. The result keeps the sign from the original argument order even after the swap, and
     * matching is case-sensitive.
     */
    static int compareNames(String first, String second, boolean editDistance) {
        int result = first.compareTo(second);
        if (editDistance && result != 0) {
        	// Swaps the strings so that first holds the shorter one
        	if (first.length() > second.length()) {
        		String tmp = first;
        		first = second;
        		second = tmp;
        	}
            String[] words = first.split(" ");
            int sumGood = 0, sum = 0;
            for (int i = 0; i < words.length; i++) {
                int best = 0;
                // Only positions at the start of second or right after a space are tried, so each
                // word of first is matched against word beginnings.
                for (int j = 0; j < second.length(); j++) {
                    if (j > 0 && second.charAt(j - 1) != ' ')
                        continue;
                    int k = 0;
                    while (k + j < second.length()
                            && k < words[i].length()
                            && second.charAt(k + j) == words[i].charAt(k)) {
                        k++;
                    }
                    if (k > best)
                        best = k;
                }
                // best is the longest common prefix of this word with any word start. "vsby"
                // against "visby" matches only 'v', so best is 1.
                sumGood += best;
                sum += words[i].length();
            }
            // Up to floor(0.7 * sqrt(sum)) characters may be unmatched. With sum 9 the allowance
            // is 2, so 7 matched characters suffice. For "vsby", sum 4 allows 1, but only 1 of 4
            // matched, so the names stay unequal.
            if (sumGood >= sum - (int) (Math.sqrt(sum) * 0.7))
                result = 0;
        }
        return result;
    }

    // returns AutoCompleteScore points depending on the distance to the user
    private int getAutoCompleteDistanceScore(double distance) {
        // Maps metres to 0..8 points, nearer scoring higher; for example, 800 m passes the "> 600"
        // test first and scores 6.
        return distance > 10000 ? 0 : distance > 5000 ? 1 : distance > 3000 ? 2 : distance > 2000 ? 3 : distance > 1500 ? 4 : distance > 1000 ? 5 : distance > 600 ? 6 : distance > 300 ? 7 : 8;
    }

    private int getAutoCompletePopularityScore(int lineNumber) {
        // Reads the popularity field rather than its argument and maps it to -1..9; popularity 300
        // first satisfies "< 500" and scores 2.
        return popularity < 50 ? -1 : popularity < 100 ? 0 : popularity < 200 ? 1 : popularity < 500 ? 2 : popularity < 850 ? 3 : popularity < 1200 ? 4 : popularity < 2000 ? 5 : popularity < 7000 ? 6 : popularity < 20000 ? 7 : popularity < 40000 ? 8 : 9;
    }

    private int getAutoCompleteTimesSearchedForScore() {
        // The counter array is read only for 0 <= siteId < 10000; any other id counts as zero
        // searches.
        float timesSearchedForSite = (siteId >= 0) ? (siteId < 10000 ? (MainThread.timesSearchedFor[siteId]) : 0) : 0;
        if (timesSearchedForSite == 0) {
            return 0;
        }
        // Any nonzero count scores at least 3 and at most 13; 5 searches first satisfies "<= 7"
        // and scores 6.
        return timesSearchedForSite <= 1 ? 3 : timesSearchedForSite <= 2 ? 4
        		: timesSearchedForSite <= 4 ? 5 : timesSearchedForSite <= 7 ? 6
        		: timesSearchedForSite <= 12 ? 7 : timesSearchedForSite <= 19 ? 8
        		: timesSearchedForSite <= 35 ? 9 : timesSearchedForSite <= 70 ? 10
        		: timesSearchedForSite <= 150 ? 11 : timesSearchedForSite <= 500 ? 12 : 13;
    }

    
    /**
     * Adds temporaryBonus, 5 for a favourite, distance points when known, search-count points and
     * popularity points, then applies the name-match term. For example: favourite 5, 800 m gives
     * 6, 5 searches gives 6, popularity 300 gives 2, and an exact name match adds 70, for 89 plus
     * temporaryBonus.
     */
    public int calculateAutoCompleteScore(String input, IStation currentStation,
            byte[] trieTrailingDP, int thresholdScore,
            StationAutoCompleteAdapter adapter) {
        int score = temporaryBonus;

        if (isFavourite)
            score += 5;

        if (distanceToUserIsKnown)
            score += getAutoCompleteDistanceScore(distanceToUser);
        score += getAutoCompleteTimesSearchedForScore();
        score += getAutoCompletePopularityScore(popularity);
        // A null DP array skips name matching, so the score reflects only the station's own
        // attributes.
        if (trieTrailingDP != null) {
            int levenshteinDistance = editDistance(trieTrailingDP);
            if (levenshteinDistance == 0) {
                // Exact case-insensitive equality with the display name earns the large bonus.
                // Other zero-distance matches earn 16, plus 6 when the input is a prefix of the
                // display name.
                if (fixedName.toLowerCase(Locale.US).equals(input.toLowerCase(Locale.US)))
                    score += 70;
                else {
                    boolean closeToMainName = true;
                    String s1 = input.toLowerCase(Locale.US), s2 = fixedName.toLowerCase(Locale.US);
                    if (s1.length() > s2.length())
                        closeToMainName = false;
                    else {
                        // Checks that the lowercased input is a prefix of the lowercased display
                        // name. The loop keeps running after a mismatch, but the flag stays false.
                        for (int i = 0; i < s1.length(); i++)
                            if (s1.charAt(i) != s2.charAt(i)) {
                                closeToMainName = false;
                            }
                    }
                    if (closeToMainName)
                        score += 6;
                    score += 16;
                }
            }
            // Subtracts the trie distance, which is 0 after a bonus. An empty triePos subtracts
            // 99999 and pushes the station to the bottom.
            score -= levenshteinDistance;
        }
        return score;
    }

    /**
     * Folds ASCII and Swedish letters to lowercase and maps é, É and ü to plain e or u. Any other
     * character, including digits, spaces and 'Ü', becomes code 124.
     */
    public static char charLowerCase(char c) {
        if (c >= 'a' && c <= 'z')
            return c;
        if (c >= 'A' && c <= 'Z')
            return (char) (c + 'a' - 'A');
        if (c == 'å' || c == 'ä' || c == 'ö')
            return c;
        if (c == 'Å')
            return 'å';
        if (c == 'Ä')
            return 'ä';
        if (c == 'Ö')
            return 'ö';
        if (c == 'é')
            return 'e';
        if (c == 'É')
            return 'e';
        if (c == 'ü')
            return 'u';
        return 124;
    }

    public void updateAutoCompleteScore(String input,
            BasicStation currentStation, byte[] trieTrailingDP) {
        // Stores the score that SUGGESTION_COMPARATOR reads, passing a very low threshold and no
        // adapter.
        autoCompleteScore = calculateAutoCompleteScore(input, currentStation, trieTrailingDP, -1000000, null);
    }

    public int getAutoCompleteScore() {
        return autoCompleteScore;
    }

    public void setAutoCompleteScore(int autoCompleteScore) {
        this.autoCompleteScore = autoCompleteScore;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    /**
     * Every key is the caller's prefix plus a fixed suffix, so several stations can share one
     * Bundle. A null station writes nothing, and DistanceToUser is written only when known.
     */
    public static void saveState(Bundle savedInstanceState, BasicStation s,
            String key) {
        if (s == null)
            return;
        savedInstanceState.putString(key + "Name", s.getName(false));
        savedInstanceState.putInt(key + "AppIndex", s.getAppIndex());
        savedInstanceState.putBoolean(key + "Favourite", s.isFavourite());
        savedInstanceState.putInt(key + "SiteId", s.getSiteId());
        savedInstanceState.putBoolean(key + "IsBasic", true);
        if (s.distanceToUserKnown())
            savedInstanceState.putDouble(key + "DistanceToUser",
                    s.getDistanceToUser());
        savedInstanceState.putBoolean(key + "DistanceToUserKnown",
                s.distanceToUserKnown());
        MainActivity.stateSaveLocation(s.getLocation(), key + "Loc",
                savedInstanceState);
    }

    /**
     * A missing Name key returns null. Otherwise the location-taking constructor is always used,
     * and zone, popularity, lines and neighbour lists are not restored.
     */
    public static BasicStation loadState(Bundle savedInstanceState, String key) {
        if (!savedInstanceState.containsKey(key + "Name"))
            return null;
        String name = savedInstanceState.getString(key + "Name");
        int appIndex = savedInstanceState.getInt(key + "AppIndex");
        BasicStation s = new BasicStation(name,
                MainActivity.stateLoadLocation(key + "Loc", savedInstanceState));
        s.setSiteId(savedInstanceState.getInt(key + "SiteId"));
        // The distance is restored only when it was known at save time, mirroring the conditional
        // write in saveState.
        if (savedInstanceState.getBoolean(key + "DistanceToUserKnown"))
            s.setDistanceToUser(savedInstanceState.getDouble(key
                    + "DistanceToUser"));
        s.setAppIndex(appIndex);
        s.setFavourite(savedInstanceState.getBoolean(key + "Favourite", false));
        return s;
    }

    /**
     * Produces query parameters, each starting with '&', for appending to a URI. The name is
     * Uri-encoded, while favourite status and distance are left out.
     */
    public String getUriSaveString(String key) {
        String s = "&" + key + "Name=" + Uri.encode(getName(false));
        String s1 = "&" + key + "AppIndex=" + getAppIndex();
        String s2 = "&" + key + "SiteId=" + getSiteId();
        String s3 = "&" + key + "IsAddress=false";
        String s4 = "&" + key + "IsBasic=true";
        return s + s1 + s2 + s3 + s4
                + MainActivity.getUriSaveLocationString(getLocation(),
                key + "Loc");
    }

    /**
     * Integer.parseInt throws NumberFormatException if the AppIndex or SiteId parameter is missing
     * or malformed.
     */
    public static BasicStation uriLoad(String key, Uri data) {
        String name = data.getQueryParameter(key + "Name");
        int appIndex = Integer.parseInt(data.getQueryParameter(
                key + "AppIndex"));
        Location loc = MainActivity.uriLoadLocation(key + "Loc", data);
        BasicStation s = new BasicStation(name, loc);
        s.setSiteId(Integer.parseInt(data.getQueryParameter(key + "SiteId")));
        s.setAppIndex(appIndex);
        return s;
    }

    /**
     * Compares display names; weak switches on the fuzzy word-prefix match in compareNames.
     */
    public int weakComparison(IStation s, boolean weak) {
    	return compareNames(fixedName, s.getFixedName(), weak);
    }

	@Override
	public String getDatabaseName() {
		return name;
	}

	@Override
	public String getFixedName() {
		return fixedName;
	}
	
	public void setFixedName(String fixedName) {
		this.fixedName = fixedName;
	}
	
	/**
	 * Returns the registered station at appIndex if it is already a full Station. Otherwise it
	 * wraps this object in a new Station and passes it to mainThread.addNewStation under the same
	 * index.
	 */
	public Station convertToStation(MainThread mainThread) {
		IStation istation = MainThread.getStationByIndex(appIndex);
		if (!(istation instanceof Station)) {
			Station station = new Station(this);
			mainThread.addNewStation(appIndex, station);
			istation = station;
		}
		return (Station) istation;
	}

	@Override
	public List<String> getLinesUsingStation() {
		return linesUsingStation;
	}

	@Override
	public void setLinesUsingStation(List<String> linesUsingStation) {
		this.linesUsingStation = linesUsingStation;
	}

	@Override
	public void setZone(char zone) {
		this.zone = zone;
	}
	
	@Override
	public char getZone() {
		return zone;
	}

	@Override
	public void setPopularity(int value) {
		this.popularity = value;
	}

	@Override
	public int getPopularity() {
		return popularity;
	}

	@Override
	public void addTriePos(int trieNumber) {
		triePos.add(trieNumber);
	}

	/**
	 * Appends without checking for duplicates; the index-based getters below throw
	 * IndexOutOfBoundsException for a bad index.
	 */
	public void addSpannerNeighbour(IStation station, int distance) {
		SpannerNeighbour newSpannerNeighbour = new SpannerNeighbour(station, distance);
		spannerNeighbourList.add(newSpannerNeighbour);
	}

	@Override
	public IStation getSpannerNeighbourListStation(int index) {
		return spannerNeighbourList.get(index).station;
	}
	
	public void addSLSpannerNeighbour(IStation station, int distance) {
		SLSpannerNeighbour newSpannerNeighbour = new SLSpannerNeighbour(station, distance);
		SLSpannerNeighbourList.add(newSpannerNeighbour);
	}

	@Override
	public IStation getSLSpannerNeighbourListStation(int index) {
		return SLSpannerNeighbourList.get(index).station;
	}	

	/**
	 * Returns the live list, so callers that modify it change this station's neighbours.
	 */
	@Override
	public List<SpannerNeighbour> getSpannerNeighbourList() {
		return spannerNeighbourList;
	}

	@Override
	public List<SLSpannerNeighbour> getSLSpannerNeighbourList() {
		return SLSpannerNeighbourList;
	}

	@Override
	public String getDistanceString() {
		// Formats the stored distance through MainThread, so a distance that was never set is
		// formatted as 0.
		return MainThread.getDistanceString(getDistanceToUser());
	}
}
