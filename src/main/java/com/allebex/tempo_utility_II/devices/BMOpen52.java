/*
 * Holds the latest state of an open/closed sensor that arrives in Bluetooth advertisements, and
 * shows it on detail and list screens. updateWithData decodes the mData and sData byte arrays into
 * fields, and also copies the logging interval and log count into inherited fields. The getters
 * and the two view updaters then read those fields, so the screens show whatever the most recent
 * update stored. Calibration, thresholds, names and database strings are fixed stubs that return
 * zero or empty values. Charting only prepares an X/Y/Z line chart for the "*bur" command.
 */
package com.allebex.tempo_utility_II.devices;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allebex.tempo_utility_II.DeviceListActivity;
import com.allebex.tempo_utility_II.Log;
import com.allebex.tempo_utility_II.R;
import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.views.graphs.BMLineChart;
import com.github.mikephil.charting.charts.Chart;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BMOpen52 extends BMDevice {

    /**
     * getDeviceKeyNumber returns this value, and nothing in this class changes it.
     */
    private int deviceKeyNumber = 2;
    private int battery;
    private int loggingInterval;
    private int globalLogCount;
    private int logPointer;
    /**
     * Packed big-endian from sData[3] to sData[6] and kept as a signed int, so getReferenceDate
     * widens it to unsigned before formatting.
     */
    private int referenceDateRawNumber;
    private int openClosedStatus;
    private int currentOpenEventCount;
    private int lastOpenEvent;
    private int totalOpenEventCount;


    /**
     * Wall-clock milliseconds from the most recent updateWithData call, reported by
     * getLastSeenTime; it stays 0 until the first update.
     */
    private long timeOne;
    public BMOpen52(Context context, BluetoothDevice btDevice, byte version) {
        super(context, btDevice, version);
    }

    @Override
    public void setCalibration(float[] newValues, int version) {

    }

    @Override
    public void setThresholds(float[] newThresholds, int version) {

    }

    public int getBatteryLevel(){
        return battery;
    }

    public int getLoggingInterval() {
        return loggingInterval;
    }

    public int getGlobalLogCount() {
        return globalLogCount;
    }

    public int getLogPointer(){
        return logPointer;
    }

    public String getReferenceDate() {
        Utility dateUtility = new Utility();
        // The mask turns a negative raw value into its unsigned 32-bit form before it is written
        // as a decimal string. For example, raw -1 becomes "4294967295".
        return dateUtility.convertNumberIntoDate(String.valueOf(referenceDateRawNumber & 0xffffffffL));
    }
    public int getOpenClosedStatus() {return openClosedStatus;}

    public int getCurrentOpenEventCount() {return currentOpenEventCount;}

    public int getLastOpenEvent() {return lastOpenEvent;}

    public int getTotalOpenEventCount() {return totalOpenEventCount;}

    /**
     * Elapsed time is the difference in log pointers times the interval in seconds. For example,
     * pointers 10 and 14 with interval 900 give 3600 s, which yields "D:0 H:1 M:0 S:0".
     */
    public String convertIntervalToDate(int logPointer, int currentLogPointer, int loggingInterval) {
        /*
        returns a string containing the number of days, hours, minutes and second that have elapsed
        */
        int logDiff = currentLogPointer - logPointer;
        int timeDiff = logDiff * loggingInterval; // timeDiff in seconds
        int d = (int) TimeUnit.SECONDS.toDays(timeDiff);
        // Each unit subtracts the whole next-larger units so that only the remainder is left. For
        // example, 90061 s gives 1 day, 25-24=1 hour, 1501-1500=1 minute and 90061-90060=1 second.
        long hours = TimeUnit.SECONDS.toHours(timeDiff) - (d * 24);
        long minute = TimeUnit.SECONDS.toMinutes(timeDiff) - (TimeUnit.SECONDS.toHours(timeDiff)* 60);
        long second = TimeUnit.SECONDS.toSeconds(timeDiff) - (TimeUnit.SECONDS.toMinutes(timeDiff) *60);

        return "D:" +d + " H:" + hours + " M:" + minute + " S:" + second;
    }

    @Override
    public int getDeviceKeyNumber() {
        return deviceKeyNumber;
    }

    @Override
    public void setLastDownloadDate(String newDate){

    }

    @Override
    public float[] getCalibration(int version) {
        // A single zero is returned whatever the version.
        return new float[]{0};
    }

    @Override
    public float[] getThresholds(int version) {
        return new float[]{0};
    }

    @Override
    public int getWhichName() {
        return 0;
    }

    @Override
    public void setWhichName(int which) {

    }

    @Override
    public String getLocalName() {
        return "";
    }

    @Override
    public void setLocalName(String newLocalNameString){

    }

    @Override
    public long getLastSeenTime() {
        return timeOne;
    }

    @Override
    public ContentValues getMetaValues() {
        return new ContentValues();
    }

    @Override
    public void updateWithData(int rssi, byte[] mData, byte[] sData) {
        // The base class records the RSSI first; the rest of the method decodes fixed byte offsets
        // and assumes mData holds at least 13 bytes and sData at least 13 bytes.
        super.updateWithData(rssi);
        // The byte is stored signed, so a raw value above 127 reads as negative;
        // updateViewHolderDefault then shows 100%.
        battery = mData[4];
        timeOne = System.currentTimeMillis();
        loggingInterval= convertToUInt16(mData[5], mData[6]);
        // The same values are mirrored into the inherited loggingInterval and logCount, so
        // base-class getters such as getLogCount, which the list row uses, see the latest
        // advertisement.
        super.loggingInterval=this.loggingInterval;
        globalLogCount = convertToUInt16(mData[7], mData[8]);
        this.logCount=globalLogCount;
        logPointer = convertToUInt16(mData[9], mData[10]);
        openClosedStatus = convertToInt8(mData[11]);
        mode = mData[12];
        // Masking each byte with 0xFF stops sign extension before the shifts, so sData[3] becomes
        // the most significant byte.
        referenceDateRawNumber = ((sData[3]&0xFF) << 24) |
                 ((sData[4]&0xFF) << 16) |
                 ((sData[5]&0xFF) << 8) |
                 (sData[6]&0xFF);
        Log.d("BMOpen", "referenceDateNumber" + referenceDateRawNumber);
        // Three 16-bit open-event counters come from the consecutive byte pairs at sData[7..8],
        // [9..10] and [11..12].
        currentOpenEventCount =  convertToUInt16(sData[7], sData[8]);
        lastOpenEvent =  convertToUInt16(sData[9], sData[10]);
        totalOpenEventCount =  convertToUInt16(sData[11], sData[12]);

    }

    @Override
    public void updateViewGroup(ViewGroup vg) {

    }

    /**
     * Fills the detail layout from the stored fields. The last-download view is hidden because
     * this device keeps no download date, and the interval is formatted through Utility.
     */
    @Override
    public void updateViewGroupForDetails(ViewGroup vg) {
        Utility formatter = new Utility();

        //Link up TextViews
        TextView deviceName = vg.findViewById(R.id.deviceName);
        TextView address = vg.findViewById(R.id.deviceAddress);
        TextView battery = vg.findViewById(R.id.batteryLevel);
        TextView rssi = vg.findViewById(R.id.rssiStrength);
        TextView referenceDate = vg.findViewById(R.id.referenceDate);
        TextView lastDownload = vg.findViewById(R.id.lastDownloadDate);
        TextView version = vg.findViewById(R.id.versionNumber);
        TextView label = vg.findViewById(R.id.loggingCount_42_main);
        TextView loggingInterval = vg.findViewById(R.id.loggingIntervalSeconds_42_main);
        TextView numberOfLogs = vg.findViewById(R.id.number_of_logs);
        TextView openClosed = vg.findViewById(R.id.thresholdOne_loggedEventsNo_value);

        //Device Name
        deviceName.setText(getName());
        //Device Address
        address.setText("Device ID: " + getAddress());
        //Device Battery Level
        battery.setText("Battery: " + getBatteryLevel() + "%");
        //Device RSSI
        rssi.setText("Signal: " + getRSSI() + "dB");
        //Device Version
        version.setText("Version: " + getVersion());
        //Device Reference Date
        referenceDate.setText("Reference Date : " + getReferenceDate());
        //Device Last Download
        lastDownload.setVisibility(View.GONE);
        //loggingInterval
        loggingInterval.setText("Logging Interval: " + formatter.formattedLogInterval(getLoggingInterval()));
        //logCount
        numberOfLogs.setText("Number of Logs: " + getGlobalLogCount());


    }

    @Override
    public void drawDisplayLinesAndDots(ViewGroup vg, float widthDP, float widthPixels, Context context) {

    }

    @Override
    public String getDatabaseDataTableCreationString() {
        return "";
    }

    @Override
    public String getDatabaseMetaOrSettingsTableCreationString(tableTypes tableType) {
        return "";
    }

    /**
     * Reuses the shared list row. It hides the panels that belong to other device types and shows
     * only the open box with the current status.
     */
    @Override
    public void updateViewHolderDefault(DeviceListActivity.DeviceAdapter.ViewHolder0 vh) {
        Utility util = new Utility();

        //Device Name
        vh.tvName.setText(getName());
        //Device Address
        vh.tvAddress.setText(getAddress());
        //Device Battery Level
        int batteryLevel = getBatteryLevel();
        // Any level outside 0 to 100 is shown as 100%, for example a raw byte that decoded as
        // negative.
        if (batteryLevel >= 0 && batteryLevel <= 100) {
            vh.tvBatt.setText("Battery: " + batteryLevel + "%");
        } else {
            vh.tvBatt.setText("Battery: " + 100 + "%");
        }
        //Device RSSI
        vh.tvRSSI.setText("RSSI: " + getRSSI() + " dBm");
        //Reference Date
        vh.tvReferenceDate.setText("Reference Date: "+getReferenceDate());
        //logCount
        vh.tvGlobalLogCount.setText("Log Count: "+getLogCount());
        //loggingInterval
        vh.tvLoggingInterval.setText("Logging Interval: "+ util.formattedLogInterval(getLoggingInterval()));
        //Device Last Download
        vh.tvLastDownload.setText("Last Download: ");
        //Last Seen
        vh.tvLastSeen.setText("Last Seen: ");
        //ButtonPressCount
        vh.tvButtonPressCount.setVisibility(View.GONE);
        //tvMovementInterval
        vh.tvMovementInterval.setVisibility(View.GONE);
        //tvSensitivityLevelLabel
        vh.tvSensitivityLevelLabel.setVisibility(View.GONE);
        //rlThresholdOneBox
        vh.rlThresholdOneBox.setVisibility(View.GONE);
        //rlThresholdTwoBox
        vh.rlThresholdTwoBox.setVisibility(View.GONE);
        //rlMasterContainer42
        vh.rlMasterContainer42.setVisibility(View.GONE);
        //rlOpenBox52
        vh.rlOpenBox52.setVisibility(View.VISIBLE);
        //rlCloseBox52
        vh.rlCloseBox52.setVisibility(View.GONE);
        //openLabel52
        vh.tvOpenLabel52.setText("Current Status");
        vh.tvOpenLabel52.setVisibility(View.VISIBLE);
        //openValue52
        vh.tvOpenValue52.setVisibility(View.VISIBLE);
        // Only status 1 reads as OPEN; 0 and every other value display CLOSED.
        if(getOpenClosedStatus() == 1) {
            vh.tvOpenValue52.setText("OPEN");
        } else {
            vh.tvOpenValue52.setText("CLOSED");
        }
        //rlLightBox62
        vh.rlLightBox62.setVisibility(View.GONE);

    }

    @Override
    public void updateViewHolder13(DeviceListActivity.DeviceAdapter.ViewHolder13 vh) {

    }

    @Override
    public void updateViewHolder23(DeviceListActivity.DeviceAdapter.ViewHolder23 vh) {

    }

    @Override
    public void updateViewHolder27(DeviceListActivity.DeviceAdapter.ViewHolder27 vh) {

    }

    /**
     * Matches text such as "x12y-3z7", capturing three signed integers in X, Y, Z order.
     */
    private static final Pattern burst_pattern = Pattern.compile("x(-?[0-9]+)y(-?[0-9]+)z(-?[0-9]+)");

    @Override
    public void setupChart(Chart chart, String command) {
        // Any other chart type or command leaves the chart untouched.
        if (chart instanceof BMLineChart) {
            if (command.equals("*bur")) {
                BMLineChart mLineChart = (BMLineChart) chart;
                mLineChart.init("", 5);
                mLineChart.setLabels(new String[]{"X", "Y", "Z"}, new int[]{Color.RED, Color.BLUE, Color.BLACK});
            }
        }
    }

    @Override
    public void updateChart(Chart chart, String data) {
        if (chart instanceof BMLineChart) {
            BMLineChart mLineChart = (BMLineChart) chart;
            // matches() requires the whole data string to fit the pattern, so text with extra
            // characters is ignored.
            Matcher matcher = burst_pattern.matcher(data);
            if (matcher.matches()) {
                int v[] = new int[3];
                for (int n = 0; n < v.length; n++) {
                    v[n] = new Integer(matcher.group(n + 1).trim());
                }
                int len = mLineChart.getEntryCount() / 3;
            }
        }
    }

    @Override
    public String getDataTableName() {
        Utility utility = new Utility();
        // The name is built from the inherited address and deviceReferenceDate, not from the
        // reference date decoded here.
        return utility.utilityDataTableName(address, deviceReferenceDate);
    }
}
