/*
 * Represents one temperature logger seen through BLE advertisements, from saved settings through
 * decoded readings to the screen and chart. The constructor loads stored names, thresholds and
 * calibration from a settings table keyed by the device address, and flags the table for creation
 * when no row is found. updateWithData decodes the manufacturer bytes (current values, battery,
 * interval, mode) and the scan-response bytes (extremes, 24-hour figures, class ID, reference
 * date). On the first accepted advertisement after that flag is set, it writes the settings row.
 * The view methods read those decoded fields to fill a list row and a detail screen, while
 * setupChart and updateChart drive a line chart from command and burst text strings.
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
import com.allebex.tempo_utility_II.views.graphs.BMLineChart;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.Entry;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BMTemp13 extends BMDevice {

    private static final String TAG = "BMTemp13";

    /**
     * The getters test their units argument with String.matches against UNITSF; this string has no
     * regex metacharacters, so it acts as an exact equality test, and any other value, UNITSC
     * included, returns Celsius.
     */
    public static final String UNITSC = "ºC";
    public static final String UNITSF = "ºF";
    public static final String LONGUNITSC = "º CELSIUS";
    public static final String LONGUNITSF = "º FAHRENHEIT";

    private double currTemperature;
    private double currHumidity;
    private double currDewPoint;
    private int battery;
    private int numBreach;
    private boolean alternativeView = false;
    private int loggingInterval;
    private int globalLogCount;
    private double highTemperature;
    private double highHumidity;
    private double lowTemperature;
    private double lowHumidity;
    /**
     * These defaults hold until getDatabaseInfo loads stored values; updateViewHolder13 compares
     * them with the Celsius reading.
     */
    public double lowTemperatureThreshold = -40;
    public double highTemperatureThreshold = 85;
    private int classIDNumber;
    private int referenceDateRawNumber;
    private String lastSeen;
    private int whetherMetric;

    /**
     * Added to every temperature decoded in updateWithData (current, extremes and 24-hour
     * figures), but not to humidity or dew point readings taken directly from the packet.
     */
    public double temperatureCalibration;
    private double tempCalibration;

    /**
     * Filled from the scan-response bytes; the three dew point fields are derived rather than
     * read, as shown in updateWithData.
     */
    private double low24Temperature;
    private double avg24Temperature;
    private double high24Temperature;
    private double low24Humidity;
    private double avg24Humidity;
    private double high24Humidity;
    private double low24DewPoint;
    private double avg24DewPoint;
    private double high24DewPoint;

    private int deviceKeyNumber = 1;

    /**
     * Passed to setDeviceKeys in the constructor; the single key matches the only value column of
     * the data table.
     */
    private static final String keys[] = {
            "Temperature"
    };

    // burst patterns
    private static final Pattern burst_pattern = Pattern.compile("T(-?[0-9]+\\.[0-9])");

    /**
     * timeOne holds the wall-clock millis of the last accepted advertisement and timeTwo those of
     * the one now arriving; both feed the 3-second throttle in updateWithData.
     */
    private long timeOne;
    private long timeTwo;

    // DISPLAY VARIABLES
    public String localName = "Tempo_v13";              // Link to database
    /**
     * Set by getName() when field initializers run, which is after the superclass constructor
     * returns; getDatabaseInfo replaces it with the stored display name when a settings row
     * exists.
     */
    public String displayName = getName();             // Link to database
    private int whichName = 0;
    /**
     * Stays "None" until setLastDownloadDate is called or a stored value is loaded, and is shown
     * as is in the list row.
     */
    private String lastDownload = "None";                 // Link to database
    /**
     * Null until the first accepted advertisement sets it to the steady string.
     */
    public String movementIndicatorTemperature;

    /**
     * True when no usable settings row exists; updateWithData consumes it once by creating the
     * table and inserting the row.
     */
    private boolean setUpDatabaseRequired = false;

    /**
     * Field initializers, including utility and the counters declared below, have already run when
     * this body starts, and database must be assigned before getDatabaseInfo uses it.
     */
    public BMTemp13 (Context context, BluetoothDevice device, byte version) {

        super (context, device, version);
        super.setDeviceKeys(keys);
        deviceName = device.getName();
        database = BMDatabase.getInstance(context);
        getDatabaseInfo();
        getUnits();
    }

    private String deviceName;
    private BMDatabase database;
    private Utility utility = new Utility();
    private volatile String tableDataName;

    /**
     * Temperature from the previous accepted advertisement, used only to choose the rising or
     * falling indicator.
     */
    public double previousTempValue = 0;

    /**
     * Counts every advertisement that passes the length check, throttled ones included; only the
     * value 1 is treated as the first reading.
     */
    public int valueUpdateCount = 0;

    /**
     * getDeviceInfo leaves its result in the shared database.mCursor, so every column must be read
     * before that cursor is closed.
     */
    private void getDatabaseInfo () {

        Utility util = new Utility();

        String settingsTable = util.utilitySettingsTableName(getAddress());

        database.cursorTest(settingsTable);

        if (database.checkTableExists(settingsTable)) {

            database.getDeviceInfo(settingsTable, getAddress());

            if (database.mCursor.getCount() == 0) {

                Log.d("BMTempHumi13", "No Settings data can be found in database");
                // The empty table is dropped so the plain CREATE TABLE run later from
                // updateWithData does not fail on an existing name.
                database.dropTable(settingsTable);

                setUpDatabaseRequired = true;
                database.mCursor.close();
                database.closeDBFromOutside();

            } else {

                setUpDatabaseRequired = false;

                localName = database.mCursor.getString(database.mCursor.getColumnIndex("local_name"));
                whichName = database.mCursor.getInt(database.mCursor.getColumnIndex("which_name"));
                displayName = database.mCursor.getString(database.mCursor.getColumnIndex("display_name"));
                // Copied into the superclass too, because getMetaValues writes
                // super.getDisplayName() back to the row.
                super.setDisplayName(displayName);
                lastDownload = database.mCursor.getString(database.mCursor.getColumnIndex("last_download"));
                lowTemperatureThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_temp_low"));
                highTemperatureThreshold = database.mCursor.getFloat(database.mCursor.getColumnIndex("threshold_temp_high"));
                temperatureCalibration = database.mCursor.getFloat(database.mCursor.getColumnIndex("calibration_temp"));

                database.mCursor.close();
                database.closeDBFromOutside();

            }
        }
        else {
            // No settings table at all for this address, so it is built after the first decoded
            // advertisement.
            setUpDatabaseRequired = true;
        }

    }

    /**
     * Keys match the settings table columns; data_table_name, reference_date, last_pointer, count
     * and Time are not set here, so an inserted row gets NULL for them.
     */
    @Override
    public ContentValues getMetaValues() {

        ContentValues values = new ContentValues();

        values.put("address", getAddress());
        values.put("device_name", getName());
        values.put("local_name", getLocalName());
        values.put("display_name",super.getDisplayName());
        values.put("which_name", whichName);
        values.put("version", getVersion());
        values.put("mode", getMode());
        // Temperature Values
        values.put("threshold_temp_low",lowTemperatureThreshold);
        values.put("threshold_temp_high",highTemperatureThreshold);
        values.put("calibration_temp",temperatureCalibration);
        values.put("logging_interval",getloggingInterval());
        values.put("last_download", lastDownload);

        return values;

    }

    /**
     * Reads the same CELSIUS preference that isInFahrenheit uses, where the default 0 means
     * Fahrenheit.
     */
    private void getUnits () {

        whetherMetric = UserPreferences.getInt("CELSIUS", 0);

    }

    /**
     * Caches the name in tableDataName; the name depends on the reference date, so a new reference
     * date gives a new data table.
     */
    @Override
    public String getDatabaseDataTableCreationString() {

        Utility util = new Utility();

        tableDataName = util.utilityDataTableName(getAddress(), getDeviceReferenceDate());

        String creationString = "CREATE TABLE " + tableDataName + " (Log_Index INTEGER PRIMARY KEY," +
                "Time TIMESTAMP," +
                "Temperature REAL)";

        return  creationString;
    }

    /**
     * META names include the reference date while SETTINGS names use only the address, so one
     * settings table serves a device across reference dates; other enum values keep the literal
     * name "null".
     */
    @Override
    public String getDatabaseMetaOrSettingsTableCreationString(tableTypes whichTable) {

        String tableName  = "null";

        switch (whichTable) {
            case META:
                tableName = utility.utilityMetaTableName(getAddress(), getDeviceReferenceDate());
                break;

            case SETTINGS:
                tableName = utility.utilitySettingsTableName(getAddress());
                break;

        }

        String creationString =  "CREATE TABLE " + tableName + " (address TEXT PRIMARY KEY," +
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
                "calibration_temp REAL," +
                "logging_interval INTEGER," +
                "last_pointer INTEGER," +
                "count INTEGER," +
                "Time TIMESTAMP)";

        return creationString;
    }

    /**
     * Only values[0] is used and version is ignored; unlike setThresholds this is not written to
     * the database, and it applies from the next accepted advertisement.
     */
    @Override
    public void setCalibration(float[] values, int version) {

        temperatureCalibration = values[0];

    }

    /**
     * Expects values in the order high, low, the same order getThresholds returns; both are kept
     * in memory and written to the settings row for this address.
     */
    @Override
    public void setThresholds(float[] values, int version) {

        String tableName = utility.utilitySettingsTableName(getAddress());

        highTemperatureThreshold = values[0];
        lowTemperatureThreshold = values[1];

        ContentValues cv = new ContentValues();
        cv.put("threshold_temp_high",highTemperatureThreshold);
        cv.put("threshold_temp_low",lowTemperatureThreshold);

        database.updateValues(tableName, cv, getAddress());

    }

    @Override
    public float[] getCalibration(int version) {

        float [] calibration = {
            (float) temperatureCalibration
        };

        return calibration;

    }

    /**
     * Version 13 gets {high, low}; any other version gets a single 0.
     */
    @Override
    public float[] getThresholds(int version) {

        float [] thresholds;

        if (version == 13) {

            thresholds = new float[]{(float) highTemperatureThreshold, (float) lowTemperatureThreshold};

        } else {

            thresholds = new float[]{0};

        }

        return thresholds;
    }

    @Override
    public int getWhichName () {

        return whichName;

    }

    @Override
    public void setWhichName (int which) {

        whichName = which;

    }

    @Override
    public String getLocalName() {
        return localName;
    }

    @Override
    public void setLocalName (String name) { localName = name; }

    /**
     * Wall-clock millis of the last accepted advertisement, or 0 before any.
     */
    @Override
    public long getLastSeenTime() { return timeOne; }

    @Override
    public void setLastDownloadDate (String downloadDate) { lastDownload = downloadDate; }

    /**
     * Needs mData of at least 17 bytes (indices 4 to 16) and sData of at least 28 (indices 3 to
     * 27); shorter or null packets are logged and dropped before any state changes.
     */
    @Override
    public void updateWithData(int rssi, byte[] mData, byte[] sData) {

        if (mData == null || mData.length < 17 || sData == null || sData.length < 28) {
            Log.d(TAG, "Advertisement data too short");
            return;
        }

        valueUpdateCount++;

        // From the second packet on, any packet within 3000 ms of the last accepted one is
        // dropped; with timeOne at 10000, a packet at 12500 returns early and one at 13200 is
        // accepted and sets timeOne to 13200.
        if (valueUpdateCount > 1) {

            timeTwo = System.currentTimeMillis();                                                               // Time of this reading

            // Ignore readings that arrive within 3 seconds of the last accepted one
            if(timeTwo - timeOne < 3000) {
                return;
            }

            timeOne = System.currentTimeMillis();
            previousTempValue = currTemperature;
        } else {
            timeOne = System.currentTimeMillis();
        }

        // Called only after the throttle, so RSSI is not refreshed by dropped packets.
        super.updateWithData(rssi);

        // The byte is signed, so raw values 128 to 255 become negative; updateViewHolder13 shows
        // any value outside 0 to 100 as 100%.
        battery = mData[4];
        lastSeen = utility.getDateInString();
        loggingInterval = convertToUInt16(mData[5], mData[6]);
        super.loggingInterval = loggingInterval;
        globalLogCount = convertToUInt16(mData[7],mData[8]);
        // Copied into the inherited logCount, which the list row reads through getLogCount.
        logCount = globalLogCount;
        // Signed 16-bit value in tenths of a degree, plus temperatureCalibration. For example, a raw 251
        // gives 25.1 and a raw -52 gives -5.2.
        currTemperature = ((double)convertToInt16(mData[9],mData[10]))/10 + temperatureCalibration;
        // Humidity and dew point are tenths as well, with no calibration added; a raw 455 gives
        // 45.5.
        currHumidity = ((double)convertToInt16(mData[11],mData[12]))/10;

        currDewPoint = ((double)convertToInt16(mData[13],mData[14]))/10;
        // The raw mode byte drives isInAeroplaneMode, getLockedUnlocked and the detail view's
        // choice of units.
        mode = mData[15];
        numBreach = convertToInt8(mData[16]);

        highTemperature = ((double)convertToInt16(sData[3],sData[4]))/10 + temperatureCalibration;
        highHumidity = ((double)convertToInt16(sData[5],sData[6]))/10;
        lowTemperature = ((double)convertToInt16(sData[7],sData[8]))/10 + temperatureCalibration;
        lowHumidity = ((double)convertToInt16(sData[9],sData[10]))/10;
        high24Temperature = ((double)convertToInt16(sData[11],sData[12]))/10 + temperatureCalibration;
        high24Humidity = ((double)convertToInt16(sData[13],sData[14]))/10;
        // Dew point is estimated as T - (100 - RH) / 5; for 25.0 degrees and 60.0 percent that
        // gives 25 - 8 = 17.0.
        high24DewPoint = high24Temperature - ((100-high24Humidity)/5);
        low24Temperature = ((double)convertToInt16(sData[15],sData[16]))/10 + temperatureCalibration;
        low24Humidity = ((double)convertToInt16(sData[17],sData[18]))/10;
        low24DewPoint = low24Temperature - ((100-low24Humidity)/5);
        avg24Temperature = ((double)convertToInt16(sData[19],sData[20]))/10 + temperatureCalibration;
        avg24Humidity = ((double)convertToInt16(sData[21],sData[22]))/10;
        avg24DewPoint = avg24Temperature - ((100-avg24Humidity)/5);
        // A class ID of 255 makes updateViewHolder13 mark the row grey.
        classIDNumber = convertToUInt8(sData[23]);

        // Big-endian 32-bit value from sData[24] to sData[27]; bytes 0x80 0 0 0 give the int
        // -2147483648, which getReferenceDate masks back to 2147483648.
        referenceDateRawNumber = (sData[24] & 0xFF) << 24 | (sData[25] & 0xFF) << 16 | (sData[26] & 0xFF) << 8 | (sData[27] & 0xFF);
        Log.d("BMTempHumi", "referenceDateNumber" + referenceDateRawNumber);

        // When the new temperature equals the previous one, neither branch runs and the last
        // indicator stays.
        if (valueUpdateCount >1) {

            if (currTemperature < previousTempValue) {

                movementIndicatorTemperature = super.getFallingString();

            }

            if (currTemperature > previousTempValue)  {

                movementIndicatorTemperature = super.getRisingString();

            }

            previousTempValue = currTemperature;

        } else {

            movementIndicatorTemperature = super.getSteadyString();

        }

        // Runs once, after fields such as mode and logging interval hold decoded values, so the
        // inserted row includes them.
        if (setUpDatabaseRequired){

            String settingsTable = utility.utilitySettingsTableName(getAddress());
            database.createTable(getDatabaseMetaOrSettingsTableCreationString(tableTypes.SETTINGS));

            ContentValues initialValues = getMetaValues();
            database.insertInitialValues(settingsTable, initialValues);

            setUpDatabaseRequired = false;

        }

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
     * Fahrenheit is C * 1.8 + 32; a stored 25.0 returns 77.0.
     */
    public double getCurrentTemperature(String units) {
        return units.matches(UNITSF) ? currTemperature * 1.8 + 32 : currTemperature;
    }
    public double getCurrentHumidity() {
        return currHumidity;
    }
    public double getCurrentDewPoint(String units) {
        return units.matches(UNITSF) ? currDewPoint * 1.8 + 32 : currDewPoint;
    }
    /**
     * Hundreds are treated as a flag (100 and up selects Fahrenheit in the detail view), so modes
     * 5 and 105 both count as aeroplane mode.
     */
    public boolean isInAeroplaneMode() {return mode % 100 == 5;}
    /**
     * Depends only on the user preference, not on the device mode.
     */
    public boolean isInFahrenheit() {return UserPreferences.getInt("CELSIUS", 0) == 0;}
    public String getTempUnits() {return isInFahrenheit() ? UNITSF : UNITSC;}
    public String getTempUnitsForLineLabel() {return isInFahrenheit() ? LONGUNITSF : LONGUNITSC;}
    public int getNumBreach() {return numBreach;}
    public double getHighestTemperature(String units) {return units.matches(UNITSF) ? highTemperature * 1.8 + 32 : highTemperature;}
    public double getHighestHumidity() {return highHumidity;}
    public double getLowestTemperature(String units) {return units.matches(UNITSF) ? lowTemperature * 1.8 + 32 : lowTemperature;}
    public double getLowestHumidity() {return lowHumidity;}
    public double getHighest24Temperature(String units) {return units.matches(UNITSF) ? high24Temperature * 1.8 + 32 : high24Temperature;}
    public double getHighest24Humidity() {return high24Humidity;}
    public double getHighest24DewPoint(String units) {return units.matches(UNITSF) ? high24DewPoint * 1.8 + 32 : high24DewPoint;}
    public double getLowest24Temperature(String units) {return units.matches(UNITSF) ? low24Temperature * 1.8 + 32 : low24Temperature;}
    public double getLowest24Humidity() {return low24Humidity;}
    public double getLowest24DewPoint(String units) {return units.matches(UNITSF) ? low24DewPoint * 1.8 + 32 : low24DewPoint;}
    public double getAverage24Temperature(String units) {return units.matches(UNITSF) ? avg24Temperature * 1.8 + 32 : avg24Temperature;}
    public double getAverage24Humidity() {return avg24Humidity;}
    public double getAverage24DewPoint(String units) {return units.matches(UNITSF) ? avg24DewPoint * 1.8 + 32 : avg24DewPoint;}

    public String getReferenceDate () {

        Utility dateUtility = new Utility();

        // The mask turns a negative int back into its unsigned value before the number becomes a
        // date string.
        return dateUtility.convertNumberIntoDate(String.valueOf(referenceDateRawNumber & 0xffffffffL));

    }

    public String getLockedUnlocked() {

        // Modes 10 to 14, and the same range with the hundreds flag (110 to 114), count as locked.
        if ((getMode() > 9 && getMode() < 15) || (getMode() > 109 && getMode() < 115)){
            return "DEVICE LOCKED";
        } else {
            return "Device Unlocked";
        }

    }

    public String classID () {

        return "Class ID : " + classIDNumber;

    }



    @Override
    public int getDeviceKeyNumber () {

        return deviceKeyNumber;

    }

    @Override
    public void updateViewGroup (ViewGroup vg) {}

    @Override
    public void updateViewHolderDefault (DeviceListActivity.DeviceAdapter.ViewHolder0 vh) {}

    /**
     * Fills one list row: the text fields, then a temperature bar with optional threshold lines
     * and a marker dot with its label centred above.
     */
    @Override
    public void updateViewHolder13 (DeviceListActivity.DeviceAdapter.ViewHolder13 vh) {

        if (classIDNumber==255) {

            vh.whetherGrey = true;

        } else {

            vh.whetherGrey = false;

        }

        vh.tvName.setText(getName());
        vh.tvAddress.setText(getAddress());

        int battery = getBatteryLevel();

        // Negative values from the signed battery byte, and anything over 100, show as 100%.
        if (battery >= 0 && battery <= 100) {
            vh.tvBatt.setText("Battery: " + battery + "%");
        } else {
            vh.tvBatt.setText("Battery: 100%");
        }

        vh.tvRSSI.setText("RSSI: " + getRSSI() + " dBm");
        vh.tvReferenceDate.setText("Reference Date: " + getReferenceDate());
        vh.tvGlobalLogCount.setText("Log Count: " + getLogCount());
        vh.tvLoggingInterval.setText("Logging Interval: " + utility.formattedLogInterval(getLoggingInterval()));
        vh.tvLastDownload.setText("Last Download: " + lastDownload);
        vh.tvLastSeen.setText("Last Seen: " + lastSeen);

        // Setting temperature bar

        String unitsForPlacement = UNITSC;

        // The cast truncates toward zero before subtracting the bar minimum; 23.7 becomes 23, and
        // with minTemp -40 the offset is 63.
        int ultPositionOfTemp = ((int) getCurrentTemperature(unitsForPlacement)) - vh.minTemp;

        float pixelsPerTempValue = vh.width / vh.tempRange;

        // The lower line runs from the left edge to the threshold position and is hidden when the
        // threshold is at or below the bar minimum.
        if (lowTemperatureThreshold > vh.minTemp) {

            float posOfLowTempThreshold = pixelsPerTempValue * ((float) (lowTemperatureThreshold - vh.minTemp));

            vh.vTempLineLowerThreshold.getLayoutParams().width = (int) posOfLowTempThreshold;
            vh.vTempLineLowerThreshold.setVisibility(View.VISIBLE);

        } else {

            vh.vTempLineLowerThreshold.setVisibility(View.GONE);

        }

        // The upper line's width is measured back from the right end (maxTemp minus threshold),
        // and it is hidden when the threshold is at or above the bar maximum.
        if (highTemperatureThreshold < vh.maxTemp) {

            float posOfHighTempThreshold = pixelsPerTempValue * ((float) (vh.maxTemp - highTemperatureThreshold));

            vh.vTempLineUpperThreshold.getLayoutParams().width = (int) posOfHighTempThreshold;

            vh.vTempLineUpperThreshold.setVisibility(View.VISIBLE);

        } else {

            vh.vTempLineUpperThreshold.setVisibility(View.GONE);

        }

        // Pixel x of the reading; at 2 pixels per degree an offset of 63 lands at 126.
        float absPositionTemp = pixelsPerTempValue * ((float) ultPositionOfTemp);

        vh.tvTempLineLabel.setText("TEMPERATURE (" + getTempUnitsForLineLabel() + ")");
        vh.rlTempLineMarkerContainer.setVisibility(View.VISIBLE);

        vh.tvTempLineTopValue.setText(String.format("%.1f", getCurrentTemperature(getTempUnits())) + getTempUnits());
        vh.tvTempLineBottomValue.setText(movementIndicatorTemperature);

        // Centres the label on the marker, 5 px to the right; with the marker at 126 and a text
        // width of 80 the start is 126 + 5 - 40 = 91.
        int tempLeftAlign = (int) absPositionTemp + 5 - vh.currentTextWidthPixels / 2;

        if (tempLeftAlign < 0) {
            tempLeftAlign = 0;
        }

        // Pulls the label back so its right edge stays about 7 px inside the bar.
        if (((float) vh.currentTextWidthPixels + tempLeftAlign) > (vh.pxWidth - 5)) {
            tempLeftAlign = (int) (vh.pxWidth - 7 - vh.currentTextWidthPixels);
        }

        RelativeLayout.LayoutParams tempTextParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams(vh.currentTextWidthPixels, RelativeLayout.LayoutParams.MATCH_PARENT));

        tempTextParams.setMarginStart(tempLeftAlign);

        vh.rlTempLineMarkerContainer.setLayoutParams(tempTextParams);
        vh.rlTempLineMarkerContainer.requestLayout();
        vh.rlTempLineMarkerContainer.setVisibility(View.VISIBLE);
        vh.rlTempLineMarkerContainer.setGravity(Gravity.CENTER_VERTICAL);
        vh.rlTempLineMarkerContainer.setGravity(Gravity.CENTER);
        vh.rlTempLineMarkerContainer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        RelativeLayout.LayoutParams tempCircleParams = new RelativeLayout.LayoutParams(new RelativeLayout.LayoutParams((int) vh.circleSizePixels, (int) vh.circleSizePixels));

        tempCircleParams.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);

        // The dot moves 20 px left when within 20 px of the right end, and never starts before 5
        // px.
        int tempCircleLeftAlign = (int) absPositionTemp;

        if (tempCircleLeftAlign > (vh.pxWidth-20)) {
            tempCircleLeftAlign-=20;
        }

        if (tempCircleLeftAlign < 5) {
            tempCircleLeftAlign = 5;
        }

        tempCircleParams.setMarginStart(tempCircleLeftAlign);

        vh.vTempLineMarker.setLayoutParams(tempCircleParams);
        vh.vTempLineMarker.requestLayout();
        vh.vTempLineMarker.bringToFront();

        // Inclusive on both ends: a reading equal to either threshold already turns the dot red.
        if (getCurrentTemperature(unitsForPlacement) <= lowTemperatureThreshold || getCurrentTemperature(unitsForPlacement) >= highTemperatureThreshold ) {

            vh.vTempLineMarker.setBackgroundResource(R.drawable.circle_shape_red);

        } else {

            vh.vTempLineMarker.setBackgroundResource(R.drawable.circle_shape_dark);

        }

    }

    @Override
    public void updateViewHolder23 (DeviceListActivity.DeviceAdapter.ViewHolder23 vh) {}

    @Override
    public void updateViewHolder27 (DeviceListActivity.DeviceAdapter.ViewHolder27 vh) {}

    /**
     * Fills the detail screen; unlike the list row, the units come from the device mode here.
     */
    @Override
    public void updateViewGroupForDetails (ViewGroup vg) {

        String unitsForTemperature;

        // The detail view picks units from the device mode (100 and above means Fahrenheit). The list
        // row uses the user preference through getTempUnits().
        if (this.getMode()>=100) {

            unitsForTemperature = UNITSF;

        } else {

            unitsForTemperature = UNITSC;

        }

        TextView name = vg.findViewById(R.id.deviceName);
        TextView address = vg.findViewById(R.id.deviceAddress);
        TextView battery = vg.findViewById(R.id.batteryLevel);
        TextView signal = vg.findViewById(R.id.rssiStrength);
        TextView referenceDate = vg.findViewById(R.id.referenceDate);
        TextView lastDownloadDate = vg.findViewById(R.id.lastDownloadDate);

        TextView version = vg.findViewById(R.id.versionNumber);
        TextView locked = vg.findViewById(R.id.locked_unlock_label);
        TextView breachNumber = vg.findViewById(R.id.breachCount);
        TextView unitsForTemp = vg.findViewById(R.id.unitsForTempDeviceInfo);

        TextView temperatureValue = vg.findViewById(R.id.tempValue);
        TextView humidityValue = vg.findViewById(R.id.humValue);
        TextView dewPointValue = vg.findViewById(R.id.dewpValue);

        TextView high24Temp = vg.findViewById(R.id.high24TempValue);
        TextView avg24Temp = vg.findViewById(R.id.avg24TempValue);
        TextView low24Temp = vg.findViewById(R.id.low24TempValue);

        TextView high24HumidityValue = vg.findViewById(R.id.high24HumValue);
        TextView avg24HumidityValue = vg.findViewById(R.id.avg24HumValue);
        TextView low24HumidityValue = vg.findViewById(R.id.low24HumValue);

        TextView high24DewPointValue = vg.findViewById(R.id.high24DewpValue);
        TextView avg24DewPointValue = vg.findViewById(R.id.avg24DewpValue);
        TextView low24DewPointValue = vg.findViewById(R.id.low24DewpValue);

        TextView highestTemp = vg.findViewById(R.id.highestTempValue);
        TextView lowestTemp = vg.findViewById(R.id.lowestTempValue);

        TextView highestHumidityValue = vg.findViewById(R.id.highestHumValue);
        TextView lowestHumidityValue = vg.findViewById(R.id.lowestHumValue);

        name.setText(getName());
        address.setText("Device ID: " + getAddress());
        battery.setText("Battery: " + getBatteryLevel() + "%");
        signal.setText("Signal: " + getRSSI() + "dB");
        version.setText("Version: " + getVersion());
        locked.setText(getLockedUnlocked());
        breachNumber.setText("Breaches: " + getNumBreach());

        if (getMode()>=100) {

            unitsForTemp.setText("Fahrenheit");

        } else {

            unitsForTemp.setText("Celsius");

        }

        String temperatureForDisplay = String.format("%.1f", getCurrentTemperature(unitsForTemperature));
        String dewPointForDisplay = String.format("%.1f", getCurrentDewPoint(unitsForTemperature));

        temperatureValue.setText(temperatureForDisplay + unitsForTemperature);

        String high24TempForDisplay = String.format("%.1f", getHighest24Temperature(unitsForTemperature));
        String avg24TempForDisplay = String.format("%.1f", getAverage24Temperature(unitsForTemperature));
        String low24TempForDisplay = String.format("%.1f", getLowest24Temperature(unitsForTemperature));

        high24Temp.setText(high24TempForDisplay + unitsForTemperature);
        avg24Temp.setText(avg24TempForDisplay + unitsForTemperature);
        low24Temp.setText(low24TempForDisplay + unitsForTemperature);

        String highestTempForDisplay = String.format("%.1f", getHighestTemperature(unitsForTemperature));
        String lowestTempForDisplay = String.format("%.1f",getLowestTemperature(unitsForTemperature));

        highestTemp.setText(highestTempForDisplay + unitsForTemperature);
        lowestTemp.setText(lowestTempForDisplay + unitsForTemperature);

        referenceDate.setText("Reference Date : " + getReferenceDate());

        // The last download date is always hidden on this screen.
        lastDownloadDate.setVisibility(View.GONE);

    }

    @Override
    public void drawDisplayLinesAndDots (ViewGroup vg, float widthDP, float widthPixels, Context context) {}

    /**
     * Handles three commands: "*bur" starts or ends a burst, "*unitsc"/"*unitsf" convert the
     * plotted points, and "*lint<n>" stores a new logging interval.
     */
    @Override
    public void setupChart (Chart chart, String command) {

        if (chart instanceof BMLineChart) {

            BMLineChart lineChart = (BMLineChart) chart;

            if (command.equals("*bur")) {                                         // New burst started

                // Toggles, so a start and an end of a burst leave it back at its earlier value.
                isDownloadReady = !isDownloadReady;                             // Toggles for each burst start and end
                lineChart.init("", 5);
                lineChart.setLabels(new String[]{"Temperature (" + getTempUnits() + ")"}, new int[]{Color.RED});

            } else if (Pattern.matches("\\*units[c|f]", command)) {

                boolean change = true;
                String oldUnits = getTempUnits();

                // The character class also admits '|', which goes to the default branch and
                // changes nothing; only the mode's hundreds flag is adjusted here, while
                // getTempUnits and isInFahrenheit keep reading the preference.
                switch (command.charAt((command.length() - 1))) {
                    case 'c':
                        if (isInFahrenheit())
                            mode -= 100;
                        break;

                    case 'f':
                        if (!isInFahrenheit())
                            mode += 100;
                        break;

                    default:
                        change = false;
                        break;
                }

                if (change) {

                    float[] temperature;

                    // Values are read under the old label before setLabels replaces the labels.
                    int length = lineChart.getEntryCount();

                    temperature = new float[length];

                    Log.d("BMTemp13", "Length: " + length);

                    for (int i = 0; i < length; i++)
                        temperature[i] = lineChart.getEntry("Temperature ("+ oldUnits +")", i).getY();

                    lineChart.setLabels(new String[]{"Temperature (" + getTempUnits() + ")"}, new int[]{Color.RED});

                    for (int i = 0; i < length; i++) {

                        // Converts in the direction isInFahrenheit gives at this point; 20 becomes
                        // 68 toward Fahrenheit and 68 becomes 20 back.
                        temperature[i] = isInFahrenheit() ? ((temperature[i] * 1.8f) + 32f) : ((temperature[i] - 32f) / 1.8f);

                    }

                    for (int i = 0; i < length; i++) {
                        // Points are added back with their index as x, in their original order.
                        lineChart.addEntry(lineChart.getLabels()[0], new Entry(i, temperature[i]));
                    }

                }

            } else if (Pattern.matches("\\*lint([0-9]+)", command)) {

                Pattern pattern = Pattern.compile("\\*lint([0-9]+)");
                Matcher matcher = pattern.matcher(command);
                // matches() must run before group(1) can be read; digit strings above
                // Integer.MAX_VALUE make Integer.valueOf throw NumberFormatException.
                matcher.matches();

                int newLoggingInterval = Integer.valueOf(matcher.group(1).trim());

                // Gets the database from BMDeviceMap for this address rather than using the field
                // set in the constructor.
                BMDatabase database = BMDeviceMap.INSTANCE.getBMDatabase(getAddress());

                if (loggingInterval != newLoggingInterval) {

                }

                loggingInterval = newLoggingInterval;
                database.setLoggingInterval(loggingInterval);

            }

        }

    }

    /**
     * Adds one point per matching burst line, for example "T23.5" plots 23.5 at x equal to the
     * current entry count; text that does not match is ignored.
     */
    @Override
    public void updateChart (Chart chart, String text) {

        if (chart instanceof BMLineChart) {

            BMLineChart lineChart = (BMLineChart) chart;

            Matcher matcher = burst_pattern.matcher(text);

            if (matcher.matches()) {

                // burst_pattern has one group, so value always has length 1.
                float[] value = new float[matcher.groupCount()];

                for (int i = 0; i < value.length; i++)
                    value[i] = new Float(matcher.group(i + 1).trim());

                int length = lineChart.getEntryCount();
                // Points are added only once the chart has labels, which the "*bur" command sets.
                if (lineChart.getLabels().length > 0) {
                    lineChart.addEntry(lineChart.getLabels()[0], new Entry(length, value[0]));
                }

            }

        }

    }

    /**
     * Builds the same name as getDatabaseDataTableCreationString from the inherited address and
     * reference date fields, without updating tableDataName.
     */
    @Override
    public String getDataTableName () {

        Utility utility = new Utility();

        return utility.utilityDataTableName(address, deviceReferenceDate);

    }


}
