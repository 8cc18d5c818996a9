/*
 * Decodes a Bluetooth device's advertisement and scan-response bytes into battery, logging
 * interval, log counters, a 32-bit reference date, several button counts and a mode byte.
 * updateWithData fills these fields, and the view methods then render them into the shared list
 * row and the details layout. Display methods called before the first accepted packet show zero
 * defaults. Parsing is all-or-nothing per packet. The class also formats a span of log counts as
 * days, hours, minutes and seconds, and shares the x/y/z burst chart handling used by BMBaitsafe.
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

public class BMButton42 extends BMDevice {

    /**
     * Matches a full burst sample such as x12y-3z40 with no extra characters, capturing X, Y and Z
     * as groups 1 to 3.
     */
    private static final Pattern burst_pattern = Pattern.compile(
            "x(-?[0-9]+)" +
            "y(-?[0-9]+)" +
            "z(-?[0-9]+)");
    private int battery;
    private int loggingInterval;
    private int globalLogCount;
    private int logPointer;
    private int referenceDateRawNumber;
    private long timeOne;
    /**
     * Raw byte 14 of the scan response, kept signed and returned unchanged by getMode.
     */
    private byte mode;
    private int buttonPressCount;
    private int lastButtonDetected;
    private int lastButtonDetectedCount;
    private int totalButtonEventsDetected;
    /**
     * Set to 1 in the constructor and reported by getDeviceKeyNumber. BMBaitsafe uses 2.
     */
    private int deviceKeyNumber;


    public BMButton42(Context context, BluetoothDevice device, byte scanRecord) {
        super(context,device, scanRecord);
        deviceKeyNumber = 1;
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

    
    public int getLogPointer() {
        return logPointer;
    }


    public String getReferenceDate() {
        Utility dateUtility = new Utility();
        // The 0xffffffffL mask turns a negative stored int back into its unsigned value before
        // conversion. For example, -1 becomes 4294967295.
        return dateUtility.convertNumberIntoDate(String.valueOf(referenceDateRawNumber & 0xffffffffL));

    }


    @Override
    public int getDeviceKeyNumber() {
        return deviceKeyNumber;
    }


    @Override
    public byte getMode() {
        return mode;
    }


    public int getButtonPressCount() {
        return buttonPressCount;
    }

    
    public int getLastButtonDetected(){

        return lastButtonDetected;
    }

    
    public int getLastButtonDetectedCount() {
        return lastButtonDetectedCount;
    }

    
    public int getTotalButtonEventsDetected() {
        return totalButtonEventsDetected;
    }


    // Formats the time elapsed between two log counts as days, hours, minutes and seconds.
    public String convertIntervalToDate( int loggingLogCount, int totalLogCount,int logInterval )
    {
        int period;
        // For example, log counts 10 and 15 with interval 3723 give a period of 5 and 18615
        // seconds. If loggingLogCount exceeds totalLogCount, the period and every printed field
        // are negative.
        period = totalLogCount - loggingLogCount;

        // Multiplied in int arithmetic, so products beyond the int range wrap around before
        // conversion.
        int totalTimeInSeconds = period * logInterval;


        int day = (int)TimeUnit.SECONDS.toDays(totalTimeInSeconds);
        // Each unit subtracts the whole amount of the next larger unit, leaving the remainder. For
        // 18615 s that gives days 0, hours 5, minutes 310 - 300 = 10 and seconds 18615 - 18600 =
        // 15, so the result is D:0 H:5 M:10 S:15.
        long hours = TimeUnit.SECONDS.toHours(totalTimeInSeconds) - (day *24);
        long minute = TimeUnit.SECONDS.toMinutes(totalTimeInSeconds) - (TimeUnit.SECONDS.toHours(totalTimeInSeconds) *60);
        long second = TimeUnit.SECONDS.toSeconds(totalTimeInSeconds) - (TimeUnit.SECONDS.toMinutes(totalTimeInSeconds) *60);

        return "D:"+day+" H:"+hours+ " M:"+minute+" S:"+second;
    }



    @Override
    public int getWhichName() {
        return 0;
    }

    @Override
    public void setWhichName(int whichName) {

    }

    @Override
    public void setCalibration(float[] newCals, int whichSensor) {

    }

    @Override
    public void setThresholds(float[] newThresholds, int whichSensor) {

    }

    @Override
    public float[] getCalibration(int whichSensor) {
        // Nothing is stored per sensor. A one-element zero array lets a caller read index 0
        // without an index error.
        return new float[]{0};
    }

    @Override
    public float[] getThresholds(int whichSensor) {

        return new float[]{0};
    }


    @Override
    public String getLocalName() {
        return "";
    }

    @Override
    public void setLocalName(String newName) {

    }


    @Override
    public long getLastSeenTime() {
        return timeOne;
    }


    @Override
    public void setLastDownloadDate(String newDate) {

    }

    @Override
    public ContentValues getMetaValues() {
        return new ContentValues();
    }


    @Override
    public void updateWithData(int rssi, byte[] broadcastData, byte[] scanData) {
        // super.updateWithData(rssi) runs first, so it applies even to packets rejected below.
        super.updateWithData(rssi);

        // The highest indices read are 10 and 14, so these are the exact minimum lengths. A
        // shorter packet returns before any field, including timeOne, changes.
        if (broadcastData == null || broadcastData.length < 11
                || scanData == null || scanData.length < 15) {
            return;
        }

        battery = broadcastData[4];
        timeOne = System.currentTimeMillis();
        loggingInterval = convertToUInt16(broadcastData[5], broadcastData[6]);
        // The subclass field hides the base-class loggingInterval, so the base copy is assigned
        // separately.
        super.loggingInterval = loggingInterval;
        globalLogCount = convertToUInt16(broadcastData[7], broadcastData[8]);
        // The base-class logCount is given the same count as globalLogCount.
        logCount = globalLogCount;
        logPointer = convertToUInt16(broadcastData[9], broadcastData[10]);

        // scanData[3-6] = reference date as a big-endian number
        // scanData[7] = buttonPressCount
        // scanData[8-9] = last detect interval  --> lastButtonDetected
        // scanData[10-11] = detect count        --> lastButtonDetectedCount
        // scanData[12-13] = total detects       --> totalButtonEventsDetected
        // scanData[14] = mode

        mode = scanData[14];
        buttonPressCount = convertToUInt8(scanData[7]);

        // The three counters are each 16-bit values taken from consecutive scan-response byte
        // pairs.
        lastButtonDetected = convertToUInt16(scanData[8],scanData[9]);
        lastButtonDetectedCount = convertToUInt16(scanData[10],scanData[11]);
        totalButtonEventsDetected = convertToUInt16(scanData[12],scanData[13]);

        // Masking each byte before shifting stops sign extension. For example, 00 00 01 02 gives
        // 258.
        referenceDateRawNumber = (scanData[3] & 0xff) << 24 | (scanData[4] & 0xff) << 16 | (scanData[5] & 0xff) << 8 | (scanData[6] & 0xff);
        Log.d("BMButton","referenceDateNumber" + referenceDateRawNumber );

    }




    @Override
    public void updateViewGroup(ViewGroup v) {

    }

    @Override
    public void updateViewGroupForDetails(ViewGroup v) {

        BMButton42 device = this;
        TextView tvName = v.findViewById(R.id.deviceName);
        TextView tvAddress = v.findViewById(R.id.deviceAddress);
        TextView tvBatt = v.findViewById(R.id.batteryLevel);
        TextView tvRSSI = v.findViewById(R.id.rssiStrength);
        TextView tvReferenceDate = v.findViewById(R.id.referenceDate);
        TextView tvLastDownloadDate = v.findViewById(R.id.lastDownloadDate);
        TextView tvVersion = v.findViewById(R.id.versionNumber);

        TextView tvLoggingCount = v.findViewById(R.id.loggingCount_42_main);
        TextView tvLoggingIntervalSeconds = v.findViewById(R.id.loggingIntervalSeconds_42_main);

        TextView tvNumberOfLogsTextLabelIdentifier = v.findViewById(R.id.number_of_logs);
        TextView tvNumberOfPushesForThisInterval = v.findViewById(R.id.pushes_for_interval_value);

        TextView tvLastButtonDetectedLoggingInterval = v.findViewById(R.id.lastButtonDetectedLoggingInterval);
        TextView tvLastButtonDetectedCountNumber = v.findViewById(R.id.lastButtonDetectedCountNumber);


        TextView tvEverPushedCountNumberWindow = v.findViewById(R.id.ever_detected_value);


        TextView tvThresholdOneMovementCountWindow = v.findViewById(R.id.thresholdOne_loggedEventsNo_value);


        tvName.setText(device.getName());
        tvAddress.setText("Device ID: " + device.getAddress());
        tvBatt.setText("Battery: " + device.getBatteryLevel() + "%");
        tvRSSI.setText("Signal: " + device.getRSSI() + "dB");
        tvVersion.setText("Version: " + device.getVersion());

        String referenceDateFormattedUI = device.getReferenceDate();
        tvReferenceDate.setText("Reference Date : " + referenceDateFormattedUI);

        tvLastDownloadDate.setVisibility(View.GONE);
        tvReferenceDate.setVisibility(View.VISIBLE);


        // Shown here as raw seconds, whereas the list row formats the same value through
        // Utility.formattedLogInterval.
        tvLoggingIntervalSeconds.setText("Logging Interval: " + device.getLoggingInterval() + "s");
        tvLoggingCount.setText("Number of Logs: " + device.getGlobalLogCount());
        tvLoggingIntervalSeconds.setVisibility(View.VISIBLE);


        // The details layout shows the current press count, the last detect interval, its count
        // and the running total as bare numbers.
        tvNumberOfPushesForThisInterval.setText(""+device.getButtonPressCount());
        tvNumberOfPushesForThisInterval.setVisibility(View.VISIBLE);

        tvLastButtonDetectedLoggingInterval.setText(""+device.getLastButtonDetected());
        tvLastButtonDetectedCountNumber.setText(""+device.getLastButtonDetectedCount());
        tvEverPushedCountNumberWindow.setText(""+device.getTotalButtonEventsDetected());

    }

    @Override
    public String getDatabaseDataTableCreationString() {
        return "";
    }

    @Override
    public String getDatabaseMetaOrSettingsTableCreationString(tableTypes whichTable) {
        return "";
    }

    @Override
    public String getDataTableName() {
        Utility utility = new Utility();
        // Uses the base-class address and deviceReferenceDate, not referenceDateRawNumber.
        return utility.utilityDataTableName(address,deviceReferenceDate);
    }


@Override
public void updateViewHolderDefault(DeviceListActivity.DeviceAdapter.ViewHolder0 viewHolder0) {
    Utility util = new Utility();
    viewHolder0.tvName.setText(this.getName());
    viewHolder0.tvAddress.setText(this.getAddress());
    int batteryLevel = this.getBatteryLevel();
    // Any battery value outside 0 to 100 is shown as 100%. Because the byte is read signed, a raw
    // 200 arrives as -56 and also displays 100%.
    if (batteryLevel >= 0 && batteryLevel <= 100) {
        viewHolder0.tvBatt.setText("Battery: " + batteryLevel + "%");
    } else {
        viewHolder0.tvBatt.setText("Battery: 100%");
    }
    viewHolder0.tvRSSI.setText("RSSI: " + this.getRSSI() + " dBm");
    viewHolder0.tvReferenceDate.setText("Reference Date: " + this.getReferenceDate());
    viewHolder0.tvGlobalLogCount.setText("Log Count: " + this.getLogCount());
    viewHolder0.tvLoggingInterval.setText("Logging Interval: " + util.formattedLogInterval(this.getLoggingInterval()));
    viewHolder0.tvLastDownload.setText("Last Download: ");


    viewHolder0.tvLastSeen.setText("Last Seen: ");


    // The holder is shared with other device classes, so each optional section is set explicitly.
    // The threshold boxes that BMBaitsafe shows are hidden, and the button boxes are shown.
    viewHolder0.tvButtonPressCount.setVisibility(View.GONE);
    viewHolder0.tvMovementInterval.setVisibility(View.GONE);


    viewHolder0.tvSensitivityLevelLabel.setVisibility(View.GONE);
    viewHolder0.rlThresholdOneBox.setVisibility(View.GONE);
    viewHolder0.rlThresholdTwoBox.setVisibility(View.GONE);
    // button ui
    viewHolder0.rlMasterContainer42.setVisibility(View.VISIBLE);
    // current button count
    viewHolder0.rlButtonPushbox.setVisibility(View.VISIBLE);
    viewHolder0.tvPushButtonLabel.setText("BUTTON");
    viewHolder0.tvPushButtonSubLabel.setText("Current");
    // Reads the fields directly. Current is the 8-bit count from scan byte 7, and total is the
    // 16-bit count from bytes 12-13.
    viewHolder0.tvPushButtonValue.setText("" + this.buttonPressCount);
    // total button events
    viewHolder0.rlButtonPushBoxTotal.setVisibility(View.VISIBLE);
    viewHolder0.tvPushButtonLabelTotal.setText("BUTTON");
    viewHolder0.tvPushButtonSubLabelTotal.setText("Total");
    viewHolder0.tvPushButtonValueTotal.setText("" + this.totalButtonEventsDetected);


    viewHolder0.rlOpenBox52.setVisibility(View.GONE);


    viewHolder0.rlCloseBox52.setVisibility(View.GONE);


    viewHolder0.rlLightBox62.setVisibility(View.GONE);

}

    @Override
    public void updateViewHolder13(DeviceListActivity.DeviceAdapter.ViewHolder13 viewHolder13) {

    }

    @Override
    public void updateViewHolder23(DeviceListActivity.DeviceAdapter.ViewHolder23 viewHolder23) {

    }

    @Override
    public void updateViewHolder27(DeviceListActivity.DeviceAdapter.ViewHolder27 viewHolder27) {

    }

    @Override
    public void drawDisplayLinesAndDots(ViewGroup v,float widthDP,float widthPixels,Context context) {

    }

    @Override
    public void setupChart(Chart mChart, String chartType) {
        // Only a BMLineChart of type *bur is initialised, with X, Y and Z series in red, blue and
        // black. A null chartType throws once the chart check passes.
        if(mChart instanceof BMLineChart && chartType.equals("*bur")){

            BMLineChart cChart = (BMLineChart)mChart;
            cChart.init("", 5);
            cChart.setLabels(new String[]{"X", "Y", "Z"}, new int[]{Color.RED, Color.BLUE, Color.BLACK});

        }
    }

    @Override
    public void updateChart(Chart mChart, String txData){
        if(mChart instanceof BMLineChart){

            BMLineChart cChart = (BMLineChart)mChart;
            Matcher matcher = burst_pattern.matcher(txData);
            // The whole string must match, so text with spaces or a trailing newline is ignored.
            if(matcher.matches())
            {
                int data[] = new int[3];
                for(int i = 0; i < data.length; i++)
                {
                    String num = matcher.group(i + 1).trim();
                    // A value too large for int throws NumberFormatException.
                    data[i] = new Integer(num);
                }
                // Three entries form one group, so 12 entries give index 4.
                int newGroupIndex = cChart.getEntryCount()/3;
            }
        }
    }

}
