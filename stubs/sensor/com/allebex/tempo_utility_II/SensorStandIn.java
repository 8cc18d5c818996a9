/*
 * Stand-in for a sensor logger, a device that is not rebuilt here. Under Robolectric's Bluetooth
 * shadows it advertises its version, name, readings, log count and reference date in the layout
 * that ScanRecordParser and the device classes read, accepts the app's GATT connection, offers
 * the UART service, and answers what the app writes to RX through TX notifications.
 */
package com.allebex.tempo_utility_II;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SensorStandIn {

    public final BluetoothDevice device;
    public final int version;
    public String name;
    public double temperature, humidity, pressure;
    public int loggingInterval = 600;
    public int battery = 90;
    /** yyMMddHHmm as a number, 0 while none is set. */
    public int referenceDate;
    public boolean fahrenheit;
    /** The stored log, oldest first: temperature, humidity and pressure of each record. */
    public final List<double[]> log = new ArrayList<>();
    /** Drops the link after sending this many log records; -1 never. */
    public int dropLinkAfter = -1;
    /** Takes commands but answers none, as a sensor that has hung. */
    public boolean silent;
    /** Every command the app wrote, in order. */
    public final List<String> commands = new CopyOnWriteArrayList<>();

    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic tx;

    /** Turns the phone's Bluetooth on and grants the app its Bluetooth permissions. */
    public static BluetoothAdapter bluetoothOn() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    public SensorStandIn(String address, int version, String name, double temperature, double humidity, double pressure) {
        device = bluetoothOn().getRemoteDevice(address);
        this.version = version;
        this.name = name;
        this.temperature = temperature;
        this.humidity = humidity;
        this.pressure = pressure;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
    }

    /** Adds a record to the log and makes it the current reading. */
    public SensorStandIn record(double temperature, double humidity, double pressure) {
        log.add(new double[]{temperature, humidity, pressure});
        this.temperature = temperature;
        this.humidity = humidity;
        this.pressure = pressure;
        return this;
    }

    public double dewPoint() {
        return dewPoint(temperature, humidity);
    }

    private static double dewPoint(double temperature, double humidity) {
        return temperature - (100 - humidity) / 5;
    }

    /** One advertisement with its scan response, as the phone's scanner delivers it. */
    public byte[] scanRecord() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] manufacturer = new byte[17];
        manufacturer[3] = (byte) version;
        manufacturer[4] = (byte) battery;
        put16(manufacturer, 5, loggingInterval);
        put16(manufacturer, 7, log.size());
        put16(manufacturer, 9, tenths(temperature));
        put16(manufacturer, 11, tenths(humidity));
        put16(manufacturer, 13, tenths(version == 27 ? pressure : dewPoint()));
        manufacturer[15] = (byte) (fahrenheit ? 100 : 0);
        byte[] response = new byte[28];
        if (version == 27) {
            put16(response, 3, tenths(pressure));
            put16(response, 5, tenths(pressure));
            put16(response, 7, tenths(pressure));
        } else {
            put16(response, 3, tenths(temperature));
            put16(response, 5, tenths(humidity));
            put16(response, 7, tenths(temperature));
            put16(response, 9, tenths(humidity));
        }
        for (int i = 11; i < 23; i += 4) {
            put16(response, i, tenths(temperature));
            put16(response, i + 2, tenths(humidity));
        }
        for (int i = 0; i < 4; i++) {
            response[24 + i] = (byte) (referenceDate >> (24 - 8 * i));
        }
        adStructure(out, manufacturer);
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        out.write(nameBytes.length + 1);
        out.write(0x09);
        out.write(nameBytes, 0, nameBytes.length);
        adStructure(out, response);
        return out.toByteArray();
    }

    /** Manufacturer-specific data: AD type 0xFF and the 0x0133 identifier, then the payload. */
    private static void adStructure(ByteArrayOutputStream out, byte[] data) {
        data[0] = (byte) 0xFF;
        data[1] = 0x33;
        data[2] = 0x01;
        out.write(data.length);
        out.write(data, 0, data.length);
    }

    private static int tenths(double value) {
        return (int) Math.round(value * 10);
    }

    private static void put16(byte[] data, int index, int value) {
        data[index] = (byte) (value >> 8);
        data[index + 1] = (byte) value;
    }

    /** Delivers one advertisement to every scan the app is running. */
    public void advertise(int rssi) {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()), rssi,
                SystemClock.elapsedRealtimeNanos());
        BluetoothAdapter adapter = bluetoothOn();
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        app = shadow.getGattCallback();
        BluetoothGattService uart = new BluetoothGattService(UartService.RX_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UartService.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        tx = new BluetoothGattCharacteristic(UartService.TX_CHAR_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(UartService.CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        uart.addCharacteristic(rx);
        uart.addCharacteristic(tx);
        shadow.addDiscoverableService(uart);
        shadow.allowCharacteristicNotification(tx);
        // The replacement callback forwards only service discovery and characteristic writes to
        // the app's callback, so any other event the shadow raises on this link, such as a
        // descriptor write for the notification setting, stops here. On Android, each GATT event
        // reaches the callback the app passed to connectGatt.
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicWrite(g, c, status);
                answer(new String(c.getValue(), StandardCharsets.UTF_8));
            }
        });
        // On Android these callbacks come from a Bluetooth binder thread when connectGatt is given
        // no handler. Here the connection, each TX notification and a dropped link are queued on
        // the main looper instead, so they arrive only when a test idles that looper.
        radio.post(() -> app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    private void notifyApp(String line) {
        radio.post(() -> {
            if (gatt != null) {
                tx.setValue(line.getBytes(StandardCharsets.UTF_8));
                app.onCharacteristicChanged(gatt, tx, tx.getValue());
            }
        });
    }

    /** Ends the link from the sensor's side, as when it goes out of range. */
    public void dropLink() {
        radio.post(() -> {
            if (gatt != null) {
                app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
                gatt = null;
            }
        });
    }

    private void answer(String command) {
        commands.add(command);
        if (silent) {
            return;
        }
        Matcher m = Pattern.compile("\\*(nam|lint|units|d|bur|logall)(.*)").matcher(command);
        if (!m.matches()) {
            notifyApp("Unknown command " + command);
            return;
        }
        String argument = m.group(2);
        switch (m.group(1)) {
            case "nam":
                name = argument;
                shadowOf(device).setName(name);
                notifyApp("Name " + name);
                break;
            case "lint":
                loggingInterval = Integer.parseInt(argument);
                notifyApp("Interval " + loggingInterval + "s");
                break;
            case "units":
                fahrenheit = argument.equals("f");
                notifyApp("Units " + (fahrenheit ? "F" : "C"));
                break;
            case "d":
                referenceDate = Integer.parseInt(argument);
                notifyApp("Date " + argument);
                break;
            case "bur":
                for (double[] reading : burst()) {
                    StringBuilder line = new StringBuilder();
                    String[] letters = {"T", "H", "D"};
                    for (int i = 0; i < reading.length; i++) {
                        line.append(letters[i]).append(String.format(Locale.US, "%.1f", reading[i]));
                    }
                    notifyApp(line.toString());
                }
                break;
            default:
                sendLog();
        }
    }

    /** Three readings: the current one and two after it, each 0.1 higher. */
    private List<double[]> burst() {
        List<double[]> readings = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            double t = temperature + i / 10.0, h = humidity + i / 10.0;
            readings.add(version == 13 ? new double[]{t} : new double[]{t, h, dewPoint(t, h)});
        }
        return readings;
    }

    /** The log in the framing BMDownloader reads: header, then one line per record. */
    private void sendLog() {
        int keys = version == 13 ? 1 : 3;
        notifyApp("H" + keys + "," + log.size() + "," + log.size() + "," + (fahrenheit ? 100 : 0));
        for (int r = 0; r < log.size(); r++) {
            if (r == dropLinkAfter) {
                dropLink();
                return;
            }
            double[] record = log.get(r);
            double third = version == 27 ? record[2] : dewPoint(record[0], record[1]);
            double[] values = keys == 1 ? new double[]{record[0]} : new double[]{record[0], record[1], third};
            StringBuilder line = new StringBuilder("D");
            for (int k = 0; k < values.length; k++) {
                line.append(k == 0 ? "" : ",").append(tenths(values[k]));
            }
            notifyApp(line.toString());
        }
    }
}
