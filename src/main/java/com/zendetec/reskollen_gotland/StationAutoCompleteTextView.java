package com.zendetec.reskollen_gotland;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

//Uses the suggestion's own text when an item is selected
public class StationAutoCompleteTextView extends AutoCompleteTextView
{
	public StationAutoCompleteTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Every adapter item must be a Suggestion. Any other type throws ClassCastException here.
	 */
	@Override
	protected CharSequence convertSelectionToString(Object selectedItem)
	{
	    return ((Suggestion)selectedItem).convertSelectionToString();
	}
}
