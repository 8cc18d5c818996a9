/*
 * Models one Bluetooth temperature and humidity logger. The constructor loads names, thresholds
 * and calibrations from a settings table for the device address. Each advertisement passed to
 * updateWithData is throttled, then decoded from the manufacturer and scan byte arrays into
 * calibrated Celsius readings and 24-hour figures. It is also compared with the previous accepted
 * reading to pick rising, falling or steady indicators, and if no settings row existed, the update
 * creates the table and inserts getMetaValues(). The view methods place threshold bands, dots and
 * value boxes on three lines, and the chart methods apply text commands and append burst samples
 * to a three-series line chart.
 */
package com.allebex.tempo_utility_II.devices;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.allebex.tempo_utility_II.DeviceListActivity;
import com.allebex.tempo_utility_II.Log;
import com.allebex.tempo_utility_II.R;
import com.allebex.tempo_utility_II.UserPreferences;
import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.sql.BMDatabase;
import com.allebex.tempo_utility_II.views.generic.BMTextView;
import com.allebex.tempo_utility_II.views.graphs.BMLineChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.florescu.android.util.PixelUtil;

/**
 * Device class behind updateViewHolder23 and version 23 in getThresholds; stored readings are
 * Celsius, and Fahrenheit appears only in getters that take a unit string equal to UNITSF.
 */
public class BMTempHumi23 extends BMDevice {
    // Constants and major variables
    public static final String TAG = "BMTempHumi23";
    /**
     * Shared helper for table names, date strings and interval formatting; several methods below
     * create their own local Utility instead of using this one.
     */
    private Utility utility = new Utility();
    /**
     * Readings from the previous accepted update, compared in updateWithData to choose rising or
     * falling; they start at 0 but are only compared from the second call onward.
     */
    public double previousDewValue = 0;
    public double previousTempValue = 0;
    public double previousHumValue = 0;
    /**
     * Counts every call to updateWithData, including throttled ones; only the value 1 marks the
     * first call, which bypasses the throttle and sets all indicators to steady.
     */
    public int valueUpdateCount = 0;

    // Measurement values
    public static final String UNITSF = "ºF";
    public static final String LONGUNITSF = "º FAHRENHEIT";
    public static final String UNITSC = "ºC";
    public static final String LONGUNITSC = "º CELSIUS";
    /**
     * Matches one whole burst line such as T21.5H45.0D9.2: three numbers with an optional minus
     * and exactly one decimal digit, captured as temperature, humidity, dewpoint; T21H45.0D9.2
     * does not match.
     */
    private static final Pattern burst_pattern = Pattern.compile("T(-?[0-9]+\\.[0-9])H(-?[0-9]+\\.[0-9])D(-?[0-9]+\\.[0-9])");
    private double currTemperature, currHumidity, currDewPoint;  // current readings, scaled by 1/10 and calibrated
    /**
     * Highs and lows decoded from the scan data with the calibration added; unlike the current
     * humidity, these two humidity values are not clamped to 0..100.
     */
    private double lowTemperature, highTemperature, lowHumidity, highHumidity;
    /**
     * The 24-hour dewpoints in these groups are computed from the matching temperature and
     * humidity, not read from the bytes.
     */
    private double high24Temperature, high24Humidity, high24DewPoint;
    private double low24Temperature, low24Humidity, low24DewPoint;
    private double avg24Temperature, avg24Humidity, avg24DewPoint;
    /**
     * Read from scan byte 23 as unsigned, so it ranges 0..255; the value 255 greys out the list
     * row.
     */
    private int classIDNumber;

    // Movement indicators (rising/falling/steady) for the list
    public String movementIndicatorTemperature, movementIndicatorHumidity, movementIndicatorDewpoint;

    // Time between updates
    private long timeOne;
    /**
     * timeOne holds the wall-clock millis of the last accepted update and is what getLastSeenTime
     * returns; timeTwo is only the arrival time of the newest call, used for the 3000 ms throttle
     * test.
     */
    private long timeTwo;

    // Unit preference read from user settings
    private int whetherMetric;
    /**
     * Registered with the superclass in the constructor; the same order is used by the data table
     * columns and the three chart series.
     */
    private static final String[] keys = {"Temperature", "Humidity" , "Dewpoint"}; // device keys

    // Whether to draw the line view
    private boolean alternativeView = true;

    // Default thresholds
    public double lowTemperatureThreshold = -40.;
    /**
     * Defaults until a settings row supplies values; the view methods compare them against Celsius
     * readings, so temperature and dewpoint limits are on the Celsius scale and humidity limits
     * are percent.
     */
    public double highTemperatureThreshold = 85.;
    public double lowHumidityThreshold = 0.;
    public double highHumidityThreshold = 100.;
    public double lowDewpointThreshold = -40.;
    public double highDewpointThreshold = 85.;

    // Which key for displaying stats
    private int deviceKeyNumber = 3;

    // Values stored in the settings table
    public String localName = "Tempo_v23";
    /**
     * Starts from getName() and is replaced by the stored display_name when getDatabaseInfo finds
     * a settings row.
     */
    public String displayName = getName();
    private int whichName = 0;
    private String lastDownload = "None";
    /**
     * Set when no usable settings row was found; updateWithData acts on it by creating the
     * settings table and inserting the current values, then clears it.
     */
    private boolean setUpDatabaseRequired = false;

    // Calibrations
    public double temperatureCalibration;
    /**
     * Offsets added to every decoded value in updateWithData, so a changed calibration shows only
     * from the next accepted update.
     */
    public double humidityCalibration;
    public double dewpointCalibration;

    private String lastSeen;
    private int battery;
    private int loggingInterval;
    private int numBreach;
    private int logCount;
    /**
     * Obtained in the constructor before getDatabaseInfo runs, because that method reads through
     * it.
     */
    private BMDatabase database;
    /**
     * Four scan bytes combined into a signed int; getReferenceDate reinterprets it as unsigned.
     */
    private int referenceDateRawNumber;
    /**
     * Written as a side effect of getDatabaseDataTableCreationString.
     */
    private volatile String tableDataName;
    private String deviceName;

    /**
     * Order matters: the device keys are registered first, the database handle must exist before
     * getDatabaseInfo loads stored settings, and the unit preference is read last.
     */
    public BMTempHumi23(Context context, BluetoothDevice device, byte serial) {
        super(context, device, serial);
        super.setDeviceKeys(keys);
        deviceName = device.getName();
        database = BMDatabase.getInstance(context);
        getDatabaseInfo();
        getUnits();
    }

    /**
     * Has three outcomes. A table with a row loads every stored setting. A table with no row is
     * dropped and flagged for recreation, and a missing table is only flagged. The flag is acted
     * on later in updateWithData, so the field defaults stay in effect until then.
     */
    private void getDatabaseInfo(){
        Utility utility = new Utility();
        String tableName = utility.utilitySettingsTableName(getAddress());

        database.cursorTest(tableName);
        if (database.checkTableExists(tableName)) {
            // getDeviceInfo leaves its result in the shared database.mCursor, so the count check
            // and every column read below go through that field.
            database.getDeviceInfo(tableName, getAddress());
            if (database.mCursor.getCount() == 0) {
                Log.d(TAG, "No Settings data can be found in database");
                // Dropping the empty table lets the later createTable call in updateWithData start
                // from no table for this address.
                database.dropTable(tableName);
                setUpDatabaseRequired = true;
                database.mCursor.close();
                database.closeDBFromOutside();
            } else {
                setUpDatabaseRequired = false;
                // Columns are looked up by name, so these reads do not depend on the column order
                // in the creation string.
                localName = database.mCursor.getString(database.mCursor.getColumnIndex("local_name"));
                whichName = database.mCursor.getInt(database.mCursor.getColumnIndex("which_name"));
                displayName = database.mCursor.getString(database.mCursor.getColumnIndex("display_name"));
                // Also handed to the superclass, whose getDisplayName is what getMetaValues and
                // the list row read.
                super.setDisplayName(displayName);
                lastDownload = database.mCursor.getString(database.mCursor.getColumnIndex("last_download"));
                // Thresholds and calibrations are REAL columns read with getFloat, so they come
                // back at float precision.
                lowTemperatureThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_temp_low"));
                highTemperatureThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_temp_high"));
                lowHumidityThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_hum_low"));
                highHumidityThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_hum_high"));
                lowDewpointThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_dew_low"));
                highDewpointThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_dew_high"));
                temperatureCalibration = database.mCursor.getFloat(database.mCursor.getColumnIndex("calibration_temp"));
                humidityCalibration = database.mCursor.getFloat(database.mCursor.getColumnIndex("calibration_hum"));
                dewpointCalibration = database.mCursor.getFloat(database.mCursor.getColumnIndex("calibration_dew"));
                database.mCursor.close();
                database.closeDBFromOutside();
            }
        } else {
            setUpDatabaseRequired = true;
        }
    }
    // Overriding superclass methods
    @Override
    public ContentValues getMetaValues(){
        // Builds the settings row keyed by address. It fills no values for data_table_name,
        // reference_date, last_pointer, count or Time, so an insert of these values leaves those
        // columns without data from this object.
        ContentValues metaSettingsValues = new ContentValues();
        metaSettingsValues.put("address", getAddress());
        metaSettingsValues.put("device_name", getName());
        metaSettingsValues.put("local_name", getLocalName());
        metaSettingsValues.put("display_name", super.getDisplayName());
        metaSettingsValues.put("which_name", whichName);
        metaSettingsValues.put("version", getVersion());
        metaSettingsValues.put("mode", getMode());
        metaSettingsValues.put("threshold_temp_low", lowTemperatureThreshold);
        metaSettingsValues.put("threshold_temp_high", highTemperatureThreshold);
        metaSettingsValues.put("threshold_hum_low", lowHumidityThreshold);
        metaSettingsValues.put("threshold_hum_high", highHumidityThreshold);
        metaSettingsValues.put("threshold_dew_low", lowDewpointThreshold);
        metaSettingsValues.put("threshold_dew_high", highDewpointThreshold);
        metaSettingsValues.put("calibration_temp", temperatureCalibration);
        metaSettingsValues.put("calibration_dew", dewpointCalibration);
        metaSettingsValues.put("calibration_hum", humidityCalibration);
        metaSettingsValues.put("logging_interval", getloggingInterval());
        metaSettingsValues.put("last_download", lastDownload);
        return metaSettingsValues;

    }

    private void getUnits(){
        // Stored in whetherMetric; a stored 0, which is also the default, is what isInFahrenheit
        // treats as Fahrenheit.
        whetherMetric = UserPreferences.getInt("CELSIUS", 0);
    }

    @Override
    public String getDatabaseDataTableCreationString() {
        Utility utility = new Utility();
        // Built from the address and the device reference date, and kept in tableDataName as well
        // as placed in the statement.
        tableDataName = utility.utilityDataTableName(getAddress(), getDeviceReferenceDate());
        // Log_Index is the integer primary key; the three REAL columns after Time follow the keys
        // array order.
        String CREATE_TABLE = "CREATE TABLE " + tableDataName +
                " (Log_Index INTEGER PRIMARY KEY," + //0
                "Time TIMESTAMP," + //1
                "Temperature REAL," + //2
                "Humidity REAL," + // 3
                "Dewpoint REAL" + // 4
                ")";
        return CREATE_TABLE;
    }

    @Override
    public String getDatabaseMetaOrSettingsTableCreationString(BMDevice.tableTypes whichTable){
        String tableName;
        // META tables are named from address and reference date, SETTINGS from the address only;
        // any other type produces the literal table name null.
        switch (whichTable) {
            case META:
                tableName = utility.utilityMetaTableName(getAddress(), getDeviceReferenceDate());
                break;
            case SETTINGS:
                tableName = utility.utilitySettingsTableName(getAddress());
                break;
            default:
                tableName = "null";
        }
        // Meta and settings tables share this schema, and address as primary key allows at most
        // one row per device address in each table.
        String creationString = "CREATE TABLE " + tableName +
                " (address TEXT PRIMARY KEY," + //1
                "device_name TEXT," + //2
                "local_name TEXT," + //3
                "display_name TEXT," + //4
                "which_name INTEGER," + //5
                "version INTEGER," + //6
                "mode INTEGER," + //7
                "data_table_name TEXT," + // 8
                "reference_date TEXT," + //9
                "last_download TEXT," + //10
                "threshold_temp_low REAL," + //11-16
                "threshold_temp_high REAL," + // 12
                "threshold_hum_low REAL," + // 13
                "threshold_hum_high REAL," + // 14
                "threshold_dew_low REAL," + // 15
                "threshold_dew_high REAL," + // 16
                "calibration_temp REAL," + //17-19
                "calibration_hum REAL," + //18
                "calibration_dew REAL," + //19
                "logging_interval INTEGER," + // 20
                "last_pointer INTEGER," + // 21
                "count INTEGER," + // 22
                "Time TIMESTAMP" + // 23
                ")";
        return creationString;
    }

    @Override
    public void setCalibration(float[] calibrationValues, int whichVersion) {
        // Taken positionally as temperature, humidity, dewpoint; whichVersion is not consulted and
        // nothing is written to the database here, unlike setThresholds.
        temperatureCalibration = calibrationValues[0];
        humidityCalibration = calibrationValues[1];
        dewpointCalibration = calibrationValues[2];
    }

    @Override
    public void setThresholds (float[] newThresholds, int whichVersion) {
        // Expects at least six values as high/low pairs for temperature, humidity and dewpoint,
        // the same order getThresholds returns; a shorter array throws
        // ArrayIndexOutOfBoundsException before anything is saved. The new values are written to
        // this address's settings row at once.
        String tableName = utility.utilitySettingsTableName(getAddress());
        highTemperatureThreshold = newThresholds[0];
        lowTemperatureThreshold = newThresholds[1];
        highHumidityThreshold = newThresholds[2];
        lowHumidityThreshold = newThresholds[3];
        highDewpointThreshold = newThresholds[4];
        lowDewpointThreshold = newThresholds[5];
        ContentValues cv = new ContentValues();
        cv.put("threshold_temp_high", highTemperatureThreshold);
        cv.put("threshold_temp_low", lowTemperatureThreshold);
        cv.put("threshold_hum_high", highHumidityThreshold);
        cv.put("threshold_hum_low", lowHumidityThreshold);
        cv.put("threshold_dew_high", highDewpointThreshold);
        cv.put("threshold_dew_low", lowDewpointThreshold);
        database.updateValues(tableName,cv, getAddress());
    }

    @Override
    public float[] getCalibration(int whichVersion) {
        // Returned in setCalibration's order, so the array can be passed straight back to it.
        return new float[]{(float) temperatureCalibration, (float) humidityCalibration, (float) dewpointCalibration};
    }

    @Override
    public float[] getThresholds(int whichVersion) {
        float[] tempThresholds;
        // Only version 23 has a layout; any other version gets a one-element array holding 0, so a
        // caller reading six values must check the length first.
        switch(whichVersion) {
            case 23:
                tempThresholds = new float[]{(float) highTemperatureThreshold, (float) lowTemperatureThreshold, (float) highHumidityThreshold, (float) lowHumidityThreshold, (float) highDewpointThreshold, (float) lowDewpointThreshold};
                break;
            default:
                tempThresholds = new float[] {0};
        }
        return tempThresholds;
    }

    @Override
    public int getWhichName() {return whichName;}

    @Override
    public void setWhichName(int passedInt) {
        whichName = passedInt;
    }

    @Override
    public String getLocalName() {
        return localName;
    }

    @Override
    public void setLocalName(String newName) {
        localName = newName;
    }

    @Override
    public long getLastSeenTime() {
        // This is the time of the last update that passed the throttle, not of the last
        // advertisement received.
        return timeOne;
    }

    @Override
    public void setLastDownloadDate(String downloadDate) { lastDownload = downloadDate;}

    @Override
    public void updateWithData(int rssi, byte[] manufacturerData, byte[] scanData) {
        // Throttle updates to every three seconds, except for the first update
        valueUpdateCount++;
        // Example with calls at 0 s, 1 s and 3.5 s: the first sets timeOne, the second arrives
        // 1000 ms later and returns early, the third is 3500 ms after timeOne and is processed,
        // resetting timeOne. Throttled calls still raise the counter.
        if (valueUpdateCount > 1) {
            timeTwo = System.currentTimeMillis();
            if (timeTwo - timeOne < 3000) {
                return;
            } else {
                timeOne = System.currentTimeMillis();
                // Saved here and again after the comparison below; both assignments hold the
                // readings of the last accepted update.
                previousDewValue = currDewPoint;
                previousTempValue = currTemperature;
                previousHumValue = currHumidity;
            }
        } else {
            timeOne = System.currentTimeMillis();
        }
        super.updateWithData(rssi);

        // Manufacturer layout used below: byte 4 battery, 5-6 logging interval, 7-8 log count,
        // 9-10 temperature, 11-12 humidity, 13-14 dewpoint, 15 mode, 16 breach count. Fewer than
        // 17 bytes throws ArrayIndexOutOfBoundsException. The battery is a signed Java byte, so
        // readings above 127 arrive negative.
        battery = manufacturerData[4];
        lastSeen = utility.getDateInString();
        // Interval and log count are also copied into the superclass fields, so code working
        // through BMDevice sees the same values.
        loggingInterval = convertToInt16(manufacturerData[5], manufacturerData[6]);
        super.loggingInterval = loggingInterval;
        logCount = convertToInt16(manufacturerData[7], manufacturerData[8]);
        super.logCount = logCount;
        // TH sign management
        currTemperature = (convertToInt16(manufacturerData[9], manufacturerData[10])) / 10. + temperatureCalibration;
        currHumidity = (convertToInt16(manufacturerData[11], manufacturerData[12])) / 10. + humidityCalibration;
        // Clamped after calibration, so a raw 1005 with zero calibration shows as 100; the
        // dewpoint below is not clamped.
        if (currHumidity > 100.) currHumidity = 100.;
        if (currHumidity < 0.) currHumidity = 0.;
        currDewPoint = (convertToInt16(manufacturerData[13], manufacturerData[14])) / 10. + dewpointCalibration;
        // Status management
        mode = manufacturerData[15];
        numBreach = convertToInt8(manufacturerData[16]);
        // Scan data management
        highTemperature = (convertToInt16(scanData[3], scanData[4])) / 10. + temperatureCalibration;
        highHumidity = (convertToInt16(scanData[5], scanData[6])) / 10. + humidityCalibration;
        lowTemperature = (convertToInt16(scanData[7], scanData[8])) / 10. + temperatureCalibration;
        lowHumidity = (convertToInt16(scanData[9], scanData[10])) / 10. + humidityCalibration;
        high24Temperature = (convertToInt16(scanData[11], scanData[12])) / 10. + temperatureCalibration;
        high24Humidity = (convertToInt16(scanData[13], scanData[14])) / 10. + humidityCalibration;
        if (high24Humidity > 100.) high24Humidity = 100.;
        // Computed rather than read: T - (100 - RH) / 5 plus the dewpoint calibration, e.g. T 20.0
        // and RH 60.0 give 20 - 40 / 5 = 12.0. Humidity is clamped before use, only above for the
        // high and average and only below for the low.
        high24DewPoint = (high24Temperature) - ((100 - high24Humidity) / 5.) + dewpointCalibration;
        low24Temperature = (convertToInt16(scanData[15], scanData[16])) / 10. + temperatureCalibration;
        low24Humidity = (convertToInt16(scanData[17], scanData[18])) / 10. + humidityCalibration;
        if (low24Humidity < 0.) low24Humidity = 0.;
        low24DewPoint = (low24Temperature) - ((100 - low24Humidity) / 5.) + dewpointCalibration;
        avg24Temperature = (convertToInt16(scanData[19], scanData[20])) / 10. + temperatureCalibration;
        avg24Humidity = (convertToInt16(scanData[21], scanData[22])) / 10. + humidityCalibration;
        if (avg24Humidity > 100.) avg24Humidity = 100.;
        avg24DewPoint = (avg24Temperature) - ((100 - avg24Humidity) / 5.) + dewpointCalibration;
        classIDNumber = convertToUInt8(scanData[23]);
        // Each byte is masked with 0xFF so a negative Java byte does not spread sign bits into the
        // upper bytes; byte 24 becomes the most significant.
        referenceDateRawNumber = ((scanData[24] & 0xFF) << 24 | (scanData[25] & 0xFF) << 16 | (scanData[26] & 0xFF) << 8 | (scanData[27] & 0xFF));
        Log.d("BMTempHumi", "referenceDateNumber" + referenceDateRawNumber);
        // An indicator changes only when its value strictly rises or falls; an equal reading keeps
        // the last indicator, so the steady string from the first call lasts until a change is
        // seen.
        if (valueUpdateCount > 1) {
            if (currTemperature < previousTempValue) {
                movementIndicatorTemperature = super.getFallingString();
            }
            if (currHumidity < previousHumValue) {
                movementIndicatorHumidity = super.getFallingString();
            }
            if (currDewPoint < previousDewValue) {movementIndicatorDewpoint = super.getFallingString();}
            if (currTemperature > previousTempValue) {
                movementIndicatorTemperature = super.getRisingString();
            }
            if (currHumidity > previousHumValue) {
                movementIndicatorHumidity = super.getRisingString();
            }
            if (currDewPoint > previousDewValue) {movementIndicatorDewpoint = super.getRisingString();}
            // destine new values to old
            previousTempValue = currTemperature;
            previousHumValue = currHumidity;
            previousDewValue = currDewPoint;
        } else {
            movementIndicatorTemperature = super.getSteadyString();
            movementIndicatorHumidity = super.getSteadyString();
            movementIndicatorDewpoint = super.getSteadyString();
        }
        // The inserted row carries the mode just decoded together with the current names,
        // thresholds and calibrations, because it is built only after decoding.
        if (setUpDatabaseRequired) {
            String tableName = utility.utilitySettingsTableName(getAddress());
            database.createTable(getDatabaseMetaOrSettingsTableCreationString(BMDevice.tableTypes.SETTINGS));
            ContentValues initialValues = getMetaValues();
            database.insertInitialValues(tableName, initialValues);
            setUpDatabaseRequired = false;
        }
    }

    // self used getters
    @Override
    public int getDeviceKeyNumber(){return deviceKeyNumber;}
    public int getBatteryLevel() {
        return battery;
    }
    public int getLoggingInterval() {
        return loggingInterval;
    }
    @Override
    public int getLogCount() { return logCount; }
    public double getCurrentTemperature(String temperatureUnits) {
        // String.matches treats UNITSF as a regex with no special characters, so only the exact
        // string ºF selects Fahrenheit and anything else returns Celsius; 25.0 °C gives 25 * 1.8 +
        // 32 = 77.0.
        if (temperatureUnits.matches(UNITSF)) {
            return currTemperature * 1.8 + 32;
        } else {
            return currTemperature;
        }
    }
    public double getCurrentHumidity() {
        return currHumidity;
    }
    public double getCurrentDewPoint(String temperatureUnits) {
        if (temperatureUnits.matches(UNITSF)) {
            return currDewPoint * 1.8 + 32;
        } else {
            return currDewPoint;
        }
    }
    public boolean isInAeroplaneMode(){
        // True when mode leaves remainder 5 on division by 100, so both 5 and 105 qualify; Java
        // keeps the sign in %, so -95 gives -95 and does not.
        return (mode % 100 == 5);
    }
    public boolean isInFahrenheit(){
        // Reads the preference on every call instead of the cached whetherMetric, so a change
        // shows at once; 0, also the default, means Fahrenheit.
        return UserPreferences.getInt("CELSIUS", 0) == 0;
    }
    public String getTempUnits(){
        return isInFahrenheit() ? UNITSF : UNITSC;
    }
    public String getTempUnitsForLineLabel() {
        return isInFahrenheit() ? LONGUNITSF : LONGUNITSC;
    }
    public int getNumBreach(){ return numBreach;}
    public double getHighestTemperature(String temperatureUnits) {
        if (temperatureUnits.matches(UNITSF)) {
            return highTemperature * 1.8 + 32;
        } else {
            return highTemperature;
        }
    }
    public double getHighestHumidity() {
        return highHumidity;
    }
    public double getLowestTemperature(String temperatureUnits) {
        if (temperatureUnits.matches(UNITSF)) {
            return lowTemperature * 1.8 + 32;
        } else {
            return lowTemperature;
        }
    }
    public double getLowestHumidity() {
        return lowHumidity;
    }
    public double getHighest24Temperature(String temperatureUnits) {
        if (temperatureUnits.matches(UNITSF)) {
            return high24Temperature * 1.8 + 32;
        } else {
            return high24Temperature;
        }
    }
    public double getHighest24Humidity() {
        return high24Humidity;
    }
    public double getHighest24DewPoint(String temperatureUnits) {
        if (temperatureUnits.matches(UNITSF)) {
            return high24DewPoint * 1.8 + 32;
        } else {
            return high24DewPoint;
        }
    }
    public double getLowest24Temperature(String temperatureUnits) {
        if (temperatureUnits.matches(UNITSF)) {
            return low24Temperature * 1.8 + 32;
        } else {
            return low24Temperature;
        }
    }
    public double getLowest24Humidity() {
        return low24Humidity;
    }
    public double getLowest24DewPoint(String temperatureUnits) {
        if (temperatureUnits.matches(UNITSF)) {
            return low24DewPoint * 1.8 + 32;
        } else {
            return low24DewPoint;
        }
    }
    public double getAverage24Temperature(String temperatureUnits) {
        if (temperatureUnits.matches(UNITSF)) {
            return avg24Temperature * 1.8 + 32;
        } else {
            return avg24Temperature;
        }
    }
    public double getAverage24Humidity() {
        return avg24Humidity;
    }
    public double getAverage24DewPoint(String temperatureUnits) {
        if (temperatureUnits.matches(UNITSF)) {
            return avg24DewPoint * 1.8 + 32;
        } else {
            return avg24DewPoint;
        }
    }
    public String getReferenceDate() {
        final Utility dateUtility = new Utility();
        // Masking with 0xffffffffL widens the int as unsigned, so a raw -1 becomes 4294967295
        // before its decimal string is handed to convertNumberIntoDate.
        return dateUtility.convertNumberIntoDate(String.valueOf(referenceDateRawNumber & 0xffffffffL));
    }
    public String getLockedUnlocked(){
        // Locked for mode 10 to 14 and the same range shifted by 100, 110 to 114; every other
        // value, including 15 and 115, reads unlocked.
        if ((getMode() > 9 && getMode() < 15) || (getMode() > 109 && getMode() < 115)){
            return "DEVICE LOCKED";
        } else {
            return "Device Unlocked";
        }
    }
    public String getAirplaneMode(){
        String airPlaneMode;
        // Above 100 the tests are the lower ranges shifted by 100: On below 105 or at exactly 114.
        // At 100 or less, On below 5 or at exactly 14; 100 itself takes the lower branch and reads
        // Off.
        if (getMode() > 100){
            if (getMode() < 105 || (getMode() > 113 && getMode() < 115)){
                airPlaneMode = "Airplane Mode On";
            } else {
                airPlaneMode = "Airplane Mode Off";
            }
        } else {
            if (getMode() < 5 || (getMode() > 13 && getMode() < 15)){
                airPlaneMode = "Airplane Mode On";
            } else {
                airPlaneMode = "Airplane Mode Off";
            }
        }
        return airPlaneMode;
    }

    public String classID() {
        return ("Class ID : " + classIDNumber);
    }

    // Blank update methods for view types not used by this device
    @Override
    public void updateViewHolder13(DeviceListActivity.DeviceAdapter.ViewHolder13 viewHolder) {}
    @Override
    public void updateViewHolder27(DeviceListActivity.DeviceAdapter.ViewHolder27 viewHolder) {}
    @Override
    public void updateViewHolderDefault(DeviceListActivity.DeviceAdapter.ViewHolder0 viewHolder) {}
    @Override
    public void updateViewGroup(ViewGroup detailGroup) {}
    @Override
    public void updateViewGroupForDetails(ViewGroup detailGroup) {}

    /**
     * Fills a recycled list row from the last decoded values. The holder supplies the line scale
     * (minTemp, maxTemp, tempRange, width, pxWidth) and the text and circle sizes. Band
     * visibilities and marker colours are set in both branches, so a reused row never keeps a
     * previous device's state.
     */
    @Override
    public void updateViewHolder23(DeviceListActivity.DeviceAdapter.ViewHolder23 holder) {
        // Grey out when class ID is 255
        if (classIDNumber == 255) {
            // The else branch clears the flag, which matters because the same holder may have
            // shown a greyed device before.
            holder.whetherGrey = true;
        } else holder.whetherGrey = false;

        // Update name
            holder.tvName.setText(getDisplayName());
        // Update address and battery and RSSI
        holder.tvAddress.setText(getAddress());
        int battery = getBatteryLevel();
        // Values outside 0..100, including negative signed bytes, are shown as 100%.
        if (battery < 0 || battery > 100) {
            holder.tvBatt.setText("Battery: 100%");
        } else {
            holder.tvBatt.setText("Battery: " + battery + "%");
        }
        holder.tvRSSI.setText("RSSI: " + getRSSI() + " dBm");
        holder.tvReferenceDate.setText("Reference Date: " + getReferenceDate());
        holder.tvGlobalLogCount.setText("Log Count: " + getLogCount());
        holder.tvLoggingInterval.setText("Logging Interval: " + utility.formattedLogInterval(getLoggingInterval()));
        holder.tvLastDownload.setText("Last Download: " + lastDownload);
        holder.tvLastSeen.setText("Last Seen: " + lastSeen);

        // FOR LINES -- recalculate to current values to place dots etc. based on these.
        String testUnits = "ºC";
        // The int cast truncates toward zero before the offset: with minTemp -40, a reading of
        // 21.8 gives 21 + 40 = 61 steps and -3.7 gives -3 + 40 = 37.
        int ultPositionOfTemp = (int) getCurrentTemperature(testUnits) - holder.minTemp;
        int ultPositionOfDew = (int) getCurrentDewPoint(testUnits) - holder.minTemp;
        int ultPositionOfHum = (int) getCurrentHumidity();
        // Temperature and dewpoint share the holder's temperature range, while humidity always
        // uses a fixed 0..100 scale.
        float pixelsPerTempValue = (holder.width / holder.tempRange);
        float pixelsPerHumValue = (holder.width/ 100f);

        // Handling lower temperature threshold above the line minimum
        if (lowTemperatureThreshold > holder.minTemp) {
            float absDistance = pixelsPerTempValue * (float) (lowTemperatureThreshold - holder.minTemp);
            holder.vTempLineLowerThreshold.getLayoutParams().width = (int) absDistance;
            holder.vTempLineLowerThreshold.setVisibility(View.VISIBLE);
        } else {
            holder.vTempLineLowerThreshold.setVisibility(View.GONE);
        }
        // Handling branch with upper temperature threshold
        if (highTemperatureThreshold < holder.maxTemp) {
            float absDistance = pixelsPerTempValue * (float) (holder.maxTemp - highTemperatureThreshold);
            holder.vTempLineUpperThreshold.getLayoutParams().width = (int) absDistance;
            holder.vTempLineUpperThreshold.setVisibility(View.VISIBLE);
        } else {
            holder.vTempLineUpperThreshold.setVisibility(View.GONE);
        }
        // Handling lower humidity threshold
        if (lowHumidityThreshold > 0) {
            float absDistance = pixelsPerHumValue * (float) (lowHumidityThreshold - 0);
            holder.vHumLineLowerThreshold.getLayoutParams().width = (int) absDistance;
            holder.vHumLineLowerThreshold.setVisibility(View.VISIBLE);
        } else {
            holder.vHumLineLowerThreshold.setVisibility(View.GONE);
        }
        // Handling upper humidity threshold
        if (highHumidityThreshold < 100) {
            float absDistance = pixelsPerHumValue * (float) (100 - highHumidityThreshold);
            holder.vHumLineUpperThreshold.getLayoutParams().width = (int) absDistance;
            holder.vHumLineUpperThreshold.setVisibility(View.VISIBLE);
        } else {
            holder.vHumLineUpperThreshold.setVisibility(View.GONE);
        }
        // Handling lower dewpoint-thershold
        if (lowDewpointThreshold > holder.minTemp) {
            float absDistance = pixelsPerTempValue * (float) (lowDewpointThreshold - holder.minTemp);
            holder.vDewLineLowerThreshold.getLayoutParams().width = (int) absDistance;
            holder.vDewLineLowerThreshold.setVisibility(View.VISIBLE);
        } else {
            holder.vDewLineLowerThreshold.setVisibility(View.GONE);
        }
        // Handling upper dewpoint-thershold
        if (highDewpointThreshold < holder.maxTemp) {
            float absDistance = pixelsPerTempValue * (float) (holder.maxTemp - highDewpointThreshold);
            holder.vDewLineUpperThreshold.getLayoutParams().width = (int) absDistance;
            holder.vDewLineUpperThreshold.setVisibility(View.VISIBLE);
        } else {
            holder.vDewLineUpperThreshold.setVisibility(View.GONE);
        }
        // Setting dot position
        float absPositionTemp = pixelsPerTempValue * ultPositionOfTemp;
        float absPositionDew = pixelsPerTempValue * ultPositionOfDew;
        float absPositionHum = pixelsPerHumValue * ultPositionOfHum;
        // Changing labels
        holder.tvTempLineLabel.setText("TEMPERATURE (" + getTempUnitsForLineLabel() + ")");
        holder.tvDewLineLabel.setText("DEWPOINT (" + getTempUnitsForLineLabel() + ")");
        // Adjust box position
        holder.rlTempLineMarkerContainer.setVisibility(View.VISIBLE);
        holder.tvTempLineTopValue.setText(String.format("%.1f", getCurrentTemperature(getTempUnits())) + getTempUnits());
        holder.tvTempLineBottomValue.setText(movementIndicatorTemperature);
        // Centres the box on the dot with a 5-pixel nudge: a dot at 200 and a 120-pixel box give
        // 200 + 5 - 60 = 145. The box is then kept between 0 and pxWidth - 7 - box width.
        int tempLeftAlign = (int) absPositionTemp + 5 - (holder.currentTextWidthPixels / 2);
        // Keep the box inside the line width
        if (tempLeftAlign < 0) tempLeftAlign = 0;
        if (holder.currentTextWidthPixels + tempLeftAlign > (holder.pxWidth - 5)) {
            tempLeftAlign = (int) (holder.pxWidth - 7 - holder.currentTextWidthPixels);
        }
        // Setting margins
        RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                (int) holder.currentTextWidthPixels, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Only the start margin positions the box within its parent; the width stays the text
        // width and the height matches the parent.
        temp_params.setMarginStart(tempLeftAlign);
        holder.rlTempLineMarkerContainer.setLayoutParams(temp_params);
        holder.rlTempLineMarkerContainer.requestLayout();
        holder.rlTempLineMarkerContainer.setVisibility(View.VISIBLE);
        holder.rlTempLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
        // This call replaces the gravity set just before, leaving CENTER in effect.
        holder.rlTempLineMarkerContainer.setGravity(Gravity.CENTER);
        holder.rlTempLineMarkerContainer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Circle on line
        RelativeLayout.LayoutParams temp_params2 = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams((int) holder.circleSizePixels, (int) holder.circleSizePixels));
        temp_params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        int tempCircleLeftAlign = (int) absPositionTemp;
        // Pulled 20 pixels left when it would start past pxWidth - 20, then held at least 5 from
        // the left: with pxWidth 600, a position of 590 becomes 570 and -12 becomes 5.
        if (tempCircleLeftAlign > (holder.pxWidth - 20)) {
            tempCircleLeftAlign = tempCircleLeftAlign - 20;
        }
        if (tempCircleLeftAlign < 5) tempCircleLeftAlign = 5;
        temp_params2.setMarginStart(tempCircleLeftAlign);
        holder.vTempLineMarker.setLayoutParams(temp_params2);
        holder.vTempLineMarker.requestLayout();
        // Raised to the top of its parent's drawing order so it draws over sibling views.
        holder.vTempLineMarker.bringToFront();
        // Inclusive comparison: a reading exactly on a threshold already shows red.
        if ((getCurrentTemperature(testUnits) <= lowTemperatureThreshold) || (getCurrentTemperature(testUnits) >= highTemperatureThreshold)) {
            holder.vTempLineMarker.setBackgroundResource(R.drawable.circle_shape_red);
        } else {
            holder.vTempLineMarker.setBackgroundResource(R.drawable.circle_shape_dark);
        }


        // Humidity line
        holder.rlHumLineMarkerContainer.setVisibility(View.VISIBLE);
        // Printed with String.valueOf, so humidity shows the double's own digits, such as 45.0,
        // instead of the %.1f format used for temperatures.
        holder.tvHumLineTopValue.setText(String.valueOf(getCurrentHumidity()) + "%");
        holder.tvHumLineBottomValue.setText(movementIndicatorHumidity);
        int humLeftAlign = (int) absPositionHum + 5 - (holder.currentTextWidthPixels / 2);
        // Keep the box inside the line width
        if (humLeftAlign < 0) humLeftAlign = 0;
        if (holder.currentTextWidthPixels + humLeftAlign > (holder.pxWidth - 5)) {
            humLeftAlign = (int) (holder.pxWidth - 7 - holder.currentTextWidthPixels);
        }
        // Setting margins
        RelativeLayout.LayoutParams hum_params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                (int) holder.currentTextWidthPixels, RelativeLayout.LayoutParams.MATCH_PARENT));
        hum_params.setMarginStart(humLeftAlign);
        holder.rlHumLineMarkerContainer.setLayoutParams(hum_params);
        holder.rlHumLineMarkerContainer.requestLayout();
        holder.rlHumLineMarkerContainer.setVisibility(View.VISIBLE);
        holder.rlHumLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
        holder.rlHumLineMarkerContainer.setGravity(Gravity.CENTER);
        holder.rlHumLineMarkerContainer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Circle on line
        RelativeLayout.LayoutParams hum_params2 = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams((int) holder.circleSizePixels, (int) holder.circleSizePixels));
        hum_params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        int humCircleLeftAlign = (int) absPositionHum;
        if (humCircleLeftAlign > (holder.pxWidth - 20)) {
            humCircleLeftAlign = humCircleLeftAlign - 20;
        }
        if (humCircleLeftAlign < 5) humCircleLeftAlign = 5;
        hum_params2.setMarginStart(humCircleLeftAlign);
        holder.vHumLineMarker.setLayoutParams(hum_params2);
        holder.vHumLineMarker.requestLayout();
        holder.vHumLineMarker.bringToFront();
        if ((getCurrentHumidity() <= lowHumidityThreshold) || (getCurrentHumidity() >= highHumidityThreshold)) {
            holder.vHumLineMarker.setBackgroundResource(R.drawable.circle_shape_red);
        } else {
            holder.vHumLineMarker.setBackgroundResource(R.drawable.circle_shape_dark);
        }


        // Dewpoint line
        holder.rlDewLineMarkerContainer.setVisibility(View.VISIBLE);
        holder.tvDewLineTopValue.setText(String.format("%.1f", getCurrentDewPoint(getTempUnits())) + getTempUnits());
        holder.tvDewLineBottomValue.setText(movementIndicatorDewpoint);
        int dewLeftAlign = (int) absPositionDew + 5 - (holder.currentTextWidthPixels / 2);
        // Keep the box inside the line width
        if (dewLeftAlign < 0) dewLeftAlign = 0;
        if (holder.currentTextWidthPixels + dewLeftAlign > (holder.pxWidth - 5)) {
            dewLeftAlign = (int) (holder.pxWidth - holder.currentTextWidthPixels - 7);
        }
        // Setting margins
        RelativeLayout.LayoutParams dew_params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                (int) holder.currentTextWidthPixels, RelativeLayout.LayoutParams.MATCH_PARENT));
        dew_params.setMarginStart(dewLeftAlign);
        holder.rlDewLineMarkerContainer.setLayoutParams(dew_params);
        holder.rlDewLineMarkerContainer.requestLayout();
        holder.rlDewLineMarkerContainer.setVisibility(View.VISIBLE);
        holder.rlDewLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
        holder.rlDewLineMarkerContainer.setGravity(Gravity.CENTER);
        holder.rlDewLineMarkerContainer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        // Circle on line
        RelativeLayout.LayoutParams dew_params2 = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams((int) holder.circleSizePixels, (int) holder.circleSizePixels));
        dew_params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        int dewCircleLeftAlign = (int) absPositionDew;
        if (dewCircleLeftAlign > (holder.pxWidth - 20)) {
            dewCircleLeftAlign = dewCircleLeftAlign - 20;
        }
        if (dewCircleLeftAlign < 5) dewCircleLeftAlign = 5;
        dew_params2.setMarginStart(dewCircleLeftAlign);
        holder.vDewLineMarker.setLayoutParams(dew_params2);
        holder.vDewLineMarker.requestLayout();
        holder.vDewLineMarker.bringToFront();
        // Same inclusive test as the other markers, made against the Celsius dewpoint.
        if ((getCurrentDewPoint(testUnits) <= lowDewpointThreshold) || (getCurrentDewPoint(testUnits) >= highDewpointThreshold)) {
            holder.vDewLineMarker.setBackgroundResource(R.drawable.circle_shape_red);
        } else {
            holder.vDewLineMarker.setBackgroundResource(R.drawable.circle_shape_dark);
        }
    }

    /**
     * Detail-screen counterpart of updateViewHolder23. It looks up views by id in detailGroup and
     * uses a fixed -40..80 °C scale; bands are only made visible and markers only turned red here,
     * never hidden or reset.
     */
    @Override
    public void drawDisplayLinesAndDots(ViewGroup detailGroup, float widthDP, float widthPixels, Context context) {
            if (alternativeView) {
                int currentTextWidthDP = 60;
                int currentTextWidthPixels = PixelUtil.dpToPx(context, currentTextWidthDP);
                int circleSizeDP = 10;
                float circleSizePixels;
                // Scales 10 dp by the pixels per dp implied by the two widths: 1080 pixels over
                // 360 dp is 3, so the circle is 30 pixels.
                circleSizePixels = (widthPixels / widthDP) * circleSizeDP;
                // The drawn line is 16 dp shorter than the full width, and both scales divide this
                // float length: 1080 - 48 = 1032 pixels over the 120-degree range is 8.6 pixels
                // per degree.
                float lineLengthPixelsCorrected = widthPixels - PixelUtil.dpToPx(context, 16);
                final String testUnits = "ºC";
                int maxTemp = 80;
                int minTemp = -40;
                int tempRange = maxTemp - minTemp;
                int ultPositionOfTemp = (int) getCurrentTemperature(testUnits) - minTemp;
                int ultPositionOfDew = (int) getCurrentDewPoint(testUnits) - minTemp;
                int ultPositionOfHum = (int) getCurrentHumidity();
                float pixelsPerTempValue = lineLengthPixelsCorrected / tempRange;
                float pixelsPerHumValue = lineLengthPixelsCorrected / 100;
                final View tempLineUpperThreshold = detailGroup.findViewById(R.id.temp_line_upper_threshold);
                final View tempLineLowerThreshold = detailGroup.findViewById(R.id.temp_line_lower_threshold);
                final View humLineUpperThreshold = detailGroup.findViewById(R.id.hum_line_upper_threshold);
                final View humLineLowerThreshold = detailGroup.findViewById(R.id.hum_line_lower_threshold);
                final View dewLineUpperThreshold = detailGroup.findViewById(R.id.dew_line_upper_threshold);
                final View dewLineLowerThreshold = detailGroup.findViewById(R.id.dew_line_lower_threshold);

                // Handling lower temperature threshold above the line minimum
                if (lowTemperatureThreshold > minTemp) {
                    float absDistance = pixelsPerTempValue * (float) (lowTemperatureThreshold - minTemp);
                    tempLineLowerThreshold.getLayoutParams().width = (int) absDistance;
                    tempLineLowerThreshold.setVisibility(View.VISIBLE);
                }
                // Handling branch with upper temperature threshold
                if (highTemperatureThreshold < maxTemp) {
                    float absDistance = pixelsPerTempValue * (float) (maxTemp - highTemperatureThreshold);
                    tempLineUpperThreshold.getLayoutParams().width = (int) absDistance;
                    tempLineUpperThreshold.setVisibility(View.VISIBLE);
                }
                // Handling lower humidity threshold
                if (lowHumidityThreshold > 0) {
                    float absDistance = pixelsPerHumValue * (float) (lowHumidityThreshold - 0);
                    humLineLowerThreshold.getLayoutParams().width = (int) absDistance;
                    humLineLowerThreshold.setVisibility(View.VISIBLE);
                }
                // Handling upper humidity threshold
                if (highHumidityThreshold < 100) {
                    float absDistance = pixelsPerHumValue * (float) (100 - highHumidityThreshold);
                    humLineUpperThreshold.getLayoutParams().width = (int) absDistance;
                    humLineUpperThreshold.setVisibility(View.VISIBLE);
                }
                // Handling lower dewpoint-thershold
                if (lowDewpointThreshold > minTemp) {
                    float absDistance = pixelsPerTempValue * (float) (lowDewpointThreshold - minTemp);
                    dewLineLowerThreshold.getLayoutParams().width = (int) absDistance;
                    dewLineLowerThreshold.setVisibility(View.VISIBLE);
                }
                // Handling upper dewpoint-thershold
                if (highDewpointThreshold < maxTemp) {
                    float absDistance = pixelsPerTempValue * (float) (maxTemp - highDewpointThreshold);
                    dewLineUpperThreshold.getLayoutParams().width = (int) absDistance;
                    dewLineUpperThreshold.setVisibility(View.VISIBLE);
                }
                // Setting dot position
                float absPositionTemp = pixelsPerTempValue * (float) ultPositionOfTemp;
                float absPositionDew = pixelsPerTempValue * (float) ultPositionOfDew;
                float absPositionHum = pixelsPerHumValue * (float) ultPositionOfHum;

                final RelativeLayout myLayout = detailGroup.findViewById(R.id.new_line_layout);
                myLayout.setVisibility(View.VISIBLE);
                final BMTextView mTempLineLabel = detailGroup.findViewById(R.id.temp_line_label);
                final BMTextView mDewLineLabel = detailGroup.findViewById(R.id.dew_line_label);
                mTempLineLabel.setText("TEMPERATURE (" + getTempUnitsForLineLabel() + ")");
                mDewLineLabel.setText("DEWPOINT (" + getTempUnitsForLineLabel() + ")");
                // Temp line
                final RelativeLayout rlTempLineMarkerContainer = detailGroup.findViewById(R.id.temp_line_marker_container);
                final View vTempLineMarker = detailGroup.findViewById(R.id.temp_line_marker);
                final BMTextView tvTempLineTopValue = detailGroup.findViewById(R.id.temp_line_top_value);
                final BMTextView tvTempLineBottomValue = detailGroup.findViewById(R.id.temp_line_bottom_value);
                tvTempLineTopValue.setText(String.format("%.1f", getCurrentTemperature(getTempUnits())) + getTempUnits());
                tvTempLineBottomValue.setText(movementIndicatorTemperature);
                // The box is clamped against the full widthPixels, not the shortened line: with
                // 1080 pixels and a 180-pixel box, any start past 900 is set to 900.
                int tempLeftAlign = (int) absPositionTemp + 5 - (currentTextWidthPixels / 2);
                // Keep the box inside the line width
                if (tempLeftAlign < 0) tempLeftAlign = 0;
                if (tempLeftAlign + currentTextWidthPixels > widthPixels) {
                    tempLeftAlign = (int) (widthPixels - currentTextWidthPixels);
                }
                // Setting margins
                RelativeLayout.LayoutParams temp_params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                        (int) currentTextWidthPixels, RelativeLayout.LayoutParams.MATCH_PARENT));
                temp_params.setMarginStart(tempLeftAlign);
                rlTempLineMarkerContainer.setLayoutParams(temp_params);
                rlTempLineMarkerContainer.requestLayout();
                rlTempLineMarkerContainer.setVisibility(View.VISIBLE);
                rlTempLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
                rlTempLineMarkerContainer.setGravity(Gravity.CENTER);
                rlTempLineMarkerContainer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Circle on line
                RelativeLayout.LayoutParams temp_params2 = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams((int) circleSizePixels, (int) circleSizePixels));
                temp_params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                // The +5 and -5 cancel, so the circle starts exactly at the dot position and is
                // not pulled in from either edge.
                int tempCircleLeftAlign = (int) absPositionTemp + 5 - 5;
                temp_params2.setMarginStart(tempCircleLeftAlign);
                vTempLineMarker.setLayoutParams(temp_params2);
                vTempLineMarker.requestLayout();
                vTempLineMarker.bringToFront();
                // Inclusive test against the Celsius reading, as in the list row.
                if ((getCurrentTemperature(testUnits) <= lowTemperatureThreshold) || (getCurrentTemperature(testUnits) >= highTemperatureThreshold)) {
                    vTempLineMarker.setBackgroundResource(R.drawable.circle_shape_red);
                }


                // Humidity line
                final RelativeLayout rlHumLineMarkerContainer = detailGroup.findViewById(R.id.hum_line_marker_container);
                final View vHumLineMarker = detailGroup.findViewById(R.id.hum_line_marker);
                final BMTextView tvHumLineTopValue = detailGroup.findViewById(R.id.hum_line_top_value);
                final BMTextView tvHumLineBottomValue = detailGroup.findViewById(R.id.hum_line_bottom_value);
                // Unformatted double text, as in the list row.
                tvHumLineTopValue.setText(String.valueOf(getCurrentHumidity()) + "%");
                tvHumLineBottomValue.setText(movementIndicatorHumidity);
                int humLeftAlign = (int) absPositionHum + 5 - (currentTextWidthPixels / 2);
                // Keep the box inside the line width
                if (humLeftAlign < 0) humLeftAlign = 0;
                if (humLeftAlign + currentTextWidthPixels > widthPixels) {
                    humLeftAlign = (int) (widthPixels - currentTextWidthPixels);
                }
                // Setting margins
                RelativeLayout.LayoutParams hum_params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                        (int) currentTextWidthPixels, RelativeLayout.LayoutParams.MATCH_PARENT));
                hum_params.setMarginStart(humLeftAlign);
                rlHumLineMarkerContainer.setLayoutParams(hum_params);
                rlHumLineMarkerContainer.requestLayout();
                rlHumLineMarkerContainer.setVisibility(View.VISIBLE);
                rlHumLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
                rlHumLineMarkerContainer.setGravity(Gravity.CENTER);
                rlHumLineMarkerContainer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Circle on line
                RelativeLayout.LayoutParams hum_params2 = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams((int) circleSizePixels, (int) circleSizePixels));
                hum_params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                int humCircleLeftAlign = (int) absPositionHum + 5 - 5;
                hum_params2.setMarginStart(humCircleLeftAlign);
                vHumLineMarker.setLayoutParams(hum_params2);
                vHumLineMarker.requestLayout();
                vHumLineMarker.bringToFront();
                if ((getCurrentHumidity() <= lowHumidityThreshold) || (getCurrentHumidity() >= highHumidityThreshold)) {
                    vHumLineMarker.setBackgroundResource(R.drawable.circle_shape_red);
                }


                // Dewpoint line
                final RelativeLayout rlDewLineMarkerContainer = detailGroup.findViewById(R.id.dew_line_marker_container);
                final View vDewLineMarker = detailGroup.findViewById(R.id.dew_line_marker);
                final BMTextView tvDewLineTopValue = detailGroup.findViewById(R.id.dew_line_top_value);
                final BMTextView tvDewLineBottomValue = detailGroup.findViewById(R.id.dew_line_bottom_value);
                tvDewLineTopValue.setText(String.format("%.1f", getCurrentDewPoint(getTempUnits())) + getTempUnits());
                tvDewLineBottomValue.setText(movementIndicatorDewpoint);
                int dewLeftAlign = (int) absPositionDew + 5 - (currentTextWidthPixels / 2);
                // Keep the box inside the line width
                if (dewLeftAlign < 0) dewLeftAlign = 0;
                if (dewLeftAlign + currentTextWidthPixels > widthPixels) {
                    dewLeftAlign = (int) (widthPixels - currentTextWidthPixels);
                }
                // Setting margins
                RelativeLayout.LayoutParams dew_params = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(
                        (int) currentTextWidthPixels, RelativeLayout.LayoutParams.MATCH_PARENT));
                dew_params.setMarginStart(dewLeftAlign);
                rlDewLineMarkerContainer.setLayoutParams(dew_params);
                rlDewLineMarkerContainer.requestLayout();
                rlDewLineMarkerContainer.setVisibility(View.VISIBLE);
                rlDewLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
                rlDewLineMarkerContainer.setGravity(Gravity.CENTER);
                rlDewLineMarkerContainer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                // Circle on line
                RelativeLayout.LayoutParams dew_params2 = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams((int) circleSizePixels, (int) circleSizePixels));
                dew_params2.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                int dewCircleLeftAlign = (int) absPositionDew + 5 - 5;
                dew_params2.setMarginStart(dewCircleLeftAlign);
                vDewLineMarker.setLayoutParams(dew_params2);
                vDewLineMarker.requestLayout();
                vDewLineMarker.bringToFront();
                if ((getCurrentDewPoint(testUnits) <= lowDewpointThreshold) || (getCurrentDewPoint(testUnits) >= highDewpointThreshold)) {
                    vDewLineMarker.setBackgroundResource(R.drawable.circle_shape_red);
                }
            }
        }

    @Override
    public void setupChart(Chart chart, String command) {
            // Only BMLineChart is handled; other chart types and unmatched commands change
            // nothing. Recognised commands are *bur, *unitsc or *unitsf, and *lint followed by
            // digits.
            if (chart instanceof BMLineChart) {
            BMLineChart lineChart = (BMLineChart) chart;
            if (command.equals("*bur")) {
                    // Change charting status
                    isDownloadReady = !isDownloadReady;
                    // Init line chart
                    lineChart.init("", 5);
                    // Series are labelled in keys order with red, blue and green; the temperature
                    // and dewpoint labels embed the current unit, which the units command needs in
                    // order to find them again.
                    lineChart.setLabels(new String[]{"Temperature (" + getTempUnits() + ")", "Humidity", "Dewpoint (" + getTempUnits() + ")"}, new int[]{Color.RED, Color.BLUE, Color.GREEN});
            } else if (Pattern.matches("\\*units[c|f]", command)) {
                    boolean setLabels = true;
                    // Switch units and convert the existing data
                    String oldUnits = getTempUnits();
                    switch (command.charAt(command.length() - 1)) {
                        case 'c':
                            // mode moves down by 100 for c when the preference reads Fahrenheit,
                            // and up by 100 for f when it does not; the preference itself is not
                            // changed here.
                            if (isInFahrenheit()) mode -= 100;
                            break;
                        case 'f':
                            if (!isInFahrenheit()) mode += 100;
                            break;
                        default:
                            setLabels = false;
                    }
                    if (setLabels) {
                        // Get data
                        int numEntries = lineChart.getEntryCount()/3; // per line
                        float[] temperatureData = new float[numEntries];
                        float[] humidityData = new float[numEntries];
                        float[] dewpointData = new float[numEntries];
                        Log.d("BMTempHumi", "Length: " + numEntries);
                        for (int i = 0; i < numEntries; i++) { // get each entry.
                            temperatureData[i] = lineChart.getEntry("Temperature (" + oldUnits + ")", i).getY();
                            humidityData[i] = lineChart.getEntry("Humidity", i).getY();
                            dewpointData[i] = lineChart.getEntry("Dewpoint (" + oldUnits + ")", i).getY();
                        }
                        // Change units and labels
                        lineChart.setLabels(new String[]{"Temperature (" + getTempUnits() + ")", "Humidity", "Dewpoint (" + getTempUnits() + ")"}, new int[]{Color.RED, Color.BLUE, Color.GREEN});
                        for (int i = 0; i < numEntries; i++) { // convert entry
                            // Direction follows isInFahrenheit(): Fahrenheit maps 25 to 25 * 1.8 +
                            // 32 = 77, otherwise 77 maps back to (77 - 32) / 1.8 = 25. Humidity is
                            // copied unchanged.
                            temperatureData[i] = isInFahrenheit() ? temperatureData[i]*1.8f + 32f : (temperatureData[i] - 32f) / 1.8f;
                            dewpointData[i] = isInFahrenheit() ? dewpointData[i]*1.8f + 32f : (dewpointData[i] - 32f) / 1.8f;
                        }
                        // Entries are re-added under the new labels with x equal to their original
                        // index, so sample order is kept.
                        String[] labels = lineChart.getLabels();
                        for (int i = 0; i < numEntries; i++) {
                            lineChart.addEntry(labels[0], new Entry(i, temperatureData[i]));
                            lineChart.addEntry(labels[1], new Entry(i, humidityData[i]));
                            lineChart.addEntry(labels[2], new Entry(i, dewpointData[i]));
                        }
                    }
                } else if (Pattern.matches("\\*lint([0-9]+)", command)) {
                    Matcher matcher = Pattern.compile("\\*lint([0-9]+)").matcher(command);
                    // matches() must run on this Matcher before group(1) can be read.
                    matcher.matches();
                    // A digit string too large for an int makes Integer.valueOf throw
                    // NumberFormatException.
                    int newLoggingInterval = Integer.valueOf(matcher.group(1).trim());
                    // Uses the database registered for this address in BMDeviceMap; within this
                    // branch it hides the field of the same name.
                    BMDatabase database = BMDeviceMap.INSTANCE.getBMDatabase(getAddress());
                    if (loggingInterval != newLoggingInterval) {
                    }
                    // Stored in the field and the database whether or not the value changed.
                    loggingInterval = newLoggingInterval;
                    database.setLoggingInterval(loggingInterval);
                }
        }
    }

    //For BLE receive data burst
    @Override
    public void updateChart(Chart chart, String dataString) {
        // Appends one sample per series from a burst line: with 10 entries per series,
        // T21.5H45.0D9.2 adds x = 10 with 21.5, 45.0 and 9.2. Values are plotted as received, with
        // no calibration or unit conversion. Non-matching strings are ignored.
        if (chart instanceof BMLineChart) {
            BMLineChart chartArea = (BMLineChart) chart;
            final Matcher matcher = burst_pattern.matcher(dataString);
            if (matcher.matches()) {
                float[] newData = new float[3];
                for (int i = 0; i < newData.length; i++) {
                    // Each group matched by the pattern is a valid decimal, so this parse cannot
                    // fail.
                    newData[i] = new Float(matcher.group(i + 1).trim());
                }
                // The x value is the current per-series length, so each burst extends all three
                // series at the same index.
                int numEntries = chartArea.getEntryCount()/3;
                String[] labels = chartArea.getLabels();
                // Bounded by both arrays, so a chart with fewer labels receives only the first
                // values.
                for (int i = 0; i < newData.length && i < labels.length; i++) {
                    chartArea.addEntry(labels[i], new Entry(numEntries, newData[i]));
                }
            }
        }
    }

    @Override
    public String getDataTableName() {
        final Utility utility = new Utility();
        // Uses the same helper as getDatabaseDataTableCreationString, here fed from the superclass
        // fields address and deviceReferenceDate.
        return utility.utilityDataTableName(address, deviceReferenceDate);
    }

    static class ViewHolder23 {
    }
}
