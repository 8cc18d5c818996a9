/*
 * Decodes a Bluetooth device's advertisement and scan-response bytes into fields, then feeds those
 * fields to the device-list row, the details panel, the reference-date text and the data table
 * name. updateWithData must run and accept a packet before the display methods show anything but
 * zero defaults. Parsing is all-or-nothing per packet: a short packet changes no parsed field.
 * Several overrides are empty or return fixed values. The setupChart and updateChart pair works on
 * BMLineChart burst charts whose samples arrive as x/y/z text.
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BMBaitsafe extends BMDevice {

    /**
     * Matches a whole burst sample such as x12y-3z40 and captures the three signed integers in
     * groups 1 to 3, in X, Y, Z order. No spaces or other characters may appear between the parts.
     */
    private static final Pattern burst_pattern = Pattern.compile(
            "x(-?[0-9]+)" +
            "y(-?[0-9]+)" +
            "z(-?[0-9]+)");


    private int battery;
    private int loggingInterval;
    private int globalLogCount;
    private int thresholdOneMovementCount;
    private int thresholdOneLastDetect;
    private int thresholdTwoMovementCount;
    private int thresholdTwoLastDetect;
    private int sensitivityThresholdOne;
    private int sensitivityThresholdTwo;
    private int forceLevel;
    /**
     * Holds four scan-response bytes packed big-endian into a signed int. Values with the top bit
     * set are stored as negative numbers and are read back as unsigned in getReferenceDate.
     */
    private int referenceDateRawNumber;
    private int buttonPressCount;
    private int movementTimeInterval;
    private long timeOne;
    private int thresholdOneLastDetectRate;
    private int thresholdTwoLastDetectRate;
    /**
     * Returned by getDeviceKeyNumber. BMButton42 returns 1 instead.
     */
    private int deviceKeyNumber = 2;


    public BMBaitsafe(Context context, BluetoothDevice device, byte id) {
        super(context, device, id);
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

    public int getThresholdOneMovementCount() {
        return thresholdOneMovementCount;
    }


    public int getThresholdOneLastDetect() {
        return thresholdOneLastDetect;
    }

    public int getThresholdOneLastDetectRate() {
        return thresholdOneLastDetectRate;
    }


    public int getThresholdTwoMovementCount() {
        return thresholdTwoMovementCount;
    }

    public int getThresholdTwoLastDetect() {
        return thresholdTwoLastDetect;
    }

    public int getThresholdTwoLastDetectRate() {
        return thresholdTwoLastDetectRate;
    }


    public int getSensitivityThresholdOne() {
        return sensitivityThresholdOne;
    }

    public int getSensitivityThresholdTwo() {
        return sensitivityThresholdTwo;
    }

    @Override
    public void setCalibration(float[] newCals, int whichSensor) {

    }

    @Override
    public void setThresholds(float[] newThresholds, int whichSensor) {

    }


    public int getForceLevel() {
        return forceLevel;
    }

    public int getMovementTimeInterval() {
        return movementTimeInterval;
    }

    @Override
    public float[] getCalibration(int whichSensor) {
        // Calibration and thresholds are not stored for this device. A one-element zero array is
        // returned rather than an empty one, so a caller reading index 0 gets 0.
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
    public void setWhichName(int whichName) {

    }


    @Override
    public long getLastSeenTime() {
        // Time of the last advertisement that passed the length check.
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
    public int getWhichName() {
        return 0;
    }


    @Override
    public int getDeviceKeyNumber() {
        return deviceKeyNumber;
    }



    @Override
    public void updateWithData(int rssi, byte[] broadcastData, byte[] scanData) {
        // super.updateWithData(rssi) runs before the length check, so it is applied even to
        // packets the check below rejects.
        super.updateWithData(rssi);
        // broadcastData[4] = battery
        // broadcastData[5-6] = loggingInterval
        // broadcastData[7-8] = globalLogCount
        // broadcastData[9-10] = thresholdOneMovementCount
        // broadcastData[11-12] = thresholdTwoMovementCount
        // broadcastData[13-14] = thresholdOneLastDetect
        // broadcastData[15-16] = thresholdTwoLastDetect

        if (broadcastData == null || broadcastData.length < 17
                || scanData == null || scanData.length < 12) {
            // Rejects packets too short for the highest indices read below, before any field is
            // written. A truncated packet therefore leaves every value from the last accepted
            // packet in place, including timeOne.
            return;
        }

        // Copied as a signed byte, so raw values from 128 to 255 arrive as negative numbers. The
        // list row shows any value outside 0 to 100 as 100%.
        battery = broadcastData[4];
        timeOne = System.currentTimeMillis();
        loggingInterval = convertToUInt16(broadcastData[5], broadcastData[6]);
        // The subclass field hides the base-class loggingInterval. The value is copied into the
        // base field explicitly so code reading the base field sees the same number.
        super.loggingInterval = loggingInterval;
        globalLogCount = convertToUInt16(broadcastData[7], broadcastData[8]);
        thresholdOneMovementCount = convertToUInt16(broadcastData[9], broadcastData[10]);
        thresholdTwoMovementCount = convertToUInt16(broadcastData[11], broadcastData[12]);
        thresholdOneLastDetect = convertToUInt16(broadcastData[13], broadcastData[14]);
        thresholdTwoLastDetect = convertToUInt16(broadcastData[15], broadcastData[16]);
        // The last detect rates are not parsed from the advertisement.

        // scanData[3] = sensitivityThresholdOne
        // scanData[4] = sensitivityThresholdTwo
        // scanData[5] = forceLevel
        // scanData[6-9] = reference date as a big-endian number
        // scanData[10] = buttonPressCount

        sensitivityThresholdOne = convertToUInt8(scanData[3]);
        sensitivityThresholdTwo = convertToUInt8(scanData[4]);
        forceLevel = convertToUInt8(scanData[5]);
        // Each byte is masked with 0xff before shifting so that a negative byte does not
        // sign-extend over the higher bytes. For example, bytes 00 01 00 FF give 65536 + 255 =
        // 65791.
        referenceDateRawNumber = (scanData[6] & 0xff) << 24 | (scanData[7] & 0xff) << 16 | (scanData[8] & 0xff) << 8 | (scanData[9] & 0xff);
        Log.d("BMBaitSafe","referenceDateNumber" + referenceDateRawNumber );
        buttonPressCount = convertToUInt8(scanData[10]);
        movementTimeInterval = convertToUInt16(scanData[6],scanData[7]);

    }


    public String getReferenceDate() {
        Utility dateUtility = new Utility();
        // Masking with 0xffffffffL reads the stored int as unsigned before it becomes a decimal
        // string. Raw bytes 80 00 00 00, stored as -2147483648, are passed as 2147483648. Before
        // the first accepted packet the number passed is 0.
        return dateUtility.convertNumberIntoDate(String.valueOf(referenceDateRawNumber & 0xffffffffL));
    }


    @Override
    public String getDatabaseMetaOrSettingsTableCreationString(tableTypes whichTable) {
        return "";
    }


    @Override
    public String getDatabaseDataTableCreationString() {
                return "";
    }


    @Override
    public void updateViewGroup(ViewGroup vg) {

    }


    public int getButtonPressCount() {
        return buttonPressCount;
    }

    @Override
    public void updateViewGroupForDetails(ViewGroup V) {
        TextView tvName = V.findViewById(R.id.deviceName);
        TextView tvAddress = V.findViewById(R.id.deviceAddress);
        TextView tvBatt = V.findViewById(R.id.batteryLevel);
        TextView tvRSSI = V.findViewById(R.id.rssiStrength);
        TextView tvReferenceDate = V.findViewById(R.id.referenceDate);
        TextView tvLastDownloadDate = V.findViewById(R.id.lastDownloadDate);
        TextView tvVersion = V.findViewById(R.id.versionNumber);
        TextView tvUnitsForTempDeviceInfo = V.findViewById(R.id.unitsForTempDeviceInfo);
        TextView tvTempValue = V.findViewById(R.id.tempValue);
        TextView tvHumValue = V.findViewById(R.id.humValue);
        TextView tvDewpValue = V.findViewById(R.id.dewpValue);
        TextView tvHigh24TempValue = V.findViewById(R.id.high24TempValue);
        TextView tvAvg24TempValue = V.findViewById(R.id.avg24TempValue);
        TextView tvLow24TempValue = V.findViewById(R.id.low24TempValue);
        TextView tvHigh24HumValue = V.findViewById(R.id.high24HumValue);
        TextView tvAvg24HumValue = V.findViewById(R.id.avg24HumValue);
        TextView tvLow24HumValue = V.findViewById(R.id.low24HumValue);
        TextView tvHigh24DewpValue = V.findViewById(R.id.high24DewpValue);
        TextView tvAvg24DewpValue = V.findViewById(R.id.avg24DewpValue);
        TextView tvLow24DewpValue = V.findViewById(R.id.low24DewpValue);
        TextView tvHighestTempValue = V.findViewById(R.id.highestTempValue);
        TextView tvLowestTempValue = V.findViewById(R.id.lowestTempValue);
        TextView tvHighestHumValue = V.findViewById(R.id.highestHumValue);
        TextView tvLowestHumValue = V.findViewById(R.id.lowestHumValue);



        // Of the views looked up above, only name, address, battery, signal, version and reference
        // date are filled, and the last-download view is hidden.
        tvName.setText(this.getName());
        tvAddress.setText("Device ID: " + this.getAddress());
        tvBatt.setText("Battery: " + this.getBatteryLevel() + "%");
        tvRSSI.setText("Signal: " + this.getRSSI() + "dB");
        tvVersion.setText("Version: " + this.getVersion());
        tvReferenceDate.setText("Reference Date : " + this.getReferenceDate());
        tvLastDownloadDate.setVisibility(View.GONE);
    }


    @Override
    public void updateViewHolderDefault(DeviceListActivity.DeviceAdapter.ViewHolder0 viewHolder0) {
        Utility util = new Utility();
        viewHolder0.tvName.setText(this.getName());


        viewHolder0.tvAddress.setText(this.getAddress());
        int batteryLevel = this.getBatteryLevel();
        // A reading outside 0 to 100, including the negative values a signed battery byte can
        // produce, is shown as 100%. For example, 120 and -5 both display Battery: 100%.
        if (batteryLevel >= 0 && batteryLevel <= 100) {
            viewHolder0.tvBatt.setText("Battery: " + batteryLevel + "%");
        } else {
            viewHolder0.tvBatt.setText("Battery: 100%");
        }
        viewHolder0.tvRSSI.setText("RSSI: " + this.getRSSI() + " dBm");
        viewHolder0.tvReferenceDate.setText("Reference Date: " + this.getReferenceDate());
        viewHolder0.tvGlobalLogCount.setText("Log Count: " + this.getLogCount());
        viewHolder0.tvLoggingInterval.setText("Logging Interval: " + util.formattedLogInterval(this.getLoggingInterval()));
        // Last download and last seen are shown as labels only, with no value appended.
        viewHolder0.tvLastDownload.setText("Last Download: ");


        viewHolder0.tvLastSeen.setText("Last Seen: ");


        viewHolder0.tvButtonPressCount.setText("Button Press Count: " + this.getButtonPressCount());


        // Every optional section of the shared row holder is set explicitly. BMButton42 uses the
        // same holder with the button boxes shown and the threshold boxes hidden, and a reused
        // holder keeps whatever visibility the previous device set.
        viewHolder0.tvButtonPressCount.setVisibility(View.VISIBLE);
        viewHolder0.tvMovementInterval.setVisibility(View.GONE);


        viewHolder0.tvSensitivityLevelLabel.setVisibility(View.GONE);

        viewHolder0.rlThresholdOneBox.setVisibility(View.VISIBLE);
        viewHolder0.tvThresholdOneLabelLineOne.setText("CHANNEL");
        viewHolder0.tvThresholdOneLabelLineTwo.setText("ONE");
        // The channel boxes show the movement counts parsed from broadcast bytes 9-10 and 11-12,
        // not the sensitivity thresholds.
        viewHolder0.tvThresholdOneValue.setText("" + this.getThresholdOneMovementCount());


        viewHolder0.rlThresholdTwoBox.setVisibility(View.VISIBLE);
        viewHolder0.tvThresholdTwoLabelLineOne.setText("CHANNEL");
        viewHolder0.tvThresholdTwoLabelLineTwo.setText("TWO");
        viewHolder0.tvThresholdTwoValue.setText("" + this.getThresholdTwoMovementCount());


        viewHolder0.rlMasterContainer42.setVisibility(View.GONE);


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
        // Only a BMLineChart of type *bur is set up. Its three series are labelled X, Y and Z in
        // red, blue and black, matching the order of the capture groups in burst_pattern. A null
        // chartType throws once the chart check passes.
        if (mChart instanceof BMLineChart && chartType.equals("*bur")) {

            BMLineChart cChart = (BMLineChart) mChart;
            cChart.init("", 5);
            cChart.setLabels(new String[]{"X", "Y", "Z"}, new int[]{Color.RED, Color.BLUE, Color.BLACK});

        }
    }

    @Override
    public void updateChart(Chart mChart, String txData) {
        if (mChart instanceof BMLineChart) {

            BMLineChart cChart = (BMLineChart) mChart;
            Matcher matcher = burst_pattern.matcher(txData);
            // matches() requires the whole text to fit the pattern. Any other text, including one
            // with a trailing newline, leaves the chart untouched.
            if (matcher.matches()) {
                int data[] = new int[3];
                for (int i = 0; i < data.length; i++) {
                    String num = matcher.group(i + 1).trim();
                    // A number too large for int throws NumberFormatException here.
                    data[i] = new Integer(num);
                }
                // Three entries make one sample group, so with 9 entries the index is 3.
                int newGroupIndex = cChart.getEntryCount() / 3;
            }
        }
    }


    @Override
    public String getDataTableName() {
        Utility utility = new Utility();
        // Built from the base-class address and deviceReferenceDate fields, not from the reference
        // number parsed in updateWithData.
        return utility.utilityDataTableName(address,deviceReferenceDate);
    }

}
