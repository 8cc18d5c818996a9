/*
 * Holds one GATT connection to a sensor and passes its events to registered listeners. connect()
 * opens the link, and the callback then discovers services, turns on notifications for the TX
 * characteristic and only then reports onConnected. Each TX notification goes to every listener as
 * raw bytes, and writeRXCharacteristic() sends commands the other way. The open BluetoothGatt is
 * the state these paths share, and close() or unbinding releases it.
 */
package com.allebex.tempo_utility_II;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The GATT link to one sensor: its UART service has an RX characteristic the app writes commands
 * to and a TX characteristic that notifies the sensor's replies. Screens bind to it and listen.
 */
public class UartService extends Service {

    public static final String TAG = "UartService";

    /**
     * The UART service; the RX and TX characteristics below are looked up inside it.
     */
    public static final UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    public static final UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * The descriptor written on TX so that the sensor starts sending notifications.
     */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Told of the link's state and of every value the sensor sends; called on a Bluetooth thread. */
    public interface Listener {
        void onConnected();
        void onDisconnected();
        void onDataAvailable(byte[] value);
    }

    public class LocalBinder extends Binder {
        public UartService getService() {
            return UartService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    /**
     * Listeners are added and removed by screens but iterated on the Bluetooth callback thread, so
     * a copy-on-write list lets each loop run over a snapshot without a
     * ConcurrentModificationException.
     */
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private BluetoothGatt mBluetoothGatt;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Connecting alone does not report onConnected; that waits until discovery has found
            // the UART service.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                for (Listener l : listeners) l.onDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);
            // A failed discovery or a device without the UART service returns here, so listeners
            // never hear onConnected.
            if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
                Log.d(TAG, "No UART service on the device");
                return;
            }
            BluetoothGattCharacteristic tx = service.getCharacteristic(TX_CHAR_UUID);
            // Notifications need both this local switch and the descriptor write on the sensor
            // below.
            gatt.setCharacteristicNotification(tx, true);
            BluetoothGattDescriptor descriptor = tx.getDescriptor(CCCD);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            }
            // This is reported right after the descriptor write is issued, without waiting for it
            // to complete.
            for (Listener l : listeners) l.onConnected();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only TX changes reach listeners; other characteristics are ignored.
            if (TX_CHAR_UUID.equals(characteristic.getUuid())) {
                for (Listener l : listeners) l.onDataAvailable(characteristic.getValue());
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Unbinding drops the GATT link, so the link lasts only while a client is bound.
        close();
        return super.onUnbind(intent);
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public boolean connect(String address) {
        BluetoothManager manager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
        BluetoothDevice device = manager.getAdapter().getRemoteDevice(address);
        // Any earlier link is closed first, so the service holds at most one GATT connection.
        close();
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        // True means only that the connection attempt started; the outcome arrives later through
        // the callback.
        return mBluetoothGatt != null;
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /** Writes a command to the sensor's RX characteristic; does nothing while not connected. */
    public void writeRXCharacteristic(byte[] value) {
        // The service is null both before connect() and after close(), so these cases fall into
        // the same early return.
        BluetoothGattService service = mBluetoothGatt == null ? null : mBluetoothGatt.getService(RX_SERVICE_UUID);
        if (service == null) {
            Log.d(TAG, "Not connected: command not sent");
            return;
        }
        BluetoothGattCharacteristic rx = service.getCharacteristic(RX_CHAR_UUID);
        rx.setValue(value);
        mBluetoothGatt.writeCharacteristic(rx);
    }
}
