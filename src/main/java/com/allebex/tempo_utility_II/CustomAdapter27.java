/*
 * Adapts a list of readings that carry temperature, humidity, dew point and pressure, filling all
 * four sections of the shared table_element layout for each row. Temperature and dew point are
 * stored in ºC and are converted only for the exact "ºF" units string. Humidity and pressure are
 * shown with fixed "% RH" and " hPa" suffixes. Each value is compared with its own pair from an
 * eight-entry thresholds array and turns red when it falls outside that pair.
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

import com.allebex.tempo_utility_II.sql.BMPebbleDatabase27;

import java.util.ArrayList;

public class CustomAdapter27  extends BaseAdapter {
	
	private ArrayList<BMPebbleDatabase27.Readings> readings27;
	private LayoutInflater inflater;
	private String unitsForTemperature;
	private String unitsForHumidity;
	private Context context;
	int tempThresholdLow;
	int tempThresholdHigh;
	int humThresholdLow;
	int humThresholdHigh;
	int dewThresholdLow;
	int dewThresholdHigh;
	int pressThresholdLow;
	int pressThresholdHigh;


	/**
	 * threshold must hold eight entries, as low/high pairs in this order: temperature, humidity,
	 * dew point, pressure. Any entry missing from that array makes the constructor throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public CustomAdapter27(Context context, ArrayList<BMPebbleDatabase27.Readings> readings, String units, int[] threshold){

		this.context=context;
		readings27=readings;
		unitsForTemperature=units;
		unitsForHumidity="% RH";
		tempThresholdLow=threshold[0];
		tempThresholdHigh=threshold[1];
		humThresholdLow=threshold[2];
		humThresholdHigh=threshold[3];
		dewThresholdLow=threshold[4];
		dewThresholdHigh=threshold[5];
		pressThresholdLow=threshold[6];
		pressThresholdHigh=threshold[7];
	}

	@Override
	public int getCount() {
		return readings27.size();
	}

	@Override
	public Object getItem(int pos) {
		return readings27.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {										//Return the row for this reading
			
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// A recycled row keeps its previous colours and text, so everything below is written
			// again on every call.
			if (convertView == null){
				convertView = inflater.inflate(R.layout.table_element, parent, false);						//Workaround, uses table_element.xml				
			}
			
			TextView log_number_TextView 									= 	convertView.findViewById(R.id.log_number);
			TextView log_timeStamp_TextView								= 	convertView.findViewById(R.id.log_timestamp);
			TextView log_temperature_value_TextView 				= 	convertView.findViewById(R.id.log_temperature_value);
			TextView log_humidity_value_TextView						= 	convertView.findViewById(R.id.log_humidity_value);
			TextView log_dewpoint_value_TextView						= 	convertView.findViewById(R.id.log_dewpoint_value);
			TextView log_pressure_value_TextView						= 	convertView.findViewById(R.id.log_pressure_value);
			
			LinearLayout temperatureRowLayout										= 	convertView.findViewById(R.id.temperature_row);
			LinearLayout humidityRowLayout										= 	convertView.findViewById(R.id.humidity_row);
			LinearLayout pressureRowLayout											= 	convertView.findViewById(R.id.pressure_row);
			LinearLayout dewpointRowLayout											= 	convertView.findViewById(R.id.dewpoint_row);
			
			
			// All four sections are shown because these readings carry every quantity.
			temperatureRowLayout.setVisibility(LinearLayout.VISIBLE);
			humidityRowLayout.setVisibility(LinearLayout.VISIBLE);
			pressureRowLayout.setVisibility(LinearLayout.VISIBLE);
			dewpointRowLayout.setVisibility(LinearLayout.VISIBLE);
			
			log_number_TextView.setText(""+String.valueOf(readings27.get(position).getIndexValue()));				//Log number
			log_timeStamp_TextView.setText(readings27.get(position).getDateStamp());											//Date/time

				//Get temperature value
			if (unitsForTemperature.matches("ºF")){
				
				//Convert temperature from ºC to ºF
				Float convertTempValueFloat = 
						(float) ((readings27.get(position).getTemparatureValue() * 1.8) + 32);										
				String tempValueForDisplayString = String.format("%.1f", convertTempValueFloat);

				log_temperature_value_TextView.setText(tempValueForDisplayString+" "+unitsForTemperature);
				
				//Convert dewpoint from ºC to ºF
				Float convertDewValueFloat = 
						(float) ((readings27.get(position).getDewpointValue() * 1.8) + 32);										
				// For example, a dew point of 5.0 becomes 5.0 × 1.8 + 32 = 41.0 and is displayed
				// as "41.0 ºF".
				String dewValueForDisplayString = String.format("%.1f", convertDewValueFloat);

				log_dewpoint_value_TextView.setText(dewValueForDisplayString+" "+unitsForTemperature);
				
			} else {
				
				Float tempValueFloat = readings27.get(position).getTemparatureValue();
				String tempValueForDisplayString = String.format("%.1f", tempValueFloat);
				log_temperature_value_TextView.setText( tempValueForDisplayString + " " + unitsForTemperature );
				
				Float dewpointValueFloat = readings27.get(position).getDewpointValue();
				String dewpointValueForDisplayString = String.format("%.1f", dewpointValueFloat);
				log_dewpoint_value_TextView.setText(dewpointValueForDisplayString + " " + unitsForTemperature);
				
			}
			
			// Humidity and pressure are printed through String.valueOf without the one-decimal
			// rounding applied to temperature and dew point.
			log_humidity_value_TextView.setText(String.valueOf(readings27.get(position).getHumidityValue())+" "+unitsForHumidity);
			
			log_pressure_value_TextView.setText(String.valueOf(readings27.get(position).getPressureValue())+" hPa");
			
			// Temperature is compared in ºC even when ºF is displayed. The low check sets red or
			// black, and the high check after it can only add red, so the order of the two checks
			// matters.
			if (readings27.get(position).getTemparatureValue()<tempThresholdLow){
				log_temperature_value_TextView.setTextColor(Color.RED);
			} else {
				log_temperature_value_TextView.setTextColor(Color.BLACK);
			}
			
			if (readings27.get(position).getTemparatureValue()>tempThresholdHigh){
				log_temperature_value_TextView.setTextColor(Color.RED);
			}
			
			if (readings27.get(position).getHumidityValue()<humThresholdLow){
				log_humidity_value_TextView.setTextColor(Color.RED);
			} else {
				log_humidity_value_TextView.setTextColor(Color.BLACK);
			}
			
			if (readings27.get(position).getHumidityValue()>humThresholdHigh){
				log_humidity_value_TextView.setTextColor(Color.RED);
			}
			
			if (readings27.get(position).getDewpointValue()<dewThresholdLow){
				log_dewpoint_value_TextView.setTextColor(Color.RED);
			} else {
				log_dewpoint_value_TextView.setTextColor(Color.BLACK);
			}
			
			if (readings27.get(position).getDewpointValue()>dewThresholdHigh){
				log_dewpoint_value_TextView.setTextColor(Color.RED);
			}
			
			// Pressure thresholds are compared directly with the stored pressure. For example,
			// with a pair of 980 and 1040, a reading of 975 shows red and 1013 shows black.
			if (readings27.get(position).getPressureValue()<pressThresholdLow){
				log_pressure_value_TextView.setTextColor(Color.RED);
			} else {
				log_pressure_value_TextView.setTextColor(Color.BLACK);
			}
			
			if (readings27.get(position).getPressureValue()>pressThresholdHigh){
				log_pressure_value_TextView.setTextColor(Color.RED);
			}
		
			return convertView;
	}

}
