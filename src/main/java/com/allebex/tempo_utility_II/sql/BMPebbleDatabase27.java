/*
 * Storage for the version-27 device built on BMDatabase. addToValues takes the temperature,
 * pressure, humidity and dew point readings, divides each by 10 and puts it in the record; any
 * other key leaves the record untouched. Readings carries one stored row with all four values, its
 * index and date stamp, and reports the device key number.
 */
package com.allebex.tempo_utility_II.sql;

import android.content.ContentValues;
import android.content.Context;

import com.allebex.tempo_utility_II.devices.BMPebble27;

public class BMPebbleDatabase27 extends BMDatabase {

    private static final String LAST_DOWNLOAD_DATE="last_download_date";
    /**
     * Returned by Readings.getDeviceKeyNumber; the static nested class can read this private
     * static field directly.
     */
    private static final int deviceKeyNumber = 3;

    private static final String KEY_TIME="Time";
    private static final String KEY_TEMP="Temperature";
    private static final String KEY_PRESS="Pressure";
    private static final String KEY_DEWP="Dewpoint";
    private static final String KEY_HUMI="Humidity";

    private BMPebble27 mBMPebble27;

    public BMPebbleDatabase27(Context cxt) {
        super(cxt);

    }


    @Override
    public ContentValues addToValues(ContentValues newRecord, String key, double value) {


        if (key.equals(KEY_TEMP) || key.equals(KEY_PRESS) || key.equals(KEY_HUMI) || key.equals(KEY_DEWP) ) {

            // Dividing the double value by a float 10 still produces a double. For example, 235 is
            // stored as 23.5 and 10132 as 1013.2.
            newRecord.put(key, (value /(float)10)); /* readings arrive scaled by 10 */
        }
        return newRecord;
    }


    public static class Readings {
        int indexValue;
        String dateStamp;
        float temperatureValue, humidityValue, pressureValue, dewpointValue;

        public int getIndexValue() {
            return indexValue;
        }

        public void setIndexValue(int value) {
            indexValue = value;
        }

        public float getTemparatureValue() {
            return temperatureValue;
        }

        public void setTemperatureValue(float value) {
            temperatureValue = value;
        }

        public float getHumidityValue() {
            return humidityValue;
        }

        public void setHumidityValue(float value) {
            humidityValue = value;
        }

        public float getPressureValue() {
            return pressureValue;
        }

        public void setPressureValue(float value) {
            pressureValue = value;
        }

        public float getDewpointValue() {
            return dewpointValue;
        }

        public void setDewpointValue(float value) {
            dewpointValue = value;
        }


        public String getDateStamp() {
            return dateStamp;
        }

        public void setDateStamp(String value) {
            dateStamp = value;
        }

        /**
         * Every Readings instance reports the same class-wide constant, 3.
         */
        public int getDeviceKeyNumber() {
            return deviceKeyNumber;
        }
    }

}
