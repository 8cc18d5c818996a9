/*
 * Enum singleton that maps an advertised version byte to a BMDevice subclass and a BMDatabase
 * subclass, builds them by reflection and caches them. Devices are cached by Bluetooth address,
 * and writable databases by the date string passed at creation; getBMDevice and getBMDatabase read
 * those caches back. A version with no registered device class, or whose construction fails, gets
 * a BMDefaultDevice. A version with no database class gets null. Readable databases are never
 * cached and are built only when a file with the given name is in the app's database list.
 */
package com.allebex.tempo_utility_II.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.allebex.tempo_utility_II.Log;
import com.allebex.tempo_utility_II.sql.BMButtonDatabase42;
import com.allebex.tempo_utility_II.sql.BMDatabase;
import com.allebex.tempo_utility_II.sql.BMDefaultDatabase;
import com.allebex.tempo_utility_II.sql.BMMoveLoggerDatabase32;
import com.allebex.tempo_utility_II.sql.BMPebbleDatabase27;
import com.allebex.tempo_utility_II.sql.BMTempDatabase13;
import com.allebex.tempo_utility_II.sql.BMTempHumiDatabase22;
import com.allebex.tempo_utility_II.sql.BMTempHumiDatabase23;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

 public enum BMDeviceMap {
    /**
     * The single instance is built when the enum class loads, so both class tables are filled
     * before any lookup.
     */
    INSTANCE;

     private static final byte BAIT_SAFE = 33;

     private static final byte BM_BUTTON = 42;

     private static final byte BM_OPEN = 52;

     private static final byte MOVE_LOGGER = 32;
     private static final byte PEBBLE27 = 27;
     private static final byte TEMPO_TEMP = 13;

     private static final byte TEMPO_TEMPHUMI22 = 22;

     private static final byte TEMPO_TEMPHUMI23 = 23;
     private static final byte TEMPO_DISC_T = 1;
     private static final byte TEMPO_TEMP_BEACON = 113;

	/**
	 * Several versions share a class: 13 and 113 both map to BMTemp13, and 22 and 23 both map to
	 * BMTempHumi23.
	 */
	private final Map<Byte,Class<? extends BMDevice>> dvMap = new HashMap<>();
	/**
	 * Holds the latest device created for each address; rescanning the same address replaces the
	 * entry.
	 */
	private final Map<String, BMDevice> deviceMap = new HashMap<>();
	/**
	 * Unlike dvMap, this has no entry for TEMPO_DISC_T, BAIT_SAFE or BM_OPEN, so those models get
	 * no writable database.
	 */
	private final Map<Byte, Class<? extends BMDatabase>> dbMap = new HashMap<>();
	private final Map<String, BMDatabase> databaseMap = new HashMap<>();

	BMDeviceMap() {
        dvMap.clear();
        deviceMap.clear();
        dbMap.clear();
        databaseMap.clear();
		initializeIDs();
	}

     /**
      * Calling this again re-puts the same pairs, which leaves the entries unchanged.
      */
     public final void initializeIDs(){
         dvMap.put(TEMPO_DISC_T, BMTempoDiscT.class);
         dvMap.put(TEMPO_TEMP, BMTemp13.class);
         dvMap.put(TEMPO_TEMP_BEACON, BMTemp13.class);
         dvMap.put(TEMPO_TEMPHUMI22, BMTempHumi23.class);
         dvMap.put(TEMPO_TEMPHUMI23, BMTempHumi23.class);
         dvMap.put(PEBBLE27, BMPebble27.class);
         dvMap.put(BAIT_SAFE, BMBaitsafe.class);
         dvMap.put(MOVE_LOGGER, BMMoveLogger32.class);
         dvMap.put(BM_BUTTON, BMButton42.class);
         dvMap.put(BM_OPEN, BMOpen52.class);

         dbMap.put(TEMPO_TEMP, BMTempDatabase13.class);
         dbMap.put(TEMPO_TEMP_BEACON, BMTempDatabase13.class);
         dbMap.put(TEMPO_TEMPHUMI22, BMTempHumiDatabase22.class);
         dbMap.put(TEMPO_TEMPHUMI23, BMTempHumiDatabase23.class);
         dbMap.put(PEBBLE27, BMPebbleDatabase27.class);
         dbMap.put(MOVE_LOGGER, BMMoveLoggerDatabase32.class);
         dbMap.put(BM_BUTTON, BMButtonDatabase42.class);
     }

	/**
	 * Closes each cached database, but the entries stay in databaseMap.
	 */
	public final void clear() {
		BMDatabase database;
		for (String address : databaseMap.keySet()) {
			database = databaseMap.get(address);
			database.close();
		}
	}

     public final BMDevice createBMDevice(Context context, byte version, BluetoothDevice device) {
         BMDevice bmDevice = null;
         Class<? extends BMDevice> classOfDevice = dvMap.get(version);

         if (classOfDevice != null) {
             try {
                 // Looks up a (Context, BluetoothDevice, byte) constructor matching BMDevice's. A
                 // class without one throws NoSuchMethodException, and the method falls through to
                 // the default device.
                 Constructor constructor = classOfDevice.getDeclaredConstructor(Context.class,BluetoothDevice.class, byte.class);
                 bmDevice = (BMDevice) constructor.newInstance(context, device, version);
             } catch (InstantiationException e) {
                 e.printStackTrace();
             } catch (IllegalAccessException e) {
                 e.printStackTrace();
             } catch (InvocationTargetException e) {
                 e.printStackTrace();
             } catch (NoSuchMethodException e) {
                 e.printStackTrace();
             }
         }
         if (bmDevice == null) {
             // The fallback means callers never get null. Its version of -1 has no dbMap entry, so
             // createWritableBMDatabase later returns null for it.
             bmDevice = new BMDefaultDevice(context, device, (byte) -1);
         }
         // Replaces any device stored earlier under the same address.
         deviceMap.put(device.getAddress(), bmDevice);
         return bmDevice;
     }

	public final BMDevice getBMDevice(String address) {
		return deviceMap.get(address);
	}

     public final BMDatabase createWritableBMDatabase(Context context, BMDevice deviceData, String deviceDate) {
         // A null device returns before any logging or lookup.
         if (deviceData == null) {
             return null;
         } else {
             Log.d("BMDeviceMap", "Device: "+ deviceData.getAddress()+ " | Class: "+ deviceData.getClass().getSimpleName());
         }
         BMDatabase database = null;
         // The lookup uses the device's own version byte, so an unregistered version or the
         // default device's -1 leaves database null.
         Class<? extends BMDatabase> classOfDatabase = dbMap.get(deviceData.getVersion());

         if (classOfDatabase != null) {
             try {
                 // Every database class declares a (Context) constructor.
                 Constructor constructor = classOfDatabase.getDeclaredConstructor(Context.class);
                 database = (BMDatabase) constructor.newInstance(context);
             } catch (InstantiationException e) {
                 e.printStackTrace();
             } catch (IllegalAccessException e) {
                 e.printStackTrace();
             } catch (InvocationTargetException e) {
                 e.printStackTrace();
             } catch (NoSuchMethodException e) {
                 e.printStackTrace();
             }
         }
         if (database != null) {
             // Cached by deviceDate rather than address, so getBMDatabase finds it only when given
             // the same string. A later database with the same date replaces this one in the map.
             databaseMap.put(deviceDate, database);
         }
         return database;
     }

	public final BMDatabase getBMDatabase(String sqlFileName) {
		return databaseMap.get(sqlFileName);
	}

     public final BMDatabase createReadableBMDatabase(Context applicationContext, String filterename) {
         BMDatabase newDatabase = null;
         // databaseList() lists the database files of the app's context. Only an exact name match
         // builds a BMDefaultDatabase; otherwise null is returned, and the result is never added
         // to databaseMap.
         if (Arrays.asList(applicationContext.getApplicationContext().databaseList()).contains(filterename)) {
             newDatabase = new BMDefaultDatabase(applicationContext);
         }
         return newDatabase;
     }
}
