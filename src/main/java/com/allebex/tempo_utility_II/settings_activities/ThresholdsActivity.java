/*
 * Lets the user edit a device's alert thresholds on range seek bars and writes the chosen values
 * back into the device object. onCreate finds the device from the DEVICE_ADDRESS extra and shows
 * the bars that match its version (13, 23 or 27). It then sets each bar's bounds, unit suffixes
 * and stored thresholds, in that order. The code treats the device's temperature and dew point
 * thresholds as Celsius: when the CELSIUS preference is 0 they are shown in Fahrenheit through
 * getConvertedValue and turned back with getCelsius on save. Values are saved both in
 * onSaveInstanceState and when the up button is pressed; the up button also returns a result to
 * the caller.
 */
package com.allebex.tempo_utility_II.settings_activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.allebex.tempo_utility_II.BMRangeSeekBar.BMRangeSeekBar;
import com.allebex.tempo_utility_II.Log;
import com.allebex.tempo_utility_II.R;
import com.allebex.tempo_utility_II.StyleOverride;
import com.allebex.tempo_utility_II.UserPreferences;
import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.devices.BMDeviceMap;
import com.allebex.tempo_utility_II.views.generic.BMTextView;

public class ThresholdsActivity extends Activity {

    /**
     * Looked up in BMDeviceMap by address in onCreate. Every helper below reads its version, so it
     * has to be set before they run.
     */
    private BMDevice mBMDevice = null;
    private BMRangeSeekBar tempSeekBar, humSeekBar, dewSeekBar, pressSeekBar;
    private RelativeLayout masterTempThreshContainer, masterHumThreshContainer, masterDewThreshContainer, masterPressThreshContainer;
    private BMTextView tempThreshTitle, humThreshTitle, dewThreshTitle, pressThreshTitle;
    /**
     * Sent back as the REFRESH extra when the up button closes the screen; nothing in this class
     * changes it from yes.
     */
    private String whetherToRefresh = "yes";
    /**
     * 0 shows temperature and dew point in Fahrenheit; any other value keeps Celsius. It is read
     * from the CELSIUS preference in onCreate, with 0 as the default.
     */
    private int whetherMetric;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thresholds_layout);


        //-----get the device using the address passed through-----
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The address passed under DEVICE_ADDRESS selects the device from the shared
            // BMDeviceMap.
            String args_from_dashboard = extras.getString("DEVICE_ADDRESS");
            mBMDevice = BMDeviceMap.INSTANCE.getBMDevice(args_from_dashboard);
        }

        // Runs after setContentView so that the layout's views already exist when the font is
        // applied across the view tree.
        StyleOverride.setDefaultFont(findViewById(android.R.id.content).getRootView(), this, "Montserrat-Regular.ttf");

        final String mName =  UserPreferences.getName();

        //----------Action Bar Styling-------------
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // The user's name is HTML-escaped before it is wrapped in a white font tag, so characters
        // such as < or & in it show as text instead of being parsed as markup.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'>" + Html.escapeHtml(mName) + "</font>"));
        actionBar.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        actionBar.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        actionBar.setElevation(12);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#046E9A")));

        tempSeekBar = findViewById(R.id.temp_threshold);
        humSeekBar = findViewById(R.id.hum_threshold);
        dewSeekBar = findViewById(R.id.dew_threshold);
        pressSeekBar = findViewById(R.id.press_threshold);

        masterTempThreshContainer = findViewById(R.id.master_temp_thresh_container);
        masterHumThreshContainer = findViewById(R.id.master_hum_thresh_container);
        masterDewThreshContainer = findViewById(R.id.master_dew_thresh_container);
        masterPressThreshContainer = findViewById(R.id.master_press_thresh_container);


        tempThreshTitle = findViewById(R.id.temp_thresh_title);
        humThreshTitle = findViewById(R.id.hum_thresh_title);
        dewThreshTitle = findViewById(R.id.dew_thresh_title);
        pressThreshTitle = findViewById(R.id.press_thresh_title);


        //C/F preference
        whetherMetric = (int)UserPreferences.getInt("CELSIUS", 0);


        // whetherMetric has to be read before this point, because the bound, suffix and threshold
        // setup below all convert through it. Version 13 shows only temperature, 23 adds humidity
        // and dew point, and 27 adds pressure. Any other version hides every container and bar,
        // and the later switches then leave the bars untouched.
        switch (mBMDevice.getVersion()) {

            case 13:

                tempSeekBar.setVisibility(View.VISIBLE);
                masterHumThreshContainer.setVisibility(View.GONE);
                humSeekBar.setVisibility(View.GONE);
                masterDewThreshContainer.setVisibility(View.GONE);
                dewSeekBar.setVisibility(View.GONE);
                masterPressThreshContainer.setVisibility(View.GONE);
                pressSeekBar.setVisibility(View.GONE);
                break;


            case 23:

                tempSeekBar.setVisibility(View.VISIBLE);
                humSeekBar.setVisibility(View.VISIBLE);
                dewSeekBar.setVisibility(View.VISIBLE);
                masterPressThreshContainer.setVisibility(View.GONE);
                pressSeekBar.setVisibility(View.GONE);
                break;

            case 27:

                tempSeekBar.setVisibility(View.VISIBLE);
                humSeekBar.setVisibility(View.VISIBLE);
                dewSeekBar.setVisibility(View.VISIBLE);
                pressSeekBar.setVisibility(View.VISIBLE);
                break;

            default:
                masterTempThreshContainer.setVisibility(View.GONE);
                tempSeekBar.setVisibility(View.GONE);
                masterHumThreshContainer.setVisibility(View.GONE);
                humSeekBar.setVisibility(View.GONE);
                masterDewThreshContainer.setVisibility(View.GONE);
                dewSeekBar.setVisibility(View.GONE);
                masterPressThreshContainer.setVisibility(View.GONE);
                pressSeekBar.setVisibility(View.GONE);
        }


        // Bounds are set before the stored thresholds are placed, and both go through the same
        // conversion. In Fahrenheit mode the -40 to 85 range therefore becomes -40 to 185 on the
        // bar.
        setMinsAndMaxes();
        setStringAppendices();
        getThresholdsForDevice();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the current bar values into the device whenever the activity saves its state, for
        // example before a configuration change such as rotation, not only when the up button is
        // pressed.
        getAndSaveSelectedValues();
    }

    /**
     * Sets the unit text each bar shows. Titles are rewritten only in Fahrenheit mode; in Celsius
     * mode they keep the text the layout provides.
     */
    public void setStringAppendices() {
        humSeekBar.stringAppendix = "% RH";
        if (whetherMetric == 0) {
            tempSeekBar.stringAppendix = "º F";
            tempThreshTitle.setText("Enter temperature thresholds (º F)");
            dewSeekBar.stringAppendix = "º F";
            dewThreshTitle.setText("Enter dew point thresholds (º F)");
        } else {
            tempSeekBar.stringAppendix = "º C";
            dewSeekBar.stringAppendix = "º C";
        }
        pressSeekBar.stringAppendix = "hPa";
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch(item.getItemId()) {
            case android.R.id.home:

                // The up button first saves the bar values into the device, then returns RESULT_OK
                // with FROM set to thresholds and the REFRESH flag, and then closes the screen.
                getAndSaveSelectedValues();

                Intent saveRefresh = new Intent();
                saveRefresh.putExtra("FROM", "thresholds");
                saveRefresh.putExtra("REFRESH", whetherToRefresh);
                setResult(RESULT_OK, saveRefresh);
                finish();

                break;
            // Any other menu item goes to the default Activity handling, and its return value is
            // passed on.
            default:retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }


    /**
     * Fills the visible bars from the device's threshold array, which stores max then min for each
     * quantity: [0,1] temperature, [2,3] humidity, [4,5] dew point, [6,7] pressure. Version 13
     * reads only the first 2 entries and version 23 the first 6. Each float is truncated to int
     * before conversion, e.g. 22.7 becomes 22, then 71 in Fahrenheit (22*1.8+32 = 71.6, cut to
     * 71).
     */
    public void getThresholdsForDevice () {

        float thresholds[] = mBMDevice.getThresholds(mBMDevice.getVersion());

        switch (mBMDevice.getVersion()) {
            case 13:

                tempSeekBar.setSelectedMaxValue(getConvertedValue((int) thresholds[0]));
                tempSeekBar.setSelectedMinValue(getConvertedValue((int) thresholds[1]));
                break;

            case 23:
                tempSeekBar.setSelectedMaxValue(getConvertedValue((int) thresholds[0]));
                tempSeekBar.setSelectedMinValue(getConvertedValue((int) thresholds[1]));

                // Humidity and pressure have no unit switch, so they go onto the bar as stored.
                humSeekBar.setSelectedMaxValue((int) thresholds[2]);
                humSeekBar.setSelectedMinValue((int) thresholds[3]);

                dewSeekBar.setSelectedMaxValue(getConvertedValue((int) thresholds[4]));
                dewSeekBar.setSelectedMinValue(getConvertedValue((int) thresholds[5]));
                break;

            case 27:
                tempSeekBar.setSelectedMaxValue(getConvertedValue((int) thresholds[0]));
                tempSeekBar.setSelectedMinValue(getConvertedValue((int) thresholds[1]));

                humSeekBar.setSelectedMaxValue((int) thresholds[2]);
                humSeekBar.setSelectedMinValue((int) thresholds[3]);

                dewSeekBar.setSelectedMaxValue(getConvertedValue((int) thresholds[4]));
                dewSeekBar.setSelectedMinValue(getConvertedValue((int) thresholds[5]));

                pressSeekBar.setSelectedMaxValue((int) thresholds[6]);
                pressSeekBar.setSelectedMinValue((int) thresholds[7]);

                break;
        }
    }

    /**
     * Sets the selectable bounds of each visible bar: temperature and dew point -40 to 85 Celsius
     * (-40 to 185 when shown in Fahrenheit), humidity 0 to 100 and pressure 800 to 1100 hPa. Other
     * versions set no bounds.
     */
    public void setMinsAndMaxes () {

        switch (mBMDevice.getVersion()) {
            case 13:

                tempSeekBar.setRangeValues(getConvertedValue(-40), getConvertedValue(85));
                break;

            case 23:
                tempSeekBar.setRangeValues(getConvertedValue(-40), getConvertedValue(85));

                humSeekBar.setRangeValues(0,100);

                dewSeekBar.setRangeValues(getConvertedValue(-40), getConvertedValue(85));
                break;

            case 27:
                tempSeekBar.setRangeValues(getConvertedValue(-40), getConvertedValue(85));

                humSeekBar.setRangeValues(0,100);

                dewSeekBar.setRangeValues(getConvertedValue(-40), getConvertedValue(85));

                pressSeekBar.setRangeValues(800, 1100);
                break;
        }
    }

    /**
     * Turns a Celsius value into the display unit. It is returned unchanged when whetherMetric is
     * nonzero; otherwise F = C*1.8 + 32, truncated toward zero by the int cast. For example, 21
     * gives 69.8 and returns 69, and -21 gives -5.8 and returns -5.
     */
    public int getConvertedValue(int Value) {


        int returnValue = Value;
        if(whetherMetric == 0) {
            Log.d("Thresholds", "WhetherMetric is " + whetherMetric + " and Value " + (double) Value);
            double convertedValue = ( ((double)Value * 1.8) + 32);
            Log.d("Thresholds", "WhetherMetric is " + whetherMetric + " and convertedValue " + convertedValue);
            returnValue = (int) convertedValue;
            Log.d("Thresholds", "WhetherMetric is " + whetherMetric + " and returning convertedValue " + returnValue);
        }

        return returnValue;

    }

    /**
     * Inverse of the Fahrenheit formula, computed in double because 1.8 is a double, then narrowed
     * to float. Callers cast the result to int, which truncates toward zero: 69 gives about 20.56
     * and is stored as 20.
     */
    public float getCelsius (int Value) {

        return (float) ((Value - 32) / 1.8);

    }


    /**
     * All four bars are read whatever the version. Only the pairs for the device's version are
     * written back.
     */
    public void getAndSaveSelectedValues () {

        // Temperature and dew point are converted back only in Fahrenheit mode, so the device gets
        // the same unit that getThresholdsForDevice reads.
        int tempMax, tempMin, dewMax, dewMin;

        if (whetherMetric == 0) {
            tempMax = (int) getCelsius(tempSeekBar.getSelectedMaxValue());
            Log.d("Thresholds", "WhetherMetric is " + whetherMetric + " and tempMax is " + tempMax);
            tempMin = (int) getCelsius(tempSeekBar.getSelectedMinValue());
            dewMax = (int) getCelsius(dewSeekBar.getSelectedMaxValue());
            dewMin = (int) getCelsius(dewSeekBar.getSelectedMinValue());
        } else {
            tempMax = tempSeekBar.getSelectedMaxValue();
            Log.d("Thresholds", "WhetherMetric is " + whetherMetric + " and tempMax is " + tempMax);
            tempMin = tempSeekBar.getSelectedMinValue();
            dewMax = dewSeekBar.getSelectedMaxValue();
            dewMin = dewSeekBar.getSelectedMinValue();
        }

        int humMax = humSeekBar.getSelectedMaxValue();
        int humMin = humSeekBar.getSelectedMinValue();


        int pressMax = pressSeekBar.getSelectedMaxValue();
        int pressMin = pressSeekBar.getSelectedMinValue();


        // Each array is packed in the same max/min order that getThresholdsForDevice reads, and
        // its length follows the version: 2, 6 or 8 entries. Any other version writes nothing.
        switch (mBMDevice.getVersion()) {
            case 13:
                float[] values = {tempMax, tempMin};
                mBMDevice.setThresholds(values, 13);
                break;

            case 23:
                float[] temphumdew = {tempMax, tempMin, humMax, humMin, dewMax, dewMin};
                mBMDevice.setThresholds(temphumdew, 23);
                break;

            case 27:
                float[] tempHumDewPress = {tempMax, tempMin, humMax, humMin, dewMax, dewMin, pressMax, pressMin};
                mBMDevice.setThresholds(tempHumDewPress, 27);
                break;

        }
    }



}
