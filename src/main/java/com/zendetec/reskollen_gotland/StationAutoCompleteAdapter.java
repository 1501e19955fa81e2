package com.zendetec.reskollen_gotland;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/*
 Suggests stations for what the user types: every station is scored with its
 calculateAutoCompleteScore, given the edit distance of the input against the station name trie.
 */
public class StationAutoCompleteAdapter extends ArrayAdapter<Suggestion> implements Filterable {
	/**
	 * At most this many stations are suggested, before any addresses are added.
	 */
	private static final int SUGGESTION_NUMBER = 5;
	/**
	 * Stations scoring more than this below the best are dropped; with a best of 80, anything
	 * under 60 goes.
	 */
	private static final int SCORE_SPAN = 20;
	/**
	 * Distances are capped here so they fit in a byte of the trailing row.
	 */
	private static final int MAX_DISTANCE = 100;
	/**
	 * The first suggestion after the favourite sort, or null when there are none.
	 */
	public Suggestion bestResult;
	private List<IStation> reference;
	private MainThread mainThread;
	private StationAutoCompleteTextView textView;

	/**
	 * Favourite stations come first, and addresses never count as favourites; otherwise the higher
	 * score comes first.
	 */
	private static final Comparator<Suggestion> FAVOURITE_COMPARATOR = new Comparator<Suggestion>() {
		@Override
		public int compare(Suggestion s1, Suggestion s2) {
			boolean f1 = s1.isStation && s1.station.isFavourite(), f2 = s2.isStation && s2.station.isFavourite();
			if (f1 != f2)
				return f1 ? -1 : 1;
			return s2.score - s1.score;
		}
	};

	public StationAutoCompleteAdapter(Context context, int layout, List<Suggestion> suggestions) {
		super(context, layout, suggestions);
	}

	public void setReference(List<IStation> reference) {
		this.reference = reference;
	}

	public void setMainThread(MainThread mainThread) {
		this.mainThread = mainThread;
	}

	public void setTextView(StationAutoCompleteTextView textView) {
		this.textView = textView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Shows the same text that convertResultToString puts into the field when the row is
		// chosen.
		TextView view = (TextView) super.getView(position, convertView, parent);
		view.setText(getItem(position).convertSelectionToString());
		return view;
	}

	/*
	 The edit distance of the input against every name in the trie, row by row: inserting or deleting
	 costs 5, a substitution getCostSubstitution. In the trailing row the characters that follow the
	 input in a name are free, so a name that begins with the input gets 0.
	 */
	static byte[] getTrailingRow(String input) {
		char[] trie = MainThread.stationNameTrie;
		int length = MainThread.stationNameTrieDP.get(0).length;
		// the trie positions of characters, parents first; the step-back records between them are skipped
		int[] nodes = new int[length];
		int nodeCount = 0;
		// A trie value from 0 to 19 is a skip count, so k jumps over that many entries; any other
		// value is the character of node k + 1.
		for (int k = 0; k < length - 1; k++) {
			if (trie[k] >= 0 && trie[k] < 20)
				k += trie[k];
			else
				nodes[nodeCount++] = k + 1;
		}
		// The costs are copied into ints because they grow by 5 for each input character and are
		// only capped at the end.
		int[] row = new int[length];
		for (int p = 0; p < length; p++)
			row[p] = MainThread.stationNameTrieDP.get(0)[p];
		for (int i = 0; i < input.length(); i++) {
			// All whitespace becomes a plain space and letters are lowercased, so the input
			// compares like the names stored in the trie.
			char c = Character.isWhitespace(input.charAt(i)) ? ' ' : BasicStation.charLowerCase(input.charAt(i));
			int[] next = new int[length];
			// The root means every input character is deleted, so after "ab" it is the first row's
			// value plus 10.
			next[0] = row[0] + 5;
			// Parents come before their children, so next[parent] is already filled: skip an input
			// character, skip a name character, or substitute.
			for (int j = 0; j < nodeCount; j++) {
				int p = nodes[j], parent = MainThread.triePreviousCharacter[p];
				next[p] = Math.min(Math.min(row[p] + 5, next[parent] + 5),
						row[parent] + BasicStation.getCostSubstitution(c, trie[p - 1]));
			}
			row = next;
		}
		byte[] trailing = new byte[length];
		for (int j = 0; j < nodeCount; j++) {
			int p = nodes[j];
			// The parent has already taken its own minimum, so each node gets the best of every
			// prefix on its path; after "vis", "visb" and "visby" both get 0.
			row[p] = Math.min(row[p], row[MainThread.triePreviousCharacter[p]]);
			trailing[p] = (byte) Math.min(row[p], MAX_DISTANCE);
		}
		// The root is not in nodes and is set on its own.
		trailing[0] = (byte) Math.min(row[0], MAX_DISTANCE);
		return trailing;
	}

	// The best few suggestions for the input: favourites first, then by score
	List<Suggestion> getSuggestions(String input) {
		List<Suggestion> result = new ArrayList<Suggestion>();
		// Blank input or stations that are not loaded yet give no suggestions.
		if (input.trim().isEmpty() || reference == null)
			return result;
		byte[] trailingRow = getTrailingRow(input);
		// The current station can be null before the main thread is set.
		IStation currentStation = mainThread == null ? null : mainThread.getCurrentStation();
		for (IStation station : reference)
			result.add(new Suggestion(station, station.calculateAutoCompleteScore(input, currentStation, trailingRow, -MAX_DISTANCE, this)));
		Collections.sort(result, Suggestion.SCORE_COMPARATOR);
		// The loop below takes the first entry as the best one.
		int best = result.get(0).score;
		// Removes from the end until at most 5 remain and the last one is within SCORE_SPAN of the
		// best; the best itself always stays.
		while (result.size() > SUGGESTION_NUMBER || result.get(result.size() - 1).score < best - SCORE_SPAN)
			result.remove(result.size() - 1);
		if (Geocoder.isPresent()) {
			try {
				// Up to 3 addresses are added after the trim, so the list can hold 8 entries. This
				// runs on the filter's worker thread, not the UI thread.
				for (Address address : new Geocoder(getContext()).getFromLocationName(input, 3)) {
					Suggestion suggestion = new Suggestion(address);
					suggestion.setScore(input);
					result.add(suggestion);
				}
			} catch (IOException e) {
				// no address suggestions without the geocoding service
			}
		}
		// This is a stable sort, so entries that compare equal keep their score order.
		Collections.sort(result, FAVOURITE_COMPARATOR);
		return result;
	}

	@Override
	public Filter getFilter() {
		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				FilterResults results = new FilterResults();
				// A null constraint counts as empty and gives an empty list.
				List<Suggestion> suggestions = getSuggestions(constraint == null ? "" : constraint.toString());
				results.values = suggestions;
				results.count = suggestions.size();
				return results;
			}

			@Override
			@SuppressWarnings("unchecked")
			protected void publishResults(CharSequence constraint, FilterResults results) {
				List<Suggestion> suggestions = results.values == null ? new ArrayList<Suggestion>() : (List<Suggestion>) results.values;
				// Notifications are held back so clear and addAll do not each redraw; one notify
				// follows at the end.
				setNotifyOnChange(false);
				clear();
				addAll(suggestions);
				if (reference != null) // before the stations are loaded, a restored choice is kept
					bestResult = suggestions.isEmpty() ? null : suggestions.get(0);
				notifyDataSetChanged();
				// The drop-down is closed whenever the main thread's autoCompletePlannerDismiss is
				// set.
				if (mainThread != null && mainThread.autoCompletePlannerDismiss && textView != null)
					textView.dismissDropDown();
			}

			@Override
			public CharSequence convertResultToString(Object resultValue) {
				return ((Suggestion) resultValue).convertSelectionToString();
			}
		};
	}
}
