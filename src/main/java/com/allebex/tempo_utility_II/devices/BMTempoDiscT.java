/*
 * Models a temperature disc sensor. updateWithData reads a signed 16-bit value from mData and
 * scales it to degrees in tenths, and getTemperature returns the result. The remaining BMDevice
 * methods are stubs that return zero, empty or new empty values. The default list row is hidden,
 * so this class contributes no content to that row type.
 */
package com.allebex.tempo_utility_II.devices;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.allebex.tempo_utility_II.DeviceListActivity;
import com.allebex.tempo_utility_II.ble.Utility;
import com.github.mikephil.charting.charts.Chart;

public class BMTempoDiscT extends BMDevice {

    private static final String[] keys = {"Temperature"};

    /**
     * The value from the latest updateWithData; it stays 0.0 until the first advertisement is
     * decoded.
     */
    private double temperature;

    private long timeOne;

    public BMTempoDiscT(Context context, BluetoothDevice btDevice, byte version) {
        super(context, btDevice, version);
    }

    @Override
    public void updateWithData(int rssi, byte[] mData, byte[] sData) {
        // The RSSI is passed to the base class first; only mData[6] and mData[7] are read
        // afterwards, and sData is ignored.
        super.updateWithData(rssi);
        // mData[7] is passed first and mData[6] second. Dividing by 10.0 keeps one decimal place,
        // so a combined value of 235 gives 23.5 and -52 gives -5.2.
        temperature = convertToInt16(mData[7], mData[6])/10.0;
    }

    @Override
    public void setupChart(Chart chart, String command) {

    }

    @Override
    public void updateChart(Chart chart, String data) {

    }

    @Override
    public String getDatabaseDataTableCreationString() {
        return "";
    }

    @Override
    public String getDatabaseMetaOrSettingsTableCreationString(tableTypes tableType) {
        return "";
    }

    @Override
    public void updateViewGroupForDetails(ViewGroup vg) {

    }

    /**
     * Hiding rlMaster removes the whole default row for this device, so none of its fields need to
     * be filled.
     */
    @Override
    public void updateViewHolderDefault(DeviceListActivity.DeviceAdapter.ViewHolder0 vh) {
        //Hide the Default View Holder
        vh.rlMaster.setVisibility(View.GONE);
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

    @Override
    public void drawDisplayLinesAndDots(ViewGroup vg, float widthDP, float widthPixels, Context context) {

    }

    @Override
    public void setCalibration(float[] newValues, int version) {

    }

    @Override
    public void setThresholds(float[] newThresholds, int version) {

    }

    @Override
    public void setLastDownloadDate(String newDate) {

    }

    @Override
    public float[] getCalibration(int version) {
        // A single zero is returned whatever the version; setCalibration stores nothing.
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
    public void setLocalName(String nameStringFromService) {

    }

    @Override
    public long getLastSeenTime() {
        return timeOne;
    }

    @Override
    public ContentValues getMetaValues() {
        return new ContentValues();
    }

    public double getTemperature(){
        return temperature;
    }

    @Override
    public void updateViewGroup(ViewGroup vg) {

    }

    /**
     * Built from the inherited address and deviceReferenceDate through Utility, like the other
     * device classes here.
     */
    @Override
    public String getDataTableName() {
        Utility utility = new Utility();
        return utility.utilityDataTableName(address, deviceReferenceDate);
    }
}
