/*
 * Lists button readings from BMButtonDatabase42 by reusing the shared table_element row layout. In
 * each row the second threshold pair is hidden, the first label reads "Button" and the value shows
 * the press count. Rows are recycled, so every view is set again on each call.
 */
package com.allebex.tempo_utility_II;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.allebex.tempo_utility_II.sql.BMButtonDatabase42;

import java.util.ArrayList;

/**
 * Adapter for button readings; each row shows the button presses of one log.
 */
public class CustomAdapter42 extends BaseAdapter {

	/**
	 * The caller's list is used as given, so rows follow its contents whenever the list view
	 * redraws.
	 */
	private ArrayList<BMButtonDatabase42.Readings> readings42;
	private Context context;

	public CustomAdapter42(Context context, ArrayList<BMButtonDatabase42.Readings> history, String stringArrayName){
		this.context=context;
		readings42=history;
	}

	@Override
	public int getCount() {
		return readings42.size();
	}

	@Override
	public Object getItem(int position) {
		return readings42.get(position);
	}

	@Override
	public long getItemId(int pos) {
		return 0;
	}

	/**
	 * The inflater is looked up on every call, but a layout is inflated only when there is no
	 * recycled row.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (convertView == null){
			convertView = inflater.inflate(R.layout.table_element, parent, false);
		}
		TextView log_number_TextView = convertView.findViewById(R.id.log_number);
		TextView log_timeStamp_TextView = convertView.findViewById(R.id.log_timestamp);
		TextView log_button_label_TextView = convertView.findViewById(R.id.log_thresholdOne_label);
		TextView log_button_value_TextView = convertView.findViewById(R.id.log_thresholdOne_value);
		// The second threshold label and value are hidden on every call, so a reused row never
		// shows them.
		convertView.findViewById(R.id.log_thresholdTwo_label).setVisibility(View.GONE);
		convertView.findViewById(R.id.log_thresholdTwo_value).setVisibility(View.GONE);

		log_button_label_TextView.setVisibility(TextView.VISIBLE);
		log_button_label_TextView.setText("Button");
		log_number_TextView.setText("Log number : "+String.valueOf(readings42.get(position).getIndexValue()));
		log_timeStamp_TextView.setText(readings42.get(position).getDateStamp());

		// The count is cast to int, which drops any fractional part, e.g. 3.0 shows as "3
		// presses".
		int presses = (int) readings42.get(position).getButtonCountValue();
		log_button_value_TextView.setText(String.valueOf(presses) + " presses");
		// A log with presses is marked in red; the reset keeps a recycled row from keeping it.
		log_button_value_TextView.setTextColor(presses > 0 ? Color.RED : Color.BLACK);
		return convertView;
	}
}
