/*
 * Adapts a list of movement-log readings for a list view using the shared table_element layout.
 * Each row shows a prefixed log number, a date stamp and two channel counts, each labelled
 * "movements". Both counts start in black on every call, because rows are recycled; channel one
 * turns red and channel two turns blue when its count is above zero.
 */
package com.allebex.tempo_utility_II;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allebex.tempo_utility_II.sql.BMMoveLoggerDatabase32;

import java.util.ArrayList;

public class CustomAdapter32 extends BaseAdapter {
	
	private ArrayList<BMMoveLoggerDatabase32.Readings> readings32;
	private LayoutInflater inflater;
	private Context context;

	public CustomAdapter32(Context context, ArrayList<BMMoveLoggerDatabase32.Readings> history, String stringArrayName){

		this.context=context;
		readings32=history;
		
	}

	@Override
	public int getCount() {																									//Count number of rows
		return readings32.size();
	}
			
	@Override
	public Object getItem(int position) {
		return readings32.get(position);
	}
			
	@Override
	public long getItemId(int pos) {
		return 0;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) {										//Return the row for this reading
			
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		if (convertView == null){
			// A recycled row arrives with its previous colours, and that is why both value colours
			// are reset to black further down.
			convertView = inflater.inflate(R.layout.table_element, parent, false);									//Workaround, uses table_element.xml				
		}	

		//Find the IDs for the various TextViews etc
		TextView log_number_TextView 					= 	convertView.findViewById(R.id.log_number);
		TextView log_timeStamp_TextView				= 	convertView.findViewById(R.id.log_timestamp);
		TextView log_channelOne_label_TextView 	= 	convertView.findViewById(R.id.log_thresholdOne_label);
		TextView log_channelOne_value_TextView 	= 	convertView.findViewById(R.id.log_thresholdOne_value);
		TextView log_channelTwo_label_TextView 	= 	convertView.findViewById(R.id.log_thresholdTwo_label);
		TextView log_channelTwo_value_TextView 	= 	convertView.findViewById(R.id.log_thresholdTwo_value);
		
		//Turn on the TextViews for display
		log_channelOne_label_TextView.setVisibility(TextView.VISIBLE);
		log_channelTwo_label_TextView.setVisibility(TextView.VISIBLE);
				
		//Display the log number and other readings
		log_number_TextView.setText("Log number : "+String.valueOf(readings32.get(position).getIndexValue()));					//Log number		
		
		// The colours are reset before the conditional colouring below. Without this, a recycled
		// row that once showed a non-zero count would keep its red or blue.
		log_channelOne_value_TextView.setTextColor(Color.BLACK);
		log_channelTwo_value_TextView.setTextColor(Color.BLACK);
		
		log_timeStamp_TextView.setText(readings32.get(position).getDateStamp());											//Date/time				

		//Get movement counts from this reading object
		int threshOneMove = (int) readings32.get(position).getChannelOneValue();
		int threshTwoMove = (int) readings32.get(position).getChannelTwoValue();
		
		log_channelOne_value_TextView.setText(String.valueOf(threshOneMove) + " movements");
		if (threshOneMove>0){
			log_channelOne_value_TextView.setTextColor(Color.RED);
		}
		
		log_channelTwo_value_TextView.setText(String.valueOf(threshTwoMove) + " movements");
		if (threshTwoMove>0){
			log_channelTwo_value_TextView.setTextColor(Color.BLUE);
		}
	
		return convertView;
	}

}
