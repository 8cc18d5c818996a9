/*
 * Fallback device model that BMDeviceMap builds when no class is registered for an advertised
 * version, or when building the registered class fails. It meets the BMDevice contract with empty
 * update, chart and view methods and placeholder calibration, threshold, name and schema values.
 * The only visible effect is that the default list row is hidden. Its data table name still comes
 * from Utility, using the inherited address and reference date.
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

public class BMDefaultDevice extends BMDevice {

    private long timeOne;

    /**
     * BMDeviceMap passes version -1 here, so getVersion() returns -1 for fallback devices, and
     * that version has no database class.
     */
    public BMDefaultDevice(Context context, BluetoothDevice device, byte version) {
        super(context, device, version);
    }

    @Override
    public void setupChart(Chart chart, String chartName) {

    }

    @Override
    public void updateWithData(int rssi, byte[] mData, byte[] sData) {

    }

    @Override
    public void updateViewGroupForDetails(ViewGroup holder) {

    }

    @Override
    public void updateViewHolderDefault(DeviceListActivity.DeviceAdapter.ViewHolder0 viewHolder) {
        // View.GONE removes the row from layout entirely, so an unrecognised device takes no space
        // in the list rather than leaving a blank slot.
        viewHolder.rlMaster.setVisibility(View.GONE);
    }

    @Override
    public void updateViewHolder13(DeviceListActivity.DeviceAdapter.ViewHolder13 viewHolder) {

    }

    @Override
    public void updateViewHolder23(DeviceListActivity.DeviceAdapter.ViewHolder23 viewHolder) {

    }

    @Override
    public void updateViewHolder27(DeviceListActivity.DeviceAdapter.ViewHolder27 viewHolder) {

    }

    @Override
    public void drawDisplayLinesAndDots(ViewGroup holder, float widthDP, float widthPixels, Context context) {

    }

    @Override
    public void setCalibration(float[] calibration, int version) {

    }

    @Override
    public void setThresholds(float[] values, int version) {

    }

    @Override
    public void setLastDownloadDate(String deviceDateTime) {

    }

    @Override
    public float[] getCalibration(int version) {
        // Returns a single zero instead of null or an empty array, so code that reads element 0
        // gets a value without failing.
        return new float[]{0};
    }

    @Override
    public float[] getThresholds(int version) {
        // The same single-zero placeholder as getCalibration, for any version argument.
        return new float[]{0};
    }

    @Override
    public String getDataTableName() {
        Utility utility = new Utility();
        // The name depends on both the address and deviceReferenceDate; the reference date stays
        // null unless setDeviceReferenceDate was called first.
        return utility.utilityDataTableName(address, deviceReferenceDate);
    }

    @Override
    public String getDatabaseDataTableCreationString() {
        // An empty creation string means no data table schema is defined for this fallback model.
        return "";
    }

    @Override
    public String getDatabaseMetaOrSettingsTableCreationString(tableTypes whichTable) {
        // Both META and SETTINGS requests get the same empty string.
        return "";
    }

    @Override
    public ContentValues getMetaValues() {
        return new ContentValues();
    }

    @Override
    public void updateChart(Chart chart, String chartName) {

    }

    @Override
    public int getWhichName() {
        return 0;
    }

    @Override
    public void setWhichName(int whichName) {

    }

    @Override
    public String getLocalName() {
        return "";
    }

    @Override
    public void setLocalName(String local) {

    }

    @Override
    public long getLastSeenTime() {
        return timeOne;
    }
}
