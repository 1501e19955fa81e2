package com.zendetec.reskollen_gotland;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filterable;

import java.util.List;

public class StationAutoCompleteAdapter extends ArrayAdapter<Suggestion> implements Filterable {
	public Suggestion bestResult;
	private List<IStation> reference;
	private MainThread mainThread;
	private StationAutoCompleteTextView textView;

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
}
