/*
 * Abstract base for the scanned device models. It holds the Bluetooth address, version byte,
 * signal strength, names and logging state, and declares the hooks each model fills in for
 * advertisement parsing, list rows, detail views, charts, calibration, thresholds and database
 * schema. Identity is the address alone, so equals and hashCode let one device act as a map key or
 * set member across repeated scans. Static helpers recognise the scan record signature and turn
 * big-endian byte pairs and single bytes into ints for subclasses that decode advertisement
 * payloads.
 */
package com.allebex.tempo_utility_II.devices;

import android.bluetooth.BluetoothDevice;
import android.content.ContentValues;
import android.content.Context;
import android.view.ViewGroup;

import com.allebex.tempo_utility_II.DeviceListActivity;
import com.github.mikephil.charting.charts.Chart;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class BMDevice {

    private static final String TAG = "BMDevice";
    protected final String address;
    protected byte rssi;
    protected String deviceReferenceDate;
    /**
     * Starts as the text "null", so getDisplayName falls back to name until setDisplayName stores
     * an alias that does not contain that text.
     */
    private String displayName = "null";
    protected String name;
    protected String[] keys;
    protected int loggingInterval;
    protected int bondState;
    protected int logCount;
    protected int deviceKeyNumber;
    protected byte mode;
    protected String rising = "RISING\u25b6\ufe0e";
    protected String falling = "\u25c0\ufe0eFALLING";
    protected String steady = "STEADY";
    protected boolean alternativeDisplay = false;
    protected boolean clearData = true;
    /**
     * Set once in the constructor; BMDeviceMap uses it to choose both the device class and the
     * database class.
     */
    final protected byte version;
    protected boolean isDownloadReady;


    /**
     * The address and bond state are read once from the BluetoothDevice. In this class, name stays
     * null until updateWithInfo, setName or processCommand sets it.
     */
    public BMDevice(Context context, BluetoothDevice device, byte version) {
        address = device.getAddress();
        this.version = version;
        // Version 23 devices start with the alternative display on; setAlternativeDisplay can
        // change it later.
        if (getVersion() == 23) {
            setAlternativeDisplay(true);
        }
        bondState = device.getBondState();
    }

    public abstract void updateWithData(int rssi, byte[] mData, byte[] sData);

    public void updateWithData(int rssi) {
        // The narrowing cast keeps the low 8 bits, so RSSI values from -128 to 127 survive
        // unchanged; for example, -70 stays -70.
        this.rssi = (byte) rssi;
    }

    public void updateViewGroup(ViewGroup layout) {}

    public abstract void updateViewGroupForDetails(ViewGroup layout);
    public abstract void updateViewHolderDefault(DeviceListActivity.DeviceAdapter.ViewHolder0 viewHolder);
    public abstract void updateViewHolder13(DeviceListActivity.DeviceAdapter.ViewHolder13 viewHolder);
    public abstract void updateViewHolder23(DeviceListActivity.DeviceAdapter.ViewHolder23 viewHolder);
    public abstract void updateViewHolder27(DeviceListActivity.DeviceAdapter.ViewHolder27 viewHolder);

    public abstract void drawDisplayLinesAndDots(ViewGroup holder, float widthDP, float widthPixels, Context context);

    public void setAlternativeDisplay(boolean useAlternativeDisplay){
        alternativeDisplay = useAlternativeDisplay;
    }

    public void setDeviceKeys(String[] deviceKeys){
        this.keys = deviceKeys;
    }

    public boolean getAlternativeDisplayValue(){return alternativeDisplay;}

    public abstract void setCalibration(float[] calibration, int version);

    public abstract void setThresholds(float[] values, int version);

    public abstract void setLastDownloadDate(String deviceDateTime);

    public abstract float[] getCalibration(int version);

    public abstract float[] getThresholds(int version);

    public String getAddress() {
        return address;
    }

    public abstract String getDataTableName();

    public String getDeviceReferenceDate() {
        return deviceReferenceDate;
    }

    public String getName(){
        return name;
    }

    /**
     * Any alias containing "null", including the initial value, counts as unset, and name is
     * returned instead. For example, alias "Fridge" returns "Fridge" and alias "null" returns
     * name. A null alias is returned as null.
     */
    public String getDisplayName(){
        if (displayName != null){
            if (displayName.contains("null")){
                return name;
            }
        }
        return displayName;
    }

    public String getRisingString(){
        return rising;
    }
    public String getFallingString(){
        return falling;
    }
    public String getSteadyString(){
        return steady;
    }

    /**
     * matches() needs the whole command to fit, and . does not cross line breaks. So "*namKitchen"
     * sets name to "Kitchen", while any other command leaves name unchanged. The pattern is
     * compiled again on every call.
     */
    public void processCommand(String command){
        Pattern p = Pattern.compile("\\*nam(.*)");
        Matcher m = p.matcher(command);
        if(m.matches()) {
            name = m.group(1); // parsed local name String from device
        }
    }
    public byte getVersion() {
        return version;
    }

    public byte getRSSI() {
        return rssi;
    }

    public int getBondState() {
        return bondState;
    }

    public byte getMode() {
        return mode;
    }

    public boolean isDownloadReady() {
        return isDownloadReady;
    }

    public int getLogCount() {
        return logCount;
    }

    public int getDeviceKeyNumber(){
        return deviceKeyNumber;
    }

    public int getloggingInterval(){
        return loggingInterval;
    }

    public abstract String getDatabaseDataTableCreationString();

    public abstract ContentValues getMetaValues();

    /**
     * @param name the displayed local name of the device
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(String alias) {
        this.displayName = alias;
    }

    public void setDownloadReady(boolean isDownloadReady) {
        this.isDownloadReady = isDownloadReady;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    /**
     * Update the information that varies with time e.g name, bondState
     */
    public void updateWithInfo(BluetoothDevice device) {
        // Overwrites any name set earlier by setName or processCommand with whatever the platform
        // reports, which may be null.
        name = device.getName();
        bondState = device.getBondState();
    }

    public abstract void updateChart(Chart chart, String chartName);

    public abstract void setupChart(Chart chart, String chartName);

    public String[] getDeviceKeys(){
        return keys;
    }

    public boolean getClearDataFlag(){
        return clearData;
    }

    public abstract int getWhichName();

    public abstract void setWhichName(int whichName);

    public abstract String getLocalName();

    public abstract void setLocalName(String local);

    public void setDeviceReferenceDate(String referenceDate){
        deviceReferenceDate = referenceDate;
    }

    @Override
    public boolean equals(Object device) {
        // Only the address is compared, which matches hashCode. Two instances of different
        // subclasses with the same address are therefore equal.
        return device != null
                && device instanceof BMDevice
                && Objects.equals(((BMDevice) device).address, address);
    }

    @Override
    public int hashCode() {
        // The address is final, so the hash stays stable while the device is stored in a HashMap
        // or HashSet.
        return this.address.hashCode();
    }

    public abstract long getLastSeenTime();

    public enum tableTypes{
        META, SETTINGS
    }

    public abstract String getDatabaseMetaOrSettingsTableCreationString(tableTypes whichTable);

    public static final boolean isBMDevice(byte[] scanRecord) {
        // Masking with 0xFF compares the bytes as unsigned values. The length check rejects short
        // records before indexing.
        return scanRecord.length >= 3 // needs at least 3 bytes to check bytes 1 and 2
                && (scanRecord[1] & 0b11111111) == 0x33
                && (scanRecord[2] & 0b11111111) == 01; // bm!
    }

    protected static final int convertToInt16(byte left, byte right) {
        int ld = (left & 0b11111111);
        ld = ld * 256;
        ld += (right & 0b11111111);
        // Builds the big-endian 16-bit value, then subtracts 65536 when it exceeds 32767 to get
        // two's complement. For example, bytes 0xFF, 0xFE give 65534, which becomes -2.
        return ld - ((ld > 32767) ? 65536 : 0);
    }

    protected static final int convertToUInt16(byte left, byte right) {
        // Unsigned big-endian pair: 0xFF, 0xFE give 65534, and 0x01, 0x00 give 256.
        return ((left & 0b11111111) << 8) | (right & 0b11111111);
    }

    protected static final int convertToUInt8(byte value) {
        // Negative bytes get 256 added: -1 becomes 255 and -128 becomes 128, while 127 stays 127.
        int i = value;
        if (i < 0) {
            i+=256;
        }
        return i;
    }

    protected static final int convertToInt8(byte value) {
        // Masking yields the 0..255 value, so -1 becomes 255.
        return value & 0b11111111;
    }
}
