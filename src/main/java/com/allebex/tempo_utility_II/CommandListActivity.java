/*
 * Presents a menu of device commands and hands the chosen command string back to the activity that
 * started this one. onCreate reads an int "Version" from the launching intent, picks one of three
 * layouts, restyles it and wires each button that layout contains to a method that opens a dialog.
 * Each of those methods first calls buildAlertDialog or buildAlertDialogRadioButtons, which
 * inflate and show a new dialog and rebind the shared view fields; it then fills in the texts and
 * installs a confirm listener, so the builder must always run first. The confirm listener turns
 * the typed text, or the option that onRadioButtonClicked recorded in radioButton, into a command
 * string. It passes that string to returnCommandsToMain, which returns it under the "Command"
 * extra with RESULT_OK and finishes. cancelCommands instead finishes with RESULT_CANCELED.
 */
package com.allebex.tempo_utility_II;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.allebex.tempo_utility_II.ble.Utility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

//This class enables commands to be sent to the devices
public class CommandListActivity extends Activity {

	public static final String TAG = "CommandsActivity";
	private int deviceVersion;

	//Declare all UI features
	public TextView alertDialogTitle;
	public TextView alertDialogDescription;
	public TextView radioButtonDescription;

	/**
	 * Both builders reassign this and the other dialog view fields, so they always point at the
	 * views of the dialog built most recently. A listener that reads them after another dialog has
	 * been built sees the new dialog's views, not its own.
	 */
	public EditText alertDialogEditText;

	/**
	 * No builder attaches a click listener to the confirm button. Each command method sets one
	 * right after building, and that listener alone decides which command is sent.
	 */
	public Button alertDialogConfirmButton;
	public Button alertDialogCancelButton;

	/**
	 * Declared as Button but bound to the radio1 to radio4 views. Here they only get text and
	 * visibility changes; which one is selected is tracked in radioButton by onRadioButtonClicked.
	 */
	public Button radioBtn1;
	public Button radioBtn2;
	public Button radioBtn3;
	public Button radioBtn4;

	/**
	 * RADIO_BUTTON_ONE to RADIO_BUTTON_FOUR match the views radio1 to radio4 in that order. Each
	 * confirm handler therefore maps a position, not a label, to its command string.
	 */
	public enum Selected {RADIO_BUTTON_NONE, RADIO_BUTTON_ONE, RADIO_BUTTON_TWO, RADIO_BUTTON_THREE, RADIO_BUTTON_FOUR};
	/**
	 * Selection state shared by every radio dialog. onRadioButtonClicked sets it, and building a
	 * new dialog resets it, so a confirm with no tap in that dialog sends nothing.
	 */
	public Selected radioButton = Selected.RADIO_BUTTON_NONE;

	/**
	 * Hold the most recently inflated view for each dialog layout, and the builders look up every
	 * dialog widget through them.
	 */
	public View dialogView;
	public View dialogViewWithRadioButtons;
	public View currentFocus;

	/**
	 * Fetched again by each builder. The Done handlers, cancel handlers and confirm handlers all
	 * use it to hide or toggle the soft keyboard.
	 */
	public InputMethodManager imm;

	/**
	 * Confirm and cancel handlers dismiss through these fields, so each closes whichever dialog of
	 * that kind was built last.
	 */
	public AlertDialog optionDialog;
	public AlertDialog optionDialogWithRadioButtons;


	/**
	 * Set by the radio dialogs' confirm handlers; null (sent as nothing) until a branch matches.
	 */
	private String commandToReturn;
	/**
	 * Last text read from the dialog's edit text on confirm. The numeric dialogs overwrite it with
	 * the clamped value before building the command.
	 */
	public String newInput;

	/**
	 * Runs once when the activity is created. Layout choice, styling and button wiring all happen
	 * here, and no command is sent until a dialog's confirm handler runs.
	 */
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );

		// The launching intent must carry an extras bundle, because getExtras returns null without
		// one and b.getInt would then throw. A bundle that lacks "Version" gives 0.
		Bundle b = this.getIntent().getExtras();
		int deviceVersion = b.getInt("Version");

		// Puts the title_bar layout into the window's custom title area.
		getWindow().setFeatureInt( Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar );

		//Check which device we are dealing with and deal with differences
		switch( deviceVersion ) {
			case 32:
				setContentView( R.layout.commands_list_32 );
				break;
			case 42:
				setContentView( R.layout.commands_list_42 );
				break;
			default:
				setContentView( R.layout.commands_list );
				break;
		}
		//Override default fonts
		View rootView = findViewById(android.R.id.content).getRootView();
		StyleOverride.setDefaultTextColor(rootView, Color.BLACK);
		StyleOverride.setDefaultBackgroundColor(rootView, Color.WHITE);
		StyleOverride.setDefaultFont( rootView, this, "Montserrat-Regular.ttf" );
		android.view.Window window = getWindow();
		WindowManager.LayoutParams wmlp = window.getAttributes();
		
		// Rename and logging interval are looked up without a null check. Every layout selected
		// above must therefore contain btn_rename and btn_logging_interval, or onCreate throws.
		final Button renameButton = findViewById( R.id.btn_rename );
		renameButton.setOnClickListener(new OnClickListener(){		
			public void onClick(View v){
				rename();	
			}
		});
		
		final Button loggingIntervalButton = findViewById( R.id.btn_logging_interval );
		loggingIntervalButton.setOnClickListener(new OnClickListener(){		
			public void onClick(View v){
				loggingInterval();	
			}
		});
		
		// From here on each lookup is guarded, so a button missing from the chosen layout is
		// simply left without a listener.
		final Button moveIntervalButton = findViewById( R.id.btn_move_interval );
		if( moveIntervalButton != null ) {
			moveIntervalButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					moveInterval();
				}
			});
		}
		
		final Button sensorIntervalButton = findViewById( R.id.btn_sensor_interval );
		if( sensorIntervalButton != null ) {
			sensorIntervalButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					sensorInterval();
				}
			});
		}
		
		final Button thresOneSensitivityButton = findViewById( R.id.btn_threshOne_lvl );
		if( thresOneSensitivityButton != null ) {
			thresOneSensitivityButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					thresOneSensitivity();
				}
			});
		}
		
		final Button thresTwoSensitivityButton = findViewById( R.id.btn_threshTwo_lvl );
		if( thresTwoSensitivityButton != null ) {
			thresTwoSensitivityButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					thresTwoSensitivity();
				}
			});
		}
		
		final Button referenceDateButton = findViewById( R.id.btn_reference_date );
		if( referenceDateButton != null ) {
			referenceDateButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					referenceDate();
				}
			});
		}
		
		final Button alarmOneSetButton = findViewById( R.id.btn_alarm1_set );
		if( alarmOneSetButton != null ) {
			alarmOneSetButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					alarmOneSet();
				}
			});
		}
		
		final Button alarmTwoSetButton = findViewById( R.id.btn_alarm2_set );
		if( alarmTwoSetButton != null ) {
			alarmTwoSetButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					alarmTwoSet();
				}
			});
		}
		
		final Button clearAlarmButton = findViewById( R.id.btn_clear_alarms );
		if( clearAlarmButton != null ) {
			clearAlarmButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					clearAlarms();
				}
			});
		}
		
		final Button alarmsOnOffButton = findViewById( R.id.btn_alarms_on_off );
		if( alarmsOnOffButton != null ) {
			alarmsOnOffButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					alarmsOnOrOff();
				}
			});
		}

		final Button faatButton = findViewById( R.id.btn_faat_32 );
		if( faatButton != null ) {
			faatButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick( View v ) {
					fast_adv_timeout();
				}
			} );
		}

		final Button slatButton = findViewById( R.id.btn_slat_32 );
		if( slatButton != null ) {
			slatButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick( View v ) {
					slow_adv_timeout();
				}
			} );
		}

		final Button sleepPeriodButton = findViewById( R.id.btn_sleepPeriod_32 );
		if( sleepPeriodButton != null ) {
			sleepPeriodButton.setOnClickListener( new OnClickListener() {
				@Override
				public void onClick( View v ) {
					sleepPeriod();
				}
			} );
		}
		
		final Button airplaneModeButton = findViewById( R.id.btn_airplane_mode );

		//Rename Airplane mode to Altitude for device version 27
		if( deviceVersion == 27 ) {
			// Version 27 uses commands_list in the switch above, and this setText runs before the
			// null check below, so that layout must contain btn_airplane_mode. Only the label
			// changes; the listener still opens airplaneModeSet.
			airplaneModeButton.setText( "Altitude" );
		}

		if( airplaneModeButton != null ) {
			airplaneModeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					airplaneModeSet();
				}
			});
		}
		
		final Button transmitPowerButton = findViewById( R.id.btn_transmit_power );
		if( transmitPowerButton != null ) {
			transmitPowerButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					transmitPower();
				}
			});
		}
		final Button clearDataButton = findViewById( R.id.btn_clear_data );
		if( clearDataButton != null ) {
			clearDataButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					clearData();
				}
			});
		}
		final Button resetDeviceButton = findViewById( R.id.btn_reset_device );
		if( resetDeviceButton != null ) {
			resetDeviceButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					resetDevice();
				}
			});
		}
		final Button changeUnitsbutton = findViewById( R.id.btn_measurement_units );
		if( changeUnitsbutton != null ) {
			changeUnitsbutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					changeUnits();
				}
			});
		}
		final Button lockDeviceButton = findViewById( R.id.btn_unlock_device );
		if( lockDeviceButton != null ) {
			lockDeviceButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					lockUnlockDevice();
				}
			});
		}
		final Button calibrateTemperatureButton = findViewById( R.id.btn_calibrate_temperature );
		if( calibrateTemperatureButton != null ) {
			calibrateTemperatureButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					calibrateTemperature();
				}
			});
		}
		final Button clearHumidityButton = findViewById( R.id.btn_calibrate_humidity );
		if( clearHumidityButton != null ) {
			clearHumidityButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					calibrateHumidity();
				}
			});
		}
		final Button disableButtonButton = findViewById( R.id.btn_disable_button );
		if( disableButtonButton != null ) {
			disableButtonButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					disableButton();
				}
			});
		}
		final Button setDeviceIdButton = findViewById( R.id.btn_set_device_id );
		if( setDeviceIdButton != null ) {
			setDeviceIdButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					setDeviceID();
				}
			});
		}
		final Button setAvertFreqButton = findViewById( R.id.btn_set_advertising_frequency );
		if( setAvertFreqButton != null ) {
			setAvertFreqButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					setAdvertFrequency();
				}
			});
		}
		final Button firmwareUpgradeButton = findViewById( R.id.btn_firmware_upgrade );
		if( firmwareUpgradeButton != null ) {
			firmwareUpgradeButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					firmwareUpgrade();
				}
			});
		}
		final Button blinkDevicebutton = findViewById( R.id.btn_blink_device );
		if( blinkDevicebutton != null ) {
			blinkDevicebutton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					blinkDevice();
				}
			});
		}
		final Button ledOnOffButton = findViewById( R.id.btn_ledonoff_set );
		if( ledOnOffButton != null ) {
			ledOnOffButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					ledOnOff();
				}
			});
		}
		final Button commandConsoleButton = findViewById( R.id.btn_command_console );
		if( commandConsoleButton != null ) {
			commandConsoleButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					commandConsole();
				}
			});
		}
		// This button opens no dialog; cancelCommands finishes the activity at once.
		final Button cancelButton = findViewById( R.id.btn_cancel_command_button );
		if( cancelButton != null ) {
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick( View v ) {
					cancelCommands();
				}
			});
		}
	}
	
	//********************************************************
	//************ Alert Dialog Builders Start ***************
	//********************************************************
	
	private void buildAlertDialog(){	//Just the Edit text box with a confirm and cancel button	
		
		// Each call makes and shows a new dialog rather than reusing one, so the view fields set
		// below belong to this dialog only. The caller must set the texts and a confirm listener
		// after this returns.
		optionDialog = new AlertDialog.Builder( this ).create();
		// Inflated with no parent. This view is what setView hands to the dialog and what every
		// findViewById below searches.
		dialogView = getLayoutInflater().inflate(R.layout.custom_alert_dialog, null);
		optionDialog.setView( dialogView );
		optionDialog.show();

		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

		alertDialogTitle = dialogView.findViewById(R.id.alert_dialog_title);
		alertDialogDescription = dialogView.findViewById(R.id.alert_dialog_description);
		alertDialogConfirmButton = dialogView.findViewById(R.id.alert_dialog_confirm_btn);
		alertDialogCancelButton = dialogView.findViewById(R.id.alert_dialog_cancel_btn);
		alertDialogEditText = dialogView.findViewById(R.id.alert_dialog_textentry);
		
		// Done on the keyboard toggles the soft keyboard, which hides it while it is showing, and
		// returns true so the action is consumed. Any other action returns false and keeps its
		// default handling.
		alertDialogEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_DONE){
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);					
					handled = true;
				}
				return handled;	
			}		
		});

		// Cancel only dismisses. No result is set and the activity stays open, so the user is back
		// on the command list.
		alertDialogCancelButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				optionDialog.dismiss();
			}
		} );

	}
	
	private void buildAlertDialogRadioButtons(){ //Edit text box and radio buttons with a confirm and cancel button
		
		// Follows the same pattern as buildAlertDialog but with the radio layout. Besides
		// rebinding the shared fields, it binds the radio description and the four radio views,
		// and it clears the selection state before any caller code runs.
		optionDialogWithRadioButtons = new AlertDialog.Builder( this ).create();
		dialogViewWithRadioButtons = getLayoutInflater().inflate(R.layout.custom_alert_dialog_radio_buttons, null);
		optionDialogWithRadioButtons.setView( dialogViewWithRadioButtons );
		optionDialogWithRadioButtons.show();
				
		imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		
		alertDialogTitle = dialogViewWithRadioButtons.findViewById(R.id.alert_dialog_title);
		alertDialogDescription = dialogViewWithRadioButtons.findViewById(R.id.alert_dialog_description);
		alertDialogConfirmButton = dialogViewWithRadioButtons.findViewById(R.id.alert_dialog_confirm_btn);
		alertDialogCancelButton = dialogViewWithRadioButtons.findViewById(R.id.alert_dialog_cancel_btn);
		alertDialogEditText = dialogViewWithRadioButtons.findViewById(R.id.alert_dialog_textentry);
		
		radioButtonDescription = dialogViewWithRadioButtons.findViewById(R.id.alert_dialog_radio_description);

		radioBtn1 = dialogViewWithRadioButtons.findViewById(R.id.radio1);
		radioBtn2 = dialogViewWithRadioButtons.findViewById(R.id.radio2);
		radioBtn3 = dialogViewWithRadioButtons.findViewById(R.id.radio3);
		radioBtn4 = dialogViewWithRadioButtons.findViewById(R.id.radio4);

		radioBtn4.setVisibility(View.GONE);  //By default we wont need a 4th radio button, only show for the occassions where we need it
		radioButton = Selected.RADIO_BUTTON_NONE;
		// Clearing this stops an option picked in an earlier radio dialog from being sent from
		// this one when no option is tapped now.
		commandToReturn = null;

		// Focus goes to the edit text even for callers that hide it right after building.
		alertDialogEditText.requestFocus();

		alertDialogEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if(actionId == EditorInfo.IME_ACTION_DONE){
					imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);					
					handled = true;
				}
				return handled;	
			}	
		});

		// Cancel dismisses the dialog and toggles the keyboard. Like the plain dialog it sets no
		// result, so the activity stays on the list.
		alertDialogCancelButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				optionDialogWithRadioButtons.dismiss();
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
			}
		} );

	}
	
	//*********************************************
	//*************Alert Dialog Builder End *******
	//*********************************************
	//*********************************************


	private void rename( ) {   //Description enter new name

		buildAlertDialog();

		alertDialogTitle.setText("Rename device");
		alertDialogDescription.setText("Enter a new name not exceeding 8 characters");
		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				// The keyboard is hidden with the edit text's window token while the dialog still
				// exists, before dismiss removes that window.
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				// The text goes out exactly as typed. For example, "Tank3" gives "*namTank3", and
				// an empty field gives "*nam".
				newInput = (alertDialogEditText.getText().toString());
				returnCommandsToMain("*nam" + newInput); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	private void loggingInterval( ) { //Description enter new interval in seconds

		buildAlertDialog();

		// Digits-only input without the signed or decimal flags, so the keyboard offers no minus
		// sign or point. The lower clamp below raises any parsed value under 2, such as 0 or 1, to
		// 2.
		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Set logging interval");
		alertDialogDescription.setText("This is the time interval for logging.  Enter a new interval in seconds beween 60 and 43,200 (12 hours)");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				newInput = (alertDialogEditText.getText().toString());
				int newInputInt;
				try {
					// parseInt also rejects digit strings beyond the int range, such as
					// "3000000000". Those keep the dialog open just like empty input.
					newInputInt = Integer.parseInt(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a whole number: the dialog stays open
				}
				// Clamping to 2..43200 works like this: "90000" sends "*lint43200", "1" sends
				// "*lint2", and "300" passes through as "*lint300".
				if (newInputInt<2){
					newInputInt = 2;
				}
				if (newInputInt>43200){
					newInputInt = 43200;
				}
				// Re-formatting from the int drops leading zeros, so "0090" is sent as "*lint90".
				newInput=Integer.toString(newInputInt);
				returnCommandsToMain("*lint" + newInput); 
				optionDialog.dismiss();
			}
		} );
	}
	
	private void sensorInterval( ) { //Description enter new interval in seconds

		buildAlertDialog();

		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Set sensor interval");
		alertDialogDescription.setText("This is the sensor interval for real time data.  Enter a new interval in seconds beween 60 and 43,200 (12 hours)");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				newInput = (alertDialogEditText.getText().toString());
				int newInputInt;
				try {
					newInputInt = Integer.parseInt(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a whole number: the dialog stays open
				}
				// Uses the same 2..43200 clamp as the logging interval, with the prefix "*sint".
				// For example, "50000" becomes "*sint43200".
				if (newInputInt<2){
					newInputInt = 2;
				}
				if (newInputInt>43200){
					newInputInt = 43200;
				}
				newInput=Integer.toString(newInputInt);
				returnCommandsToMain("*sint" + newInput); 
				optionDialog.dismiss();
			}
		} );
	}

	private void fast_adv_timeout( ) { //Description enter new period of time in seconds advertising fast

		buildAlertDialog();

		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Set fast advert period");
		alertDialogDescription.setText("This is the period of time for which the device will advertise fast.  After this period the device will advertise slow.  The device will advertise fast on a movement detection and abutton push.  Enter value in seconds, from 2 to 43,200 (12 hours)");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				newInput = (alertDialogEditText.getText().toString());
				int newInputInt;
				try {
					newInputInt = Integer.parseInt(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a whole number: the dialog stays open
				}
				// Clamped to 2..43200 as in the other interval dialogs, so "0" is sent as
				// "*faat2".
				if (newInputInt<2){
					newInputInt = 2;
				}
				if (newInputInt>43200){
					newInputInt = 43200;
				}
				newInput=Integer.toString(newInputInt);
				returnCommandsToMain("*faat" + newInput); 
				optionDialog.dismiss();
			}
		} );
	}

	private void slow_adv_timeout( ) { //Description enter new period of time in seconds advertising slow

		buildAlertDialog();

		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Set slow advert period");
		alertDialogDescription.setText("This is the period of time for which the device will advertise slow.  After this period the device will not advertise and will restart (i) when device detects a movement, (ii) when the button is pushed or (iii) after the Sleep Period has expired.  Enter value in seconds, from 2 to 43,200 (12 hours)");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				newInput = (alertDialogEditText.getText().toString());
				int newInputInt;
				try {
					newInputInt = Integer.parseInt(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a whole number: the dialog stays open
				}
				// "120" passes the clamp unchanged and goes out as "*slat120", while "99999" is
				// cut to "*slat43200".
				if (newInputInt<2){
					newInputInt = 2;
				}
				if (newInputInt>43200){
					newInputInt = 43200;
				}
				newInput=Integer.toString(newInputInt);
				returnCommandsToMain("*slat" + newInput); 
				optionDialog.dismiss();
			}
		} );
	}
	
	private void moveInterval( ) { //Description moving interval in seconds

		buildAlertDialog();

		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Set movement interval");
		alertDialogDescription.setText("This is the period which movement will be measured once detected.  Enter value in seconds, from 2 to 43,200 (12 hours)");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				newInput = (alertDialogEditText.getText().toString());
				int newInputInt;
				try {
					newInputInt = Integer.parseInt(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a whole number: the dialog stays open
				}
				// The bounds are again 2 and 43200, so "43201" is sent as "*mvtm43200".
				if (newInputInt<2){
					newInputInt = 2;
				}
				if (newInputInt>43200){
					newInputInt = 43200;
				}
				newInput=Integer.toString(newInputInt);
				returnCommandsToMain("*mvtm" + newInput); 
				optionDialog.dismiss();
			}
		} );
	}
	
	private void thresOneSensitivity( ) { //Description sensitivity for threshold 1

		buildAlertDialog();

		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Set Threshold One level");
		alertDialogDescription.setText("This is the sensitivity for threshold one (between 0 and 255)");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				newInput = (alertDialogEditText.getText().toString());
				int newInputInt;
				try {
					newInputInt = Integer.parseInt(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a whole number: the dialog stays open
				}
				// Clamped to 0..255, the range of one unsigned byte. "300" becomes "*snpst255",
				// and "0" stays "*snpst0".
				if (newInputInt<0){
					newInputInt = 0;
				}
				if (newInputInt>255){
					newInputInt = 255;
				}
				newInput=Integer.toString(newInputInt);
				returnCommandsToMain("*snpst" + newInput); 
				optionDialog.dismiss();
			}
		} );
	}
	
	private void thresTwoSensitivity( ) { //Description enter sensitivity for threshold 2

		buildAlertDialog();

		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Set Threshold Two level");
		alertDialogDescription.setText("This is the sensitivity for threshold two (between 0 and 255)");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				newInput = (alertDialogEditText.getText().toString());
				int newInputInt;
				try {
					newInputInt = Integer.parseInt(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a whole number: the dialog stays open
				}
				// Uses the same 0..255 clamp with the prefix "*snhm", so "256" goes out as
				// "*snhm255".
				if (newInputInt<0){
					newInputInt = 0;
				}
				if (newInputInt>255){
					newInputInt = 255;
				}
				newInput=Integer.toString(newInputInt);
				returnCommandsToMain("*snhm" + newInput); 
				optionDialog.dismiss();
			}
		} );
	}
	
	private void sleepOnOff( ) { //Description set whether the device stops advertising for set periods

		buildAlertDialog();

		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Set Transmission Sleep");
		alertDialogDescription.setText("This sets whether the device will stop advertising for set periods");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				newInput = (alertDialogEditText.getText().toString());
				int newInputInt;
				try {
					newInputInt = Integer.parseInt(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a whole number: the dialog stays open
				}
				// Takes a number rather than an on or off choice. The value is clamped to 0..255
				// and sent after "*dslp", so "1" gives "*dslp1" and "999" gives "*dslp255".
				if (newInputInt<0){
					newInputInt = 0;
				}
				if (newInputInt>255){
					newInputInt = 255;
				}
				newInput=Integer.toString(newInputInt);
				returnCommandsToMain("*dslp" + newInput); 
				optionDialog.dismiss();
			}
		} );
	}

	private void sleepPeriod() { //Description enter time after which the device should restart advertising

		buildAlertDialog();

		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Set Sleep Period");
		alertDialogDescription.setText("Sets the period of time after which the device will restart advertising having become dormant due to the expiration of the slow advert period.  Enter value in seconds, from 2 to 43,200 (12 hours)");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				newInput = (alertDialogEditText.getText().toString());
				int newInputInt;
				try {
					newInputInt = Integer.parseInt(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a whole number: the dialog stays open
				}
				// "5" passes unchanged as "*awakup5", and values past 43200 are cut to 43200.
				if (newInputInt<2){
					newInputInt = 2;
				}
				if (newInputInt>43200){
					newInputInt = 43200;
				}
				newInput=Integer.toString(newInputInt);
				returnCommandsToMain("*awakup" + newInput); 
				optionDialog.dismiss();
			}
		} );
	}
	
	private void referenceDate() { //Description enter start date/time for logging
		
		buildAlertDialog();
		
		// The length filter replaces any filters on this fresh edit text and caps input at 10
		// characters, the size of the yyMMddHHmm form. The cap also applies to the setText prefill
		// below.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(10);
		alertDialogEditText.setFilters(FilterArray);
		
		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Enter reference date");
		alertDialogDescription.setText("This is the date and time for the first log and sets the reference for the time stamps.  This should represent when the device is turned on since the first log is recorded on power on."
										+"  \n\nEnter the date and time as 10 digits in the following format: yymmddhhmm.  So enter 1702222305 for 2017 February 22nd 11:05pm");
		
		Calendar c = Calendar.getInstance();
        // yy is the two-digit year, MM the month, dd the day, HH the 24-hour hour and mm the
        // minute. The prefill is therefore always 10 digits of the device's current local time.
        SimpleDateFormat dateformat = new SimpleDateFormat("yyMMddHHmm");
        String datetime = dateformat.format(c.getTime());
        System.out.println(datetime);

        alertDialogEditText.setText(datetime);

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				
				newInput = (alertDialogEditText.getText().toString());
				Utility dateUtility = new Utility();
		        dateUtility.convertNumberIntoDate(newInput);
				
				// The field text is sent after "*d" as it stands. An untouched prefill sends "*d"
				// plus the ten current digits, and an emptied field sends "*d".
				returnCommandsToMain("*d" + newInput); 
				optionDialog.dismiss();
			}
		} );
	}
	
	private void alarmOneSet( ) { //Description sets alarm 1 > or <
		
		buildAlertDialogRadioButtons();
		
		alertDialogTitle.setText("Set Temperature Alarm 1");
		
		// Caps the threshold text at 10 characters. No input type is set here, so the keyboard is
		// whatever the radio layout's edit text declares.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(10);
		alertDialogEditText.setFilters(FilterArray);
		
		alertDialogDescription.setText("Enter a value and then select an alarm parameter.  For example entering 10 and then selecting '<' means each time temperature is below 10, this will be logged and an alert will be raised when scanning the device.  Enter only whole numbers.");
		
		// toggleSoftInput flips the keyboard's visibility rather than forcing it on.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		
		radioBtn4.setVisibility(View.GONE);
		radioBtn3.setVisibility(View.GONE);
		// radio1 is '>' and radio2 is '<'. The confirm handler maps by position, so swapping these
		// labels would swap the operator that is sent.
		radioBtn2.setText("< (if temperature is below the value you enter, this causes the alarm)");
		radioBtn1.setText("> (if temperature is above the value you enter, this causes the alarm");

		radioButtonDescription.setText("Select from the options below");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {

				// These are separate ifs rather than a chain, but radioButton holds one value, so
				// at most one branch assigns. The value follows the operator, so option one with
				// 25 sends "*alrm1t>25".
				if (radioButton==Selected.RADIO_BUTTON_ONE){
					commandToReturn = "*alrm1t>";
				}
				if (radioButton==Selected.RADIO_BUTTON_TWO){
					commandToReturn = "*alrm1t<";
				}
				// No number check is made here; the text is appended exactly as typed after the
				// operator.
				newInput = (alertDialogEditText.getText().toString());
				returnCommandsToMain(commandToReturn + newInput); 
				optionDialogWithRadioButtons.dismiss();
			}
		} );
	}
	
	private void alarmTwoSet( ) { //Description sets alarm 2 > or <

		buildAlertDialogRadioButtons();
		
		alertDialogTitle.setText("Set Temperature Alarm 2");
		
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(10);
		alertDialogEditText.setFilters(FilterArray);
		
		alertDialogDescription.setText("Enter a value and then select an alarm parameter.  For example entering 10 and then selecting '<' means each time temperature is below 10, this will be logged and an alert will be raised when scanning the device.  Enter only whole numbers.");
		
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		
		radioBtn4.setVisibility(View.GONE);
		radioBtn3.setVisibility(View.GONE);
		radioBtn2.setText("< (if temperature is below the value you enter, this causes the alarm)");
		radioBtn1.setText("> (if temperature is above the value you enter, this causes the alarm");

		radioButtonDescription.setText("Select from the options below");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {

				// Works the same as alarm one with "2" in the prefix, so option two with 0 sends
				// "*alrm2t<0".
				if (radioButton==Selected.RADIO_BUTTON_ONE){
					commandToReturn = "*alrm2t>";
				}
				if (radioButton==Selected.RADIO_BUTTON_TWO){
					commandToReturn = "*alrm2t<";
				}
				newInput = (alertDialogEditText.getText().toString());
				returnCommandsToMain(commandToReturn + newInput); 
				optionDialogWithRadioButtons.dismiss();
			}
		} );
	}
	
	private void clearAlarms( ) { //Description clear the alarms

		buildAlertDialog();

		alertDialogTitle.setText("Clear alarms");
		alertDialogDescription.setText("This clears the alarms.  Select confirm to continue.");
		// The edit text is hidden because "*alrmclr" takes no value, and confirm sends it as is.
		alertDialogEditText.setVisibility(View.GONE);

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				returnCommandsToMain("*alrmclr"); 
				optionDialog.dismiss();
			}
		} );
	}
	
	private void alarmsOnOrOff( ) { //Description turn alarms on or off

		buildAlertDialogRadioButtons();

		alertDialogTitle.setText("Turn alarms off");

		// The edit text is hidden because only the option is sent, and no value is appended on
		// confirm.
		alertDialogEditText.setVisibility(View.GONE);
		
		alertDialogDescription.setText("This turns alarms off if they have been set.  To turn them on set them again.");
		
		radioBtn4.setVisibility(View.GONE);
		radioBtn3.setVisibility(View.GONE);	
		
		radioBtn2.setText("Alarm Two Off");
		radioBtn1.setText("Alarm One Off");

		radioButtonDescription.setText("Select from the options below");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

				// radio1 turns off alarm one with "*alrm1t-", and radio2 turns off alarm two with
				// "*alrm2t-". A single confirm sends only one of them.
				if (radioButton==Selected.RADIO_BUTTON_ONE){
					commandToReturn = "*alrm1t-";
				}
				if (radioButton==Selected.RADIO_BUTTON_TWO){
					commandToReturn = "*alrm2t-";
				}
				returnCommandsToMain(commandToReturn); 
				optionDialogWithRadioButtons.dismiss();
			}
		} );
	}
	
	private void airplaneModeSet( ) { //Description set airplane mode

		buildAlertDialogRadioButtons();

		alertDialogTitle.setText("Turn airplane mode on or off");

		alertDialogEditText.setVisibility(View.GONE);
		
		alertDialogDescription.setText("This will put the device into airplane mode.  It will advertise for 5 minutes after this is set or when the button is pushed.  It will continue logging while in airplane mode.");
		
		radioBtn4.setVisibility(View.GONE);
		radioBtn3.setVisibility(View.GONE);	

		// radio1 is "off" and radio2 is "on", matching "*airoff" and "*airon" in the handler
		// below. If either changes, the labels and branches must be kept in step.
		radioBtn2.setText("Airplane mode on");
		radioBtn1.setText("Airplane mode off");

		radioButtonDescription.setText("Select from the options below");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

				if (radioButton==Selected.RADIO_BUTTON_ONE){
					commandToReturn = "*airoff";
				}
				if (radioButton==Selected.RADIO_BUTTON_TWO){
					commandToReturn = "*airon";
				}
				returnCommandsToMain(commandToReturn); 
				optionDialogWithRadioButtons.dismiss();
			}
		} );
	}
	
	private void transmitPower( ) { //Description power for alarm transmission

		buildAlertDialogRadioButtons();

		alertDialogTitle.setText("Set transmit power");

		alertDialogEditText.setVisibility(View.GONE);
		
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		
		alertDialogDescription.setText("Choose between range and battery power.  -4db increases battery life while reducing range while +4db reduces battery life and increases range.");
		
		// Only radio4 is hidden, so three options remain, including the radio3 that the builder
		// left visible.
		radioBtn4.setVisibility(View.GONE);	

		radioBtn3.setText("Power -4db");
		radioBtn2.setText("Power +0db");
		radioBtn1.setText("Power +4db (default)");

		radioButtonDescription.setText("Select from the options below");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);

				// The index rises as the labelled power falls: radio1 (+4db) sends "*txp0", radio2
				// (+0db) sends "*txp1", and radio3 (-4db) sends "*txp2".
				if (radioButton==Selected.RADIO_BUTTON_ONE){
					commandToReturn = "*txp0";
				}
				if (radioButton==Selected.RADIO_BUTTON_TWO){
					commandToReturn = "*txp1";
				}
				if (radioButton==Selected.RADIO_BUTTON_THREE){
					commandToReturn = "*txp2";
				}
				returnCommandsToMain(commandToReturn); 
				optionDialogWithRadioButtons.dismiss();
			}
		} );
	}
	
	private void clearData( ) { //Description clear the data on the device but leave user data and settings and name unaffected

		buildAlertDialog();
		
		alertDialogTitle.setText("Clear data");
		
		alertDialogDescription.setText("This clears logged data from the device but leaves settings and name unaffected.  Select confirm to continue.");
		
		alertDialogEditText.setVisibility(View.GONE);
		
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		
		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// "*clr" takes no argument, so the edit text is hidden above and confirm sends the
				// command directly.
				returnCommandsToMain("*clr"); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	
	private void resetDevice( ) { //Description factory reset of the device

		buildAlertDialog();
		
		alertDialogTitle.setText("Reset device");
		
		alertDialogDescription.setText("This is a factory reset of the device.  All data will be erased and settings will revert to default.");
		
		alertDialogEditText.setVisibility(View.GONE);
		
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		
		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Confirm sends "*rboot" with no further prompt, and cancel is the only way back.
				returnCommandsToMain("*rboot"); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	private void changeUnits( ) { //Description change units from celsius to fahrenheit

		buildAlertDialogRadioButtons();
		
		alertDialogTitle.setText("Set units of measure");
		
		alertDialogEditText.setVisibility(View.GONE);
		
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		
		// The description is hidden, and its explanatory text goes into radioButtonDescription
		// instead.
		alertDialogDescription.setVisibility(View.GONE);
		
		radioBtn4.setVisibility(View.GONE);
		radioBtn3.setVisibility(View.GONE);

		radioBtn2.setText("Celsius");
		radioBtn1.setText("Fahrenheit");

		radioButtonDescription.setText("Select from the options below.  Please note after making the change it may take 5 or so seconds to take effect.");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {

				// radio1 is Fahrenheit ("*unitsf") and radio2 is Celsius ("*unitsc"). The third
				// and fourth radio views are hidden above.
				if (radioButton==Selected.RADIO_BUTTON_ONE){
					commandToReturn = "*unitsf";
				}
				if (radioButton==Selected.RADIO_BUTTON_TWO){
					commandToReturn = "*unitsc";
				}
				returnCommandsToMain(commandToReturn);
				optionDialogWithRadioButtons.dismiss();
			}
		} );
	}
	
	
	private void lockUnlockDevice( ) { //Description lock or unlock the device from changing settings

		buildAlertDialog();
		
		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Lock and unlock the device");
		alertDialogDescription.setText("Enter a pin to prevent settings in the device being changed.  The pin should be 4 numbers.  If a pin is set, the pin will need to be rentered before settings can be changed or data downloaded.  If you forget the pin, removing the battery will reset it.");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				alertDialogEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				imm.hideSoftInputFromWindow(alertDialogEditText.getWindowToken(), 0);
				// The pin goes out as typed after "*pwd". For example, "1234" gives "*pwd1234",
				// and an empty field sends "*pwd".
				newInput = (alertDialogEditText.getText().toString());
				returnCommandsToMain("*pwd" + newInput); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	private void calibrateHumidity( ) { //Description calibrate the humidity 

		buildAlertDialog();

		// The signed and decimal flags let the keyboard accept a minus sign and a point, so
		// offsets such as "-3" or "1.5" can be typed.
		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL );
		alertDialogTitle.setText("Calibrate humidity");		
		alertDialogDescription.setText("Enter an offset (positive or negative) to calibrate humidity.  This should be in whole numbers rounded to the nearest whole %RH");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
			
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				newInput = (alertDialogEditText.getText().toString());
				float newInputFloat;
				try {
					// Float.valueOf also rejects a lone "-" or ".", which keeps the dialog open
					// just like empty input.
					newInputFloat = Float.valueOf(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a number: the dialog stays open
				}
				// The offset is sent in tenths: "4" becomes 40 and is sent as "*ch40", and "-3" is
				// sent as "*ch-30".
				newInputFloat = (float) (newInputFloat*10);
				// The int cast truncates toward zero. "1.25" gives 12.5 and then 12, and "-1.25"
				// gives -12.
				int newInputInt = (int)(newInputFloat);
				returnCommandsToMain("*ch" + String.valueOf(newInputInt)); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	private void calibrateTemperature( ) { //Description calibrate the temperature

		buildAlertDialog();

		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL );
		alertDialogTitle.setText("Calibrate temperature");
		alertDialogDescription.setText("Enter an offset (positive or negative) to calibrate temperature to one decimal place.  This should be in the units of measurement set for the device.  Example '-2.1'");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				newInput = (alertDialogEditText.getText().toString());
				float newInputFloat;
				try {
					newInputFloat = Float.valueOf(newInput);
				} catch (NumberFormatException e) {
					return; // nothing typed, or not a number: the dialog stays open
				}
				// Also sent in tenths: "-2.5" is sent as "*ct-25" and "3" as "*ct30". A second
				// decimal place is dropped by the cast, so "0.75" gives 7.5 and then 7.
				newInputFloat = (float) (newInputFloat*10);
				int newInputInt = (int)(newInputFloat);	
				returnCommandsToMain("*ct" + String.valueOf(newInputInt)); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	private void disableButton( ) { //Description prevent the device button from switching the device on or off.  If a button is pushed, the device will advertise as for airplane mode

		buildAlertDialogRadioButtons();

		alertDialogTitle.setText("Disable button");
		
		alertDialogEditText.setVisibility(View.GONE);
		
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		
		alertDialogDescription.setVisibility(View.GONE);

		radioBtn4.setVisibility(View.GONE);
		radioBtn3.setVisibility(View.GONE);	
		// Only radio1 stays visible, so the dialog works as a confirmation. The option must still
		// be tapped before "*bd" is sent.
		radioBtn2.setVisibility(View.GONE);	
		
		radioBtn1.setText("Toggle button disable");
		
		radioButtonDescription.setText("This will disable the button from turning the device off or on.  A button push will still cause the device to advertise (for example if it is in airplane mode).  This command is a toggle, so if the button is disabled, selecting this will cause the button to be enabled and vice versa");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {

				if (radioButton==Selected.RADIO_BUTTON_ONE){
					commandToReturn = "*bd";
				}
				returnCommandsToMain(commandToReturn); 			
				optionDialogWithRadioButtons.dismiss();
			}
		} );
	}
	
	private void setDeviceID( ) { //Description set the device ID

		buildAlertDialog();

		alertDialogEditText.setInputType( InputType.TYPE_CLASS_NUMBER );
		alertDialogTitle.setText("Set device ID");
		alertDialogDescription.setText("This provides an additional identifier for a device in addition to its name.  This is useful if several devices could have similar names or you would like to group devices with a common identifier.  Enter a number between 0 and 255");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
				newInput = (alertDialogEditText.getText().toString());
				// The text follows "*id" as typed, so "12" sends "*id12" and an empty field sends
				// "*id".
				returnCommandsToMain("*id" + newInput); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	private void setAdvertFrequency( ) { //Description set the frequency in milliseconds at which the device will advertise

		buildAlertDialogRadioButtons();

		alertDialogTitle.setText("Set advertising frequency");

		alertDialogEditText.setVisibility(View.GONE);

		// Four options, each sending the interval its label names.
		alertDialogDescription.setText("Setting a lower frequency of advertising will extend battery life but may cause a slight delay in the device being detected in a scan.");
		
		// The builder hides radio4, so it must be made visible again here for the fourth option.
		radioBtn4.setVisibility(View.VISIBLE);
		radioBtn4.setText("1000 ms (low frequency)");
		radioBtn3.setText("800 ms");
		radioBtn2.setText("600 ms");								
		radioBtn1.setText("300 ms (high frequency)");

		radioButtonDescription.setText("Select from the options below");

		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {

				// Positions map to intervals in rising order: radio1 sends "*sadv300", radio2
				// "*sadv600", radio3 "*sadv800" and radio4 "*sadv1000".
				if (radioButton==Selected.RADIO_BUTTON_ONE){
					commandToReturn = "*sadv300";
				}
				if (radioButton==Selected.RADIO_BUTTON_TWO){
					commandToReturn = "*sadv600";
				}
				if (radioButton==Selected.RADIO_BUTTON_THREE){
					commandToReturn = "*sadv800";
				}
				if (radioButton==Selected.RADIO_BUTTON_FOUR){
					commandToReturn = "*sadv1000";
				}
				returnCommandsToMain(commandToReturn); 			
				optionDialogWithRadioButtons.dismiss();
			}
		} );
	}
	
	private void firmwareUpgrade( ) { //Description put device into bootloader to upload firmware

		buildAlertDialog();

		alertDialogTitle.setText("Firmware upgrade");
		alertDialogDescription.setText("This causes the device to enter bootloader mode ready to receive new firmware.  Note once the device enters this mode, it will advertise itself as DFUTarg and will not be visible in this app until it exits bootloader mode.");
		alertDialogEditText.setVisibility(View.GONE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// "*dfu" carries no argument and is sent as soon as confirm is pressed.
				returnCommandsToMain("*dfu"); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	private void blinkDevice( ) { //Description blink the device

		buildAlertDialog();

		alertDialogTitle.setText("Blink device LED");
		alertDialogDescription.setText("This will cause the device LED to blink if it has this feature included in its firmware");
		alertDialogEditText.setVisibility(View.GONE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				returnCommandsToMain("*blink"); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	private void ledOnOff( ) { //Description toggles LED on or off

		buildAlertDialog();

		alertDialogTitle.setText("Toggle LED");
		alertDialogDescription.setText("Toggle whether the LED blinks on motion detection (default is on)");
		alertDialogEditText.setVisibility(View.GONE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				returnCommandsToMain("*blink"); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	private void commandConsole( ) { //Description opens a console to input commands straight into the device

		buildAlertDialog();

		alertDialogTitle.setText("Command console");
		alertDialogDescription.setText("This provides access to a command console where commands can be typed directly into the device.  Please refer to the associated API document for your device for a list of commands.");
		alertDialogEditText.setVisibility(View.GONE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		alertDialogConfirmButton.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick( View v ) {
				// Returns "console" under the Command extra with RESULT_OK, just as device
				// commands are returned, and this activity finishes.
				returnCommandsToMain("console"); 	
				optionDialog.dismiss();
			}
		} );
	}
	
	

	//******************************************************************************
	//***********************************************  return commands to main
	//******************************************************************************
	
	//Here there are 2 options, either just closes the activity (cancel) or returns the command to the main activity	
	private void cancelCommands(){

		// Unlike the unset-command case in returnCommandsToMain, this path attaches an intent
		// whose Command extra is the four-letter text "null". It then finishes, so the caller gets
		// RESULT_CANCELED with that extra.
		Bundle b = new Bundle();
		b.putString( "Command", "null" );

		Intent result = new Intent();
		result.putExtras( b );
		setResult( RESULT_CANCELED, result );
		finish();
	}
	
	/**
	 * Every confirm handler funnels here. A real command ends the activity, so the dismiss that
	 * follows each call runs while the activity is finishing.
	 */
	private void returnCommandsToMain(String command) {  
		
		Bundle b = new Bundle();
		
		// An unset commandToReturn (no option picked in a radio dialog) arrives as null, or,
		// concatenated with the typed value, as text starting with "null". It only records
		// RESULT_CANCELED and does not call finish, so this activity stays open and the caller
		// dismisses its dialog as usual. Real commands start with '*' or are "console".
		if (command == null || command.startsWith("null")){  
			setResult(RESULT_CANCELED);
		} else {
			// "Command" is the single key that carries the string back, and cancelCommands uses
			// the same key.
			b.putString( "Command", command );
			Intent result = new Intent();
			result.putExtras( b );
			setResult( RESULT_OK, result );
			// finish delivers the result set just above to the activity that started this one for
			// a result.
			finish();
		}

	}
	

	

	//******************************************************************************
	//*****************************************  Radio buttons listener
	//******************************************************************************

	//Used for the radio buttons
	public void onRadioButtonClicked( View view ) {
		// Is the button now checked?
		boolean checked = ( (RadioButton)view).isChecked();
	    // The view must be a RadioButton, or the cast above throws. Only a click that leaves the
	    // button checked updates radioButton, and an id outside radio1 to radio4 leaves it
	    // unchanged. The public (View) signature is the form a layout's onClick attribute calls.
	    switch(view.getId()) {
	        case R.id.radio1:
	            if (checked){
	            	// This value is read later by the confirm handler of whichever radio dialog is
	            	// open. Nothing is sent at the moment of the tap.
	            	radioButton = Selected.RADIO_BUTTON_ONE;
	            }
	            break;
	        case R.id.radio2:
	            if (checked){
	            	radioButton = Selected.RADIO_BUTTON_TWO;
	            }
	            break;
	        case R.id.radio3:
	            if(checked){
	            	radioButton = Selected.RADIO_BUTTON_THREE;
	            }
	        	break;
	        case R.id.radio4:
	        	if(checked){
	        		radioButton = Selected.RADIO_BUTTON_FOUR;
	        	}
	        	break;
	    }
	}
	
	//******************************************************************************
	//*****************************************  end Radio buttons
	//******************************************************************************
	

}
