/*
 * Lists stored data tables from BMDatabase and lets the user open one in ChartActivity or delete
 * it. searchForDatabases pairs each data table with a meta table named by replacing its last three
 * characters with "meta", keeps pairs whose data table has rows and drops the rest. DeviceAdapter
 * fills each row from that meta table when the row is drawn, reading db.sCursor. The activity and
 * adapter share one list, so adding or removing a name and calling notifyDataSetChanged updates
 * the screen. Any reply to the chart request finishes this screen as well, and Cancel returns
 * RESULT_CANCELED.
 */
package com.allebex.tempo_utility_II;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.allebex.tempo_utility_II.sql.BMDatabase;
import com.allebex.tempo_utility_II.views.dialogs.BMAlertDialog;
import com.allebex.tempo_utility_II.views.generic.BMButton;

import java.util.ArrayList;
import java.util.List;

public class StoredDataActivity extends Activity {

	public static final String TAG = "StoredDataActivity";

	/**
	 * Same List object the adapter holds, so list positions and row positions always match.
	 */
	private List<String> addressList;
	private TextView mEmptyList;
	/**
	 * Set in searchForDatabases during onCreate, before any row is drawn or deleted.
	 */
	BMDatabase db;
	private DeviceAdapter deviceAdapter;
	ListView newDevicesListView;
	public static final int BACK_FROM_ACTIVITY = 123;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate");

		setContentView(R.layout.device_list);
		View rootView = findViewById(android.R.id.content).getRootView();
		StyleOverride.setDefaultTextColor(rootView, Color.BLACK);
		StyleOverride.setDefaultBackgroundColor(rootView, Color.WHITE);
		StyleOverride.setDefaultFont(rootView,this,"Montserrat-Regular.ttf");
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

		BMButton mButtonCancel = findViewById(R.id.btn_cancel);
		mButtonCancel.setVisibility(View.VISIBLE);
		mEmptyList = findViewById(R.id.empty);
		Button cancelButton = findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent result = new Intent();
				setResult(Activity.RESULT_CANCELED, result);
				finish();
			}
		});

		// Must run before searchForDatabases, which adds to addressList and notifies the adapter
		// created here.
		populateList();

		//Search for database
		searchForDatabases();

	}

	private void applyFontToMenuItem(MenuItem mi) {
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.ttf");
		SpannableString mNewTitle = new SpannableString(mi.getTitle());
		// The span covers the whole title, from 0 to its length.
		mNewTitle.setSpan(new CustomTypefaceSpan("", font), 0 , mNewTitle.length(),	Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		mi.setTitle(mNewTitle);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void populateList() {
		/* Initialize device list container */
		Log.d(TAG, "populateList");
		addressList = new ArrayList<>();
		deviceAdapter = new DeviceAdapter(this, addressList);
		newDevicesListView = findViewById(R.id.new_devices);
		newDevicesListView.setAdapter(deviceAdapter);
		newDevicesListView.setOnItemClickListener(mDeviceClickListener);

		TextView titleView = findViewById(R.id.title_devices);
		titleView.setText("Select Stored Data");

	}


	private void searchForDatabases() {

		Log.d(TAG,"Search for relevant tables");
		// Hidden first and shown again at the end only if no table survives the checks.
		mEmptyList.setVisibility(View.GONE);

		db = BMDatabase.getInstance(getApplicationContext());
		ArrayList<String> dbList = db.searchForDataTables();

		for (String address : dbList) {
			// For a table named ab_dat, substring(0, 3) gives ab_ and the meta name becomes
			// ab_meta; a name shorter than three characters would throw.
			String metaTable = address.substring(0,address.length()-3)+"meta";
			if(db.checkTableExists(metaTable)) {
				//check that it is not empty
				if(db.getDataCount(address) > 0) {
					addressList.add(address);
					deviceAdapter.notifyDataSetChanged();
				} else {
					//drop both tables
					db.dropTable(metaTable);
					db.dropTable(address);
				}
			} else {
				//drop both tables
				db.dropTable(metaTable);
				db.dropTable(address);
			}
		}
		if (addressList.isEmpty()) {
			mEmptyList.setVisibility(View.VISIBLE);
		}



	}





	/**
	 * Stored data list item click event listener
	 * Highlights the selected row and opens the chart for that data table
	 */
	private AdapterView.OnItemClickListener mDeviceClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			for (int i = 0; i < newDevicesListView.getChildCount(); i++) {
				// Children are the visible rows only, so the first visible position is child 0.
				if(position - newDevicesListView.getFirstVisiblePosition() == i ){
					newDevicesListView.getChildAt(i).setBackgroundColor(Color.LTGRAY);
				}else{
					newDevicesListView.getChildAt(i).setBackgroundColor(Color.WHITE);
				}
			}

			Intent newIntent = new Intent(StoredDataActivity.this, ChartActivity.class);
			// position indexes addressList directly because the adapter shows that same list.
			String name = addressList.get(position);
			newIntent.putExtra("DATABASE_NAME", name);
			newIntent.putExtra("FROM", "stored");
			// The reply to this request finishes this screen in onActivityResult.
			startActivityForResult(newIntent, BACK_FROM_ACTIVITY);

		}
	};

	/**
	 * Draws one row per stored data table name, looking up the row's meta data each time it is
	 * drawn.
	 */
	private class DeviceAdapter extends BaseAdapter {

		Context context;
		List<String> addressList;
		LayoutInflater inflater;

		public DeviceAdapter(Context context, List<String> list) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
			addressList = list;
		}

		@Override
		public int getCount() {
			return addressList.size();
		}

		@Override
		public Object getItem(int position) {
			return addressList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they shift when a row is deleted.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewGroup vg;

			// A recycled row is reused as is; all its texts and the delete listener are
			// overwritten below.
			if (convertView != null) {
				vg = (ViewGroup) convertView;
			} else {
				vg = (ViewGroup) inflater.inflate(R.layout.stored_data_element, null);
			}

			final String address = addressList.get(position);


			TextView tvname = vg.findViewById(R.id.name);
			TextView tvdbName = vg.findViewById(R.id.databaseName);
			TextView tvaddr = vg.findViewById(R.id.address);
			TextView tvRefDate = vg.findViewById(R.id.referenceDate);
			TextView tvGlobalLogCount = vg.findViewById(R.id.global_log_count);
			TextView tvdown = vg.findViewById(R.id.last_download);
			Button btndel = vg.findViewById(R.id.button_delete);

			String database = addressList.get(position);
			Log.d(TAG,"addressList at position is "+database);

			String metaTable = database.substring(0,database.length()-3)+"meta";

			Log.d(TAG,"The relevant meta table ought to be "+metaTable);

			// Fills db.sCursor with this table's meta data; the fields are read from it before it
			// is closed below.
			db.getMetaDataForStoredData(metaTable,database);

			if(db.sCursor != null) {
				String devname = db.sCursor.getString(db.sCursor.getColumnIndex("display_name"));
				tvname.setText(db.sCursor.getString(db.sCursor.getColumnIndex("display_name")));
				tvdbName.setText(db.sCursor.getString(db.sCursor.getColumnIndex("data_table_name")));
				tvaddr.setText("Address: "+db.sCursor.getString(db.sCursor.getColumnIndex("address")));
				// A stored reference date of "0" is shown as none set rather than as the raw
				// value.
				if((db.sCursor.getString(db.sCursor.getColumnIndex("reference_date"))).equals("0")){
					tvRefDate.setText("Reference Date: None set");
				} else {
					tvRefDate.setText(db.sCursor.getString(db.sCursor.getColumnIndex("reference_date")));
				}

				tvGlobalLogCount.setText("Log Count: "+db.sCursor.getInt(db.sCursor.getColumnIndex("count")));
				tvdown.setText("Last Download: "+ db.sCursor.getString(db.sCursor.getColumnIndex("last_download")));
			}

			// Cursor and database are closed after each row, so every getView queries afresh.
			db.closeSCursorFromOutside();
			db.closeDBFromOutside();


			btndel.setVisibility(View.VISIBLE);
			// A new listener is set each time the row is bound, so a recycled row deletes the
			// address captured for its current position.
			btndel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						/* Confirmation Dialog Box */
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								BMAlertDialog dialog = new BMAlertDialog(StoredDataActivity.this, "", "Delete data?");
								dialog.setPositiveButton("YES", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Removes the first equal name, then drops its tables and
										// refreshes the list.
										addressList.remove(address);
										deleteRelevantDatabase(address);
										deviceAdapter.notifyDataSetChanged();
									}
								});

								dialog.setNegativeButton(
										"NO", null);
								dialog.show();
								dialog.applyFont(StoredDataActivity.this, "Montserrat-Regular.ttf");
							}
						});

					}
				}
			);

			return vg;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Finishes on any result code for the chart request, including cancel.
		switch (requestCode) {
			case BACK_FROM_ACTIVITY:
				finish();
		}
	}

	//delete both tables from the sqlite
	public void deleteRelevantDatabase(String address) {
		// Drops the data table, then its meta table, using the same naming rule as
		// searchForDatabases.
		db.dropTable(address);
		String metaTable = address.substring(0,address.length()-3)+"meta";
		db.dropTable(metaTable);
	}


}
