/*
 * Adapts a list of temperature-only readings for a list view. Each row reuses the shared
 * table_element layout, shows only its temperature section, and fills in the log index, the date
 * stamp and the temperature to one decimal place. The stored value is treated as ºC, and it is
 * converted only when the units string is "ºF". The colour is set from the raw ºC value against a
 * low/high threshold pair, so a reading outside the pair shows in red.
 */
package com.allebex.tempo_utility_II;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allebex.tempo_utility_II.sql.BMTempDatabase13;

import java.util.ArrayList;

public class CustomAdapter13 extends BaseAdapter {
	
	private ArrayList<BMTempDatabase13.Readings> readings13;
	private LayoutInflater inflater;
	private String unitsForTemperature;
	private Context context;
	/**
	 * These thresholds are compared with the stored ºC value, not with the converted figure on
	 * screen.
	 */
	int tempThresholdLow;
	int tempThresholdHigh;

	/**
	 * tempThresholds needs at least two entries, low then high. A shorter array makes this
	 * constructor throw ArrayIndexOutOfBoundsException.
	 */
	public CustomAdapter13(Context context, ArrayList<BMTempDatabase13.Readings> readings, String units, int[] tempThresholds){

		this.context=context;
		readings13=readings;
		unitsForTemperature=units;
		tempThresholdLow=tempThresholds[0];
		tempThresholdHigh=tempThresholds[1];
	}

	@Override
	public int getCount() {
		return readings13.size();
	}

	@Override
	public Object getItem(int pos) {
		return readings13.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// Every row reports id 0, so item ids cannot tell rows apart.
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {										//Return the row for this reading
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// A recycled row keeps whatever state it was last given. That is why every visibility
			// and text colour below is set again on each call.
			if (convertView == null){
				convertView = inflater.inflate(R.layout.table_element, parent, false);						//Workaround, uses table_element.xml				
			}
			
			TextView log_number_TextView 									= 	convertView.findViewById(R.id.log_number);
			TextView log_timeStamp_TextView								= 	convertView.findViewById(R.id.log_timestamp);
			TextView log_temperature_value_TextView 				= 	convertView.findViewById(R.id.log_temperature_value);
			
			LinearLayout temperatureRowLayout										= 	convertView.findViewById(R.id.temperature_row);
			LinearLayout humidityRowLayout										= 	convertView.findViewById(R.id.humidity_row);
			LinearLayout pressureRowLayout											= 	convertView.findViewById(R.id.pressure_row);
			LinearLayout dewpointRowLayout											= 	convertView.findViewById(R.id.dewpoint_row);
			
			
			// The shared layout has sections for four quantities, and only the temperature section
			// applies to this kind of reading.
			temperatureRowLayout.setVisibility(LinearLayout.VISIBLE);
			humidityRowLayout.setVisibility(LinearLayout.GONE);
			pressureRowLayout.setVisibility(LinearLayout.GONE);
			dewpointRowLayout.setVisibility(LinearLayout.GONE);
			
			log_number_TextView.setText(""+String.valueOf(readings13.get(position).getIndexValue()));				//Log number
			log_timeStamp_TextView.setText(readings13.get(position).getDateStamp());											//Date/time

				//Get temperature value
			if (unitsForTemperature.matches("ºF")){
				
				//Convert from ºC to ºF
				Float convertTempValueFloat = 
						(float) ((readings13.get(position).getTemparatureValue() * 1.8) + 32);										
				// For example, a stored 20.0 becomes 20.0 × 1.8 + 32 = 68.0 and shows as "68.0
				// ºF". String.format uses the default locale, so the decimal separator may be a
				// comma.
				String tempValueForDisplayString = String.format("%.1f", convertTempValueFloat);

				log_temperature_value_TextView.setText(tempValueForDisplayString+" "+unitsForTemperature);
				
			} else {
				
				//Get temperature and format to 1dp
				Float tempValueFloat = readings13.get(position).getTemparatureValue();
				String tempValueForDisplayString = String.format("%.1f", tempValueFloat);
				log_temperature_value_TextView.setText( String.valueOf( tempValueForDisplayString + " " + unitsForTemperature ));
				
			}
			
			// The low check sets red or resets to black, and the high check can only turn the text
			// red, so this order matters. With thresholds 2 and 8, a reading of 1.5 or 9.0 shows
			// red and 5.0 shows black. A value exactly equal to a threshold stays black.
			if (readings13.get(position).getTemparatureValue()<tempThresholdLow){
				log_temperature_value_TextView.setTextColor(Color.RED);
			} else {
				log_temperature_value_TextView.setTextColor(Color.BLACK);
			}
			
			if (readings13.get(position).getTemparatureValue()>tempThresholdHigh){
				log_temperature_value_TextView.setTextColor(Color.RED);
			}
		
			return convertView;
	}

}
