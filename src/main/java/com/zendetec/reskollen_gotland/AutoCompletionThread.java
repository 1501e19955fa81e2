package com.zendetec.reskollen_gotland;

import java.util.ArrayList;
import java.util.List;

/**
 * AutoCompletionThread walks once through the station list and keeps a
 * suggestion list of at most SuggestionListNumber stations, ordered by score.
 */
public class AutoCompletionThread extends Thread {
	/**
	 * Scans the station list once, in a circle, starting from index and ending at stopIndex.
	 */
	private StationAutoCompleteAdapter adapter;
	private List<Station> reference;
	private String inputString;
	private int index;
	private int stationNumber;
	private int stopIndex;
	
	/**
	 * Constructor for the thread, takes the station list and
	 * the adapter for the AutoCompleteTextView.
	 * 
	 * @param reference the station list to compare to
	 * @param adapter the adapter to the AutoCompleteTextView
	 */
	public AutoCompletionThread(List<Station> reference, StationAutoCompleteAdapter adapter) {
		this.reference = reference;
		this.stationNumber = reference.size();
		this.adapter = adapter;
	}
	
	private class Suggestion {
		Station station;
		int score;
		
		Suggestion(Station station, int score) {
			this.station = station;
			this.score = score;
		}
	}
	
	/**
	 * stopIndex is the index just before the current one, so new input gets one full lap. For
	 * example, index 3 with 10 stations gives stopIndex 2. With zero stations the modulo throws
	 * ArithmeticException.
	 */
	private void setInput(String input) {
		inputString = input;
		stopIndex = (index + stationNumber - 1) % stationNumber;
	}
	
	private void sendUpdate(ArrayList<Suggestion> newSuggestionList) {
		ArrayList<Station> stationList = new ArrayList<Station>();
		for (int i = 0; i < newSuggestionList.size(); i++) {
			stationList.add(newSuggestionList.get(i).station);
		}
	}
	
	@Override
	public void run() {
		final int SuggestionListNumber = 5;
		ArrayList<Suggestion> newSuggestionList = new ArrayList<Suggestion>();
		stopIndex = stationNumber - 1;
		boolean anyChange = false;
		for (index = 0;; index = (index + 1) % stationNumber) {

			// Check for new input
			String inputString = this.inputString;
			Station s = reference.get(index);

			int newScore = 0;

			if (s != null && newScore > -50) { // an empty entry is passed over, but still reaches the stop check
				int replace = -1;
				// Walks up from the end to the highest slot whose score is below newScore. Ties
				// keep the earlier entry, and replace stays -1 when nothing is lower.
				for (int j = newSuggestionList.size() - 1; j >= 0 && newSuggestionList.get(j).score < newScore; j--)
					replace = j;
				if (newSuggestionList.size() < SuggestionListNumber) {
					newSuggestionList.add(new Suggestion(s, newScore));
					// The first full list is sent at once. anyChange marks a shorter list that has
					// not been sent yet.
					if (newSuggestionList.size() == SuggestionListNumber) {
						sendUpdate(newSuggestionList);
						anyChange = false;
					} else
						anyChange = true;
				} else if (replace != -1) // Stop replace score if no better is
											// available
				{
					// Shifts entries down by one to free the slot at replace; the last entry drops
					// off.
					for (int j = newSuggestionList.size() - 1; j > replace; j--)
						newSuggestionList.set(j, newSuggestionList.get(j - 1));
					newSuggestionList.set(replace, new Suggestion(s, newScore));
					sendUpdate(newSuggestionList);
					anyChange = false;
				}
			}
			
			// This check is the loop's only exit. The final send happens only if the list changed
			// since the last one was sent.
			if (index == stopIndex) {
				if (anyChange)
					sendUpdate(newSuggestionList);
				return;
			}
		}
	}
}
