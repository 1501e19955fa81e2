/*
 * Lists nearby stations for a ListView, inflating one row per station. Each row shows a filled or
 * empty star for favourites, the name, and the county and distance when the row layout has those
 * views. It reads from the array it was given, so callers that reorder that array in place and
 * call notifyDataSetChanged see the new order.
 */
package com.zendetec.reskollen_gotland;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class NearbyStationAdapter extends ArrayAdapter<IStation> {
	private LayoutInflater inflater;
	private IStation[] stations;
	private int viewResourceId;
	private Resources resources;
	private Typeface typefaceRobotoRegular;
	private Typeface typefaceRobotoCondensedRegular;
	private Typeface typefaceRobotoLight;
	private Typeface typefaceRobotoCondensedLight;
	
	/**
	 * Must run before rows are drawn, or the typeface fields are still null.
	 */
	public void setTypefaces(MainActivity ma)
	{
		typefaceRobotoRegular = MainActivity.typefaceRobotoRegular;
		typefaceRobotoCondensedRegular = MainActivity.typefaceRobotoCondensedRegular;
		typefaceRobotoLight = MainActivity.typefaceRobotoLight;
		typefaceRobotoCondensedLight = MainActivity.typefaceRobotoCondensedLight;
	}
	
	public NearbyStationAdapter(Resources r, Context ctx, int viewResourceId, IStation[] objects) {
		super(ctx, viewResourceId, objects);

		inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		stations = objects;
		resources = r;
		this.viewResourceId = viewResourceId;
	}
	
	@Override
	public int getCount() {
		// Counts come from the stored array, not from ArrayAdapter's own list.
		return stations.length;
	}
	
	@Override
	public IStation getItem(int position) {
    	return stations[position];
    }
	
	@Override
    public long getItemId(final int position) {
        return 0;
    }
	
    @Override
    public View getView(int position, View v, ViewGroup parent) 
    {
		IStation station = stations[position];
		v = inflater.inflate(viewResourceId, null);

    	ImageView img = (ImageView)v.findViewById(R.id.nearby_station_star);
        if (station.isFavourite())
        {
            img.setImageResource(R.drawable.ic_small_star_filled);
            // The content description mirrors the star, so screen readers announce the favourite
            // state.
            img.setContentDescription(resources.getString(R.string.content_description_is_favourite));
        }
        else
        {
            img.setImageResource(R.drawable.ic_small_star_unfilled);
            img.setContentDescription(resources.getString(R.string.content_description_is_not_favourite));
        }

		TextView t;

    	t = (TextView)v.findViewById(R.id.nearby_station_name);
    	t.setTypeface(typefaceRobotoRegular);
		t.setText(station.getName(true));
		
    	t = (TextView)v.findViewById(R.id.nearby_station_county);
    	// County and distance views are optional; a row layout without them simply omits that
    	// field.
    	if (t != null)
    	{
        	t.setTypeface(typefaceRobotoRegular);
    		t.setText(station.getCounty());
    	}

    	t = (TextView)v.findViewById(R.id.nearby_station_distance);
    	// Distance text is set only once a distance to the user is known; otherwise the view keeps
    	// its layout text.
    	if (t != null && station.distanceToUserKnown())
    	{
        	t.setTypeface(typefaceRobotoRegular);
        	t.setText(station.getDistanceString());
    	}
    	return v;
    }
}
