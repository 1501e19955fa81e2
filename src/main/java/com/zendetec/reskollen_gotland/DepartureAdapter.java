/*
 * Binds a list of Departure objects to rows built from departure_list_item, each showing a vehicle
 * icon, the adjusted line number, the destination and the time text. The current time, resources
 * and typefaces are stored on the adapter by setters and read on each bind. So setResources and
 * setCurrentTime must be called before the list draws, and setTypefaces before rows are first
 * created. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.zendetec.reskollen_gotland;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class DepartureAdapter extends ArrayAdapter<Departure> {
	private final Context context;
	private final List<Departure> values;
	private Time currentTime;
	private Resources resources;
	/**
	 * Copied from MainActivity's static fields by setTypefaces. Only the condensed regular face is
	 * applied to rows.
	 */
	public Typeface typefaceRobotoRegular, typefaceRobotoLight, typefaceRobotoCondensedRegular, typefaceRobotoCondensedLight;

	public DepartureAdapter(Context context,List<Departure> values) {
		super(context, R.layout.departure_list_item, values);
		this.context = context;
		this.values = values;
	}
	public void setCurrentTime(Time currentTime) {
		this.currentTime = currentTime;
	}
	public void setResources(Resources resources) {
		this.resources = resources;
	}
	public void setTypefaces(MainActivity mainActivity) {
		this.typefaceRobotoRegular = MainActivity.typefaceRobotoRegular;
		this.typefaceRobotoCondensedRegular = MainActivity.typefaceRobotoCondensedRegular;
		this.typefaceRobotoLight = MainActivity.typefaceRobotoLight;
		this.typefaceRobotoCondensedLight = MainActivity.typefaceRobotoCondensedLight;
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView image;
		TextView lineNumber;
		TextView towards;
		TextView time;
	}

	@Override
	public View getView(int position, View convertView,ViewGroup parent) {
		// Typefaces are applied only when a row is created, so later setTypefaces calls do not
		// change rows already built.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.departure_list_item, null);
			ViewHolder holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.departure_image);
			holder.lineNumber = (TextView) convertView.findViewById(R.id.departure_line_number);
			holder.towards = (TextView) convertView.findViewById(R.id.departure_towards);
			holder.time = (TextView) convertView.findViewById(R.id.departure_time);
			holder.lineNumber.setTypeface(typefaceRobotoCondensedRegular);
			holder.towards.setTypeface(typefaceRobotoCondensedRegular);
			holder.time.setTypeface(typefaceRobotoCondensedRegular);
			convertView.setTag(holder);
		}
		Departure d = values.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.image.setImageResource(Bus.getBusStopIconVehicleTypeDrawableId(d.getVehicleType(),d.getAgency()));
		holder.image.setContentDescription(resources.getString(Bus.getContentDescriptionVehicleType(d.getVehicleType())));
		holder.lineNumber.setText(Bus.fixLineNumber(d.getLineNumber(), d.getVehicleType()));
		holder.towards.setText(d.getDestination());
		// Passes zero lag, so relative text is measured straight against currentTime, in the
		// globally chosen show mode.
		d.setTimeLeft(holder.time,currentTime,0L,MainThread.timeShowMode,resources);
		return convertView;
	}
}
