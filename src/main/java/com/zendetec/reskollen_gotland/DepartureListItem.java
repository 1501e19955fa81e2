/*
 * A LinearLayout that inflates departure_list_item into itself with attachToRoot set to true from
 * each constructor. The layout's views therefore become its children whether it is created from
 * XML, with or without a style, or from code.
 */
package com.zendetec.reskollen_gotland;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

public class DepartureListItem extends LinearLayout {

	public DepartureListItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.departure_list_item, this,true);
	}

	public DepartureListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.departure_list_item,this,true);
	}

	public DepartureListItem(Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.departure_list_item,this,true);
	}


	/**
	 * Hands this view and the departure to mainThread, which performs the replacement.
	 */
	public void replaceDepartureItem(Departure d, MainThread mainThread) {
		mainThread.replaceDepartureItem(this,d);
	}
}
