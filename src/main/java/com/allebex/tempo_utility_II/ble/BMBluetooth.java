/*
 * Keeps one process-wide helper that runs BLE scans for a device list activity. getInstance builds
 * the single instance from the first context it receives, and later contexts are ignored.
 * scanLeDeviceForList stores the activity, starts a scan and schedules an automatic stop after
 * SCANNING_PERIOD. The scan callback hands each result's device, signal strength and raw
 * advertisement bytes to that activity. stopScan clears mScanning and stops the scanner fetched by
 * the most recent scan start.
 */
package com.allebex.tempo_utility_II.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;

import com.allebex.tempo_utility_II.DeviceListActivity;
import com.allebex.tempo_utility_II.UartService;
import com.allebex.tempo_utility_II.sql.BMDatabase;
import com.allebex.tempo_utility_II.sql.downloading.DownloadState;

public class BMBluetooth
{
    public static final String TAG = "BMBluetooth";

    private static final int REQUEST_SELECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    private static final int SELECT_STORED_DATA = 3;
    private static final int REQUEST_COMMAND = 5;
    private static final int UART_PROFILE_READY = 10;
    private static final int UART_PROFILE_CONNECTED = 20;
    private static final int UART_PROFILE_DISCONNECTED = 21;
    private static final int UART_PROFILE_CONNECTING = 22;
    private static final int UART_PROFILE_DISCONNECTING = 23;
    private static final int STATE_OFF = 10;
    public static final int BACK_FROM_ACTIVITY = 123;

    private int mState = UART_PROFILE_DISCONNECTED;
    public UartService mService = null;

    private DownloadState state = DownloadState.FAILURE_NOT_DEFINED;

    public BluetoothDevice focusedDevice;

    private enum TypeOfConnection { DOWNLOAD, COMMAND, CONSOLE, NONE }

    Context mContext;
    public BluetoothAdapter mBluetoothAdapter;
    public BMDatabase db;
    public BluetoothLeScanner mLeScanner;
    private Handler mHandler;

    private static BMBluetooth bleInstance;
    public TypeOfConnection typeOfConnection = TypeOfConnection.NONE;

    private DeviceListActivity listActivity;
    public boolean mScanning;

    /**
     * Passed to postDelayed, so it is in milliseconds: 450000 ms is 7.5 minutes.
     */
    private static final long SCANNING_PERIOD = 450000;

    /**
     * getBluetoothLeScanner returns null while Bluetooth is off, so each scan fetches it again.
     */
    public BMBluetooth(Context context) {
        BluetoothManager mBluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();

        mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
        mHandler = new Handler();

        mContext = context;
    }

    /**
     * synchronized so two threads calling at once cannot create two instances. The context from
     * the first call is kept for the life of the process.
     */
    public static synchronized BMBluetooth getInstance(Context context) {
        if (bleInstance == null) {
            bleInstance = new BMBluetooth(context);
        }
        return bleInstance;
    }

    /**
     * Returns the remote device for the address but does not assign focusedDevice. getRemoteDevice
     * throws IllegalArgumentException for a string that is not a valid Bluetooth address.
     */
    public BluetoothDevice setFocussedDevice(String address) {

        return mBluetoothAdapter.getRemoteDevice(address);
    }

    public void clearFocussedDevice() {
        this.focusedDevice = null;
    }

    public ScanCallback mScanCallback = new ScanCallback() {

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // listActivity is assigned in scanLeDeviceForList before startScan is called, so
            // results are delivered to the activity given for the current scan.
            listActivity.addDevice(result.getDevice(),result.getRssi(), result.getScanRecord().getBytes());
        }

    };

    public void scanLeDeviceForList(final boolean enable, DeviceListActivity listingActivity) {
        listActivity = listingActivity;
        if (enable) {
            // The handler belongs to the looper of the thread that constructed this object. It
            // stops the scan after SCANNING_PERIOD; a stop posted for an earlier scan is dropped.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopScan();
                }
            }, SCANNING_PERIOD);

            // mScanning is set before the scan starts, and stopScan clears it again, whether the
            // stop comes from the delayed runnable or from a direct call.
            mScanning = true;
            mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            mLeScanner.startScan(mScanCallback);
        } else {
            // Stops at once.
            stopScan();
        }
    }

    /**
     * Uses the scanner saved by the last scan start, so calling this before any scan uses the one
     * fetched in the constructor.
     */
    public void stopScan() {
        mScanning = false;
        mLeScanner.stopScan(mScanCallback);
    }

}
