package com.zendetec.reskollen_gotland;

import android.location.Address;

import java.util.Comparator;

public class Suggestion {
	public boolean isStation; // Is not an address
	public IStation station;
	public Address address;
	public int score;

	//Creates a new Suggestion instance designated a station
	public Suggestion(IStation s, int score) {
		station = s;
		this.score = score;
		isStation = true;
	}

	//Creates a new Suggestion instance designated an address
	public Suggestion(Address a) {
		address = a;
		isStation = false;
	}

	public String convertSelectionToString() {
		if (isStation) return station.getName(true);
		else return convertAddressToString(address, false);
	}

	//Takes an Address as input and creates a String from it; the locality is appended unless shortName is set
	public static String convertAddressToString(Address a, boolean shortName) {
		StringBuilder sb = new StringBuilder();
		// Only the first address line is used.
		sb.append(a.getAddressLine(0));
		if (a.getLocality() != null && !shortName) {
			sb.append(", "); 
			sb.append(a.getLocality());
		}
		return sb.toString();
	}

	/**
	 * Only address suggestions are rescored; stations keep the score given at construction. The
	 * base is -20, plus 20 if the input equals the short address text, plus 10 if the input holds
	 * any digit. An exact match containing a house number scores 10.
	 */
	public void setScore(String input) {
		if (!isStation) {
			score = -20;
			String addressText = Suggestion.convertAddressToString(this.address, true);
			if (addressText.equals(input)) score += 20;
			boolean hasNumber = false;
			for (int i = 0; i < input.length(); i++) {
				if (Character.isDigit(input.charAt(i))) hasNumber = true;
			}
			if (hasNumber) score += 10;
		}
	}
	/**
	 * Sorts highest score first.
	 */
	public static Comparator<Suggestion> SCORE_COMPARATOR = new Comparator<Suggestion>() {
		@Override
		public int compare(Suggestion s1, Suggestion s2) {
			return s2.score - s1.score;
		}
	};
}
