package com.allebex.tempo_utility_II;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.allebex.tempo_utility_II.ble.BMBluetooth;
import com.allebex.tempo_utility_II.ble.Utility;
import com.allebex.tempo_utility_II.devices.BMDevice;
import com.allebex.tempo_utility_II.devices.BMDeviceMap;
import com.allebex.tempo_utility_II.sql.BMDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

/** Helpers for the tests: fresh app statics for each test, and running the main looper. */
final class TestSupport {

    /** The app keeps singletons in statics, which outlive a Robolectric test: drop them. */
    static void resetApp() throws Exception {
        setStatic(BMBluetooth.class, "bleInstance", null);
        setStatic(BMDatabase.class, "sInstance", null);
        setStatic(UserPreferences.class, "mSharedPrefs", null);
        for (String map : new String[]{"deviceMap", "databaseMap"}) {
            Field field = BMDeviceMap.class.getDeclaredField(map);
            field.setAccessible(true);
            ((Map<?, ?>) field.get(BMDeviceMap.INSTANCE)).clear();
        }
    }

    /** A sensor as the launcher lists it: the list started and one advertisement received. */
    static BMDevice listed(SensorStandIn sensor) {
        Robolectric.setupActivity(DeviceListActivity.class);
        sensor.advertise(-60);
        idle();
        return BMDeviceMap.INSTANCE.getBMDevice(sensor.device.getAddress());
    }

    /** Lets bindService reach the app's UartService, as the phone's service manager does. */
    static UartService uartService() {
        UartService service = Robolectric.setupService(UartService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), UartService.class), service.onBind(null));
        return service;
    }

    /** The sensor's screen as the list opens it, its link connected. */
    static ChartActivity sensorScreen(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChartActivity.class);
        intent.putExtra("DEVICE_ADDRESS", address);
        ChartActivity screen = Robolectric.buildActivity(ChartActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** The sensor's row of its settings table, as a fresh device would read it. */
    static Cursor settings(String address) {
        BMDatabase db = BMDatabase.getInstance(RuntimeEnvironment.getApplication());
        db.getDeviceInfo(new Utility().utilitySettingsTableName(address), address);
        return db.mCursor;
    }

    static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the main looper until done says so, letting worker threads go on meanwhile. */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        } while (!done.getAsBoolean() && System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The visible texts of a list row. */
    static String rowText(ListView list, int position) {
        return TextOf.view(list.getAdapter().getView(position, null, list));
    }
}
