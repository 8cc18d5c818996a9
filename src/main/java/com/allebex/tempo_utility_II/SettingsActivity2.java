/*
 * Shows the settings screen for one device and forwards each settings row to its own child screen.
 * The device comes from the DEVICE_ADDRESS extra, looked up in BMDeviceMap, and each row passes
 * that address on with FROM "main" through startActivityForResult under BACK_FROM_ACTIVITY.
 * Replies come back through onActivityResult, which can set whetherToRefresh; the units switch
 * writes the Celsius preference at once and sets it too. onBackPressed hands FROM and REFRESH to
 * the caller. The action bar title is the stored user name, read through UserPreferences, which
 * must have been initialised because its getters read its static preferences.
 */
package com.allebex.tempo_utility_II;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.devices.BMDeviceMap;
import com.allebex.tempo_utility_II.settings_activities.CalibrationActivity;
import com.allebex.tempo_utility_II.settings_activities.DeviceConsoleActivity;
import com.allebex.tempo_utility_II.settings_activities.NameChangeActivity;
import com.allebex.tempo_utility_II.settings_activities.ReferenceDateSetActivity;
import com.allebex.tempo_utility_II.settings_activities.ThresholdsActivity;
import com.allebex.tempo_utility_II.views.generic.BMTextView;

/**
 * Settings screen for a device
 *
 */
public class SettingsActivity2 extends Activity {

	private static final String TAG = "Settings Activity";

	/**
	 * Request code used for every child screen; onActivityResult acts only on replies carrying it.
	 */
	public static final int BACK_FROM_ACTIVITY = 123;

	private BMDevice mBMDevice = null;
	/**
	 * Sent back to the caller as the REFRESH extra when leaving by the up arrow or the back key.
	 * It becomes "yes" when the units switch changes or when a child screen reports a refresh.
	 */
	private String whetherToRefresh = "no";
	ActionBar actionBar;
	private BMTextView switchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings2);
		// Without extras no device is looked up, and the row click handlers read mBMDevice's
		// address.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String address = extras.getString("DEVICE_ADDRESS");
			// The same address key is passed to every child screen, so they resolve the same
			// device.
			mBMDevice = BMDeviceMap.INSTANCE.getBMDevice(address);
			Log.d(TAG, "Passed through device address is "+mBMDevice.getAddress());
		}

		String name = UserPreferences.getName();

		// Using the root view lets the font override walk the whole hierarchy, not only the
		// content layout.
		View rootView = findViewById(android.R.id.content).getRootView();
		StyleOverride.setDefaultFont(rootView,this,"Montserrat-Regular.ttf");
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		// escapeHtml keeps a name containing < or & from being parsed as markup inside the white
		// font tag.
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>"+Html.escapeHtml(name)+"</font>"));
		// A transparent drawable leaves no visible icon beside the up arrow.
		actionBar.setIcon(new
				ColorDrawable(getResources().getColor(android.R.color.transparent)));

		actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#046E9A")));
		actionBar.setElevation(8);

		switchText = findViewById(R.id.units_settings_summary);

		setUpButtonsForName();
		setUpButtonForUnits();
		setUpButtonsForCalibration();
		setUpButtonsForThreshold();
		setUpButtonsForStartTime();
		setUpButtonsForConsole();

	}


	@Override
	public void onResume() {
		super.onResume();
		actionBar = getActionBar();
		String name = UserPreferences.getName();
		// Re-reading the name here means a name stored while this screen was in the background
		// shows as soon as it returns.
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + Html.escapeHtml(name) + "</font>"));
		Log.d(TAG,"onResume");
	}


	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home: {
				// Leaves as the back key does, with the same result.
				onBackPressed();
				return true;
			}
			default:
				return super.onOptionsItemSelected(item);

		}
	}


	@Override
	public void onBackPressed() {
		// The caller learns from REFRESH whether anything changed that needs a refresh; the units
		// switch saves at once, so the back key reports it as the up arrow does.
		Intent resultIntent = new Intent();
		// FROM names this screen as the sender, the same way children name themselves in replies
		// read below.
		resultIntent.putExtra("FROM","settings");
		resultIntent.putExtra("REFRESH",whetherToRefresh);
		// The result has to be set before super.onBackPressed finishes the activity, or the caller
		// gets no REFRESH.
		setResult(RESULT_OK, resultIntent);
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Replies under any other request code are ignored.
		switch (requestCode) {
			case (BACK_FROM_ACTIVITY):
				if (resultCode == RESULT_OK) {
					//user hits back button from another activity
					String where = data.getStringExtra("FROM");
					String refresh = data.getStringExtra("REFRESH");
					// A "yes" stays until this screen closes, whatever later children answer. A
					// RESULT_OK reply must carry REFRESH.
					if (refresh.contains("yes")) { //need to refresh the vertical listview
						whetherToRefresh = "yes";
					}
				}
				break;
		}
	}

	public void setUpButtonsForName() {
		final RelativeLayout nameSettings = findViewById(R.id.general_settings_container);
		nameSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Every row builds the same intent shape: the target screen, the device address
				// and FROM "main".
				Intent i = new Intent(getApplicationContext(),NameChangeActivity.class);
				i.putExtra("DEVICE_ADDRESS",mBMDevice.getAddress());
				i.putExtra("FROM","main");
				startActivityForResult(i, BACK_FROM_ACTIVITY);
			}
		});

	}

	public void setUpButtonForUnits() {
		final CompoundButton mySwitch = findViewById(R.id.switch_celsius);
		final BMTextView switchText = findViewById(R.id.units_settings_summary);

		// 0 means Fahrenheit and is also the default when nothing is stored; any other value is
		// shown as Celsius.
		int whetherMetric = UserPreferences.getInt(UserPreferences.WHETHER_CELSIUS,0);
		if (whetherMetric == 0) {
			//already set on Fahrenheit
			mySwitch.setChecked(false);
			switchText.setText("Currently Fahrenheit");
		} else {
			mySwitch.setChecked(true);
			switchText.setText("Currently Celsius");
		}

		// The listener is attached after setChecked above, so setting the initial state neither
		// rewrites the preference nor marks a refresh.
		mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {

				if(!isChecked){
					switchText.setText("Currently Fahrenheit");
					// Both branches mark a refresh because switching units either way changes how
					// readings display.
					UserPreferences.putInt(UserPreferences.WHETHER_CELSIUS, 0);
					whetherToRefresh = "yes";
				}else{
					switchText.setText("Currently Celsius");
					UserPreferences.putInt(UserPreferences.WHETHER_CELSIUS, 1);
					whetherToRefresh = "yes";
				}

			}
		});
	}

	/**
	 * Opens CalibrationActivity for this device when the calibration row is tapped.
	 */
	public void setUpButtonsForCalibration() {
		final RelativeLayout calibrationSettings = findViewById(R.id.calibration_settings_container);
		calibrationSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent(getApplicationContext(),CalibrationActivity.class);
				i.putExtra("DEVICE_ADDRESS",mBMDevice.getAddress());
				i.putExtra("FROM","main");
				startActivityForResult(i, BACK_FROM_ACTIVITY);
			}
		});
	}

	/**
	 * Opens ThresholdsActivity for this device when the thresholds row is tapped.
	 */
	public void setUpButtonsForThreshold() {
		final RelativeLayout thresholdSettings = findViewById(R.id.thresholds_settings_container);
		thresholdSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent(getApplicationContext(),ThresholdsActivity.class);
				i.putExtra("DEVICE_ADDRESS",mBMDevice.getAddress());
				i.putExtra("FROM","main");
				startActivityForResult(i, BACK_FROM_ACTIVITY);
			}
		});
	}

	/**
	 * Binds the reference date row to ReferenceDateSetActivity; a later setOnClickListener on the
	 * same row replaces this listener.
	 */
	public void setUpButtonsForLoggingInterval() {
		final RelativeLayout loggingSettings = findViewById(R.id.reference_date_settings_container);
		loggingSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent(getApplicationContext(),ReferenceDateSetActivity.class);
				i.putExtra("DEVICE_ADDRESS",mBMDevice.getAddress());
				i.putExtra("FROM","main");
				startActivityForResult(i, BACK_FROM_ACTIVITY);
			}
		});
	}

	/**
	 * This is the binding onCreate makes for the reference date row, opening
	 * ReferenceDateSetActivity.
	 */
	public void setUpButtonsForStartTime() {
		final RelativeLayout startTimeSettings = findViewById(R.id.reference_date_settings_container);
		startTimeSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent(getApplicationContext(),ReferenceDateSetActivity.class);
				i.putExtra("DEVICE_ADDRESS",mBMDevice.getAddress());
				i.putExtra("FROM","main");
				startActivityForResult(i, BACK_FROM_ACTIVITY);
			}
		});
	}

	/**
	 * Opens DeviceConsoleActivity for this device when the console row is tapped.
	 */
	public void setUpButtonsForConsole() {
		final RelativeLayout consoleSettings = findViewById(R.id.console_settings_container);
		consoleSettings.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent(getApplicationContext(),DeviceConsoleActivity.class);
				i.putExtra("DEVICE_ADDRESS",mBMDevice.getAddress());
				i.putExtra("FROM","main");
				startActivityForResult(i, BACK_FROM_ACTIVITY);
			}
		});
	}



}
