/*
 * Storage for the version-13 temperature device built on BMDatabase. addToValues keeps only the
 * Temperature key, divided by 10, and returns the record unchanged for any other key. Readings
 * holds one stored row's index, date stamp and temperature.
 */
package com.allebex.tempo_utility_II.sql;

import android.content.ContentValues;
import android.content.Context;

import com.allebex.tempo_utility_II.devices.BMTemp13;

public class BMTempDatabase13 extends BMDatabase {

    private static final String LAST_DOWNLOAD_DATE="last_download_date";
    private static final String KEY_TEMP="Temperature";
    private static final String KEY_TIME="Time";
    private BMTemp13 mBMTemp13;




    public BMTempDatabase13(Context cxt) {
        super(cxt);

    }


    @Override
    public ContentValues addToValues(ContentValues newRecord, String key, double value) {

        if (key.equals(KEY_TEMP)) {

            // The value is scaled down by 10 in double arithmetic: 215 is stored as 21.5 and -52
            // as -5.2.
            double valueMod = value/10;
            newRecord.put(key, valueMod);
        }
        return newRecord;
    }









    public static class Readings {
        int indexValue;
        String dateStamp;
        float  temperatureValue;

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

        public String getDateStamp() {
            return dateStamp;
        }

        public void setDateStamp(String value) {
            dateStamp = value;
        }

    }


}
