/*
 * Shows the metadata saved with one downloaded data table: names and MAC address, reference and
 * download dates, log interval and count, calibration offsets and alarm thresholds. onCreate
 * styles the screen, sets the cancel button to return RESULT_CANCELED, reads the data table name
 * and a version number from the launching intent, derives the meta table name, and then calls
 * extractAndDisplayData. That method reads one row through the database's shared sCursor and fills
 * only the fields that the version supports. It shows temperatures in Fahrenheit unless the
 * CELSIUS preference is 1, then closes the cursor and the database.
 */
package com.allebex.tempo_utility_II;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.sql.BMDatabase;
import com.allebex.tempo_utility_II.views.generic.BMTextView;

public class InfoActivity extends Activity {

    /**
     * Shared database instance, set in onCreate before extractAndDisplayData runs; the query
     * result is read from its public sCursor field rather than from a returned cursor.
     */
    BMDatabase db;

    /**
     * Taken from the DATABASE_NAME extra; the meta table name is derived from it, so both stay
     * null when the intent carries no extras.
     */
    private String dataTableName;
    private String metaTableName;

    /**
     * Read from the CELSIUS preference on each call to extractAndDisplayData: 1 labels values as
     * Celsius and shows them as stored, and 0 converts temperature and dewpoint values to
     * Fahrenheit.
     */
    private int whetherMetric;
    /**
     * Suffix appended to every temperature and dewpoint value, chosen to match whetherMetric.
     */
    private String units;

    /**
     * Selects how many field groups are shown: 13 shows temperature only, 23 adds humidity and
     * dewpoint, and 27 adds pressure; any other value, including the default 0 when the extra is
     * missing, fills nothing.
     */
    private int version;

    private TextView mEmptyList;

    /**
     * Request code that onActivityResult matches to finish this screen as well.
     */
    public static final int BACK_FROM_ACTIVITY = 123;
    /**
     * Log tag used by onCreate.
     */
    public static final String TAG = "StoredDataActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

        // Logged before the layout is inflated, so it appears even if a later step in onCreate
        // throws.
        Log.d(TAG, "onCreate");
        setContentView(R.layout.info_about_download_screen);
        // Styling is applied to the whole window tree, so it reaches every view in the inflated
        // layout, including the BMTextViews filled later.
        View rootView = findViewById(android.R.id.content).getRootView();
        StyleOverride.setDefaultTextColor(rootView, Color.BLACK);
        StyleOverride.setDefaultBackgroundColor(rootView, Color.WHITE);
        StyleOverride.setDefaultFont(rootView, this, "Montserrat-Regular.ttf");
        Window window = getWindow();
        // Swaps in the shared title bar layout for this window's custom title area.
        window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_bar);

        Button btnCancel = findViewById(R.id.btn_cancel);
        // The cancel button is the only way out offered on this screen, so it is forced visible
        // whatever the layout sets.
        btnCancel.setVisibility(View.VISIBLE);

        mEmptyList = findViewById(R.id.empty);

        // Looks up the same btn_cancel view again; the listener is attached to the same button
        // made visible above.
        Button button = findViewById(R.id.btn_cancel);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty result intent is returned with RESULT_CANCELED, so the caller gets no
                // data back from this screen.
                Intent data = new Intent();
                setResult(RESULT_CANCELED, data);
                finish();
            }
        });

        // The application context is passed to the singleton rather than the activity.
        db = BMDatabase.getInstance(getApplicationContext());

        Bundle extras = getIntent().getExtras();
        // DATABASE_NAME must be present and at least three characters long; a null name or a
        // shorter one makes the substring below throw.
        if (extras != null) {
            dataTableName = extras.getString("DATABASE_NAME");
            // the meta table name is the data table name with its last three characters replaced by "meta"
            metaTableName = dataTableName.substring(0, dataTableName.length() - 3) + "meta";
            // getInt returns 0 when VERSION is absent, which matches no case in the display
            // switch.
            version = extras.getInt("VERSION");
        }

        // Runs only after db, both table names and version are set, since the display code reads
        // all of them.
        extractAndDisplayData();

    }

    /**
     * Only defers to the superclass; the cursor and database are closed at the end of
     * extractAndDisplayData instead.
     */
    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Fills the info views from the meta table. It checks that the meta table exists, asks the
     * database to load its row into sCursor, reads named columns from the current row, and formats
     * each value for the current unit setting. Views that the version has no data for are set to
     * GONE. The cursor and database are closed only when the meta table exists.
     */
    private void extractAndDisplayData() {

        BMTextView tvName = findViewById(R.id.display_name);
        BMTextView tvDeviceName = findViewById(R.id.device_name);
        BMTextView tvAddress = findViewById(R.id.address);
        BMTextView tvReferenceDate = findViewById(R.id.reference_date);
        BMTextView tvLogInterval = findViewById(R.id.log_interval);
        BMTextView tvDownloadDate = findViewById(R.id.download_date);
        BMTextView tvLogCount = findViewById(R.id.log_count);
        BMTextView tvUnits = findViewById(R.id.units);

        BMTextView tvTempCal = findViewById(R.id.calibration_temp);
        BMTextView tvHumCal = findViewById(R.id.calibration_hum);
        BMTextView tvDewCal = findViewById(R.id.calibration_dewp);
        BMTextView tvPressCal = findViewById(R.id.calibration_press);
        BMTextView tvTempLowThresh = findViewById(R.id.temp_low_threshold);
        BMTextView tvTempHighThresh = findViewById(R.id.temp_high_threshold);
        BMTextView tvHumLowThresh = findViewById(R.id.hum_low_threshold);
        BMTextView tvHumHighThresh = findViewById(R.id.hum_high_threshold);
        BMTextView tvDewLowThresh = findViewById(R.id.dewp_low_threshold);
        BMTextView tvDewHighThresh = findViewById(R.id.dewp_high_threshold);
        BMTextView tvPressLowThresh = findViewById(R.id.press_low_threshold);
        BMTextView tvPressHighThresh = findViewById(R.id.press_high_threshold);

        // Defaults to 0 when the preference was never saved, so values are shown in Fahrenheit by
        // default.
        whetherMetric = UserPreferences.getInt("CELSIUS", 0);

        if (whetherMetric == 1) {

            units = "\u00ba C";
        } else units = "\u00ba F";

        // Used only to turn the stored reference_date string into display text.
        Utility util = new Utility();

        // There is no default branch, so an unknown version leaves every view as the layout
        // defines it.
        switch (version) {
            case 13:
                // When the meta table is missing, nothing is filled and the close calls below are
                // skipped.
                if (db.checkTableExists(metaTableName)) {


                    // Loads the row into db.sCursor; the reads below never move the cursor, so it
                    // must already sit on a row.
                    db.getMetaDataForStoredData(metaTableName, dataTableName);

                    // Every field below depends on this cursor, so a null result leaves all views
                    // untouched.
                    if (db.sCursor != null) {

                        tvName.setText("Display Name: " + db.sCursor.getString(db.sCursor.getColumnIndex("display_name")));
                        tvName.setVisibility(View.VISIBLE);
                        tvDeviceName.setText("Device Name: " + db.sCursor.getString(db.sCursor.getColumnIndex("device_name")));
                        tvDeviceName.setVisibility(View.VISIBLE);
                        tvAddress.setText("MAC Address: " + db.sCursor.getString(db.sCursor.getColumnIndex("address")));
                        tvAddress.setVisibility(View.VISIBLE);
                        String tempRefDate = (db.sCursor.getString(db.sCursor.getColumnIndex("reference_date")));

                        String download;
                        // The reference date goes through Utility before display, whereas
                        // last_download below is shown exactly as stored.
                        download = util.convertNumberIntoDate(tempRefDate);
                        tvReferenceDate.setText("Reference Date: " + download);
                        tvReferenceDate.setVisibility(View.VISIBLE);

                        // Version 13 shows the interval as a bare number; versions 23 and 27
                        // append " seconds".
                        tvLogInterval.setText("Log Interval: " + String.valueOf(db.sCursor.getInt(db.sCursor.getColumnIndex("logging_interval"))));
                        tvLogInterval.setVisibility(View.VISIBLE);
                        tvDownloadDate.setText("Download Date: " + (db.sCursor.getString(db.sCursor.getColumnIndex("last_download"))));
                        tvDownloadDate.setVisibility(View.VISIBLE);
                        tvLogCount.setText("Log Count: " + String.valueOf(db.sCursor.getInt(db.sCursor.getColumnIndex("count"))));
                        tvLogCount.setVisibility(View.VISIBLE);
                        // The label follows the same test as the units suffix, so both agree with
                        // whetherMetric.
                        if (whetherMetric == 1) {

                            tvUnits.setText("Units: Celsius");
                        } else tvUnits.setText("Units: Fahrenheit");
                        tvUnits.setVisibility(View.VISIBLE);

                        // calibrations are offsets, so Fahrenheit only scales them without adding 32
                        float calibrationTemp = db.sCursor.getFloat(db.sCursor.getColumnIndex("calibration_temp"));
                        if (whetherMetric == 0) {
                            // Example: a stored offset of 0.5 becomes 0.9 shown as "0.9º F";
                            // adding 32 would wrongly give 32.9.
                            calibrationTemp = (float) (calibrationTemp * 1.8);
                        }
                        tvTempCal.setText("Temperature Calibration: " + String.format("%.1f", calibrationTemp) + units);
                        tvTempCal.setVisibility(View.VISIBLE);

                        // Version 13 stores no humidity, dewpoint or pressure calibration, so
                        // those rows are removed from the layout.
                        tvHumCal.setVisibility(View.GONE);
                        tvDewCal.setVisibility(View.GONE);
                        tvPressCal.setVisibility(View.GONE);

                        float tempThLow = db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_temp_low"));
                        if (whetherMetric == 0) {
                            // Full conversion for an absolute temperature: 25.0 becomes 25.0 * 1.8
                            // + 32 = 77.0, and -10.0 becomes 14.0.
                            tempThLow = (float) (tempThLow * 1.8) + 32;
                        }
                        // "%.1f" rounds to one decimal and follows the device locale, so the
                        // separator may be a comma.
                        tvTempLowThresh.setText("Temperature Low Threshold: " + String.format("%.1f", tempThLow) + units);
                        tvTempLowThresh.setVisibility(View.VISIBLE);
                        float tempThHigh = db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_temp_high"));
                        if (whetherMetric == 0) {
                            tempThHigh = (float) (tempThHigh * 1.8) + 32;
                        }
                        tvTempHighThresh.setText("Temperature High Threshold: " + String.format("%.1f", tempThHigh) + units);
                        tvTempHighThresh.setVisibility(View.VISIBLE);

                        // Only temperature thresholds exist for version 13; the other threshold
                        // rows are hidden.
                        tvHumLowThresh.setVisibility(View.GONE);
                        tvHumHighThresh.setVisibility(View.GONE);
                        tvDewLowThresh.setVisibility(View.GONE);
                        tvDewHighThresh.setVisibility(View.GONE);
                        tvPressLowThresh.setVisibility(View.GONE);
                        tvPressHighThresh.setVisibility(View.GONE);


                    }
                    // Closing must follow every read above, since the views are filled straight
                    // from the open cursor.
                    db.closeSCursorFromOutside();
                    db.closeDBFromOutside();


                }
                break;

            // Version 23 adds humidity and dewpoint fields to everything version 13 shows.
            case 23:
                if (db.checkTableExists(metaTableName)) {


                    db.getMetaDataForStoredData(metaTableName, dataTableName);

                    if (db.sCursor != null) {

                        tvName.setText("Display Name: " + db.sCursor.getString(db.sCursor.getColumnIndex("display_name")));
                        tvName.setVisibility(View.VISIBLE);
                        tvDeviceName.setText("Device Name: " + db.sCursor.getString(db.sCursor.getColumnIndex("device_name")));
                        tvDeviceName.setVisibility(View.VISIBLE);
                        tvAddress.setText("MAC Address: " + db.sCursor.getString(db.sCursor.getColumnIndex("address")));
                        tvAddress.setVisibility(View.VISIBLE);
                        String tempRefDate = (db.sCursor.getString(db.sCursor.getColumnIndex("reference_date")));

                        String download;
                        // Same reference date conversion as in version 13.
                        download = util.convertNumberIntoDate(tempRefDate);

                        tvReferenceDate.setText("Reference Date: " + download);
                        tvReferenceDate.setVisibility(View.VISIBLE);

                        // Unlike version 13, the interval here is labelled in seconds.
                        tvLogInterval.setText("Log Interval: " + String.valueOf(db.sCursor.getInt(db.sCursor.getColumnIndex("logging_interval"))) + " seconds");
                        tvLogInterval.setVisibility(View.VISIBLE);
                        tvDownloadDate.setText("Download Date: " + (db.sCursor.getString(db.sCursor.getColumnIndex("last_download"))));
                        tvDownloadDate.setVisibility(View.VISIBLE);
                        tvLogCount.setText("Log Count: " + String.valueOf(db.sCursor.getInt(db.sCursor.getColumnIndex("count"))));
                        tvLogCount.setVisibility(View.VISIBLE);
                        if (whetherMetric == 1) {

                            tvUnits.setText("Units: Celsius");
                        } else tvUnits.setText("Units: Fahrenheit");
                        tvUnits.setVisibility(View.VISIBLE);

                        // calibrations are offsets, so Fahrenheit only scales them without adding 32
                        float calibrationTemp = db.sCursor.getFloat(db.sCursor.getColumnIndex("calibration_temp"));
                        if (whetherMetric == 0) {
                            calibrationTemp = (float) (calibrationTemp * 1.8);
                        }
                        tvTempCal.setText("Temperature Calibration: " + String.format("%.1f", calibrationTemp) + units);
                        tvTempCal.setVisibility(View.VISIBLE);

                        // Humidity is printed through String.valueOf without rounding or unit
                        // change, so a stored 2.5 shows as "2.5% RH" in either unit mode.
                        tvHumCal.setText("Humidity Calibration: " + String.valueOf(db.sCursor.getFloat(db.sCursor.getColumnIndex("calibration_hum"))) + "% RH");
                        tvHumCal.setVisibility(View.VISIBLE);

                        float calibrationDew = db.sCursor.getFloat(db.sCursor.getColumnIndex("calibration_dew"));
                        if (whetherMetric == 0) {
                            // A dewpoint offset is a difference, so it only scales: -1.0 becomes
                            // -1.8.
                            calibrationDew = (float) (calibrationDew * 1.8);
                        }
                        tvDewCal.setText("Dewpoint Calibration: " + String.format("%.1f", calibrationDew) + units);
                        tvDewCal.setVisibility(View.VISIBLE);

                        // Version 23 has no pressure calibration.
                        tvPressCal.setVisibility(View.GONE);

                        float tempThLow = db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_temp_low"));
                        if (whetherMetric == 0) {
                            // Same absolute conversion as version 13: 30.0 becomes 86.0.
                            tempThLow = (float) (tempThLow * 1.8) + 32;
                        }
                        tvTempLowThresh.setText("Temperature Low Threshold: " + String.format("%.1f", tempThLow) + units);
                        tvTempLowThresh.setVisibility(View.VISIBLE);
                        float tempThHigh = db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_temp_high"));
                        if (whetherMetric == 0) {
                            tempThHigh = (float) (tempThHigh * 1.8) + 32;
                        }
                        tvTempHighThresh.setText("Temperature High Threshold: " + String.format("%.1f", tempThHigh) + units);
                        tvTempHighThresh.setVisibility(View.VISIBLE);

                        // Humidity thresholds, like the humidity calibration, are shown raw with
                        // no conversion.
                        tvHumLowThresh.setText("Humidity Low Threshold: " + String.valueOf(db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_hum_low"))) + "% RH");
                        tvHumLowThresh.setVisibility(View.VISIBLE);

                        tvHumHighThresh.setText("Humidity High Threshold: " + String.valueOf(db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_hum_high"))) + "% RH");
                        tvHumHighThresh.setVisibility(View.VISIBLE);

                        float dewThLow = db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_dew_low"));
                        if (whetherMetric == 0) {
                            // Dewpoint thresholds are absolute values, so they take the full
                            // conversion: 10.0 becomes 10.0 * 1.8 + 32 = 50.0.
                            dewThLow = (float) (dewThLow * 1.8) + 32;
                        }
                        tvDewLowThresh.setText("Dewpoint Low Threshold: " + String.format("%.1f", dewThLow) + units);
                        tvDewLowThresh.setVisibility(View.VISIBLE);
                        float dewThHigh = db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_dew_high"));
                        if (whetherMetric == 0) {
                            dewThHigh = (float) (dewThHigh * 1.8) + 32;
                        }
                        tvDewHighThresh.setText("Dewpoint High Threshold: " + String.format("%.1f", dewThHigh) + units);
                        tvDewHighThresh.setVisibility(View.VISIBLE);

                        // Both pressure threshold rows are hidden since version 23 stores no
                        // pressure data.
                        tvPressLowThresh.setVisibility(View.GONE);

                        tvPressHighThresh.setVisibility(View.GONE);


                    }
                    // Releases the cursor and database after the last read of this branch.
                    db.closeSCursorFromOutside();
                    db.closeDBFromOutside();


                }
                break;

            // Version 27 shows every field, including pressure calibration and thresholds.
            case 27:
                if (db.checkTableExists(metaTableName)) {


                    db.getMetaDataForStoredData(metaTableName, dataTableName);

                    if (db.sCursor != null) {

                        tvName.setText("Display Name: " + db.sCursor.getString(db.sCursor.getColumnIndex("display_name")));
                        tvName.setVisibility(View.VISIBLE);
                        tvDeviceName.setText("Device Name: " + db.sCursor.getString(db.sCursor.getColumnIndex("device_name")));
                        tvDeviceName.setVisibility(View.VISIBLE);
                        tvAddress.setText("MAC Address: " + db.sCursor.getString(db.sCursor.getColumnIndex("address")));
                        tvAddress.setVisibility(View.VISIBLE);
                        String tempRefDate = (db.sCursor.getString(db.sCursor.getColumnIndex("reference_date")));

                        String download;
                        // Same reference date conversion as the other versions.
                        download = util.convertNumberIntoDate(tempRefDate);

                        tvReferenceDate.setText("Reference Date: " + download);
                        tvReferenceDate.setVisibility(View.VISIBLE);

                        tvLogInterval.setText("Log Interval: " + String.valueOf(db.sCursor.getInt(db.sCursor.getColumnIndex("logging_interval"))) + " seconds");
                        tvLogInterval.setVisibility(View.VISIBLE);
                        tvDownloadDate.setText("Download Date: " + (db.sCursor.getString(db.sCursor.getColumnIndex("last_download"))));
                        tvDownloadDate.setVisibility(View.VISIBLE);
                        tvLogCount.setText("Log Count: " + String.valueOf(db.sCursor.getInt(db.sCursor.getColumnIndex("count"))));
                        tvLogCount.setVisibility(View.VISIBLE);
                        if (whetherMetric == 1) {

                            tvUnits.setText("Units: Celsius");
                        } else tvUnits.setText("Units: Fahrenheit");
                        tvUnits.setVisibility(View.VISIBLE);

                        // calibrations are offsets, so Fahrenheit only scales them without adding 32
                        float calibrationTemp = db.sCursor.getFloat(db.sCursor.getColumnIndex("calibration_temp"));
                        // Scaled without the 32 offset, as for the other calibrations.
                        if (whetherMetric == 0) {
                            calibrationTemp = (float) (calibrationTemp * 1.8);
                        }
                        tvTempCal.setText("Temperature Calibration: " + String.format("%.1f", calibrationTemp) + units);
                        tvTempCal.setVisibility(View.VISIBLE);

                        // Shown raw with the "% RH" suffix, exactly as in version 23.
                        tvHumCal.setText("Humidity Calibration: " + String.valueOf(db.sCursor.getFloat(db.sCursor.getColumnIndex("calibration_hum"))) + "% RH");
                        tvHumCal.setVisibility(View.VISIBLE);

                        float calibrationDew = db.sCursor.getFloat(db.sCursor.getColumnIndex("calibration_dew"));
                        if (whetherMetric == 0) {
                            // Offset scaling again: 2.0 becomes 3.6.
                            calibrationDew = (float) (calibrationDew * 1.8);
                        }
                        tvDewCal.setText("Dewpoint Calibration: " + String.format("%.1f", calibrationDew) + units);
                        tvDewCal.setVisibility(View.VISIBLE);

                        // Pressure is shown in hPa whatever the unit preference, printed through
                        // String.valueOf with no rounding.
                        tvPressCal.setText("Pressure Calibration: " + String.valueOf(db.sCursor.getFloat(db.sCursor.getColumnIndex("calibration_press"))) + " hPa");
                        tvPressCal.setVisibility(View.VISIBLE);

                        float tempThLow = db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_temp_low"));
                        if (whetherMetric == 0) {
                            // Full conversion: 0.0 becomes 32.0.
                            tempThLow = (float) (tempThLow * 1.8) + 32;
                        }
                        tvTempLowThresh.setText("Temperature Low Threshold: " + String.format("%.1f", tempThLow) + units);
                        tvTempLowThresh.setVisibility(View.VISIBLE);
                        float tempThHigh = db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_temp_high"));
                        if (whetherMetric == 0) {
                            tempThHigh = (float) (tempThHigh * 1.8) + 32;
                        }
                        tvTempHighThresh.setText("Temperature High Threshold: " + String.format("%.1f", tempThHigh) + units);
                        tvTempHighThresh.setVisibility(View.VISIBLE);

                        // Humidity thresholds stay raw, as in version 23.
                        tvHumLowThresh.setText("Humidity Low Threshold: " + String.valueOf(db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_hum_low"))) + "% RH");
                        tvHumLowThresh.setVisibility(View.VISIBLE);

                        tvHumHighThresh.setText("Humidity High Threshold: " + String.valueOf(db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_hum_high"))) + "% RH");
                        tvHumHighThresh.setVisibility(View.VISIBLE);

                        float dewThLow = db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_dew_low"));
                        if (whetherMetric == 0) {
                            // Full conversion for the dewpoint threshold: -5.0 becomes 23.0.
                            dewThLow = (float) (dewThLow * 1.8) + 32;
                        }
                        tvDewLowThresh.setText("Dewpoint Low Threshold: " + String.format("%.1f", dewThLow) + units);
                        tvDewLowThresh.setVisibility(View.VISIBLE);
                        float dewThHigh = db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_dew_high"));
                        if (whetherMetric == 0) {
                            dewThHigh = (float) (dewThHigh * 1.8) + 32;
                        }
                        tvDewHighThresh.setText("Dewpoint High Threshold: " + String.format("%.1f", dewThHigh) + units);
                        tvDewHighThresh.setVisibility(View.VISIBLE);

                        // Pressure thresholds, like the pressure calibration, bypass the unit
                        // preference.
                        tvPressLowThresh.setText("Pressure Low Threshold: " + String.valueOf(db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_press_low"))) + " hPa");
                        tvPressLowThresh.setVisibility(View.VISIBLE);

                        tvPressHighThresh.setText("Pressure High Threshold: " + String.valueOf(db.sCursor.getFloat(db.sCursor.getColumnIndex("threshold_press_high"))) + " hPa");
                        tvPressHighThresh.setVisibility(View.VISIBLE);


                    }
                    // Last step of this branch; every view has been filled from the cursor by this
                    // point.
                    db.closeSCursorFromOutside();
                    db.closeDBFromOutside();


                }
                break;


        }


    }


    /**
     * A return with request code BACK_FROM_ACTIVITY closes this screen too, whatever the result
     * code; any other request code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == BACK_FROM_ACTIVITY) {

            finish();
        }


    }
}
