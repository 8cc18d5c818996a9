/*
 * Decodes the advertisement packets of one Bluetooth temperature, humidity and pressure logger
 * into calibrated current and 24-hour values, derives dewpoint and a rising or falling trend for
 * each quantity, and draws them on linear scales with threshold bands. The constructor loads
 * names, thresholds and calibration offsets from a per-address settings table; when no row is
 * found, the first accepted advertisement creates the table and inserts getMetaValues.
 * updateWithData fills the fields that the getters, updateViewHolder27 and drawDisplayLinesAndDots
 * read, so those show defaults or zeros until a packet has been parsed. setupChart and updateChart
 * drive a three-series line chart from text commands and burst lines, converting the stored series
 * when the temperature unit changes.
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
import android.widget.TextView;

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
 * Temperature fields are treated as Celsius: the getters convert to Fahrenheit only when passed
 * UNITSF, and every threshold check compares Celsius readings with the stored thresholds.
 */
public class BMPebble27 extends BMDevice {

    private static final String TAG = "BMPebble27";

    // Key constants
    private static final String[] keys = {"Temperature", "Humidity", "Pressure", "Dewpoint"};
    /**
     * Short unit suffixes; the getters compare their units argument against UNITSF with
     * String.matches, which acts as an exact equality test here because the text holds no regex
     * metacharacters.
     */
    public static final String UNITSC = "\u00baC";
    public static final String UNITSF = "\u00baF";
    /**
     * Long forms for the scale labels, picked by getTempUnitsForLineLabel from the same preference
     * as isInFahrenheit.
     */
    public static final String LONGUNITSC = "\u00ba CELSIUS";
    public static final String LONGUNITSF = "\u00ba FAHRENHEIT";

    // Matching resources
    private static final Pattern burst_pattern = Pattern.compile("T(-?[0-9]+\\.[0-9])H(-?[0-9]+\\.[0-9])D(-?[0-9]+\\.[0-9])");

    // Advertised variables
    private int numBreach;
    /**
     * Latest calibrated readings written by updateWithData; the dewpoint is derived from
     * temperature and humidity, not advertised.
     */
    private double currTemperature, currHumidity, currPressure, currDewPoint;
    private double highHumidity, highTemperature, lowHumidity, lowTemperature;
    /**
     * loggingInterval and globalLogCount are also copied into inherited fields on each accepted
     * packet, so base-class code sees the same values.
     */
    private int battery, globalLogCount, loggingInterval;
    /**
     * 24-hour statistics from the scan-response bytes, calibrated like the current readings; the
     * three dewpoints here are derived with the same formula as currDewPoint.
     */
    private double high24Humidity, high24Temperature, high24DewPoint, high24Pressure;
    private double low24Humidity, low24Temperature, low24DewPoint, low24Pressure;
    private double avg24Humidity, avg24Temperature, avg24DewPoint, avg24Pressure;
    /**
     * userInput is stored as the raw 16-bit integer, without the divide-by-ten scaling the other
     * 16-bit fields get.
     */
    private double userInput;
    /**
     * Raw 32-bit reference date and one-byte class ID from the scan response; see getReferenceDate
     * and updateViewHolder27.
     */
    private int referenceDateRawNumber, classIDNumber;
    /**
     * Set from the CELSIUS preference in the constructor; isInFahrenheit reads the preference
     * afresh on every call instead of this field.
     */
    private int whetherMetric;
    /**
     * Gate for drawDisplayLinesAndDots; when false the detail view is left untouched.
     */
    private boolean alternativeView = true;
    /**
     * Offsets added to each decoded value; loaded from the settings table by getDatabaseInfo and
     * carried back to it by getMetaValues.
     */
    public double temperatureCalibration, humidityCalibration, pressureCalibration, dewpointCalibration;
    /**
     * Recomputed by getDatabaseDataTableCreationString; volatile, so a write made on one thread is
     * visible to reads on another.
     */
    private volatile String tableDataName;
    private BMDatabase database;
    /**
     * With these defaults drawDisplayLinesAndDots draws no threshold band, because every computed
     * width comes out zero or negative; the settings table or setThresholds supplies narrower
     * values.
     */
    public double lowTemperatureThreshold = -40;
    public double highTemperatureThreshold = 85;
    public double lowHumidityThreshold = 0;
    public double highHumidityThreshold = 100;
    public double lowDewpointThreshold = -40;
    public double highDewpointThreshold = 85;
    public double lowPressureThreshold = 800;
    public double highPressureThreshold = 1100;
    /**
     * Matches the four entries of keys.
     */
    private int deviceKeyNumber = 4;
    /**
     * Overwritten by getDatabaseInfo when a settings row exists.
     */
    public String localName = "Tempo_v27";
    /**
     * Field initialisers run after the superclass constructor returns, so getName() here sees
     * whatever super(...) has already set.
     */
    public String displayName = getName();
    private int whichName = 0;
    private String deviceName;
    private String lastSeen;
    /**
     * Shown verbatim in the list row; replaced by the stored value or by setLastDownloadDate.
     */
    private String lastDownload = "None";
    /**
     * True when no settings row was found; the next accepted advertisement then creates and fills
     * the settings table and resets it.
     */
    private boolean setUpDatabaseRequired = false;
    private Utility utility = new Utility();

    /**
     * Order matters: the database handle must exist before getDatabaseInfo, which loads thresholds
     * and calibration into the fields that updateWithData later applies.
     */
    public BMPebble27(Context context, BluetoothDevice device, byte version) {
        super(context, device, version);
        super.setDeviceKeys(keys);
        deviceName = device.getName();
        database = BMDatabase.getInstance(context);
        // Runs before any advertisement is parsed, so the very first accepted packet is already
        // calibrated with stored offsets.
        getDatabaseInfo();
        getUnits();
    }

    /**
     * Reads this address's settings row into the name, threshold, calibration and last-download
     * fields, or flags that the row must be created. No table sets the flag; a table without a
     * matching row is dropped and sets the flag; otherwise the fields are loaded and the flag is
     * cleared.
     */
    private void getDatabaseInfo() {

        Utility util = new Utility();
        // The settings table name depends only on the address, unlike the data and meta tables,
        // whose names also use the reference date.
        String settingsTable = util.utilitySettingsTableName(getAddress());
        database.cursorTest(settingsTable);

        if (database.checkTableExists(settingsTable)) {
            database.getDeviceInfo(settingsTable, getAddress());

            if (database.mCursor.getCount() == 0) {
                Log.d("BMTempHumi27", "No Settings data can be found in database");
                // The creation string built by getDatabaseMetaOrSettingsTableCreationString has no
                // IF NOT EXISTS clause, so the empty table is removed here to let updateWithData
                // recreate it.
                database.dropTable(settingsTable);
                setUpDatabaseRequired = true;
                database.mCursor.close();
                database.closeDBFromOutside();
            } else {
                setUpDatabaseRequired = false;
                // get information from database
                localName = database.mCursor.getString(database.mCursor.getColumnIndex("local_name"));
                whichName = database.mCursor.getInt(database.mCursor.getColumnIndex("which_name"));
                displayName = database.mCursor.getString(database.mCursor.getColumnIndex("display_name"));
                // Pushed to the base class as well, since getMetaValues reads the display name
                // back through super.getDisplayName().
                super.setDisplayName(displayName);

                lastDownload = database.mCursor.getString(database.mCursor.getColumnIndex("last_download")); // retrieve last download date
                // getFloat returns a float, so a stored 0.1 comes back as about 0.10000000149 once
                // it is widened to double.
                lowTemperatureThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_temp_low")); // low temperature threshold
                highTemperatureThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_temp_high")); // high temperature threshold
                lowHumidityThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_hum_low")); // low humidity threshold
                highHumidityThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_hum_high")); // high humidity threshold
                lowPressureThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_press_low")); // low pressure threshold
                highPressureThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_press_high")); // high pressure threshold
                lowDewpointThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_dew_low")); // low dewpoint threshold
                highDewpointThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_dew_high")); // high dewpoint threshold
                // Calibration offsets are in place before any packet arrives; updateWithData adds
                // them to every decoded reading.
                temperatureCalibration = database.mCursor.getFloat(database.mCursor.getColumnIndex("calibration_temp"));
                humidityCalibration = database.mCursor.getFloat(database.mCursor.getColumnIndex("calibration_hum"));
                pressureCalibration = database.mCursor.getFloat(database.mCursor.getColumnIndex("calibration_press"));
                dewpointCalibration = database.mCursor.getFloat(database.mCursor.getColumnIndex("calibration_dew"));
                database.mCursor.close();
                database.closeDBFromOutside();
            }
        } else {
            // No settings table at all: the defaults stay in place and table creation waits for
            // updateWithData.
            setUpDatabaseRequired = true;
        }
    }

    /**
     * Builds one settings row whose keys match columns of the meta/settings creation string;
     * data_table_name, reference_date, last_pointer, count and Time are not filled here.
     */
    @Override
    public ContentValues getMetaValues() {

        ContentValues values = new ContentValues();

        values.put("address", this.getAddress());
        values.put("device_name", this.getName());
        values.put("local_name", this.getLocalName());
        values.put("display_name", super.getDisplayName());
        values.put("which_name", whichName);
        values.put("version", this.getVersion());
        values.put("mode", this.getMode());

        values.put("threshold_temp_low", lowTemperatureThreshold);     //REAL,
        values.put("threshold_temp_high", highTemperatureThreshold);    //REAL,
        values.put("threshold_hum_low", lowHumidityThreshold);     //REAL,
        values.put("threshold_hum_high", highHumidityThreshold);    //REAL,
        values.put("threshold_press_low", lowPressureThreshold);
        values.put("threshold_press_high", highPressureThreshold);
        values.put("threshold_dew_low", lowDewpointThreshold);
        values.put("threshold_dew_high", highDewpointThreshold);

        values.put("calibration_temp", temperatureCalibration);
        values.put("calibration_dew", dewpointCalibration);
        values.put("calibration_hum", humidityCalibration);
        values.put("calibration_press", pressureCalibration);

        // updateWithData sets super.loggingInterval from the packet before it calls this method
        // for the initial insert.
        values.put("logging_interval", getloggingInterval());     //INTEGER
        values.put("last_download", lastDownload);

        return values;
    }

    /**
     * Caches the CELSIUS preference; a stored 0 is what isInFahrenheit treats as Fahrenheit.
     */
    private void getUnits() {
        whetherMetric = UserPreferences.getInt("CELSIUS", 0);
    }


    /**
     * The name combines address and reference date, so each reference date gets its own data
     * table; the name is also kept in tableDataName. Value columns follow the keys order after the
     * index and timestamp.
     */
    @Override
    public String getDatabaseDataTableCreationString() {
        Utility util = new Utility();
        tableDataName = util.utilityDataTableName(this.getAddress(), getDeviceReferenceDate()); // establish table name

        // form a database table creation string
        String creationString = "CREATE TABLE " + tableDataName + " (Log_Index INTEGER PRIMARY KEY,"
                + "Time TIMESTAMP,"
                + "Temperature REAL,"
                + "Humidity REAL,"
                + "Pressure REAL,"
                + "Dewpoint REAL"
                + ")";
        return creationString;
    }

    /**
     * Meta and settings tables share one column layout and differ only in name. address is the
     * primary key, so each table holds at most one row per device.
     */
    @Override
    public String getDatabaseMetaOrSettingsTableCreationString(tableTypes whichTable) {
        String tableName;
        switch (whichTable) {
            case META:
                tableName = utility.utilityMetaTableName(this.getAddress(), getDeviceReferenceDate());
                break;
            case SETTINGS:
                tableName = utility.utilitySettingsTableName(this.getAddress());
                break;
            default:
                tableName = "null";
                break;
        }

        String creationString = "CREATE TABLE " + tableName + " (address TEXT PRIMARY KEY," +
                "device_name TEXT," +
                "local_name TEXT," +
                "display_name TEXT," +
                "which_name INTEGER," +
                "version INTEGER," +
                "mode INTEGER," +
                "data_table_name TEXT," +
                "reference_date TEXT," +
                "last_download TEXT," +
                "threshold_temp_low REAL," +
                "threshold_temp_high REAL," +
                "threshold_hum_low REAL," +
                "threshold_hum_high REAL," +
                "threshold_dew_low REAL," +
                "threshold_dew_high REAL," +
                "threshold_press_low REAL," +
                "threshold_press_high REAL," +
                "calibration_temp REAL," +
                "calibration_hum REAL," +
                "calibration_dew REAL," +
                "calibration_press REAL," +
                "logging_interval INTEGER," +
                "last_pointer INTEGER," +
                "count INTEGER," +
                "Time TIMESTAMP" +
                ")";
        return creationString;
    }

    @Override
    public void updateViewGroupForDetails(ViewGroup vg) {

    }

    /**
     * Expects at least four values ordered temperature, humidity, pressure, dewpoint, the same
     * order getCalibration returns. Nothing is written to the database here; getMetaValues carries
     * the offsets.
     */
    @Override
    public void setCalibration(float[] values, int version) {

        temperatureCalibration = values[0];
        humidityCalibration = values[1];
        pressureCalibration = values[2];
        dewpointCalibration = values[3];
    }

    /**
     * Expects eight values as high/low pairs for temperature, humidity, dewpoint and pressure, the
     * same order getThresholds(27) returns, so a round trip keeps each pair in place. The settings
     * row for this address is updated straight away.
     */
    @Override
    public void setThresholds(float[] values, int version) {

        String tableName = utility.utilitySettingsTableName(this.getAddress());

        highTemperatureThreshold = values[0];
        lowTemperatureThreshold = values[1];
        highHumidityThreshold = values[2];
        lowHumidityThreshold = values[3];
        highDewpointThreshold = values[4];
        lowDewpointThreshold = values[5];
        highPressureThreshold = values[6];
        lowPressureThreshold = values[7];

        ContentValues cv = new ContentValues();
        cv.put("threshold_temp_high", highTemperatureThreshold);
        cv.put("threshold_temp_low", lowTemperatureThreshold);
        cv.put("threshold_hum_high", highHumidityThreshold);
        cv.put("threshold_hum_low", lowHumidityThreshold);
        cv.put("threshold_dew_high", highDewpointThreshold);
        cv.put("threshold_dew_low", lowDewpointThreshold);
        cv.put("threshold_press_high", highPressureThreshold);
        cv.put("threshold_press_low", lowPressureThreshold);

        database.updateValues(tableName, cv, this.getAddress());
    }

    @Override
    public float[] getCalibration(int version) {

        return new float[]{(float) temperatureCalibration, (float) humidityCalibration, (float) pressureCalibration, (float) dewpointCalibration};
    }

    /**
     * Only version 27 returns the eight thresholds; any other version gets a one-element array
     * holding 0, so callers must check the length before indexing past 0.
     */
    @Override
    public float[] getThresholds(int version) {
        switch (version) {
            case 27:
                float[] thresholds = {(float) highTemperatureThreshold, (float) lowTemperatureThreshold, (float) highHumidityThreshold,
                        (float) lowHumidityThreshold, (float) highDewpointThreshold, (float) lowDewpointThreshold,
                        (float) highPressureThreshold, (float) lowPressureThreshold};
                return thresholds;
            default:
                return new float[]{0};
        }
    }

    @Override
    public int getWhichName() {
        return whichName;
    }

    @Override
    public void setWhichName(int which) {
        whichName = which;
    }

    @Override
    public String getLocalName() {
        return localName;
    }

    @Override
    public void setLocalName(String name) {
        localName = name;
    }

    /**
     * Returns timeOne: the wall-clock milliseconds of the last advertisement that passed the
     * 3-second throttle in updateWithData, or 0 before any.
     */
    @Override
    public long getLastSeenTime() {
        return timeOne;
    }

    @Override
    public void setLastDownloadDate(String downloadDate) {
        lastDownload = downloadDate;
    }

    /**
     * timeOne marks the last accepted packet; timeTwo is scratch space for the throttle
     * comparison.
     */
    private long timeOne, timeTwo;
    /**
     * Counts every packet that passes the length check, including ones the throttle then drops;
     * once above 1 it switches on trend comparison.
     */
    public int valueUpdateCount = 0;
    /**
     * Each holds a string from getFallingString, getRisingString or getSteadyString and is shown
     * under its value.
     */
    public String movementIndicatorTemperature;
    public String movementIndicatorHumidity;
    public String movementIndicatorDewpoint;
    public String movementIndicatorPressure;
    /**
     * Readings from the previous accepted packet, compared against the new ones to pick each
     * trend.
     */
    public double previousDewValue = 0.00;
    public double previousTempValue = 0.00;
    public double previousHumValue = 0.00;
    public double previousPressValue = 0.00;

    /**
     * Parses one advertisement (mData) and its scan response (sData). Packets are throttled to one
     * per 3 seconds; an accepted one updates every reading, the 24-hour statistics and the trends,
     * and creates the settings row if it is still missing.
     */
    @Override
    public void updateWithData(int rssi, byte[] mData, byte[] sData) {

        // mData is read up to index 16 and sData up to index 27, hence the 17 and 28 byte
        // minimums; short or null packets return before any state changes, valueUpdateCount
        // included.
        if (mData == null || mData.length < 17 || sData == null || sData.length < 28) {
            Log.d(TAG, "Advertisement data too short to parse");
            return;
        }

        valueUpdateCount++;
        // After the first packet, anything within 3000 ms of timeOne returns early, RSSI included.
        // E.g. accepted at t=0, packets at 1200 and 2900 ms are dropped, and one at 3100 ms is
        // accepted and becomes the new timeOne.
        if (valueUpdateCount > 1) {
            timeTwo = System.currentTimeMillis();
            if (timeTwo - timeOne < 3000) {
                return;
            } else {
                // Current readings are snapshotted before this packet overwrites them.
                timeOne = System.currentTimeMillis();
                previousDewValue = currDewPoint;
                previousTempValue = currTemperature;
                previousHumValue = currHumidity;
                previousPressValue = currPressure;
            }
        } else {
            // First packet: only the timestamp is set here; all trends start as steady further
            // down.
            timeOne = System.currentTimeMillis();
        }

        // RSSI reaches the base class only for accepted packets.
        super.updateWithData(rssi);

        // A Java byte is signed, so byte values 128 to 255 arrive here as negative numbers.
        battery = mData[4];
        lastSeen = utility.getDateInString();
        loggingInterval = this.convertToInt16(mData[5], mData[6]);
        super.loggingInterval = loggingInterval;

        globalLogCount = this.convertToUInt16(mData[7], mData[8]);
        logCount = globalLogCount;

        // Readings arrive in tenths: a decoded 235 with temperatureCalibration 0.5 gives 23.5 +
        // 0.5 = 24.0.
        currTemperature = (this.convertToInt16(mData[9], mData[10]) / 10.0) + temperatureCalibration;
        currHumidity = (this.convertToInt16(mData[11], mData[12]) / 10.0) + humidityCalibration;
        // Clamped to 0..100 after calibration, so an offset cannot push the current humidity
        // outside the percent range.
        if (currHumidity > 100) currHumidity = 100;
        if (currHumidity < 0) currHumidity = 0;
        currPressure = (this.convertToInt16(mData[13], mData[14]) / 10.0) + pressureCalibration;
        // Dewpoint is approximated as T - (100 - RH) / 5 plus its own offset: T 24.0 and RH 60
        // give 24.0 - 8.0 = 16.0.
        currDewPoint = currTemperature - ((100.00f - currHumidity) / 5.00f) + dewpointCalibration;

        // Replaced by the advertised byte on every accepted packet; isInAeroplaneMode,
        // getLockedUnlocked and setupChart read or adjust it.
        mode = mData[15];
        numBreach = this.convertToInt8(mData[16]);


        // Scan-response values use the same tenths scaling and the matching calibration offset as
        // the current readings.
        high24Pressure = (this.convertToInt16(sData[3], sData[4]) / 10.0)+ pressureCalibration;
        avg24Pressure = (this.convertToInt16(sData[5], sData[6]) / 10.0)+ pressureCalibration;
        low24Pressure = (this.convertToInt16(sData[7], sData[8]) / 10.0)+ pressureCalibration;
        userInput = this.convertToInt16(sData[9], sData[10]);
        high24Temperature = (this.convertToInt16(sData[11], sData[12]) / 10.0)+ temperatureCalibration;
        high24Humidity = (this.convertToInt16(sData[13], sData[14]) / 10.0)+ humidityCalibration;
        // The 24-hour high humidity is capped at 100; no lower clamp is applied to it.
        if (high24Humidity > 100) high24Humidity = 100;
        high24DewPoint = high24Temperature - ((100 - high24Humidity) / 5.00f) + dewpointCalibration;
        low24Temperature = (this.convertToInt16(sData[15], sData[16]) / 10.0)+ temperatureCalibration;
        low24Humidity = (this.convertToInt16(sData[17], sData[18]) / 10.0)+ humidityCalibration;
        if (low24Humidity < 0) low24Humidity = 0;
        low24DewPoint = low24Temperature - ((100 - low24Humidity) / 5.00f) + dewpointCalibration;
        avg24Temperature = (this.convertToInt16(sData[19], sData[20]) / 10.0)+ temperatureCalibration;
        avg24Humidity = (this.convertToInt16(sData[21], sData[22]) / 10.0)+ humidityCalibration;
        if (avg24Humidity > 100) avg24Humidity = 100;
        avg24DewPoint = avg24Temperature - ((100 - avg24Humidity) / 5.00f) + dewpointCalibration;

        // Read as unsigned, 0 to 255; the value 255 greys the list row in updateViewHolder27.
        classIDNumber = this.convertToUInt8(sData[23]);
        // Big-endian assembly with sData[24] as the most significant byte: bytes 00 01 00 00 give
        // 65536. The int is negative when the top bit is set; getReferenceDate masks it back to
        // unsigned.
        referenceDateRawNumber = ((sData[24] & 0xFF) << 24) | ((sData[25] & 0xFF) << 16) | ((sData[26] & 0xFF) << 8) | (sData[27] & 0xFF);

        Log.d("BMTempHumi", "referenceDateNumber" + referenceDateRawNumber);

        // Each trend compares with the previous accepted value; a value that is unchanged keeps
        // its last indicator string.
        if (valueUpdateCount > 1) {
            if (currTemperature < previousTempValue) {
                movementIndicatorTemperature = super.getFallingString();
            }

            if (currHumidity < previousHumValue) {
                movementIndicatorHumidity = super.getFallingString();
            }

            if (currDewPoint < previousDewValue) {
                movementIndicatorDewpoint = super.getFallingString();
            }

            if (currPressure < previousPressValue) {
                movementIndicatorPressure = super.getFallingString();
            }

            if (currTemperature > previousTempValue) {
                movementIndicatorTemperature = super.getRisingString();
            }

            if (currHumidity > previousHumValue) {
                movementIndicatorHumidity = super.getRisingString();
            }

            if (currDewPoint > previousDewValue) {
                movementIndicatorDewpoint = super.getRisingString();
            }

            if (currPressure > previousPressValue) {
                movementIndicatorPressure = super.getRisingString();
            }

            // Stored for the next accepted packet's comparison.
            previousTempValue = currTemperature;
            previousHumValue = currHumidity;
            previousDewValue = currDewPoint;
            previousPressValue = currPressure;

        } else {
            // The first accepted packet has nothing to compare against, so all four start steady.
            movementIndicatorTemperature = super.getSteadyString();
            movementIndicatorHumidity = super.getSteadyString();
            movementIndicatorDewpoint = super.getSteadyString();
            movementIndicatorPressure = super.getSteadyString();
        }

        // Done here rather than in the constructor so the row is inserted with this packet's mode
        // and logging interval already set; clearing the flag makes the insert happen once per
        // object.
        if (setUpDatabaseRequired) {

            String settingsTable = utility.utilitySettingsTableName(this.getAddress());
            database.createTable(this.getDatabaseMetaOrSettingsTableCreationString(tableTypes.SETTINGS));

            ContentValues initialValues = this.getMetaValues();
            database.insertInitialValues(settingsTable, initialValues);

            setUpDatabaseRequired = false;
        }
    }

    @Override
    public int getDeviceKeyNumber() {
        return deviceKeyNumber;
    }

    public int getBatteryLevel() {
        return battery;
    }

    public int getLoggingInterval() {
        return loggingInterval;
    }

    public int getGlobalLogCount() {
        return globalLogCount;
    }

    /**
     * Converts as C × 1.8 + 32 when units is UNITSF, so 25.0 becomes 77.0; any other string
     * returns the Celsius value.
     */
    public double getCurrentTemperature(String units) {
        return units.matches(UNITSF) ? (currTemperature * 1.8) + 32 : currTemperature;
    }

    public double getCurrentHumidity() {
        return currHumidity;
    }

    public double getCurrentPressure() {
        return currPressure;
    }

    public double getCurrentDewPoint(String units) {
        return units.matches(UNITSF) ? (currDewPoint * 1.8) + 32 : currDewPoint;
    }

    /**
     * mode % 100 drops the hundred that the units commands in setupChart add or remove, so both 5
     * and 105 report aeroplane mode.
     */
    public boolean isInAeroplaneMode() {
        return mode % 100 == 5 ? true : false;
    }

    /**
     * Reads the CELSIUS preference on every call; a stored 0, also the default passed to getInt,
     * means Fahrenheit.
     */
    public boolean isInFahrenheit() {
        return UserPreferences.getInt("CELSIUS", 0) == 0;
    }

    public String getTempUnits() {
        return this.isInFahrenheit() ? UNITSF : UNITSC;
    }

    public String getTempUnitsForLineLabel() {
        return isInFahrenheit() ? LONGUNITSF : LONGUNITSC;
    }

    public int getNumBreach() {
        return numBreach;
    }

    /**
     * Same unit rule as getCurrentTemperature; the humidity and pressure getters take no unit
     * argument.
     */
    public double getHighest24Temperature(String units) {
        return units.matches(UNITSF) ? (high24Temperature * 1.8) + 32 : high24Temperature;
    }

    public double getHighest24Humidity() {
        return high24Humidity;
    }

    public double getHighest24Pressure() {
        return high24Pressure;
    }

    public double getHighest24DewPoint(String units) {
        return units.matches(UNITSF) ? (high24DewPoint * 1.8) + 32 : high24DewPoint;
    }

    public double getLowest24Temperature(String units) {
        return units.matches(UNITSF) ? (low24Temperature * 1.8) + 32 : low24Temperature;
    }

    public double getLowest24Humidity() {
        return low24Humidity;
    }

    public double getLowest24Pressure() {
        return low24Pressure;
    }

    public double getLowest24DewPoint(String units) {
        return units.matches(UNITSF) ? (low24DewPoint * 1.8) + 32 : low24DewPoint;
    }

    public double getUserInput() {
        return userInput;
    }

    public double getAverage24Temperature(String units) {
        return units.matches(UNITSF) ? (avg24Temperature * 1.8) + 32 : avg24Temperature;
    }

    public double getAverage24Humidity() {
        return avg24Humidity;
    }

    public double getAverage24Pressure() {
        return avg24Pressure;
    }

    public double getAverage24DewPoint(String units) {
        return units.matches(UNITSF) ? (avg24DewPoint * 1.8) + 32 : avg24DewPoint;
    }

    /**
     * Masking with 0xffffffffL widens the raw int as unsigned, so a reference date with the top
     * bit set is passed as a positive decimal string: 0x80000000 becomes 2147483648.
     */
    public String getReferenceDate() {

        Utility dateUtility = new Utility();

        return dateUtility.convertNumberIntoDate(String.valueOf(referenceDateRawNumber & 0xffffffffL));
    }

    /**
     * Locked when mode is 10 to 14 or 110 to 114, the same low two digits with or without the
     * hundred added by a units command.
     */
    public String getLockedUnlocked() {
        return (this.getMode() > 9 && this.getMode() < 15) || (this.getMode() > 109 && this.getMode() < 115) ? "DEVICE LOCKED" : "Device Unlocked";
    }

    public int getClassID () {
        return classIDNumber;
    }

    @Override
    public void updateViewGroup (ViewGroup vg) {

    }

    @Override
    public void updateViewHolderDefault(DeviceListActivity.DeviceAdapter.ViewHolder0 vh) {

    }

    @Override
    public void updateViewHolder13(DeviceListActivity.DeviceAdapter.ViewHolder13 vh) {

    }

    @Override
    public void updateViewHolder23(DeviceListActivity.DeviceAdapter.ViewHolder23 vh) {

    }

    /**
     * Fills a list row: the text fields, then four linear scales, each with threshold bands, a
     * value label centred over a dot, and the dot red or dark by threshold. Positions use Celsius
     * and the scale limits, widths and text sizes carried by the ViewHolder.
     */
    @Override
    public void updateViewHolder27(DeviceListActivity.DeviceAdapter.ViewHolder27 vh) {

        // Both branches are needed because holders are reused across rows: class ID 255 sets the
        // grey flag and any other ID clears it.
        if (classIDNumber == 255) {
            vh.whetherGrey = true;
        } else {
            vh.whetherGrey = false;
        }

        Utility util = new Utility();

        vh.tvName.setText(this.getName());
        vh.tvAddress.setText(this.getAddress());

        // A battery value outside 0..100, such as a negative one from the signed byte, is
        // displayed as 100%.
        int battery = this.getBatteryLevel();
        if (!(battery < 0 || battery > 100))
            vh.tvBatt.setText("Battery: " + battery + "%");
        else
            vh.tvBatt.setText("Battery: 100%");

        vh.tvRSSI.setText("RSSI: " + this.getRSSI() + " dBm");
        vh.tvReferenceDate.setText("Reference Date: " + this.getReferenceDate());
        vh.tvGlobalLogCount.setText("Log Count: " + this.getLogCount());
        vh.tvLoggingInterval.setText("Logging Interval: " + util.formattedLogInterval(this.getLoggingInterval()));
        vh.tvLastDownload.setText("Last Download: " + lastDownload);
        vh.tvLastSeen.setText("Last Seen: " + lastSeen);

        String unitsForPlacement = BMPebble27.UNITSC; // linear graph logic is based on Celsius
        // The value is cast to int before the scale minimum is subtracted, so positions are whole
        // units: with vh.minTemp -40, 23.7 becomes 23 + 40 = 63.
        int ultPositionOfTemp = (int) this.getCurrentTemperature(unitsForPlacement) - vh.minTemp;
        int ultPositionOfDew = (int) this.getCurrentDewPoint(unitsForPlacement) - vh.minTemp;
        // The humidity scale starts at 0, so no offset is subtracted.
        int ultPositionOfHum = (int) this.getCurrentHumidity();
        int ultPositionOfPress = (int) this.getCurrentPressure() - vh.minPress;

        // get pixel increment amount:
        float pixelsPerTempValue = vh.width / vh.tempRange;
        // Humidity always uses a fixed 0..100 range, whatever the ViewHolder holds.
        float pixelsPerHumValue = vh.width / 100.00f;
        float pixelsPerPressValue = vh.width / vh.pressRange;

        // draw threshold lines:
        if (lowTemperatureThreshold > vh.minTemp) {
            // Lower bands span from the scale minimum to the threshold: with minTemp -40 and 5 px
            // per degree, a threshold of -20 gives a 100-px band. At or below the minimum the band
            // is hidden.
            float posOfLowTempThreshold = pixelsPerTempValue * (float) (lowTemperatureThreshold - (float) vh.minTemp);
            vh.vTempLineLowerThreshold.getLayoutParams().width = (int) posOfLowTempThreshold;
            vh.vTempLineLowerThreshold.setVisibility(View.VISIBLE);
        } else {
            vh.vTempLineLowerThreshold.setVisibility(View.GONE);
        }

        if (highTemperatureThreshold < vh.maxTemp) {
            // Upper bands are sized as the distance from the threshold up to the maximum: maxTemp
            // 80 and threshold 60 at 5 px per degree give 100 px.
            float posOfHighTempThreshold = pixelsPerTempValue * (float) ((float) vh.maxTemp - highTemperatureThreshold);
            vh.vTempLineUpperThreshold.getLayoutParams().width = (int) posOfHighTempThreshold;
            vh.vTempLineUpperThreshold.setVisibility(View.VISIBLE);
        } else {
            vh.vTempLineUpperThreshold.setVisibility(View.GONE);
        }

        // Humidity bands use the fixed 0 and 100 ends instead of ViewHolder limits.
        if (lowHumidityThreshold > 0) {
            float posOfLowHumThreshold = pixelsPerHumValue * (float) (lowHumidityThreshold - 0);
            vh.vHumLineLowerThreshold.getLayoutParams().width = (int) posOfLowHumThreshold;
            vh.vHumLineLowerThreshold.setVisibility(View.VISIBLE);
        } else {
            vh.vHumLineLowerThreshold.setVisibility(View.GONE);
        }

        if (highHumidityThreshold < 100) {
            float posOfHighHumThreshold = pixelsPerHumValue * (float) (100 - highHumidityThreshold);
            vh.vHumLineUpperThreshold.getLayoutParams().width = (int) posOfHighHumThreshold;
            vh.vHumLineUpperThreshold.setVisibility(View.VISIBLE);
        } else {
            vh.vHumLineUpperThreshold.setVisibility(View.GONE);
        }

        if (lowDewpointThreshold > vh.minTemp) {
            float posOfLowDewThreshold = pixelsPerTempValue * (float) (lowDewpointThreshold - (float) vh.minTemp);
            vh.vDewLineLowerThreshold.getLayoutParams().width = (int) posOfLowDewThreshold;
            vh.vDewLineLowerThreshold.setVisibility(View.VISIBLE);
        } else {
            vh.vDewLineLowerThreshold.setVisibility(View.GONE);
        }

        if (highDewpointThreshold < vh.maxTemp) {
            float posOfHighDewThreshold = pixelsPerTempValue * (float) ((float) vh.maxTemp - highDewpointThreshold);
            vh.vDewLineUpperThreshold.getLayoutParams().width = (int) posOfHighDewThreshold;
            vh.vDewLineUpperThreshold.setVisibility(View.VISIBLE);
        } else {
            vh.vDewLineUpperThreshold.setVisibility(View.GONE);
        }

        if (lowPressureThreshold > vh.minPress) {
            float posOfLowPressThreshold = pixelsPerPressValue * (float) (lowPressureThreshold - (float) vh.minPress);
            vh.vPressLineLowerThreshold.getLayoutParams().width = (int) posOfLowPressThreshold;
            vh.vPressLineLowerThreshold.setVisibility(View.VISIBLE);
        } else {
            vh.vPressLineLowerThreshold.setVisibility(View.GONE);
        }

        if (highPressureThreshold < vh.maxPress) {
            float posOfHighPressThreshold = pixelsPerPressValue * (float) ((float) vh.maxPress - highPressureThreshold);
            vh.vPressLineUpperThreshold.getLayoutParams().width = (int) posOfHighPressThreshold;
            vh.vPressLineUpperThreshold.setVisibility(View.VISIBLE);
        } else {
            vh.vPressLineUpperThreshold.setVisibility(View.GONE);
        }

        // draw temperature points:

        float absPositionTemp = pixelsPerTempValue * (float) ultPositionOfTemp;
        // E.g. a 600-px line over a 120-degree range gives 5 px per degree, putting a position of
        // 63 at 315 px.
        float absPositionDew = pixelsPerTempValue * (float) ultPositionOfDew;
        float absPositionHum = pixelsPerHumValue * (float) ultPositionOfHum;
        float absPositionPress = pixelsPerPressValue * (float) ultPositionOfPress;

        RelativeLayout.LayoutParams buildParams;
        RelativeLayout.LayoutParams circleParams;
        // display the labels
        vh.tvTempLineLabel.setText("TEMPERATURE (" + this.getTempUnitsForLineLabel() + ")");
        vh.tvDewLineLabel.setText("DEWPOINT (" + this.getTempUnitsForLineLabel() + ")");
        vh.tvPressLineLabel.setText("BAROMETRIC PRESSURE (hPa)");

        vh.rlTempLineMarkerContainer.setVisibility(View.VISIBLE);
        // The label shows the user's units while the position stays in Celsius; String.format uses
        // the default locale, so the decimal separator may be a comma.
        vh.tvTempLineTopValue.setText(String.format("%.1f", this.getCurrentTemperature(this.getTempUnits())) + this.getTempUnits());
        vh.tvTempLineBottomValue.setText(movementIndicatorTemperature);
        // set the position of text:
        int tempLeftAlign = (int) absPositionTemp + 5 - (vh.currentTextWidthPixels / 2);
        // The label is centred on the dot plus 5 px, then clamped: a dot at 315 px and a 120-px
        // label give 260. A negative start is pinned to 0, and a label that would pass pxWidth - 5
        // is moved to end 7 px before pxWidth.
        if (tempLeftAlign < 0) {
            tempLeftAlign = 0;
        }
        if (vh.currentTextWidthPixels + tempLeftAlign > vh.pxWidth - 5) {
            tempLeftAlign = (int) (vh.pxWidth - 7 - vh.currentTextWidthPixels);
        }
        buildParams = new RelativeLayout.LayoutParams(vh.currentTextWidthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        buildParams.setMarginStart(tempLeftAlign);
        vh.rlTempLineMarkerContainer.setLayoutParams(buildParams);
        vh.rlTempLineMarkerContainer.requestLayout();
        vh.rlTempLineMarkerContainer.setVisibility(View.VISIBLE);
        vh.rlTempLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
        // CENTER, set last, covers both axes, so it is the gravity that takes effect.
        vh.rlTempLineMarkerContainer.setGravity(Gravity.CENTER);
        vh.rlTempLineMarkerContainer.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        // now set the position of the circle:
        circleParams = new RelativeLayout.LayoutParams((int) vh.circleSizePixels, (int) vh.circleSizePixels);
        circleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // The dot starts at the value's pixel; within 20 px of the right edge it moves 20 px left,
        // and it never starts before 5 px.
        int tempCircleLeftAlign = (int) absPositionTemp;
        if (tempCircleLeftAlign > vh.pxWidth - 20) {
            tempCircleLeftAlign = tempCircleLeftAlign - 20;
        }
        if (tempCircleLeftAlign < 5) {
            tempCircleLeftAlign = 5;
        }
        circleParams.setMarginStart(tempCircleLeftAlign);
        vh.vTempLineMarker.setLayoutParams(circleParams);
        vh.vTempLineMarker.requestLayout();
        vh.vTempLineMarker.bringToFront();
        // The breach test is inclusive and done in Celsius, so a reading exactly equal to a
        // threshold turns the dot red.
        if (this.getCurrentTemperature(unitsForPlacement) <= lowTemperatureThreshold || this.getCurrentTemperature(unitsForPlacement) >= highTemperatureThreshold) {
            vh.vTempLineMarker.setBackgroundResource(R.drawable.circle_shape_red);
        } else {
            vh.vTempLineMarker.setBackgroundResource(R.drawable.circle_shape_dark);
        }

        // draw humidity points
        vh.rlHumLineMarkerContainer.setVisibility(View.VISIBLE);
        // String.valueOf prints the double's full digits rather than one decimal place.
        vh.tvHumLineTopValue.setText(String.valueOf(this.getCurrentHumidity()) + "%");
        vh.tvHumLineBottomValue.setText(movementIndicatorHumidity);
        // set the position of text:
        int humLeftAlign = (int) absPositionHum + 5 - (vh.currentTextWidthPixels / 2);
        if (humLeftAlign < 0) {
            humLeftAlign = 0;
        }
        if (vh.currentTextWidthPixels + humLeftAlign > vh.pxWidth - 5) {
            humLeftAlign = (int) (vh.pxWidth - 7 - vh.currentTextWidthPixels);
        }
        buildParams = new RelativeLayout.LayoutParams(vh.currentTextWidthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        buildParams.setMarginStart(humLeftAlign);
        vh.rlHumLineMarkerContainer.setLayoutParams(buildParams);
        vh.rlHumLineMarkerContainer.requestLayout();
        vh.rlHumLineMarkerContainer.setVisibility(View.VISIBLE);
        vh.rlHumLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
        vh.rlHumLineMarkerContainer.setGravity(Gravity.CENTER);
        vh.rlHumLineMarkerContainer.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        // now set the position of the circle:
        circleParams = new RelativeLayout.LayoutParams((int) vh.circleSizePixels, (int) vh.circleSizePixels);
        circleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        int humCircleLeftAlign = (int) absPositionHum + 0;
        if (humCircleLeftAlign > vh.pxWidth - 20) {
            humCircleLeftAlign = humCircleLeftAlign - 20;
        }
        if (humCircleLeftAlign < 5) {
            humCircleLeftAlign = 5;
        }
        circleParams.setMarginStart(humCircleLeftAlign);
        vh.vHumLineMarker.setLayoutParams(circleParams);
        vh.vHumLineMarker.requestLayout();
        vh.vHumLineMarker.bringToFront();
        if (this.getCurrentHumidity() <= lowHumidityThreshold || this.getCurrentHumidity() >= highHumidityThreshold) {
            vh.vHumLineMarker.setBackgroundResource(R.drawable.circle_shape_red);
        } else {
            vh.vHumLineMarker.setBackgroundResource(R.drawable.circle_shape_dark);
        }

        // draw dewpoint points
        vh.rlDewLineMarkerContainer.setVisibility(View.VISIBLE);
        vh.tvDewLineTopValue.setText(String.format("%.1f", this.getCurrentDewPoint(this.getTempUnits())) + this.getTempUnits());
        vh.tvDewLineBottomValue.setText(movementIndicatorDewpoint);
        // set the position of text:
        int dewLeftAlign = (int) absPositionDew + 5 - (vh.currentTextWidthPixels / 2);
        if (dewLeftAlign < 0) {
            dewLeftAlign = 0;
        }
        if (vh.currentTextWidthPixels + dewLeftAlign > vh.pxWidth - 5) {
            dewLeftAlign = (int) (vh.pxWidth - vh.currentTextWidthPixels - 7);
        }
        buildParams = new RelativeLayout.LayoutParams(vh.currentTextWidthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        buildParams.setMarginStart(dewLeftAlign);
        vh.rlDewLineMarkerContainer.setLayoutParams(buildParams);
        vh.rlDewLineMarkerContainer.requestLayout();
        vh.rlDewLineMarkerContainer.setVisibility(View.VISIBLE);
        vh.rlDewLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
        vh.rlDewLineMarkerContainer.setGravity(Gravity.CENTER);
        vh.rlDewLineMarkerContainer.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        // now set the position of the circle:
        circleParams = new RelativeLayout.LayoutParams((int) vh.circleSizePixels, (int) vh.circleSizePixels);
        circleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        int dewCircleLeftAlign = (int) absPositionDew + 0;
        if (dewCircleLeftAlign > vh.pxWidth - 20) {
            // On this scale the dot is pinned at pxWidth - 20 rather than moved 20 px left.
            dewCircleLeftAlign = (int) vh.pxWidth - 20;
        }
        if (dewCircleLeftAlign < 5) {
            dewCircleLeftAlign = 5;
        }
        circleParams.setMarginStart(dewCircleLeftAlign);
        vh.vDewLineMarker.setLayoutParams(circleParams);
        vh.vDewLineMarker.requestLayout();
        vh.vDewLineMarker.bringToFront();
        if (this.getCurrentDewPoint(unitsForPlacement) <= lowDewpointThreshold || this.getCurrentDewPoint(unitsForPlacement) >= highDewpointThreshold) {
            vh.vDewLineMarker.setBackgroundResource(R.drawable.circle_shape_red);
        } else {
            vh.vDewLineMarker.setBackgroundResource(R.drawable.circle_shape_dark);
        }

        // draw pressure points
        vh.rlPressLineMarkerContainer.setVisibility(View.VISIBLE);
        // No unit suffix is appended; the unit appears in the line label.
        vh.tvPressLineTopValue.setText("" + String.format("%.1f", this.getCurrentPressure()));
        vh.tvPressLineBottomValue.setText(movementIndicatorPressure);

        // set the position of text:
        int pressLeftAlign = (int) absPositionPress + 5 - (vh.currentTextWidthPixels / 2);
        if (pressLeftAlign < 0) {
            pressLeftAlign = 0;
        }
        if (vh.currentTextWidthPixels + pressLeftAlign > vh.pxWidth - 5) {
            pressLeftAlign = (int) (vh.pxWidth - vh.currentTextWidthPixels - 7);
        }
        buildParams = new RelativeLayout.LayoutParams(vh.currentTextWidthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        buildParams.setMarginStart(pressLeftAlign);
        vh.rlPressLineMarkerContainer.setLayoutParams(buildParams);
        vh.rlPressLineMarkerContainer.requestLayout();
        vh.rlPressLineMarkerContainer.setVisibility(View.VISIBLE);
        vh.rlPressLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
        vh.rlPressLineMarkerContainer.setGravity(Gravity.CENTER);
        vh.rlPressLineMarkerContainer.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);

        // now set the position of the circle:
        circleParams = new RelativeLayout.LayoutParams((int) vh.circleSizePixels, (int) vh.circleSizePixels);
        circleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        int pressCircleLeftAlign = (int) absPositionPress + 0;
        if (pressCircleLeftAlign > vh.pxWidth - 20) {
            pressCircleLeftAlign = pressCircleLeftAlign - 20;
        }
        if (pressCircleLeftAlign < 5) {
            pressCircleLeftAlign = 5;
        }
        circleParams.setMarginStart(pressCircleLeftAlign);
        vh.vPressLineMarker.setLayoutParams(circleParams);
        vh.vPressLineMarker.requestLayout();
        vh.vPressLineMarker.bringToFront();
        // Pressure has no unit conversion, so the reading is compared with its thresholds as is.
        if (this.getCurrentPressure() <= lowPressureThreshold || this.getCurrentPressure() >= highPressureThreshold) {
            vh.vPressLineMarker.setBackgroundResource(R.drawable.circle_shape_red);
        } else {
            vh.vPressLineMarker.setBackgroundResource(R.drawable.circle_shape_dark);
        }

    }

    /**
     * Detail view, drawn as the list row draws it: temperature and dewpoint on a -40 to 80 °C
     * scale, humidity on 0 to 100 %, pressure on 850 to 1100 hPa. The line length is the given
     * width minus 16 dp; positions and thresholds are in Celsius, the texts in the user's units.
     */
    @Override
    public void drawDisplayLinesAndDots(ViewGroup vg, float widthDP, float widthPixels, Context context) {
        if (!alternativeView) {
            return;
        }
        int minTemp = -40, maxTemp = 80, minPress = 850, maxPress = 1100;
        // With widthPixels 1080 at 3 px per dp the line is 1080 - 48 = 1032 px, which gives
        // temperature 8.6 px per degree.
        float lineLength = widthPixels - PixelUtil.dpToPx(context, 16);
        float pixelsPerTempValue = lineLength / (maxTemp - minTemp);
        float pixelsPerHumValue = lineLength / 100.00f;
        float pixelsPerPressValue = lineLength / (maxPress - minPress);

        // Threshold lines: a lower one covers the band below it, an upper one the band above it.
        drawThreshold(vg, R.id.temp_line_lower_threshold, pixelsPerTempValue * (lowTemperatureThreshold - minTemp));
        // A width of zero or less hides the band in drawThreshold; the default upper temperature
        // threshold 85 gives a negative width against the 80 maximum.
        drawThreshold(vg, R.id.temp_line_upper_threshold, pixelsPerTempValue * (maxTemp - highTemperatureThreshold));
        drawThreshold(vg, R.id.hum_line_lower_threshold, pixelsPerHumValue * lowHumidityThreshold);
        drawThreshold(vg, R.id.hum_line_upper_threshold, pixelsPerHumValue * (100 - highHumidityThreshold));
        drawThreshold(vg, R.id.dew_line_lower_threshold, pixelsPerTempValue * (lowDewpointThreshold - minTemp));
        drawThreshold(vg, R.id.dew_line_upper_threshold, pixelsPerTempValue * (maxTemp - highDewpointThreshold));
        drawThreshold(vg, R.id.press_line_lower_threshold, pixelsPerPressValue * (lowPressureThreshold - minPress));
        drawThreshold(vg, R.id.press_line_upper_threshold, pixelsPerPressValue * (maxPress - highPressureThreshold));

        vg.findViewById(R.id.new_line_layout).setVisibility(View.VISIBLE);
        ((BMTextView) vg.findViewById(R.id.temp_line_label)).setText("TEMPERATURE (" + getTempUnitsForLineLabel() + ")");
        ((BMTextView) vg.findViewById(R.id.dew_line_label)).setText("DEWPOINT (" + getTempUnitsForLineLabel() + ")");
        ((BMTextView) vg.findViewById(R.id.press_line_label)).setText("BAROMETRIC PRESSURE (hPa)");

        // Positions and breach tests use these Celsius values; the displayed strings ask for the
        // user's units separately.
        double temperature = getCurrentTemperature(UNITSC), dewPoint = getCurrentDewPoint(UNITSC);
        int textWidthPixels = PixelUtil.dpToPx(context, 60);
        // widthPixels / widthDP is the screen density, so the dot is 10 dp wide: 1080 px over 360
        // dp gives 30 px.
        float circleSizePixels = (widthPixels / widthDP) * 10;
        // Each value is truncated to whole units before scaling, as the list row does.
        drawMarker(vg, R.id.temp_line_marker_container, R.id.temp_line_marker, R.id.temp_line_top_value, R.id.temp_line_bottom_value,
                String.format("%.1f", getCurrentTemperature(getTempUnits())) + getTempUnits(), movementIndicatorTemperature,
                pixelsPerTempValue * ((int) temperature - minTemp),
                temperature <= lowTemperatureThreshold || temperature >= highTemperatureThreshold, textWidthPixels, circleSizePixels, widthPixels);
        drawMarker(vg, R.id.hum_line_marker_container, R.id.hum_line_marker, R.id.hum_line_top_value, R.id.hum_line_bottom_value,
                getCurrentHumidity() + "%", movementIndicatorHumidity, pixelsPerHumValue * (int) getCurrentHumidity(),
                getCurrentHumidity() <= lowHumidityThreshold || getCurrentHumidity() >= highHumidityThreshold, textWidthPixels, circleSizePixels, widthPixels);
        drawMarker(vg, R.id.dew_line_marker_container, R.id.dew_line_marker, R.id.dew_line_top_value, R.id.dew_line_bottom_value,
                String.format("%.1f", getCurrentDewPoint(getTempUnits())) + getTempUnits(), movementIndicatorDewpoint,
                pixelsPerTempValue * ((int) dewPoint - minTemp),
                dewPoint <= lowDewpointThreshold || dewPoint >= highDewpointThreshold, textWidthPixels, circleSizePixels, widthPixels);
        drawMarker(vg, R.id.press_line_marker_container, R.id.press_line_marker, R.id.press_line_top_value, R.id.press_line_bottom_value,
                String.format("%.1f", getCurrentPressure()), movementIndicatorPressure, pixelsPerPressValue * ((int) getCurrentPressure() - minPress),
                getCurrentPressure() <= lowPressureThreshold || getCurrentPressure() >= highPressureThreshold, textWidthPixels, circleSizePixels, widthPixels);
    }

    /**
     * Hides the band when the width is zero or negative, e.g. a lower threshold equal to the scale
     * minimum; otherwise sets the width, truncated to whole pixels.
     */
    private static void drawThreshold(ViewGroup vg, int id, double width) {
        View threshold = vg.findViewById(id);
        if (width > 0) {
            threshold.getLayoutParams().width = (int) width;
            threshold.setVisibility(View.VISIBLE);
        } else {
            threshold.setVisibility(View.GONE);
        }
    }

    /** One line's value and trend over its dot at position, kept inside the line; the dot red at or past a threshold. */
    private static void drawMarker(ViewGroup vg, int containerId, int markerId, int topId, int bottomId, String top, String bottom,
                                   float position, boolean breached, int textWidthPixels, float circleSizePixels, float widthPixels) {
        ((BMTextView) vg.findViewById(topId)).setText(top);
        ((BMTextView) vg.findViewById(bottomId)).setText(bottom);
        // Same clamping as the list row: start at position + 5 minus half the text width, not
        // below 0, and moved to end 7 px before widthPixels if it would pass widthPixels - 5.
        int leftAlign = Math.max(0, (int) position + 5 - (textWidthPixels / 2));
        if (textWidthPixels + leftAlign > widthPixels - 5) {
            leftAlign = (int) (widthPixels - 7 - textWidthPixels);
        }
        RelativeLayout container = vg.findViewById(containerId);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(textWidthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
        params.setMarginStart(leftAlign);
        container.setLayoutParams(params);
        container.setVisibility(View.VISIBLE);

        // The dot moves 20 px left near the right edge and is held at least 5 px from the start.
        int circleLeftAlign = (int) position;
        if (circleLeftAlign > widthPixels - 20) {
            circleLeftAlign = circleLeftAlign - 20;
        }
        params = new RelativeLayout.LayoutParams((int) circleSizePixels, (int) circleSizePixels);
        params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        params.setMarginStart(Math.max(5, circleLeftAlign));
        View marker = vg.findViewById(markerId);
        marker.setLayoutParams(params);
        marker.bringToFront();
        marker.setBackgroundResource(breached ? R.drawable.circle_shape_red : R.drawable.circle_shape_dark);
    }

    /**
     * Handles text commands for a BMLineChart: *bur starts a fresh three-series chart, *unitsc or
     * *unitsf rebuilds the series in the other temperature unit, and *lint followed by digits
     * stores a new logging interval. Other charts and commands are ignored.
     */
    @Override
    public void setupChart(Chart chart, String command) {
        if (chart instanceof BMLineChart) {
            BMLineChart lineChart = (BMLineChart) chart;
            if (command.equals("*bur")) {
                isDownloadReady = !isDownloadReady; // toggle the download flag
                lineChart.init("", 5);   // initialize a new line chart with no units
                lineChart.setLabels(new String[]{"Temperature (" + this.getTempUnits() + ")", "Humidity", "Dewpoint (" + this.getTempUnits() + ")"},
                        new int[]{Color.RED, Color.BLUE,Color.GREEN});
            } else if (Pattern.matches("\\*units[c|f]", command)) {
                // change stays true for c or f; the mode adjustment happens only when the
                // preference currently names the other unit.
                boolean change = true;
                String oldUnits = this.getTempUnits();
                switch (command.charAt(command.length()-1)) {
                    case 'c':
                        if (isInFahrenheit())
                            mode -= 100;
                        break;
                    case 'f':
                        if (!isInFahrenheit())
                            mode += 100;
                        break;
                    default: change = false;
                }
                if (change) {
                    // The three series grow in step, so a third of the total entry count is the
                    // number of points per series: 30 entries give 10.
                    int length = lineChart.getEntryCount() / 3;
                    float[] temperature = new float[length];
                    float[] humidity = new float[length];
                    float[] dewPoint = new float[length];
                    Log.d("BMTempHumi","Length: " + length);
                    // Values must be read under the old labels, because the new labels carry the
                    // new unit in their names.
                    for (int i = 0; i < length; i++) {
                        temperature[i] = lineChart.getEntry("Temperature (" + oldUnits + ")", i).getY();
                        humidity[i] = lineChart.getEntry("Humidity", i).getY();
                        dewPoint[i] = lineChart.getEntry("Dewpoint (" + oldUnits + ")", i).getY();
                    }
                    lineChart.setLabels(new String[]{"Temperature (" + this.getTempUnits() + ")", "Humidity", "Dewpoint (" + this.getTempUnits() + ")"},
                            new int[]{Color.RED, Color.BLUE,Color.GREEN});
                    // The direction follows the preference at this moment: Fahrenheit gives C ×
                    // 1.8 + 32 (20 becomes 68), otherwise (F - 32) / 1.8; humidity is copied
                    // unchanged.
                    for (int i = 0; i < length; i++) {
                        temperature[i] = isInFahrenheit() ? (temperature[i] * 1.8f) + 32 : (temperature[i] - 32f) / 1.8f;
                        dewPoint[i] = isInFahrenheit() ? (dewPoint[i] * 1.8f) + 32 : (dewPoint[i] - 32f) / 1.8f;
                    }
                    // Entries are added back under the labels the chart now reports, at x = 0 to
                    // length - 1.
                    String[] labels = lineChart.getLabels();
                    for (int i = 0; i < length; i++) {
                        lineChart.addEntry(labels[0], new Entry(i, temperature[i]));
                        lineChart.addEntry(labels[1], new Entry(i, humidity[i]));
                        lineChart.addEntry(labels[2], new Entry(i, dewPoint[i]));
                    }
                }
            } else if (Pattern.matches("\\*lint([0-9]+)", command)) {
                // Group 1 holds the digits; matches() has to run before group() can be read.
                Matcher matcher = Pattern.compile("\\*lint([0-9]+)").matcher(command);
                matcher.matches();
                // Integer.valueOf throws NumberFormatException for digit runs beyond the int
                // range.
                int newLoggingInterval = Integer.valueOf(matcher.group(1).trim());
                // The write goes to the database registered for this address in BMDeviceMap, not
                // to the instance field of the same name.
                BMDatabase database = BMDeviceMap.INSTANCE.getBMDatabase(this.getAddress());
                if (loggingInterval != newLoggingInterval) {
                }
                loggingInterval = newLoggingInterval;
                database.setLoggingInterval(loggingInterval);
            }
        }
    }

    /**
     * Appends one point per series from a burst line such as T23.5H45.0D11.2, which must match the
     * whole text with exactly one decimal per value; any other text is ignored.
     */
    @Override
    public void updateChart(Chart chart, String text) {
        if (chart instanceof BMLineChart) {
            BMLineChart lineChart = (BMLineChart) chart;
            Matcher matcher = burst_pattern.matcher(text);
            if (matcher.matches()) {
                float[] value=  new float[3];
                for (int i = 0; i < value.length; i++) {
                    // Groups 1 to 3 hold temperature, humidity and dewpoint, the label order set
                    // by *bur; values are stored as sent, with no calibration or unit conversion.
                    value[i] = new Float(matcher.group(i+1).trim());
                }
                // The next x index equals the current points per series: with 30 entries the new
                // point lands at x = 10.
                int count = lineChart.getEntryCount()/3;
                String[] labels = lineChart.getLabels();
                // Stops at the shorter of the value count and the label count.
                for (int i = 0; i < value.length && i < labels.length; i++) {
                    lineChart.addEntry(labels[i], new Entry(count, value[i]));
                }
            }
        }

    }

    /**
     * Gives the same name as getDatabaseDataTableCreationString, but reads the inherited address
     * and deviceReferenceDate fields and leaves tableDataName alone.
     */
    @Override
    public String getDataTableName() {
        Utility utility = new Utility();
        return utility.utilityDataTableName(this.address, this.deviceReferenceDate); // establish table name
    }

}
