/*
 * Lets the user choose which of three names a device shows: its own name, a local name typed by
 * the user, or its MAC address. onCreate finds the device from the DEVICE_ADDRESS extra through
 * the shared device map, styles the action bar, reads the device's saved choice and wires up the
 * controls. Each checkbox tick or Set press stores a code in whichName and calls
 * saveChangesAndSetDisplay. That method writes the choice to the device object, to user
 * preferences and to two per-device database tables, then refreshes the title.
 */
package com.allebex.tempo_utility_II.settings_activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.allebex.tempo_utility_II.R;
import com.allebex.tempo_utility_II.StyleOverride;
import com.allebex.tempo_utility_II.UserPreferences;
import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.devices.BMDeviceMap;
import com.allebex.tempo_utility_II.sql.BMDatabase;
import com.allebex.tempo_utility_II.views.generic.BMButton;
import com.allebex.tempo_utility_II.views.generic.BMEditText;
import com.allebex.tempo_utility_II.views.generic.BMTextView;

public class NameChangeActivity extends Activity {

    private BMDevice mBMDevice = null;
    private BMEditText nameChangeBox;
    private BMButton setButton;
    private BMTextView currentName;
    private CheckBox whetherMacName;
    private CheckBox whetherDeviceName;
    private BMDatabase db;
    /**
     * Name choice code used by the switches and listeners: 0 is the device's own name, 1 is the
     * local name, 2 is the address; it is shared between the listeners and
     * saveChangesAndSetDisplay.
     */
    private int whichName;

    ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.name_change_layout);

        // Look up the device by the address passed in by the calling activity
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String address = extras.getString("DEVICE_ADDRESS");
            // The rest of onCreate uses mBMDevice without a null check, so callers must pass an
            // address that is present in the device map.
            mBMDevice = BMDeviceMap.INSTANCE.getBMDevice(address);
        }

        // Get database instance
        db = BMDatabase.getInstance(getBaseContext());

        //Change font of TextViews and Buttons
        StyleOverride.setDefaultFont(findViewById(android.R.id.content).getRootView(), this, "Montserrat-Regular.ttf"); //Sets font throughout Activity

        //Set Up Custom Actionbar Title
        final String name = UserPreferences.getName();
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The font tag colours the title white. The name is escaped, so it shows as typed.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + Html.escapeHtml(name) + "</font>"));
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        actionBar.setElevation(12);
        ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#046E9A"));
        actionBar.setBackgroundDrawable(colorDrawable);

        // The saved choice must be read before setUpButtonsAndTickBoxes, whose switch uses it to
        // prefill the screen.
        whichName = mBMDevice.getWhichName();

        setUpButtonsAndTickBoxes();

    }

    @Override
    protected void onSaveInstanceState(Bundle outstate){
        // Nothing extra is saved, so after recreation whichName is read again from the device in
        // onCreate.
        super.onSaveInstanceState(outstate);
    }

    //Update menubar with new name
    public void updateMenuBar(){
        // Reads the title back from preferences, so it shows the display name that
        // saveChangesAndSetDisplay has just stored.
        final String name = UserPreferences.getName();
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>"+Html.escapeHtml(name)+"</font>"));
    };

    //Finds and listens for various buttons / tick boxes on the screen, user says which name they would like to use
    public void setUpButtonsAndTickBoxes() {

        //Get MAC address and the name
        String macName = mBMDevice.getAddress();
        String deviceName = mBMDevice.getName();

        BMTextView nameChangeExplainerDevice = findViewById(R.id.name_change_device_text_sub);
        BMTextView nameChangeExplainerMac = findViewById(R.id.name_change_mac_text_sub);
        nameChangeBox = findViewById(R.id.name_change);
        setButton = findViewById(R.id.name_change_button);
        currentName = findViewById(R.id.name_change_current_name);
        whetherMacName = findViewById(R.id.chk_name_mac);
        whetherDeviceName = findViewById(R.id.chk_name_device);

        // Shows the display name as stored on the device, which may differ from the prefilled text
        // below.
        currentName.setText("Current display name is : " + mBMDevice.getDisplayName());

        //Display text in the nameChangeBox
        switch (whichName){
            case 0:
                nameChangeBox.setText(""+mBMDevice.getName());
                whetherMacName.setChecked(false);
                break;
            case 1:
                nameChangeBox.setText(""+mBMDevice.getLocalName());
                whetherMacName.setChecked(false);
                whetherDeviceName.setChecked(false);
                break;
            case 2:
                nameChangeBox.setText(""+mBMDevice.getAddress());
                whetherDeviceName.setChecked(false);
                break;
        }

         nameChangeExplainerDevice.setText("The display name would become : " + deviceName);
        nameChangeExplainerMac.setText("The display name would become : " + macName);

        // Only a tick acts. Unticking is ignored, so the setChecked(false) calls made inside
        // saveChangesAndSetDisplay fire these listeners harmlessly without saving again.
        whetherMacName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    whichName = 2;
                    saveChangesAndSetDisplay();
                }
            }
        });

        whetherDeviceName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    whichName = 0;
                    saveChangesAndSetDisplay();
                }
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The typed text is stored on the device before saving, because case 1 of the save
                // reads it back through getLocalName. Pressing Set always selects the local name,
                // even if the text is unchanged.
                whichName = 1;
                mBMDevice.setLocalName(""+nameChangeBox.getText());
                hideKeyboard();
                saveChangesAndSetDisplay();
            }
        });

    }

    //Hides on screen keyboard
    private void hideKeyboard(){
        NameChangeActivity.hideSoftKeyboard(this);
    }

    private void saveChangesAndSetDisplay(){
        // local_name is only added for choice 1, so picking the device name or the address leaves
        // any stored local name untouched.
        ContentValues cv = new ContentValues();

        // For each choice, the device records the code, the checkbox of the other choice is
        // cleared, and the display name is copied from the matching source. For example, choice 2
        // sets the display name to getAddress().
        switch (whichName){
            case 0:
                mBMDevice.setWhichName(0);
                whetherMacName.setChecked(false);
                mBMDevice.setDisplayName(mBMDevice.getName());
                break;
            case 1:
                mBMDevice.setWhichName(1);
                whetherDeviceName.setChecked(false);
                whetherMacName.setChecked(false);
                mBMDevice.setDisplayName(mBMDevice.getLocalName());
                //Save new local name in the database
                cv.put("local_name", mBMDevice.getLocalName());
                break;
            case 2:
                mBMDevice.setWhichName(2);
                whetherDeviceName.setChecked(false);
                mBMDevice.setDisplayName(mBMDevice.getAddress());
                break;
        }

        //Set display
        currentName.setText("Current display name is : " + mBMDevice.getDisplayName());
        // Must come before updateMenuBar, which reads this value back for the title.
        UserPreferences.putName(mBMDevice.getDisplayName());

        //Save changes to ContentValues ready for saving
        cv.put("which_name", Integer.valueOf(whichName));
        cv.put("display_name", mBMDevice.getDisplayName());

        Utility util = new Utility();

        //Update the database with ContentValues
        String settingsTable = util.utilitySettingsTableName(mBMDevice.getAddress()); //Get settings table name for the provided device
        // The same values go to both tables, each updated for rows matching the device address.
        // The settings table name depends on the address alone.
        db.updateValues(settingsTable, cv, mBMDevice.getAddress());

        // The meta table name also depends on the device's reference date, so each reference date
        // maps to its own table.
        String metaTable = util.utilityMetaTableName(mBMDevice.getAddress(), mBMDevice.getDeviceReferenceDate());
        db.updateValues(metaTable, cv, mBMDevice.getAddress());

        updateMenuBar();

        db.cursorTest(settingsTable);
        db.cursorTest(metaTable);
    }

    /**
     * Static so it can be called with any Activity; the flag 0 asks for no special hide behaviour.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE
        );
        // getCurrentFocus returns null when no view has focus; then no keyboard is open to hide.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The Up arrow enabled in onCreate arrives as android.R.id.home and closes this screen.
        // Every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
