/*
 * Lets the user adjust the calibration offsets of one device and writes them back on leaving.
 * onCreate finds the device from the intent's address and reads its calibration array for its
 * version (13, 23 or 27) into working fields, in the unit being shown. It then builds the views,
 * and the plus and minus buttons change those fields by 0.1 and redraw them. Flipping the master
 * switch either way zeros every offset. When the up arrow is pressed, saveValues converts
 * temperature and dew point back to Celsius, stores all offsets on the device and in two database
 * tables, and returns a result telling the caller whether anything changed.
 */
package com.allebex.tempo_utility_II.settings_activities;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.allebex.tempo_utility_II.Log;
import com.allebex.tempo_utility_II.R;
import com.allebex.tempo_utility_II.StyleOverride;
import com.allebex.tempo_utility_II.UserPreferences;
import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.devices.BMDeviceMap;
import com.allebex.tempo_utility_II.sql.BMDatabase;
import com.allebex.tempo_utility_II.views.generic.BMTextView;

public class CalibrationActivity extends Activity{
    public static final String TAG = "Calibration Activity";

    /**
     * Text views for the four offsets, filled by updateDisplayedValues. They are looked up in
     * setUpButtonsAndValues, so nothing may write to them before that runs.
     */
    BMTextView tempValue;
    BMTextView humValue;
    BMTextView dewValue;
    BMTextView pressValue;
    BMTextView tempTitle;
    BMTextView dewTitle;
    BMTextView calibrationText;
    /**
     * Row containers and separator lines, shown or hidden by device version in
     * setUpButtonsAndValues.
     */
    RelativeLayout tempMaster;
    RelativeLayout humMaster;
    RelativeLayout dewMaster;
    RelativeLayout pressMaster;
    View tempDivider;
    View humDivider;
    View dewDivider;
    View pressDivider;

    CompoundButton masterSwitch;

    BMDatabase db;

    /**
     * Unit preference read from "CELSIUS". Greater than 0 means offsets are shown and entered in
     * Celsius; 0, the default, means Fahrenheit.
     */
    int whetherMetric;
    /**
     * Offsets as first shown, used only by saveValues to decide REFRESH. Channels the device
     * version lacks stay 0.0 here and in the working values, so they compare equal unless changed.
     */
    float originTemp;
    float originHum;
    float originDew;
    float originPress;
    /**
     * Working offsets edited by the buttons. Temperature and dew point are in the shown unit;
     * humidity and pressure are as stored.
     */
    float calibTempNumber = 0.0f;
    float calibDewNumber = 0.0f;
    float calibHumNumber = 0.0f;
    float calibPressNumber = 0.0f;

    /**
     * Mirrors the master switch. It starts true, so the first setTextColoring call shows black
     * text and keeps the loaded offsets.
     */
    Boolean calibrationOn = true;
    /**
     * Device whose calibration is edited, found by address in BMDeviceMap. Every later method
     * reads it, so the activity expects a DEVICE_ADDRESS extra naming a known device.
     */
    private BMDevice mBMDevice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calibration_layout);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String addr = extras.getString("DEVICE_ADDRESS");
            mBMDevice  = BMDeviceMap.INSTANCE.getBMDevice(addr);
        }

        // Applies the font to the whole view tree, so it must come after setContentView.
        StyleOverride.setDefaultFont(findViewById(android.R.id.content).getRootView(), this,"Montserrat-Regular.ttf");
        String name = UserPreferences.getName();
        ActionBar ab = getActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        // Escaping the user's name keeps any markup in it from being parsed; the font tag only
        // colors the title white.
        ab.setTitle(Html.fromHtml("<font color='#ffffff'>" + Html.escapeHtml(name) + "</font>"));
        ab.setIcon(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
        ab.setHomeAsUpIndicator(R.drawable.ic_back_arrow);
        ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#046E9A")));
        ab.setElevation(8);
        db = BMDatabase.getInstance(getApplicationContext());

        whetherMetric = UserPreferences.getInt("CELSIUS",0);

        // Stored offsets are in Celsius; Fahrenheit offsets are scaled by 1.8
        switch (mBMDevice.getVersion()) {
            // The 27 array order is temperature, humidity, pressure, dew point. Only temperature and dew
            // point change with the unit, e.g. a stored 1.0 is shown as 1.8 in Fahrenheit.
            // Humidity and pressure are shown as stored.
            case 27: {
                float[] calibs27 = mBMDevice.getCalibration(27);
                originTemp = calibs27[0];
                originHum = calibs27[1];
                originDew = calibs27[3];
                originPress = calibs27[2];

                // No 32 is added because an offset is a difference between readings. For example,
                // a stored -0.5 °C becomes -0.9 when shown in Fahrenheit.
                if (whetherMetric > 0) {
                    calibTempNumber = calibs27[0];
                    calibDewNumber = calibs27[3];
                } else {
                    calibTempNumber = (float) (calibs27[0] * 1.8);
                    calibDewNumber = (float) (calibs27[3] * 1.8);
                }
                calibHumNumber = calibs27[1];
                calibPressNumber = calibs27[2];
                break;
            }
            // Version 23 has three entries: temperature, humidity and dew point. Pressure stays
            // 0.0.
            case 23: {
                float[] calibs23 = mBMDevice.getCalibration(23);
                originTemp = calibs23[0];
                originHum = calibs23[1];
                originDew = calibs23[2];
                if (whetherMetric > 0) {
                    calibTempNumber = calibs23[0];
                    calibDewNumber = calibs23[2];
                } else {
                    calibTempNumber = (float) (calibs23[0] * 1.8);
                    calibDewNumber = (float) (calibs23[2] * 1.8);
                }
                calibHumNumber = calibs23[1];
                break;
            }
            // Version 13 has temperature only, and the other working offsets keep their 0.0
            // defaults. A version outside 13, 23 and 27 matches no case and leaves every offset at
            // 0.0.
            case 13: {
                float[] calibs13 = mBMDevice.getCalibration(13);
                originTemp = calibs13[0];
                if (whetherMetric > 0) {
                    calibTempNumber = calibs13[0];
                } else {
                    calibTempNumber = (float) (calibs13[0] * 1.8);
                }
                break;
            }
        }

        // REFRESH compares the offsets as shown, so the origins are kept in the shown units too.
        originTemp = calibTempNumber;
        originDew = calibDewNumber;

        // Views must be found before updateDisplayedValues writes to them, so this order matters.
        setUpButtonsAndValues();
        updateDisplayedValues();
    }

    /**
     * Nothing extra is stored here. After recreation, onCreate reloads the offsets from the device
     * and any unsaved button changes are lost.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Finds each view and hides the rows the device version lacks. It labels temperature and dew
     * point with the current unit and attaches the 0.1 step listeners. It ends with
     * setTextColoring, which needs calibrationText, so that lookup must stay above the call.
     */
    public void setUpButtonsAndValues(){
        masterSwitch = findViewById(R.id.switch_calibration);

        // Either direction of the switch ends in setZeroing: switching off does it through
        // setTextColoring, and switching on does it directly after. Toggling therefore drops
        // loaded and edited offsets alike, and saving afterwards writes zeros.
        masterSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked){
                    calibrationOn = false;
                    setTextColoring();
                }else{
                    calibrationOn = true;
                    setTextColoring();
                    setZeroing();
                }
            }
        });
        whetherMetric = UserPreferences.getInt("CELSIUS",0);

        tempMaster = findViewById(R.id.master_temp_calibration_container);
        humMaster = findViewById(R.id.master_hum_calibration_container);
        dewMaster = findViewById(R.id.master_dew_calibration_container);
        pressMaster = findViewById(R.id.master_press_calibration_container);
        tempDivider = findViewById(R.id.temp_calib_seperator_line);
        humDivider = findViewById(R.id.hum_calib_seperator_line);
        dewDivider = findViewById(R.id.dew_calib_seperator_line);
        pressDivider = findViewById(R.id.press_calib_seperator_line);

        // Version 13 shows only temperature, 23 adds humidity and dew point, and 27 adds pressure.
        // Any other version keeps the layout's own visibility. Buttons in hidden rows can't be
        // pressed, so those offsets stay as loaded.
        switch(mBMDevice.getVersion()){
            case 13:
                tempMaster.setVisibility(View.VISIBLE);
                humMaster.setVisibility(View.GONE);
                humDivider.setVisibility(View.GONE);
                dewMaster.setVisibility(View.GONE);
                dewDivider.setVisibility(View.GONE);
                pressMaster.setVisibility(View.GONE);
                pressDivider.setVisibility(View.GONE);
                break;
            case 23:
                tempMaster.setVisibility(View.VISIBLE);
                humMaster.setVisibility(View.VISIBLE);
                dewMaster.setVisibility(View.VISIBLE);
                pressMaster.setVisibility(View.GONE);
                pressDivider.setVisibility(View.GONE);
                break;
            case 27:
                tempMaster.setVisibility(View.VISIBLE);
                humMaster.setVisibility(View.VISIBLE);
                dewMaster.setVisibility(View.VISIBLE);
                pressMaster.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        tempValue = findViewById(R.id.temp_calib);
        humValue = findViewById(R.id.hum_calib);
        dewValue = findViewById(R.id.dew_calib);
        pressValue = findViewById(R.id.press_calib);
        tempTitle = findViewById(R.id.temp_calib_title);
        dewTitle = findViewById(R.id.dew_calib_title);

        // Only temperature and dew point name a unit, since the humidity and pressure offsets
        // don't change with it.
        if (whetherMetric > 0){
            tempTitle.setText("Enter temperature offset (\u00ba Celsius)");
            dewTitle.setText("Enter dew point offset (\u00ba Celsius)");
        }else{
            tempTitle.setText("Enter temperature offset (\u00ba Fahrenheit)");
            dewTitle.setText("Enter dew point offset (\u00ba Fahrenheit)");}

        calibrationText = findViewById(R.id.calibration_settings_summary);

        Button tempLessButton = findViewById(R.id.temp_less_button);
        Button tempMoreButton = findViewById(R.id.temp_more_button);
        Button humLessButton = findViewById(R.id.hum_less_button);
        Button humMoreButton = findViewById(R.id.hum_more_button);
        Button dewLessButton = findViewById(R.id.dew_less_button);
        Button dewMoreButton = findViewById(R.id.dew_more_button);
        Button pressLessButton = findViewById(R.id.press_less_button);
        Button pressMoreButton = findViewById(R.id.press_more_button);

        // LayoutParams heights are raw pixels, so each button is set to 80 pixels tall. The change
        // takes effect at the next layout pass because the views aren't laid out yet.
        tempLessButton.getLayoutParams().height=80;
        tempMoreButton.getLayoutParams().height=80;
        humLessButton.getLayoutParams().height=80;
        humMoreButton.getLayoutParams().height=80;
        dewLessButton.getLayoutParams().height=80;
        dewMoreButton.getLayoutParams().height=80;
        pressLessButton.getLayoutParams().height=80;
        pressMoreButton.getLayoutParams().height=80;

        if (whetherMetric == 0){}

        // Each button steps one offset by 0.1 in the shown unit and redraws all four. Repeated
        // float additions can drift slightly, which the one-decimal display hides; for example,
        // three presses from 0 show +0.3.
        tempMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibTempNumber += 0.1f;
                updateDisplayedValues();
            }
        });

        tempLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibTempNumber -= 0.1f;
                updateDisplayedValues();
            }
        });

        humMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibHumNumber += 0.1f;
                updateDisplayedValues();
            }
        });

        humLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibHumNumber -= 0.1f;
                updateDisplayedValues();
            }
        });

        dewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibDewNumber += 0.1f;
                updateDisplayedValues();
            }
        });

        dewLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibDewNumber -= 0.1f;
                updateDisplayedValues();
            }
        });
        pressMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibPressNumber += 0.1f;
                updateDisplayedValues();
            }
        });

        pressLessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calibPressNumber -= 0.1f;
                updateDisplayedValues();
            }
        });
        // Applies the color and summary for calibrationOn. With its initial true value, it leaves
        // the loaded offsets untouched.
        setTextColoring();
    }

    /**
     * Resets all four working offsets, including channels the version hides, then redraws.
     */
    public void setZeroing(){
                calibTempNumber  = (float)0.0;
                calibHumNumber = (float)0.0;
                calibDewNumber = (float)0.0;
                calibPressNumber = (float)0.0;
                updateDisplayedValues();
    }

    /**
     * Formats each offset with one decimal and adds a plus sign only above zero. For example, 1.8f
     * shows "+1.8", -0.9f shows "-0.9" from the format itself, and 0 shows "0.0". String.format
     * uses the default locale, so the decimal separator follows the device settings. All four
     * views are set even when their rows are hidden.
     */
    public void updateDisplayedValues(){
        String appendageTemp = "";
        if (whetherMetric == 0){appendageTemp = "";}
        String appendageHum = "";
        String appendagePress = "";
        String sign = "";

        if (calibTempNumber > 0){sign = "+";}else{sign = "";}
        tempValue.setText(sign + String.format("%.1f",calibTempNumber) + appendageTemp);

        if (calibHumNumber > 0){sign = "+";}else{sign = "";}
        humValue.setText(sign + String.format("%.1f",calibHumNumber) + appendageHum);

        if (calibDewNumber > 0){sign = "+";}else{sign = "";}
        dewValue.setText(sign + String.format("%.1f",calibDewNumber) + appendageTemp);

        if (calibPressNumber > 0){sign = "+";}else{sign = "";}
        pressValue.setText(sign + String.format("%.1f",calibPressNumber) + appendagePress);
    }

    /**
     * Off shows gray text and also zeros the offsets; on shows black text and leaves the values as
     * they are. The zeroing when switching on comes from the switch listener instead.
     */
    public void setTextColoring(){
        Log.d(TAG,"set text coloring");
        String calibrationOffText = "Calibration is currently off";
        if (!calibrationOn){
            calibrationText.setText(calibrationOffText);
            Log.d (TAG,"Setting text gray");
            tempValue.setTextColor(Color.GRAY);
            humValue.setTextColor(Color.GRAY);
            dewValue.setTextColor(Color.GRAY);
            pressValue.setTextColor(Color.GRAY);
            setZeroing();
        }else {
            Log.d (TAG,"Setting text black");
            calibrationText.setText("Calibration is currently on");
            tempValue.setTextColor(Color.BLACK);
            humValue.setTextColor(Color.BLACK);
            dewValue.setTextColor(Color.BLACK);
            pressValue.setTextColor(Color.BLACK);
        }
    }

    /**
     * The up arrow saves the offsets before leaving; other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()){
            case android.R.id.home:
                // saveValues also sets the result and calls finish.
                saveValues();
                finish();
                return true;

            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    /**
     * Writes the working offsets to the device object, and writes the same columns to the settings
     * table and the meta table, both keyed by address. When Fahrenheit is shown, temperature and
     * dew point go back to Celsius; for example, a shown 1.8 is stored as 1.0. Humidity and
     * pressure are stored as they are.
     */
    private void saveValues(){
        int ver = mBMDevice.getVersion();
        Utility util = new Utility();
        // The meta table name depends on the device's address and its reference date; the settings
        // table name depends only on the address.
        String metaTable = util.utilityMetaTableName(mBMDevice.getAddress(), mBMDevice.getDeviceReferenceDate());
        String settingsTable = util.utilitySettingsTableName(mBMDevice.getAddress());
        ContentValues cv = new ContentValues();
        // Version 13 writes calibration_temp only, 23 adds dew point and humidity, and 27 adds
        // pressure. Any other version writes no columns.
        switch (ver){
            case 13:
                mBMDevice.setCalibration(new float[]{calibTempNumber}, 13);
                if (whetherMetric == 0) {
                    // The database gets a double divided by 1.8, while the device gets a float
                    // divided by 1.8f.
                    cv.put("calibration_temp", calibTempNumber / 1.8);
                    mBMDevice.setCalibration(new float[]{calibTempNumber / 1.8f}, 13);
                }else {
                    cv.put("calibration_temp", calibTempNumber);
                    mBMDevice.setCalibration(new float[]{calibTempNumber}, 13);
                }
                db.updateValues(settingsTable, cv, mBMDevice.getAddress());
                db.updateValues(metaTable, cv, mBMDevice.getAddress());
                break;
            case 23:
                if (whetherMetric > 0) {
                    mBMDevice.setCalibration(new float[]{calibTempNumber, calibHumNumber, calibDewNumber}, 23);
                    cv.put("calibration_temp", calibTempNumber);
                    cv.put("calibration_dew", calibDewNumber);
                }else{
                    mBMDevice.setCalibration(new float[]{calibTempNumber/1.8f, calibHumNumber, calibDewNumber/1.8f}, 23);
                    cv.put("calibration_temp", calibTempNumber/1.8);
                    cv.put("calibration_dew", calibDewNumber/1.8);
                }

                cv.put("calibration_hum", calibHumNumber);
                db.updateValues(settingsTable, cv, mBMDevice.getAddress());
                db.updateValues(metaTable, cv, mBMDevice.getAddress());
                break;

            case 27:
                if (whetherMetric > 0) {
                    // The device array order is temperature, humidity, pressure, dew point,
                    // matching how onCreate reads it.
                    mBMDevice.setCalibration(new float[]{calibTempNumber,calibHumNumber,calibPressNumber,calibDewNumber}, 27);
                    cv.put("calibration_temp", calibTempNumber);
                    cv.put("calibration_dew", calibDewNumber);
                }else {
                    mBMDevice.setCalibration(new float[]{calibTempNumber/1.8f,calibHumNumber,calibPressNumber,calibDewNumber/1.8f}, 27);
                    cv.put("calibration_temp", calibTempNumber/1.8);
                    cv.put("calibration_dew", calibDewNumber/1.8);
                }
                cv.put("calibration_hum", calibHumNumber);
                cv.put("calibration_press", calibPressNumber);
                db.updateValues(settingsTable, cv, mBMDevice.getAddress());
                db.updateValues(metaTable, cv, mBMDevice.getAddress());
        }
         db.cursorTest(settingsTable);
         db.cursorTest(metaTable);

        // The reply tells the caller where it came from and whether anything changed. Both sides
        // of the comparison are in shown units. For example, in Fahrenheit a stored 1.0 loads as
        // 1.8 in both the origin and the working value, so leaving without a press gives "no".
        Intent replyIntent = new Intent();
        replyIntent.putExtra("FROM", "calibration");
        if(calibTempNumber == originTemp && calibHumNumber == originHum && calibDewNumber == originDew && calibPressNumber == originPress){
            replyIntent.putExtra("REFRESH", "no");
        }else {
            replyIntent.putExtra("REFRESH", "yes");
        }
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK,replyIntent);
        finish();
    }

}
