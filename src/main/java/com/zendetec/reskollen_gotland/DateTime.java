/*
 * Wraps an android.text.format.Time set to the Europe/Stockholm zone. It parses date strings in
 * three formats, tried in order, and records whether any of them succeeded. It formats the date
 * and time in several patterns and writes the gap between two instants in Swedish minutes and
 * hours. Times are stored in a Bundle or a URI query as epoch milliseconds under key-derived
 * names, and read back from there.
 */
package com.zendetec.reskollen_gotland;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateTime {

	public Time time;
	/**
	 * Becomes true only when setDateTime parses a string; the copy constructor carries it over.
	 */
	boolean validDateTime = false;

	public DateTime() {
		time = new Time();
		time.switchTimezone("Europe/Stockholm");
	}
	public DateTime(long millis) {
		time = new Time();
		time.switchTimezone("Europe/Stockholm");
		time.set(millis);
	}
    public DateTime(Time m) {
    	time = new Time(m);
    	time.switchTimezone("Europe/Stockholm");
    }
    public DateTime(DateTime m) {
    	time = new Time(m.time);
    	validDateTime = m.validDateTime;
    }
	public DateTime(String s) {
		time = new Time();
		time.switchTimezone("Europe/Stockholm");
		// An empty string leaves the time unset and the object invalid.
		if(!"".equals(s)) {
			setDateTime(s);
		}
	}
	/**
	 * Turns seconds into HH:MM:SS. For 3725, h=1, m=2, s=5 gives "01:02:05". Hours are not wrapped
	 * at 24, so 90000 gives "25:00:00".
	 */
	public static String intToHHMM(int t) {
	   int h = t/3600;
	   int m = (t/60)%60;
	   int s = t%60;
	   String HH, MM, SS;
		if(h < 10)
			  HH = "0" + h;
		  else
			  HH = "" + h;
		  if(m < 10)
			  MM = "0" + m;
		  else
			  MM = "" + m;
		  if(s < 10)
			  SS = "0" + s;
		  else
			  SS = "" + s;
		  return HH + ":" + MM + ":" + SS;
	}

	public boolean isValid() {
		return validDateTime;
	}

	  /**
	   * Sets the date and time
	   *
	   * @param s a time in format yyyy-MM-dd HH:mm, yyyy-MM-dd'T'HH:mm:ss or dd.MM.yy HH:mm
	   */
	  @SuppressLint("SimpleDateFormat")
	public void setDateTime(String s)
	  {
	  	// The first format that parses wins. An input like "dd.MM.yy HH:mm" fails the first two
	  	// patterns and reaches the third.
	  	try {
	  		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	  		sdf.setTimeZone(TimeZone.getTimeZone("Europe/Stockholm"));
	  		Date t = sdf.parse(s);
	  		time.set(t.getTime());
	  	} catch (ParseException e) {
	  		try {
		  		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		  		sdf.setTimeZone(TimeZone.getTimeZone("Europe/Stockholm"));
		  		Date t = sdf.parse(s);
		  		
		  		time.set(t.getTime());
	  		} catch (ParseException e1) {
	  			SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yy HH:mm");
	  			sdf.setTimeZone(TimeZone.getTimeZone("Europe/Stockholm"));
	  			try {
	  				Date t = sdf.parse(s);
	  				time.set(t.getTime());
	  			} catch (ParseException e2) {
	  				e2.printStackTrace();
	  				return;
	  			}
	  		}
	  	}
	  	validDateTime = true;
	  }

	  public String getDateDDMMM() {
		return time.format("%d %b");
	}

	public String getDateDDMMYYYY() {
		return time.format("%d.%m.%Y");
	}

	public String getDateYYYYMMDD() {
		return time.format("%Y-%m-%d");
	}

	public String getTimeHHMMColon() {
		// Separates with a period, e.g. "14.05"; getTimeHHMMUser uses a colon.
		return time.format("%H.%M");
	}
	public String getTimeHHMMUser() {
		return time.format("%H:%M");
	}

	public void log() {
	  }

    /**
     * Works in whole minutes, truncated. A gap of zero or less gives "0 min", 45 minutes gives "45
     * min", 120 gives "2 tim " and 135 gives "2 tim 15 min".
     */
    public static String getTimeDiffShowUser(DateTime a, DateTime b) {
    	long diff = b.time.toMillis(false) - a.time.toMillis(false);
	    String s;
		if (diff <= 0) {
			s = "0 min";
		} else if ((int)(diff/(60*1000)) < 60) {
			s = "" + (int)(diff/(60*1000)) + " min";
		} else if ((int)(diff/(60*1000)) % 60 == 0) {
			s = "" + (int)(diff/(60*1000)) / 60 + " tim ";
		} else {
			s = "" + (int)(diff/(60*1000)) / 60 + " tim " + (int)(diff/(60*1000)) % 60 + " min";
		}
		return s;
    }
    
    @Override
    public String toString() {
    	return time.toString();
    }
    
    public static void saveStateTime(Bundle savedInstanceState, Time time, String key) {
    	// Stored under "Time_" plus the key, which is the same name loadStateTime reads.
    	savedInstanceState.putLong("Time_" + key, time.toMillis(false));
    }
    /**
     * Returns null when nothing was saved under this key.
     */
    public static Time loadStateTime(Bundle savedInstanceState, String key) {
    	if (!savedInstanceState.containsKey("Time_"+key))
    		return null;
    	Time time = new Time();
    	time.set(savedInstanceState.getLong("Time_"+key));
    	return time;
    }
    /**
     * Throws NumberFormatException if the key+"Long" parameter is absent, and Long.parseLong
     * throws it too if the value is not a number.
     */
    public static Time uriLoadTime(String key, Uri data) throws Exception {
    	if (data.getQueryParameter(key + "Long") == null) {
    		throw new NumberFormatException("key = " + key + ", data = " + data.toString());
    	}
    	
    	long longTime = Long.parseLong(data.getQueryParameter(key + "Long"));
    	
    	Time time = new Time();
    	time.set(longTime);
    	return time;
    }
    
    /**
     * Starts with "&" so it can be appended to a query that already has a parameter. uriLoadTime
     * reads back the same key+"Long" name.
     */
    public static String getUriSaveTimeString(Time time, String key) {
    	return "&" + key + "Long=" + time.toMillis(false);
    }
    
    public static String getUriSaveLongTimeString(long longTime, String key) {
    	return "&" + key + "Long=" + longTime;
    }
}
